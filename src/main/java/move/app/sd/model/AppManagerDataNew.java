package move.app.sd.model;

/**
 * One installed app as ReloadApp lists it; the icon is kept as Base64 text of a PNG.
 */
public class AppManagerDataNew {
    public String apkName;
    public String appPackageName;
    public String appIcon;
    public String apkSourceDir;
    public Double appSizedou;
    public int isSelected;
    public long installedApp;
    public long lastUpdateApp;
}
