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

import move.app.sd.util.StorageUtils;

@RunWith(RobolectricTestRunner.class)
public class StorageAndRefreshTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void storageMenuOpensTheStorageScreen() throws Exception {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 400, 300);
        AppManagerActivity activity = startAppManager(APPS);
        shadowOf(activity).clickMenuItem(R.id.action_storage);
        Intent started = shadowOf(activity).getNextStartedActivity();
        StorageActivity storage = Robolectric.buildActivity(StorageActivity.class, started).setup().get();

        assertEquals("Total: " + StorageUtils.readableFileSize(StorageUtils.getTotalInternalMemorySize()),
                ((TextView) storage.findViewById(R.id.txtInternalTotal)).getText().toString());
        assertEquals("Total: 3.91 MB", ((TextView) storage.findViewById(R.id.txtInternalTotal)).getText().toString());
        assertEquals("Free: 1.17 MB", ((TextView) storage.findViewById(R.id.txtInternalFree)).getText().toString());
        assertEquals("Total: 0", ((TextView) storage.findViewById(R.id.txtSdTotal)).getText().toString());
        assertEquals("Free: 0", ((TextView) storage.findViewById(R.id.txtSdFree)).getText().toString());
    }

    @Test
    public void aRemovedAppLeavesItsTabWhileResumedAndThePausedScreenNoLongerListens() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ActivityController<AppManagerActivity> controller = Screens.openAppManager(APPS);
        AppManagerActivity activity = controller.get();

        shadowOf(app.getPackageManager()).deletePackage("com.example.weather");
        Intent removed = new Intent(Intent.ACTION_PACKAGE_FULLY_REMOVED, Uri.parse("package:com.example.weather"));
        // Robolectric registers manifest receivers without their data schemes, so it cannot deliver
        // this broadcast; it is delivered as Android does: resolved, instantiated and called.
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(removed, 0)) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).getDeclaredConstructor().newInstance())
                    .onReceive(app, removed);
        }
        idle();
        List<String> movable = rows(list(activity, 0));
        movable.sort(null);
        assertEquals(Arrays.asList("Maps 150 MB", "Notes 5 MB", "Podcasts 30 MB"), movable);
        assertEquals(3, ((BottomNavigationView) activity.findViewById(R.id.main_bottom_nav))
                .getBadge(R.id.bottom_nav_movable).getNumber());

        controller.pause();
        String action = app.getString(R.string.receiver_package);
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            assertEquals(false, receiver.getIntentFilter().hasAction(action));
        }
    }
}
