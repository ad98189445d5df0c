/*
 * Stand-in for the phone, a device that is not rebuilt here; Robolectric plays Android. It
 * installs the apps listed in a text file (stubs/phone/apps.txt, or the file that the property
 * phone.apps names) into Robolectric's package manager, each with an apk file of its size, starts
 * the launcher activity that the manifest names, lets the splash run, taps Get Started and prints
 * what the app manager then shows: each tab's badge number and its rows.
 * Run by the README's run command (Maven profile "phone"); the plain test command leaves it out,
 * and the tests install their apps through install().
 */
package move.app.sd.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import move.app.sd.R;

@RunWith(RobolectricTestRunner.class)
public class Phone {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        install(app, Files.readAllLines(Paths.get(System.getProperty("phone.apps", "stubs/phone/apps.txt"))));
        // As on a phone, a newly installed app has no usage access until the user grants it.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, app.getApplicationInfo().uid, app.getPackageName(),
                AppOpsManager.MODE_DEFAULT);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = start(launch);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        splash.findViewById(R.id.splash_get_started).performClick();
        Activity manager = start(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("== " + manager.getTitle() + " (" + manager.getClass().getSimpleName() + ")");
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            System.out.println("A dialog is showing: "
                    + ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText());
        }
        BottomNavigationView nav = manager.findViewById(R.id.main_bottom_nav);
        FragmentPagerAdapter pages = (FragmentPagerAdapter) ((ViewPager) manager.findViewById(R.id.viewPager)).getAdapter();
        Menu tabs = nav.getMenu();
        for (int i = 0; i < tabs.size(); i++) {
            BadgeDrawable badge = nav.getBadge(tabs.getItem(i).getItemId());
            System.out.println("-- tab " + tabs.getItem(i).getTitle() + ", badge " + (badge == null ? "none" : badge.getNumber()));
            View page = pages.getItem(i).requireView();
            if (page.findViewById(R.id.layNotFound).getVisibility() == View.VISIBLE) {
                System.out.println("   " + ((TextView) page.findViewById(R.id.txtNoData)).getText());
                continue;
            }
            RecyclerView list = page.findViewById(R.id.recyclerView);
            RecyclerView.Adapter<RecyclerView.ViewHolder> rows = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
            for (int position = 0; position < rows.getItemCount(); position++) {
                RecyclerView.ViewHolder row = rows.createViewHolder(list, rows.getItemViewType(position));
                rows.bindViewHolder(row, position);
                System.out.println("   " + ((TextView) row.itemView.findViewById(R.id.txtAppName)).getText()
                        + "  " + ((TextView) row.itemView.findViewById(R.id.txtAppSize)).getText());
            }
        }
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Installs apps given as lines of package, label, install location, system, on SD card,
     * launcher, apk bytes and last update; blank lines and lines that start with # are skipped.
     */
    public static void install(Application app, List<String> lines) throws IOException {
        ShadowPackageManager phone = shadowOf(app.getPackageManager());
        File apks = Files.createTempDirectory("phone-apks").toFile();
        apks.deleteOnExit();
        for (String line : lines) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] field = line.split(",");
            File apk = new File(apks, field[0] + ".apk");
            try (RandomAccessFile file = new RandomAccessFile(apk, "rw")) {
                file.setLength(Long.parseLong(field[6].trim()));
            }
            apk.deleteOnExit();

            PackageInfo info = new PackageInfo();
            info.packageName = field[0].trim();
            info.installLocation = Integer.parseInt(field[2].trim());
            info.firstInstallTime = info.lastUpdateTime = Long.parseLong(field[7].trim());
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = info.packageName;
            info.applicationInfo.nonLocalizedLabel = field[1].trim();
            info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = apk.getPath();
            if (Boolean.parseBoolean(field[3].trim())) {
                info.applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
            }
            if (Boolean.parseBoolean(field[4].trim())) {
                info.applicationInfo.flags |= ApplicationInfo.FLAG_EXTERNAL_STORAGE;
            }
            phone.installPackage(info);
            if (Boolean.parseBoolean(field[5].trim())) {
                ComponentName main = new ComponentName(info.packageName, info.packageName + ".MainActivity");
                phone.addActivityIfNotPresent(main);
                IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
                launcher.addCategory(Intent.CATEGORY_LAUNCHER);
                phone.addIntentFilterForActivity(main, launcher);
            }
        }
    }
}
