/*
 * Builds the screen that lists the apps about to be moved. onCreate reads three shared
 * preferences: AppFrom, MoveType and AppIconPosition. It copies the matching entries from the
 * static appListData of MovableAppFragment or SDCardAppFragment into moveAppList, fills the static
 * movePosition with their row indexes, and hands the list to a UserMoveAppAdapterNew. The button
 * is kept static so adapter code can reach it. The options menu opens StorageActivity behind an
 * interstitial ad. It also selects or unselects every row by rewriting movePosition and rebinding
 * the list.
 */
package move.app.sd;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

import move.app.sd.adapter.UserMoveAppAdapterNew;
import move.app.sd.fragment.MovableAppFragment;
import move.app.sd.fragment.SDCardAppFragment;
import move.app.sd.model.AppManagerData;
import move.app.sd.model.AppManagerDataNew;
import move.app.sd.util.AdsConfig;
import move.app.sd.util.PreferenceManagerCheck;

//Select Apps to move
public class MoveAppActivity extends AppCompatActivity {


    RecyclerView recyclerView;
    /**
     * Static so adapter code can enable it and set its click handler. initView assigns it, and it
     * keeps this activity's button until another instance of the screen replaces it.
     */
    public static FloatingActionButton btnMoveApp;
    UserMoveAppAdapterNew adapter;
    /**
     * Rows shown on this screen, in the order of the source list. onCreate fills it once and
     * passes it to the adapter.
     */
    ArrayList<AppManagerDataNew> moveAppList = new ArrayList<>();
    ArrayList<AppManagerData> tempList = new ArrayList<>();
    /**
     * Row indexes into moveAppList that count as selected. This list is static, so it is shared
     * with other classes and outlives this activity. onCreate, select all and unselect all clear
     * it.
     */
    public static ArrayList<Integer> movePosition = new ArrayList<>();
    /**
     * iconPosition is an index into the source fragment's appListData and is used only in Single
     * mode. newcount counts the rows added so far, so it also serves as the next row index.
     */
    int iconPosition, newcount = 0;
    /**
     * Read from the MoveType preference. Single and Selected are matched case-sensitively. Every
     * other value, including the empty default, lists every app.
     */
    String moveType;
    SharedPreferences preferences;
    private PreferenceManagerCheck prefManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_move_app);

        AdsConfig.getInstance().loadBanner(this);
        AdsConfig.getInstance().loadInterstitialAd(this);

        // Must run before the list is built, because recyclerView is set up at the end of onCreate
        // and btnMoveApp is static state that other classes read.
        initView();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because the toolbar was just installed.
        // onOptionsItemSelected routes the up arrow to onBackPressed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        //AppFrom use to whether the app is from SDcard or not
        if (preferences.getString("AppFrom", "").equalsIgnoreCase("SDcard")) {
            // AppFrom is compared ignoring case. Only SDcard gives the Move Internal title;
            // Moveable or any other value, including the empty default, gives Move SDCard.
            getSupportActionBar().setTitle("Move Internal");
        } else {
            getSupportActionBar().setTitle("Move SDCard");
        }

        // Defaults to 0, so with no stored value Single mode picks the first app. An index past
        // the end of the source list throws IndexOutOfBoundsException at the get below.
        iconPosition = preferences.getInt("AppIconPosition", 0);

        //MoveType: a single app, the selected apps, or all apps
        moveType = preferences.getString("MoveType", "");
        //show the note on first launch
        prefManager = new PreferenceManagerCheck(this);

        // The note keeps appearing on each launch until its OK button is tapped; see launchAlert.
        if (prefManager.isFirstNoteLaunch()) {
            //launch alert
            launchAlert();
        }

        // Cleared first because movePosition is static and may still hold rows from an earlier
        // instance of this screen.
        movePosition.clear();
        // Single: the one app at iconPosition becomes row 0, so movePosition is [0]. If AppFrom
        // matches neither source, both lists stay empty.
        if (moveType.equals("Single")) {
            if (preferences.getString("AppFrom", "").equalsIgnoreCase("Moveable")) {
                AppManagerDataNew feedItemNew = MovableAppFragment.appListData.get(iconPosition);
                movePosition.add(newcount);
                moveAppList.add(feedItemNew);
            } else if (preferences.getString("AppFrom", "").equalsIgnoreCase("SDcard")) {
                AppManagerDataNew feedItemNew = SDCardAppFragment.appListData.get(iconPosition);
                movePosition.add(newcount);
                moveAppList.add(feedItemNew);
            }
            adapter = new UserMoveAppAdapterNew(this, moveAppList);
        } else if (moveType.equals("Selected")) {
            if (preferences.getString("AppFrom", "").equalsIgnoreCase("Moveable")) {
                for (int i = 0; i < MovableAppFragment.appListData.size(); i++) {
                    AppManagerDataNew feedItemNew = MovableAppFragment.appListData.get(i);
                    if (AppManagerActivity.selectedpostions.contains(i)) {
                        movePosition.add(newcount);
                        moveAppList.add(feedItemNew);
                        newcount++;
                    }
                }
            } else if (preferences.getString("AppFrom", "").equalsIgnoreCase("SDcard")) {
                for (int i = 0; i < SDCardAppFragment.appListData.size(); i++) {
                    AppManagerDataNew feedItemNew = SDCardAppFragment.appListData.get(i);
                    if (AppManagerActivity.selectedpostions.contains(i)) {
                        movePosition.add(newcount);
                        moveAppList.add(feedItemNew);
                        newcount++;
                    }
                }

            }
            adapter = new UserMoveAppAdapterNew(this, moveAppList);
        } else {
            // Any other MoveType copies the whole source list, so movePosition becomes 0 through
            // size minus 1 and every row starts out selected.
            if (preferences.getString("AppFrom", "").equalsIgnoreCase("Moveable")) {
                for (int i = 0; i < MovableAppFragment.appListData.size(); i++) {
                    AppManagerDataNew feedItemNew = MovableAppFragment.appListData.get(i);
                    movePosition.add(newcount);
                    moveAppList.add(feedItemNew);
                    newcount++;
                }
            } else if (preferences.getString("AppFrom", "").equalsIgnoreCase("SDcard")) {
                for (int i = 0; i < SDCardAppFragment.appListData.size(); i++) {
                    AppManagerDataNew feedItemNew = SDCardAppFragment.appListData.get(i);
                    movePosition.add(newcount);
                    moveAppList.add(feedItemNew);
                    newcount++;
                }
            }
            adapter = new UserMoveAppAdapterNew(this, moveAppList);
        }

        adapter.notifyDataSetChanged();

        // A one-column grid lays the rows out like a vertical list. setHasFixedSize tells
        // RecyclerView that its own size does not depend on item changes.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, 1);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Shows the first-launch note. Only the OK handler clears the flag, so closing the dialog any
     * other way leaves it set and the note returns on the next onCreate.
     */
    private void launchAlert() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        builder.setMessage(R.string.subject).setTitle(R.string.note).setPositiveButton("OK", (dialog, id) -> {
            prefManager.setFirstTimeNoteLaunch(false);
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }

    private void initView() {
        recyclerView = findViewById(R.id.recyclerView);
        btnMoveApp = findViewById(R.id.btnMoveApp);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Shows only the items handled below and hides sorting and both move actions. Returning
        // true displays the menu.
        getMenuInflater().inflate(R.menu.action_menu, menu);
        menu.findItem(R.id.action_storage).setVisible(true);
        menu.findItem(R.id.action_more).setVisible(true);
        menu.findItem(R.id.action_sorting).setVisible(false);
        menu.findItem(R.id.action_select_all).setVisible(true);
        menu.findItem(R.id.action_unselect_all).setVisible(true);
        menu.findItem(R.id.action_move_all).setVisible(false);
        menu.findItem(R.id.action_move_selected).setVisible(false);

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.action_storage:
                // Opening StorageActivity is passed to showInterstitialAd as a callback, so
                // AdsConfig decides when it runs.
                AdsConfig.getInstance().showInterstitialAd(this, () -> startActivity(new Intent(this, StorageActivity.class)));
                return true;

            case android.R.id.home:
                onBackPressed();
                return true;

            // Rewrites movePosition to hold every row index, for example [0, 1, 2] for three rows,
            // then notifies the adapter so each row rebinds. Each set call stores an item back at
            // its own index, so moveAppList is left unchanged.
            case R.id.action_select_all:
                movePosition.clear();
                for (int i = 0; i < moveAppList.size(); i++) {
                    AppManagerDataNew feedItemNew = moveAppList.get(i);
                    movePosition.add(i);
                    moveAppList.set(i, feedItemNew);
                }
                adapter.notifyDataSetChanged();
                return true;
            // Empties movePosition and rebinds all rows. moveAppList still holds every app, so the
            // rows stay listed.
            case R.id.action_unselect_all:
                movePosition.clear();
                for (int i = 0; i < moveAppList.size(); i++) {
                    AppManagerDataNew feedItemNew = moveAppList.get(i);
                    moveAppList.set(i, feedItemNew);
                }
                adapter.notifyDataSetChanged();
                return true;
        }

        // Ids not handled above go to the superclass.
        return super.onOptionsItemSelected(item);

    }
}
