/*
 * Covers the storage screen reached from the menu, and how the app manager reacts to package
 * broadcasts. Tests fake disk sizes with ShadowStatFs and change installed packages through the
 * shadow package manager. They then deliver the matching broadcast by hand and check the rows and
 * badge numbers. Where a test sets it, AsyncTask work runs inline on the calling thread.
 */
package move.app.sd;

import static move.app.sd.Screens.APPS;
import static move.app.sd.Screens.idle;
import static move.app.sd.Screens.list;
import static move.app.sd.Screens.rows;
import static move.app.sd.Screens.startAppManager;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

import java.util.Arrays;
import java.util.List;

import move.app.sd.phone.Phone;
import move.app.sd.util.StorageUtils;

@RunWith(RobolectricTestRunner.class)
public class StorageAndRefreshTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Robolectric registers manifest receivers without their data schemes, so it cannot deliver
     * these broadcasts; each is delivered as Android does: resolved, instantiated and called.
     */
    private void broadcast(String action, String packageName) throws Exception {
        // The package: data URI carries the package name, as a real package broadcast does, so
        // receiver filters that ask for that scheme match.
        Intent changed = new Intent(action, Uri.parse("package:" + packageName));
        // Each matching manifest receiver gets a fresh instance through its no-arg constructor;
        // the reflection throws if the class has none.
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(changed, 0)) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).getDeclaredConstructor().newInstance())
                    .onReceive(app, changed);
        }
        // Runs the work the receivers posted before the caller reads the screen.
        idle();
    }

    @Test
    public void storageMenuOpensTheStorageScreen() throws Exception {
        // The shadow uses 4096-byte blocks, so 1000 blocks are 4,096,000 bytes, shown as 3.91 MB.
        // The free line matches the 300 available blocks (1,228,800 bytes, 1.17 MB), not the 400
        // free ones (1.56 MB).
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 400, 300);
        AppManagerActivity activity = startAppManager(APPS);
        shadowOf(activity).clickMenuItem(R.id.action_storage);
        Intent started = shadowOf(activity).getNextStartedActivity();
        StorageActivity storage = Robolectric.buildActivity(StorageActivity.class, started).setup().get();

        // The first check ties the text to StorageUtils itself; the checks after it pin the exact
        // strings that follow from the stats above.
        assertEquals("Total: " + StorageUtils.readableFileSize(StorageUtils.getTotalInternalMemorySize()),
                ((TextView) storage.findViewById(R.id.txtInternalTotal)).getText().toString());
        assertEquals("Total: 3.91 MB", ((TextView) storage.findViewById(R.id.txtInternalTotal)).getText().toString());
        assertEquals("Free: 1.17 MB", ((TextView) storage.findViewById(R.id.txtInternalFree)).getText().toString());
        // With no SD stats registered here, both SD lines are expected to read 0.
        assertEquals("Total: 0", ((TextView) storage.findViewById(R.id.txtSdTotal)).getText().toString());
        assertEquals("Free: 0", ((TextView) storage.findViewById(R.id.txtSdFree)).getText().toString());
    }

    @Test
    public void aRemovedAppLeavesItsTabWhileResumedAndThePausedScreenNoLongerListens() throws Exception {
        // Makes AsyncTask work run at once on the calling thread, so it has finished by the time
        // the broadcast helper idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ActivityController<AppManagerActivity> controller = Screens.openAppManager(APPS);
        AppManagerActivity activity = controller.get();

        // The package is deleted first, so anything the broadcast triggers no longer finds
        // Weather.
        shadowOf(app.getPackageManager()).deletePackage("com.example.weather");
        broadcast(Intent.ACTION_PACKAGE_FULLY_REMOVED, "com.example.weather");
        List<String> movable = rows(list(activity, 0));
        // Sorted because the children's order need not be alphabetical. The sizes trace from APPS:
        // Maps' 157286400 bytes are 150 MB.
        movable.sort(null);
        assertEquals(Arrays.asList("Maps 150 MB", "Notes 5 MB", "Podcasts 30 MB"), movable);
        // The movable badge counts the three remaining rows.
        assertEquals(3, ((BottomNavigationView) activity.findViewById(R.id.main_bottom_nav))
                .getBadge(R.id.bottom_nav_movable).getNumber());

        // After the pause, no receiver still registered may listen for the app's package action.
        controller.pause();
        String action = app.getString(R.string.receiver_package);
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            assertEquals(false, receiver.getIntentFilter().hasAction(action));
        }
    }

    @Test
    public void aTabThatStartedEmptyOrWasEmptiedStaysUsable() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Only Chess is installed, so the movable tab starts with no rows.
        AppManagerActivity activity = startAppManager(APPS[4]);
        BottomNavigationView nav = activity.findViewById(R.id.main_bottom_nav);

        Phone.install(app, Arrays.asList(APPS[0]));
        // Installing and announcing Notes must fill the tab that began empty, raising its badge to
        // 1.
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.notes");
        assertEquals(1, nav.getBadge(R.id.bottom_nav_movable).getNumber());

        // The SD tab is shown before Chess is removed, so the list that empties is the one on
        // screen.
        Screens.showTab(activity, R.id.bottom_nav_sd_card);
        shadowOf(app.getPackageManager()).deletePackage("com.example.chess");
        broadcast(Intent.ACTION_PACKAGE_FULLY_REMOVED, "com.example.chess");
        // Arrays.asList() is an empty list, so this asserts that no row views remain.
        assertEquals(Arrays.asList(), rows(list(activity, 1)));
        assertEquals(0, nav.getBadge(R.id.bottom_nav_sd_card).getNumber());

        // Switching back must still land the pager on page 0 after a tab was emptied.
        Screens.showTab(activity, R.id.bottom_nav_movable);
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem());
    }
}
