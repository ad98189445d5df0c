/*
 * Covers the app manager screen. It checks ReloadApp's scan into movable, SD card, phone-only and
 * all-apps lists; the three tabs with their rows and badges; the usage-access dialog; sorting; and
 * double back to exit. Phone.install and Screens.startAppManager install the sample APPS records.
 * list(activity, n) gives tab n's RecyclerView, and rows reads its rows as text such as Maps 150
 * MB.
 */
package move.app.sd;

import static move.app.sd.Screens.APPS;
import static move.app.sd.Screens.list;
import static move.app.sd.Screens.longPress;
import static move.app.sd.Screens.rows;
import static move.app.sd.Screens.startAppManager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import move.app.sd.model.AppManagerDataNew;
import move.app.sd.phone.Phone;
import move.app.sd.util.ImageUtil;
import move.app.sd.util.ReloadApp;

@RunWith(RobolectricTestRunner.class)
public class AppManagerActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Leaves out move.app.sd itself so the app under test does not change the expected lists.
     * sort(null) uses natural String order.
     */
    private static List<String> packages(List<AppManagerDataNew> apps) {
        List<String> packages = new ArrayList<>();
        for (AppManagerDataNew app : apps) {
            if (!app.appPackageName.equals("move.app.sd")) {
                packages.add(app.appPackageName);
            }
        }
        packages.sort(null);
        return packages;
    }

    @Test
    public void scanPutsEachAppInItsLists() throws Exception {
        Phone.install(app, Arrays.asList(APPS));
        new ReloadApp().reloadData(app);

        // Maps is both movable and on the SD card, so the lists overlap. Bank is the only
        // phone-only sample, and installedArryList holds all six samples.
        assertEquals(Arrays.asList("com.example.maps", "com.example.notes", "com.example.podcasts", "com.example.weather"),
                packages(ReloadApp.movableAppListData));
        assertEquals(Arrays.asList("com.example.chess", "com.example.maps"), packages(ReloadApp.sdCardAppListData));
        assertEquals(Arrays.asList("com.example.bank"), packages(ReloadApp.phoneOnlyAppListData));
        assertEquals(Arrays.asList("com.example.bank", "com.example.chess", "com.example.maps", "com.example.notes",
                "com.example.podcasts", "com.example.weather"), packages(ReloadApp.installedArryList));

        AppManagerDataNew notes = ReloadApp.movableAppListData.stream()
                .filter(a -> a.appPackageName.equals("com.example.notes")).findFirst().get();
        assertEquals("Notes", notes.apkName);
        // 5242880 is 5 × 1024 × 1024 bytes, which the Notes row shows as 5 MB.
        assertEquals(5242880.0, notes.appSizedou, 0);
        assertEquals(1700000000000L, notes.installedApp);
        assertEquals(1700000000000L, notes.lastUpdateApp);
        // The stored icon must be Base64 text that decodes back into a Bitmap; a failed decode
        // would return null.
        assertNotNull(ImageUtil.convert(notes.appIcon));
    }

    @Test
    public void tabsShowTheirRowsAndBadgesAndOnlyTheBottomNavigationSwitchesThem() throws Exception {
        AppManagerActivity activity = startAppManager(APPS);
        BottomNavigationView nav = activity.findViewById(R.id.main_bottom_nav);
        assertEquals(Arrays.asList("Maps 150 MB", "Notes 5 MB", "Podcasts 30 MB", "Weather 18 MB"), rows(list(activity, 0)));
        assertEquals(Arrays.asList("Chess 70 MB", "Maps 150 MB"), rows(list(activity, 1)));
        // The phone tab shows two rows, matching its badge of 2, though Bank is the only sample
        // app among them. Bank is expected in the second row.
        assertEquals("Bank 40 MB", rows(list(activity, 2)).get(1));
        assertEquals(4, nav.getBadge(R.id.bottom_nav_movable).getNumber());
        assertEquals(2, nav.getBadge(R.id.bottom_nav_sd_card).getNumber());
        assertEquals(2, nav.getBadge(R.id.bottom_nav_phone).getNumber());

        ViewPager pager = activity.findViewById(R.id.viewPager);
        long t = SystemClock.uptimeMillis();
        // A leftward drag from x=300 to 0 in steps of 40, over 300 ms, would turn a swiping pager
        // to page 1. Staying on page 0 shows that swiping is off.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
        for (int x = 280; x > 0; x -= 40) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 300 - x, MotionEvent.ACTION_MOVE, x, 200, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 0, 200, 0));
        Screens.idle();
        assertEquals(0, pager.getCurrentItem());

        // A long press on Notes starts selection and enables Move selected. Switching tabs through
        // the bottom navigation must then clear the selection and restore the menu.
        longPress(list(activity, 0), 1);
        assertTrue(AppManagerActivity.menu.findItem(R.id.action_move_selected).isEnabled());
        Screens.showTab(activity, R.id.bottom_nav_sd_card);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(AppManagerActivity.selectedpostions.isEmpty());
        assertTrue(AppManagerActivity.menu.findItem(R.id.action_move_all).isEnabled());
        assertFalse(AppManagerActivity.menu.findItem(R.id.action_move_selected).isEnabled());
    }

    @Test
    public void anEmptyTabShowsItsNotFoundView() throws Exception {
        // With only APPS[0] installed, the SD card tab is expected to be empty. Its not-found view
        // shows, its list hides and its badge reads 0, while the movable tab keeps its list.
        AppManagerActivity activity = startAppManager(APPS[0]);
        View sdCardPage = (View) list(activity, 1).getParent();
        assertEquals(View.VISIBLE, sdCardPage.findViewById(R.id.layNotFound).getVisibility());
        assertEquals(View.GONE, list(activity, 1).getVisibility());
        assertEquals(View.GONE, ((View) list(activity, 0).getParent()).findViewById(R.id.layNotFound).getVisibility());
        assertEquals(0, ((BottomNavigationView) activity.findViewById(R.id.main_bottom_nav))
                .getBadge(R.id.bottom_nav_sd_card).getNumber());
    }

    @Test
    public void withoutUsageAccessTheDialogLeadsToItsSettings() throws Exception {
        // MODE_DEFAULT leaves usage access ungranted for this app, which should bring up the
        // app_usage_des dialog at startup.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, app.getApplicationInfo().uid, app.getPackageName(),
                AppOpsManager.MODE_DEFAULT);
        AppManagerActivity activity = startAppManager(APPS);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.app_usage_des),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void withUsageAccessNoDialogShows() throws Exception {
        startAppManager(APPS);
        // Without the MODE_DEFAULT override used in the previous test, startup must show no dialog
        // at all.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void sortSavesTheOrderAndResortsTheShownTab() throws Exception {
        AppManagerActivity activity = startAppManager(APPS);
        shadowOf(activity).clickMenuItem(R.id.action_sorting);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(6, dialog.getListView().getCount());
        // Item 3 of the six sort choices is saved as SortType 3 and orders the shown tab by size,
        // largest first: 150, 30, 18, then 5 MB.
        dialog.getListView().performItemClick(null, 3, 3);
        Screens.idle();
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(app).getInt("SortType", 0));
        assertEquals(Arrays.asList("Maps 150 MB", "Podcasts 30 MB", "Weather 18 MB", "Notes 5 MB"), rows(list(activity, 0)));
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() throws Exception {
        AppManagerActivity activity = startAppManager(APPS);
        activity.onBackPressed();
        // The first back press only warns with a toast; the second, soon after, finishes the
        // activity.
        assertEquals("Press BACK again to EXIT", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
