/*
 * Checks what taps and long presses on a row do. A tap opens a dialog titled with the app's name,
 * whose items start open, uninstall, store page, app info, share and move intents. A long press
 * starts multi-select, after which taps toggle marks instead. Move all, Move selected and Move App
 * write MoveType and AppFrom to default preferences, then open MoveAppActivity with the matching
 * apps.
 */
package move.app.sd;

import static move.app.sd.Screens.APPS;
import static move.app.sd.Screens.idle;
import static move.app.sd.Screens.list;
import static move.app.sd.Screens.longPress;
import static move.app.sd.Screens.rows;
import static move.app.sd.Screens.showTab;
import static move.app.sd.Screens.startAppManager;
import static move.app.sd.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ItemActionsTest {
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Before
    public void clearSelections() {
        // Both collections are static and persist across tests in one process, so an earlier
        // test's marks would otherwise carry over.
        AppManagerActivity.selectedpostions.clear();
        MoveAppActivity.movePosition.clear();
    }

    /** Taps the row and, in the dialog that opens, the item; returns what that started. */
    private static Intent chooseAction(AppManagerActivity activity, RecyclerView list, int row, int item, String title) {
        tap(list, row);
        // Outside selection mode, a plain tap must not mark the row, and Move all stays enabled.
        assertEquals(View.GONE, list.getLayoutManager().findViewByPosition(row).findViewById(R.id.selectedItems).getVisibility());
        assertTrue(AppManagerActivity.menu.findItem(R.id.action_move_all).isEnabled());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(title, ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // Clicking the dialog's list item fires its listener without a real touch; idle lets the
        // started intent be recorded.
        dialog.getListView().performItemClick(null, item, item);
        idle();
        // Returns null when the chosen action started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static MoveAppActivity openMoveScreen(AppManagerActivity activity) {
        // Takes the next started intent, which must target MoveAppActivity, and builds that
        // activity from it so it sees the same extras.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MoveAppActivity.class.getName(), started.getComponent().getClassName());
        MoveAppActivity move = Robolectric.buildActivity(MoveAppActivity.class, started).setup().get();
        idle();
        return move;
    }

    private static List<String> moveRows(MoveAppActivity move) {
        return rows(move.findViewById(R.id.recyclerView));
    }

    private static CharSequence title(MoveAppActivity move) {
        return ((Toolbar) move.findViewById(R.id.toolbar)).getTitle();
    }

    @Test
    public void eachDialogItemStartsItsIntent() throws Exception {
        AppManagerActivity activity = startAppManager(APPS);
        RecyclerView movable = list(activity, 0);

        // Row 1 of the movable tab is Notes, second in name order. Dialog items 0 to 5 are open,
        // uninstall, store page, app info, share and move.
        Intent open = chooseAction(activity, movable, 1, 0, "Notes");
        assertEquals("com.example.notes.MainActivity", open.getComponent().getClassName());
        Intent uninstall = chooseAction(activity, movable, 1, 1, "Notes");
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.getAction());
        assertEquals("package:com.example.notes", uninstall.getDataString());
        Intent store = chooseAction(activity, movable, 1, 2, "Notes");
        assertEquals("https://play.google.com/store/apps/details?id=com.example.notes", store.getDataString());
        Intent info = chooseAction(activity, movable, 1, 3, "Notes");
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, info.getAction());
        assertEquals("package:com.example.notes", info.getDataString());
        Intent share = chooseAction(activity, movable, 1, 4, "Notes");
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser wraps the real share intent in EXTRA_INTENT, so the text is read from that
        // inner intent.
        String text = ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains("I found an interesting app Notes"));
        assertTrue(text.endsWith("- App Mover (here.)"));
        Intent move = chooseAction(activity, movable, 1, 5, "Notes");
        assertEquals(MoveAppActivity.class.getName(), move.getComponent().getClassName());

        showTab(activity, R.id.bottom_nav_phone);
        tap(list(activity, 2), 1);
        AlertDialog phoneDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The phone-only app's dialog has five items, and none of them may be Move App.
        assertEquals(5, phoneDialog.getListView().getCount());
        for (int i = 0; i < 5; i++) {
            assertFalse("Move App".equals(phoneDialog.getListView().getItemAtPosition(i)));
        }
    }

    @Test
    public void longPressStartsSelectionAndTapsToggleIt() throws Exception {
        AppManagerActivity activity = startAppManager(APPS);
        RecyclerView movable = list(activity, 0);
        Menu menu = AppManagerActivity.menu;

        // A second long press on an already marked row leaves it marked. Selection mode also
        // disables Move all.
        longPress(movable, 0);
        longPress(movable, 0);
        assertEquals(View.VISIBLE, movable.getChildAt(0).findViewById(R.id.selectedItems).getVisibility());
        assertTrue(menu.findItem(R.id.action_move_selected).isEnabled());
        assertFalse(menu.findItem(R.id.action_move_all).isEnabled());

        tap(movable, 2);
        // In selection mode, a tap toggles the row's mark and opens no dialog.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(View.VISIBLE, movable.getChildAt(2).findViewById(R.id.selectedItems).getVisibility());
        tap(movable, 0);
        assertEquals(View.GONE, movable.getChildAt(0).findViewById(R.id.selectedItems).getVisibility());
        // Row 2 is still marked, so Move all stays disabled. Unmarking that last row ends
        // selection and swaps the two menu items back.
        assertFalse(menu.findItem(R.id.action_move_all).isEnabled());
        tap(movable, 2);
        assertTrue(AppManagerActivity.selectedpostions.isEmpty());
        assertTrue(menu.findItem(R.id.action_move_all).isEnabled());
        assertFalse(menu.findItem(R.id.action_move_selected).isEnabled());

        showTab(activity, R.id.bottom_nav_sd_card);
        RecyclerView sdCard = list(activity, 1);
        // The same sequence on the SD card tab: two long presses, then a tap on the same row,
        // unmark it and end selection.
        longPress(sdCard, 1);
        longPress(sdCard, 1);
        tap(sdCard, 1);
        assertTrue(AppManagerActivity.selectedpostions.isEmpty());
        assertTrue(menu.findItem(R.id.action_move_all).isEnabled());
    }

    @Test
    public void openAppDoesNothingForAnAppWithoutALauncher() throws Exception {
        // This single record is the only installed app and shows on both the movable and SD card
        // tabs. Per the test's name, it has no launcher, so Open must start nothing on either tab.
        AppManagerActivity activity = startAppManager("com.example.widget,Widget,0,false,true,false,1048576,1700000000000");
        assertNull(chooseAction(activity, list(activity, 0), 0, 0, "Widget"));
        showTab(activity, R.id.bottom_nav_sd_card);
        assertNull(chooseAction(activity, list(activity, 1), 0, 0, "Widget"));
    }

    @Test
    public void moveAllTakesEveryMovableApp() throws Exception {
        AppManagerActivity activity = startAppManager(APPS);
        shadowOf(activity).clickMenuItem(R.id.action_move_all);
        // Move all writes MoveType Multi and AppFrom Moveable. The move screen, titled Move
        // SDCard, then lists every movable app.
        assertEquals("Multi", preferences.getString("MoveType", ""));
        assertEquals("Moveable", preferences.getString("AppFrom", ""));
        MoveAppActivity move = openMoveScreen(activity);
        assertEquals("Move SDCard", title(move));
        assertEquals(Arrays.asList("Maps 150 MB", "Notes 5 MB", "Podcasts 30 MB", "Weather 18 MB"), moveRows(move));
    }

    @Test
    public void moveSelectedTakesTheMarkedSdCardApps() throws Exception {
        AppManagerActivity activity = startAppManager(APPS);
        showTab(activity, R.id.bottom_nav_sd_card);
        // Marking Maps, row 1 of the SD card tab, stores Selected and SDcard. The move screen,
        // titled Move Internal, then offers just Maps.
        longPress(list(activity, 1), 1);
        shadowOf(activity).clickMenuItem(R.id.action_move_selected);
        assertEquals("Selected", preferences.getString("MoveType", ""));
        assertEquals("SDcard", preferences.getString("AppFrom", ""));
        MoveAppActivity move = openMoveScreen(activity);
        assertEquals("Move Internal", title(move));
        assertEquals(Arrays.asList("Maps 150 MB"), moveRows(move));
    }

    @Test
    public void moveAppTakesTheTappedApp() throws Exception {
        AppManagerActivity activity = startAppManager(APPS);
        showTab(activity, R.id.bottom_nav_sd_card);
        // Row 1 of the SD card tab is Maps, and dialog item 5 is Move App, which records a Single
        // move from SDcard.
        tap(list(activity, 1), 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 5, 5);
        idle();
        assertEquals("Single", preferences.getString("MoveType", ""));
        assertEquals("SDcard", preferences.getString("AppFrom", ""));
        MoveAppActivity move = openMoveScreen(activity);
        assertEquals("Move Internal", title(move));
        assertEquals(Arrays.asList("Maps 150 MB"), moveRows(move));
    }
}
