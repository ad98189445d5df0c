/*
 * Checks the move screen. It covers the first-time note; the check boxes and the static btnMoveApp
 * they enable; check states kept across rebinding and new visits; the overlay permission request;
 * and opening each checked app's details page, or the apps list, plus starting StickyNoteView. It
 * also covers Up navigation, the sticky note's own window, and the older UserMoveAppAdapter. Each
 * test reaches the screen through Move all on a started app manager.
 */
package move.app.sd;

import static move.app.sd.Screens.APPS;
import static move.app.sd.Screens.idle;
import static move.app.sd.Screens.startAppManager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import move.app.sd.adapter.UserMoveAppAdapter;
import move.app.sd.dialog.StickyNoteView;
import move.app.sd.model.AppManagerData;
import move.app.sd.util.PreferenceManagerCheck;

@RunWith(RobolectricTestRunner.class)
public class MoveAppActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void clearSelections() {
        // The static selections outlive a single test, so they are emptied before each one.
        AppManagerActivity.selectedpostions.clear();
        MoveAppActivity.movePosition.clear();
    }

    /** Opens the move screen with every movable app, through Move all. */
    private MoveAppActivity openMoveScreen(boolean noteSeen) throws Exception {
        // Stores the first-time note as already seen, so no note dialog covers the screen.
        if (noteSeen) {
            new PreferenceManagerCheck(app).setFirstTimeNoteLaunch(false);
        }
        AppManagerActivity manager = startAppManager(APPS);
        shadowOf(manager).clickMenuItem(R.id.action_move_all);
        // Built from the exact intent the manager started, so the screen receives the same extras
        // as it does in the app.
        MoveAppActivity move = Robolectric.buildActivity(MoveAppActivity.class,
                shadowOf(manager).getNextStartedActivity()).setup().get();
        idle();
        return move;
    }

    private static void tapCheckBox(MoveAppActivity move, int row) {
        ((RecyclerView) move.findViewById(R.id.recyclerView)).getChildAt(row).findViewById(R.id.appCheck).performClick();
    }

    /** Binds the shown rows again, as scrolling them off and back does. */
    private static void rebind(MoveAppActivity move) {
        ((RecyclerView) move.findViewById(R.id.recyclerView)).getAdapter().notifyDataSetChanged();
        // Idling lets the RecyclerView lay out and bind its rows again before checks reads them.
        idle();
    }

    /**
     * Reads the check state of each laid-out row, in screen order.
     */
    private static List<Boolean> checks(MoveAppActivity move) {
        RecyclerView list = move.findViewById(R.id.recyclerView);
        List<Boolean> checks = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            checks.add(((CheckBox) list.getChildAt(i).findViewById(R.id.appCheck)).isChecked());
        }
        return checks;
    }

    @Test
    public void firstTimeNoteShowsUntilItsOkIsPressed() throws Exception {
        // With noteSeen false the flag keeps its default and the note appears. Pressing OK must
        // store it, so a later MoveAppActivity shows no dialog.
        openMoveScreen(false);
        AlertDialog note = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.note),
                ((TextView) note.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        note.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Forgets the recorded dialog, so getLatestDialog can only return one shown by the next
        // activity.
        ShadowDialog.reset();

        Robolectric.buildActivity(MoveAppActivity.class).setup();
        idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void selectAllAndUnselectAllDriveTheMoveButton() throws Exception {
        MoveAppActivity move = openMoveScreen(true);
        // Move all arrives with every row checked, which enables the button. The menu then clears
        // and restores all four checks, and the button follows them.
        assertEquals(Arrays.asList(true, true, true, true), checks(move));
        assertTrue(MoveAppActivity.btnMoveApp.isEnabled());

        shadowOf(move).clickMenuItem(R.id.action_unselect_all);
        idle();
        assertEquals(Arrays.asList(false, false, false, false), checks(move));
        assertFalse(MoveAppActivity.btnMoveApp.isEnabled());

        shadowOf(move).clickMenuItem(R.id.action_select_all);
        idle();
        assertEquals(Arrays.asList(true, true, true, true), checks(move));
        assertTrue(MoveAppActivity.btnMoveApp.isEnabled());
    }

    @Test
    public void checksSurviveARebindAndASecondVisit() throws Exception {
        MoveAppActivity move = openMoveScreen(true);
        shadowOf(move).clickMenuItem(R.id.action_unselect_all);
        idle();
        // After unselect all, checking row 1 alone must survive a rebind. The state therefore has
        // to be kept with the data, not only in the view.
        tapCheckBox(move, 1);
        rebind(move);
        assertEquals(Arrays.asList(false, true, false, false), checks(move));
        assertTrue(MoveAppActivity.btnMoveApp.isEnabled());

        // A fresh Move all starts fully checked again, so one tap unchecks only row 1: true,
        // false, true, true.
        move = openMoveScreen(true);
        tapCheckBox(move, 1);
        rebind(move);
        assertEquals(Arrays.asList(true, false, true, true), checks(move));
    }

    @Test
    public void moveWithoutOverlayPermissionAsksForIt() throws Exception {
        MoveAppActivity move = openMoveScreen(true);
        // Overlay drawing is not enabled in this test, unlike the next two. The button must show
        // the message_over dialog, whose positive button opens overlay settings for this package,
        // while the screen stays open.
        MoveAppActivity.btnMoveApp.performClick();
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.message_over), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent asked = shadowOf(move).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.getAction());
        assertEquals("package:move.app.sd", asked.getDataString());
        assertFalse(move.isFinishing());
    }

    @Test
    public void moveOpensEachCheckedAppsDetailsAndTheStickyNote() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        MoveAppActivity move = openMoveScreen(true);
        // Unchecking rows 0 and 2, Maps and Podcasts, leaves Notes and Weather to move.
        tapCheckBox(move, 0);
        tapCheckBox(move, 2);

        MoveAppActivity.btnMoveApp.performClick();
        List<String> opened = new ArrayList<>();
        // Drains every started intent and keeps only the details-page ones. Sorting makes the
        // assertion independent of start order.
        for (Intent started; (started = shadowOf(move).getNextStartedActivity()) != null; ) {
            if (Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(started.getAction())) {
                opened.add(started.getDataString());
            }
        }
        opened.sort(null);
        assertEquals(Arrays.asList("package:com.example.notes", "package:com.example.weather"), opened);
        // Moving also starts the sticky note service and finishes the screen.
        assertEquals(StickyNoteView.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(move.isFinishing());
    }

    @Test
    public void whereTheDetailsPageIsMissingTheAppsListOpens() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        MoveAppActivity move = openMoveScreen(true);
        shadowOf(move).clickMenuItem(R.id.action_unselect_all);
        idle();
        tapCheckBox(move, 1);
        Intent appsList = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "com.android.settings.AppsList";
        // Only the apps list is made resolvable. checkActivities(true) makes starting an
        // unresolvable intent throw, so the details page cannot open and the screen is expected to
        // fall back to ACTION_MANAGE_APPLICATIONS_SETTINGS.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(appsList, settings);
        shadowOf(app).checkActivities(true);

        MoveAppActivity.btnMoveApp.performClick();
        assertEquals(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS, shadowOf(move).getNextStartedActivity().getAction());
        assertEquals(StickyNoteView.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void upGoesBack() throws Exception {
        MoveAppActivity move = openMoveScreen(true);
        // android.R.id.home is the menu id of the Up button.
        shadowOf(move).clickMenuItem(android.R.id.home);
        assertTrue(move.isFinishing());
    }

    @Test
    public void stickyNoteShowsOverOtherAppsUntilClosed() {
        // Only create runs, yet the note must already sit in the window manager as
        // TYPE_APPLICATION_OVERLAY. That is the type the service picks on Android O and later.
        ServiceController<StickyNoteView> service = Robolectric.buildService(StickyNoteView.class).create();
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(WindowManager.class));
        View note = windows.getViews().get(0);
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                ((WindowManager.LayoutParams) note.getLayoutParams()).type);
        // Close only asks the service to stop itself. The view leaves the window manager once
        // destroy runs onDestroy.
        note.findViewById(R.id.btnCloseNote).performClick();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        assertTrue(windows.getViews().isEmpty());
    }

    @Test
    public void olderMoveAdapterBindsRowsAndDrivesTheMoveButton() throws Exception {
        MoveAppActivity move = openMoveScreen(true);
        ArrayList<AppManagerData> apps = new ArrayList<>();
        for (String name : new String[]{"Notes", "Bank"}) {
            AppManagerData data = new AppManagerData();
            data.apkName = name;
            data.appPackageName = "com.example." + name.toLowerCase();
            data.appSize = "5 MB";
            data.icons = new ColorDrawable(0xFF1565C0);
            // Only the first item, Notes, starts checked, with isSelected set to 1.
            data.isSelected = apps.isEmpty() ? 1 : 0;
            apps.add(data);
        }
        RecyclerView list = move.findViewById(R.id.recyclerView);
        list.setAdapter(new UserMoveAppAdapter(move, apps));
        idle();
        assertEquals(Arrays.asList("Notes 5 MB", "Bank 5 MB"), Screens.rows(list));
        assertEquals(Arrays.asList(true, false), checks(move));

        // Unchecking Notes leaves nothing checked and disables the button. Checking Bank
        // re-enables it, and the swapped marks must survive a rebind.
        tapCheckBox(move, 0);
        assertFalse(MoveAppActivity.btnMoveApp.isEnabled());
        tapCheckBox(move, 1);
        assertTrue(MoveAppActivity.btnMoveApp.isEnabled());
        rebind(move);
        assertEquals(Arrays.asList(false, true), checks(move));

        MoveAppActivity.btnMoveApp.performClick();
        // The older adapter's move path shows a dialog whose btnOk leads to the overlay permission
        // request, as no overlay permission was granted in this test.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        Intent asked = shadowOf(move).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.getAction());
    }
}
