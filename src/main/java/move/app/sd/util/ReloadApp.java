/*
 * Scans every installed package and sorts them into three static lists, plus a combined list that
 * other code reads after reloadData returns. Three predicates test each package.
 * movableAppListData takes non-system packages whose install location is auto. sdCardAppListData
 * takes non-system packages flagged as installed on external storage. phoneOnlyAppListData takes
 * launchable packages with an unspecified install location. For each match, the label, encoded
 * icon, source path, file size and install and update times are copied into an AppManagerDataNew
 * entry, and installedArryList collects each matched package's entry.
 */
package move.app.sd.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

import move.app.sd.connection.ConnectionDetector;
import move.app.sd.model.AppManagerDataNew;

public class ReloadApp {

    AppManagerDataNew appManager;
    /**
     * The static lists are replaced by new objects on every reload, so references taken before a
     * reload keep the earlier contents.
     */
    public static ArrayList<AppManagerDataNew> phoneOnlyAppListData = new ArrayList<>();
    public static ArrayList<AppManagerDataNew> sdCardAppListData = new ArrayList<>();
    public static ArrayList<AppManagerDataNew> movableAppListData = new ArrayList<>();
    public static ArrayList<AppManagerDataNew> installedArryList = new ArrayList<>();
    ConnectionDetector cd;
    Context context;

    public void reloadData(Context context) {
        // Stored before the scan because isSystemPackagePhone reads this field for its
        // launch-intent lookup.
        this.context = context;
        // Any exception, including the checked NameNotFoundException from getPackageInfo, ends the
        // whole scan; the lists keep the entries added up to that point.
        try {
            movableAppListData = new ArrayList<>();
            sdCardAppListData = new ArrayList<>();
            phoneOnlyAppListData = new ArrayList<>();
            installedArryList = new ArrayList<>();
            cd = new ConnectionDetector(context);

            // Flag 0 asks for basic package data only; installLocation and applicationInfo are all
            // the predicates below need.
            List<PackageInfo> packageInfoList = context.getPackageManager().getInstalledPackages(0);
            for (int i = 0; i < packageInfoList.size(); i++) {

                PackageInfo p = packageInfoList.get(i);
                // One object per package is shared by all three blocks below. Each matching block
                // rewrites the same fields, and a package matching several blocks appears in
                // installedArryList once.
                appManager = new AppManagerDataNew();
                if (!isSystemPackage(p)) {

                    appManager.apkName = p.applicationInfo.loadLabel(context.getPackageManager()).toString();
                    appManager.appPackageName = p.applicationInfo.packageName;
                    Drawable appIcon = p.applicationInfo.loadIcon(context.getPackageManager());

                    // The icon is kept as the string produced by ImageUtil.convert rather than as
                    // a Drawable.
                    Bitmap bitmap = ImageUtil.drawableToBitmap(appIcon);
                    final String encoded = ImageUtil.convert(bitmap);
                    appManager.appIcon = encoded;
                    appManager.apkSourceDir = p.applicationInfo.publicSourceDir;
                    // Size is the byte length of the APK at publicSourceDir as a double, or 0 if
                    // that file is missing.
                    appManager.appSizedou = AppSize.getSize(appManager.apkSourceDir);
                    appManager.isSelected = 0;

                    // Install and update times come from a second getPackageInfo lookup by package
                    // name, both in milliseconds since the epoch.
                    long firstInstallTime = context.getPackageManager().getPackageInfo(p.applicationInfo.packageName, 0).firstInstallTime;
                    long lastUpdateTime = context.getPackageManager().getPackageInfo(p.applicationInfo.packageName, 0).lastUpdateTime;

                    appManager.installedApp = firstInstallTime;
                    appManager.lastUpdateApp = lastUpdateTime;

                    movableAppListData.add(appManager);
                    installedArryList.add(appManager);
                }

                // Passes only when the package is not a system app and FLAG_EXTERNAL_STORAGE is
                // set, meaning it currently lives on external storage.
                if (!isSdcardPackage(p)) {

                    appManager.apkName = p.applicationInfo.loadLabel(context.getPackageManager()).toString();
                    appManager.appPackageName = p.applicationInfo.packageName;
                    Drawable appIcon = p.applicationInfo.loadIcon(context.getPackageManager());

                    Bitmap bitmap = ImageUtil.drawableToBitmap(appIcon);
                    final String encoded = ImageUtil.convert(bitmap);
                    appManager.appIcon = encoded;
                    appManager.apkSourceDir = p.applicationInfo.publicSourceDir;
                    appManager.appSizedou = AppSize.getSize(appManager.apkSourceDir);
                    appManager.isSelected = 0;

                    long firstInstallTime = context.getPackageManager().getPackageInfo(p.applicationInfo.packageName, 0).firstInstallTime;
                    long lastUpdateTime = context.getPackageManager().getPackageInfo(p.applicationInfo.packageName, 0).lastUpdateTime;

                    appManager.installedApp = firstInstallTime;
                    appManager.lastUpdateApp = lastUpdateTime;

                    sdCardAppListData.add(appManager);
                    if (!installedArryList.contains(appManager)) {
                        installedArryList.add(appManager);
                    }
                }

                // Taken only when the install location is unspecified and the package has a launch
                // intent.
                if (!isSystemPackagePhone(p)) {

                    appManager.apkName = p.applicationInfo.loadLabel(context.getPackageManager()).toString();
                    appManager.appPackageName = p.applicationInfo.packageName;
                    Drawable appIcon = p.applicationInfo.loadIcon(context.getPackageManager());

                    Bitmap bitmap = ImageUtil.drawableToBitmap(appIcon);
                    final String encoded = ImageUtil.convert(bitmap);
                    appManager.appIcon = encoded;
                    appManager.apkSourceDir = p.applicationInfo.publicSourceDir;
                    appManager.appSizedou = AppSize.getSize(appManager.apkSourceDir);
                    appManager.isSelected = 0;

                    long firstInstallTime = context.getPackageManager().getPackageInfo(p.applicationInfo.packageName, 0).firstInstallTime;
                    long lastUpdateTime = context.getPackageManager().getPackageInfo(p.applicationInfo.packageName, 0).lastUpdateTime;

                    appManager.installedApp = firstInstallTime;
                    appManager.lastUpdateApp = lastUpdateTime;

                    phoneOnlyAppListData.add(appManager);
                    if (!installedArryList.contains(appManager)) {
                        installedArryList.add(appManager);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns false only when installLocation is INSTALL_LOCATION_AUTO and the system flag is
     * clear; packages declaring internalOnly, preferExternal or no location all count as true
     * here.
     */
    private boolean isSystemPackage(PackageInfo p) {
        if (p.installLocation != PackageInfo.INSTALL_LOCATION_AUTO) {
            return true;
        } else {
            return (p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        }
    }

    /**
     * True for system apps, and otherwise true unless the external-storage flag is set.
     */
    private boolean isSdcardPackage(PackageInfo p) {
        if ((p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
            return true;
        } else {
            return (p.applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == 0;
        }
    }

    /**
     * Depends on the context field assigned in reloadData, so it can run only during a scan; a
     * package without a launcher entry point counts as true and is left out of the phone list.
     */
    private boolean isSystemPackagePhone(PackageInfo p) {
        if (p.installLocation != PackageInfo.INSTALL_LOCATION_UNSPECIFIED) {
            return true;
        } else {
            Intent i = context.getPackageManager().getLaunchIntentForPackage(p.applicationInfo.packageName);
            if (i == null) {
                return true;
            }
        }
        return false;
    }

}
