package move.app.sd.model;

import android.graphics.drawable.Drawable;

/**
 * One app of the older move list: the icon as a Drawable and the size as text.
 */
public class AppManagerData {
    public String apkName;
    public Drawable icons;
    public String appSize;
    public int isSelected;
    public String appPackageName;
}
