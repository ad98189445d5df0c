/*
 * Test helpers that put apps on Robolectric's package manager, open the app manager, and drive its
 * tabs and lists. openAppManager installs the apps and reloads the data before building the
 * activity, so the first screen is created after both steps. The other helpers take that activity
 * or one of its lists. Each helper that changes the screen ends by draining the paused main
 * looper, so callers can assert straight after a call.
 */
package move.app.sd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import move.app.sd.phone.Phone;
import move.app.sd.util.ReloadApp;

/** Starts the app's screens on the stand-in phone and touches their lists as a finger would. */
final class Screens {
    /** Movable: Maps, Notes, Podcasts, Weather; SD card: Chess, Maps; phone-only: App Mover, Bank. */
    static final String[] APPS = {
            "com.example.notes,Notes,0,false,false,true,5242880,1700000000000",
            "com.example.weather,Weather,0,false,false,true,18874368,1710000000000",
            "com.example.podcasts,Podcasts,0,false,false,true,31457280,1705000000000",
            "com.example.maps,Maps,0,false,true,true,157286400,1715000000000",
            "com.example.chess,Chess,2,false,true,true,73400320,1690000000000",
            "com.example.bank,Bank,-1,false,false,true,41943040,1712000000000",
            "com.example.keyboard,Keyboard,-1,false,false,false,9437184,1702000000000",
            "com.example.clock,Clock,1,false,false,true,1048576,1703000000000",
            "com.example.launcher,Launcher,0,true,false,true,25165824,1600000000000",
    };

    private Screens() {
    }

    /** Installs the apps, scans them as the splash does, and opens the app manager. */
    static ActivityController<AppManagerActivity> openAppManager(String... apps) throws Exception {
        // Each string in APPS is one line for Phone.install: package, label, install location,
        // system, SD card, launcher, apk bytes and last update. The Notes line installs a
        // 5242880-byte apk, which the list later shows as 5 MB.
        Phone.install(RuntimeEnvironment.getApplication(), Arrays.asList(apps));
        // The reload runs before the activity is built, so whatever it stores is in place when the
        // activity is created.
        new ReloadApp().reloadData(RuntimeEnvironment.getApplication());
        // setup() runs create, start, resume and visible, so the views and menu exist when it
        // returns.
        ActivityController<AppManagerActivity> controller = Robolectric.buildActivity(AppManagerActivity.class).setup();
        // Runs the tasks queued on the paused main looper during setup, before anything is
        // asserted.
        idle();
        return controller;
    }

    /**
     * Same as openAppManager, but hands back only the activity, for tests that need no later
     * lifecycle step such as pause.
     */
    static AppManagerActivity startAppManager(String... apps) throws Exception {
        return openAppManager(apps).get();
    }

    /** Switches tabs through the bottom navigation. */
    static void showTab(Activity activity, int navigationItemId) {
        ((BottomNavigationView) activity.findViewById(R.id.main_bottom_nav)).setSelectedItemId(navigationItemId);
        // Runs whatever the selection queued on the main looper before the caller inspects the
        // tab.
        idle();
    }

    static void idle() {
        // The paused looper runs posted tasks only when told to; idle() runs those already due
        // without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static RecyclerView list(Activity activity, int page) {
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // requireView throws IllegalStateException if the fragment getItem returns has no view, so
        // this works only for a page whose fragment view already exists.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).requireView().findViewById(R.id.recyclerView);
    }

    /** The names and sizes the list shows, "name size" each. */
    static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        // Only child views laid out on screen are read, not every adapter item, so rows off screen
        // are missing and the order is the children's order.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.txtAppName)).getText() + " "
                    + ((TextView) row.findViewById(R.id.txtAppSize)).getText());
        }
        return rows;
    }

    static void tap(RecyclerView list, int position) {
        // An 80 ms hold stays short of the long-press timeout, so the list sees a plain tap.
        touch(list, position, 80);
    }

    static void longPress(RecyclerView list, int position) {
        // Holding 100 ms past the timeout lets the long-press callback run before the finger
        // lifts.
        touch(list, position, ViewConfiguration.getLongPressTimeout() + 100);
    }

    private static void touch(RecyclerView list, int position, long holdMillis) {
        // findViewByPosition returns null for a position that is not laid out, so the position
        // must be on screen or the next line throws NullPointerException.
        View row = list.getLayoutManager().findViewByPosition(position);
        // The centre of the row in the list's coordinates; a row at left 0 that is 480 wide gives
        // x = 240.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        // Both events share this down time, so the list treats them as one gesture.
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // idleFor advances the looper clock by the hold time and runs the callbacks that fall due,
        // as a finger held that long would.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // Runs past the long-press timeout, so a long press wrongly left pending would fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout()));
    }
}
