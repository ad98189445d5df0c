/*
 * Shows the user's apps on three pages (movable, already on the SD card, phone-only) in a pager
 * that cannot be swiped and is switched only from the bottom navigation bar, with each page's app
 * count as a badge. The app lists come from static lists on ReloadApp. When a broadcast matching
 * the receiver filter arrives, AppManagerTask reloads those lists in the background, then on the
 * UI thread copies them into each fragment, updates the badges and notifies the adapters of
 * visible pages. Menu actions write MoveType and AppFrom to the default shared preferences and
 * open MoveAppActivity from an interstitial-ad callback. The ads SDK starts at most once, and only
 * after the consent state allows ads.
 */
package move.app.sd;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.MobileAds;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import move.app.sd.fragment.MovableAppFragment;
import move.app.sd.fragment.PhoneOnlyAppFragment;
import move.app.sd.fragment.SDCardAppFragment;
import move.app.sd.receivers.AppInUnReceiver;
import move.app.sd.util.AdsConfig;
import move.app.sd.util.ReloadApp;
import move.app.sd.view.CustomViewPager;

public class AppManagerActivity extends AppCompatActivity {

    /**
     * Time in milliseconds of the last back press that showed the exit toast. It is static, so it
     * outlives this activity instance, and onBackPressed compares it with the current time.
     */
    private static long back_pressed;
    /**
     * Positions of selected apps, shared through a static field. This class clears it on every tab
     * switch, and in onResume when the last move type was "Multi".
     */
    public static ArrayList<Integer> selectedpostions = new ArrayList<>();

    /**
     * Set in onCreateOptionsMenu. The bottom-nav listener uses it to reset the move items, so it
     * must be assigned before a tab is tapped.
     */
    public static Menu menu;
    private CustomViewPager viewPager;
    /**
     * Static so that the static showNotificationBadge can reach it. It is assigned in initView.
     */
    public static BottomNavigationView bottomNavigationView;
    List<ResolveInfo> appPackageList;
    Intent intent;
    /**
     * Registered in onResume and unregistered in onPause. The flag on the next line prevents a
     * double register or an unregister of a receiver that was never registered.
     */
    private AppInUnReceiver myReceiver = null;
    Boolean myReceiverIsRegistered = false;
    AlertDialog dialog;
    SharedPreferences preferences;

    private ConsentInformation consentInformation;

    /**
     * Both the immediate check in requestConsentForm and the consent-form callback can ask to
     * start ads, and this flag lets only the first caller through.
     */
    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_manager);

        // initView has to run before setupViewPager and before the listener below, because both
        // use viewPager and bottomNavigationView.
        requestConsentForm();
        initView();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setTitle(getString(R.string.app_name));
        }
        if (!isAccessGranted()){
            ShowUsageAlert();
        }
        // Assigned here, so onResume, which runs after onCreate, can read it without a null check.
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        appPackageList = getApplicationContext().getPackageManager().queryIntentActivities(intent, 0);

        setupViewPager(viewPager);
        // Each tab tap clears the selection, re-enables "move all", disables "move selected",
        // jumps to the page without animation and re-sorts it. For example, tapping the SD card
        // item shows page 1 and calls SortSelectedType(1).
        bottomNavigationView.setOnNavigationItemSelectedListener(item -> {
            selectedpostions.clear();
            menu.findItem(R.id.action_move_all).setEnabled(true);
            menu.findItem(R.id.action_move_selected).setEnabled(false);
            switch (item.getItemId()) {
                case R.id.bottom_nav_movable:
                    viewPager.setCurrentItem(0, false);
                    SortSelectedType(0);
                    return true;
                case R.id.bottom_nav_sd_card:
                    viewPager.setCurrentItem(1, false);
                    SortSelectedType(1);
                    return true;
                case R.id.bottom_nav_phone:
                    viewPager.setCurrentItem(2, false);
                    SortSelectedType(2);
                    return true;

            }
            return false;
        });
    }

    /**
     * Asks the consent SDK for an update. On success it shows the consent form if one is required,
     * and once that form is done it starts ads if they are allowed. A failed update is only
     * logged.
     */
    void requestConsentForm(){
        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .build();

        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        consentInformation.requestConsentInfoUpdate(
                this,
                params,
                () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(this, loadAndShowError -> {
                    if (loadAndShowError != null) {
                        Log.w("APP", String.format("%s: %s", loadAndShowError.getErrorCode(), loadAndShowError.getMessage()));
                    }
                    if (consentInformation.canRequestAds()) {
                        initializeMobileAdsSdk();
                    }
                }),
                requestConsentError -> Log.w("APP", String.format("%s: %s", requestConsentError.getErrorCode(), requestConsentError.getMessage())));

        // Consent stored from an earlier session can already allow ads, so this starts them
        // without waiting for the asynchronous update.
        if (consentInformation.canRequestAds()) {
            initializeMobileAdsSdk();
        }
    }
    private void initializeMobileAdsSdk() {
        // getAndSet returns the previous value, so only the first caller sees false and goes on to
        // initialise and load the banner and interstitial.
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            return;
        }
        MobileAds.initialize(this);
        AdsConfig.getInstance().loadBanner(this);
        AdsConfig.getInstance().loadInterstitialAd(this);
    }

    /**
     * Shown from onCreate when usage-stats access is missing. "Ok" opens the system usage-access
     * settings screen, and "Cancel" only dismisses the dialog.
     */
    private void ShowUsageAlert(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        builder.setTitle("App Usage Permission!");
        builder.setCancelable(true);
        builder.setMessage(getResources().getString(R.string.app_usage_des));
        builder.setPositiveButton("Ok", (dialog, which) -> startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)));
        builder.setNegativeButton("Cancel", null);
        builder.show();
    }

    private void initView() {
        bottomNavigationView = findViewById(R.id.main_bottom_nav);
        viewPager = findViewById(R.id.viewPager);
        // With swiping off, the bottom navigation is the only way to change page. A limit of 3
        // with three pages keeps every fragment alive, so the casts in the refresh code find their
        // views.
        viewPager.setPagingEnabled(false);
        viewPager.setOffscreenPageLimit(3);
    }

    /**
     * The order of addFragment calls sets the page positions 0, 1 and 2. The nav listener,
     * SortSelectedType, RefreshFragment and AppManagerTask all cast by those positions.
     */
    private void setupViewPager(ViewPager viewPager) {
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new MovableAppFragment(), "Movable");
        adapter.addFragment(new SDCardAppFragment(), "SD Card");
        adapter.addFragment(new PhoneOnlyAppFragment(), "Phone");
        viewPager.setAdapter(adapter);

        // The badges show the sizes of the static lists as they are at creation time.
        // AppManagerTask updates them after each reload.
        showNotificationBadge(R.id.bottom_nav_movable, String.valueOf(ReloadApp.movableAppListData.size()));
        showNotificationBadge(R.id.bottom_nav_sd_card, String.valueOf(ReloadApp.sdCardAppListData.size()));
        showNotificationBadge(R.id.bottom_nav_phone, String.valueOf(ReloadApp.phoneOnlyAppListData.size()));
    }

    /**
     * The count arrives as a string and is parsed with Integer.parseInt, so a non-numeric value
     * throws NumberFormatException. A maximum character count of 3 makes Material show "99+" once
     * the count goes past 99, so 150 appears as "99+".
     */
    public static void showNotificationBadge(int bottomNavigationItemId, String number) {

        BadgeDrawable badgeDrawable = bottomNavigationView.getOrCreateBadge(bottomNavigationItemId);
        badgeDrawable.setBackgroundColor(ContextCompat.getColor(bottomNavigationView.getContext(),R.color.colorPrimary));
        badgeDrawable.setBadgeTextColor(ContextCompat.getColor(bottomNavigationView.getContext(),R.color.colorWhite));
        badgeDrawable.setMaxCharacterCount(3);
        badgeDrawable.setVerticalOffset(2);

        badgeDrawable.setVisible(true);
        badgeDrawable.setNumber(Integer.parseInt(number));
    }

    /**
     * Two parallel lists, indexed by page position, hold the fragments and their titles. getItem
     * returns the instance that was added rather than creating a new one.
     */
    private static class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * Starting state: "more", "sort" and "storage" are visible, the select/unselect items are
     * hidden, and "move selected" stays disabled until code elsewhere enables it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_menu, menu);
        menu.findItem(R.id.action_more).setVisible(true);
        menu.findItem(R.id.action_sorting).setVisible(true);
        menu.findItem(R.id.action_storage).setVisible(true);

        menu.findItem(R.id.action_select_all).setVisible(false);
        menu.findItem(R.id.action_move_selected).setEnabled(false);
        menu.findItem(R.id.action_unselect_all).setVisible(false);

        AppManagerActivity.menu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The page is read before the ad is shown, so the callbacks below use the page that was
        // open when the item was tapped.
        int slectedpostion = viewPager.getCurrentItem();


        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;

            case R.id.action_move_all:
                AdsConfig.getInstance().showInterstitialAd(this, () -> {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("MoveType", "Multi");
                    // Only pages 0 and 1 set AppFrom. On page 2 the value stored by the last move
                    // is left as it was.
                    if (slectedpostion == 0) {
                        editor.putString("AppFrom", "Moveable");
                    }
                    if (slectedpostion == 1) {
                        editor.putString("AppFrom", "SDcard");
                    }
                    editor.apply();

                    startActivity(new Intent(this, MoveAppActivity.class));
                });

                return true;

            case R.id.action_move_selected:
                AdsConfig.getInstance().showInterstitialAd(this, () -> {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("MoveType", "Selected");
                    if (slectedpostion == 0) {
                        editor.putString("AppFrom", "Moveable");
                    }
                    if (slectedpostion == 1) {
                        editor.putString("AppFrom", "SDcard");
                    }
                    editor.apply();

                    startActivity(new Intent(this, MoveAppActivity.class));
                });
                return true;

            case R.id.action_sorting:
                SortDialog();
                return true;
            case R.id.action_storage:
                AdsConfig.getInstance().showInterstitialAd(this, () -> {
                    Intent intent = new Intent(this, StorageActivity.class);
                    startActivity(intent);
                });

                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The dialog preselects the stored SortType index, defaulting to 0. Picking an entry saves
     * that index, closes the dialog and re-sorts the current page.
     */
    private void SortDialog() {
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String[] sortList = getResources().getStringArray(R.array.app_sort_data);
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(this, R.style.AlertDialogStyle_Sort);
        builderSingle.setTitle("Sort by");
        builderSingle.setSingleChoiceItems(sortList, preferences.getInt("SortType", 0), (dialog, which) -> {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
            editor.putInt("SortType", which);
            editor.apply();
            dialog.dismiss();
            SortSelectedType(viewPager.getCurrentItem());
        }).setNegativeButton("Cancel", (dialog, which) -> {
            //don't do anything
        });
        dialog = builderSingle.create();
        dialog.show();
    }

    /**
     * Sorts only when the page's fragment is visible and its adapter has been created. Otherwise
     * the call does nothing, and the fragment presumably sorts when it next builds its list.
     */
    public void SortSelectedType(int position) {
        Fragment fragment = adapter.getItem(position);
        if (fragment.isVisible()) {
            if (position == 0) {
                if (((MovableAppFragment) fragment).adapter != null) {
                    ((MovableAppFragment) fragment).SortingAction();
                    ((MovableAppFragment) fragment).adapter.notifyDataSetChanged();
                }
            }
            if (position == 1) {
                if (((SDCardAppFragment) fragment).adapter != null) {
                    ((SDCardAppFragment) fragment).SortingAction();
                    ((SDCardAppFragment) fragment).adapter.notifyDataSetChanged();
                }
            }
            if (position == 2) {
                if (((PhoneOnlyAppFragment) fragment).adapter != null) {
                    ((PhoneOnlyAppFragment) fragment).SortingAction();
                    ((PhoneOnlyAppFragment) fragment).adapter.notifyDataSetChanged();
                }
            }
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        // Coming back after a "Multi" move drops any stale selection. An empty default string
        // never matches.
        if (preferences.getString("MoveType", "").equalsIgnoreCase("Multi")) {
            selectedpostions.clear();
        }

        //Broadcast Receiver to Refresh  Data if app Un-installed.
        if (!myReceiverIsRegistered) {
            // The filter's action string comes from a string resource, so that resource must match
            // the action the system or the app broadcasts.
            IntentFilter intentFilter = new IntentFilter(getResources().getString(R.string.receiver_package));

            myReceiver = new AppInUnReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Every matching broadcast starts a new reload task.
                    new AppManagerTask().execute();
                }
            };
            registerReceiver(myReceiver, intentFilter);
            myReceiverIsRegistered = true;
        }
    }

    /**
     * Reloads the static app lists off the UI thread, then pushes them into the three fragments.
     * Because it is an inner class, it keeps a reference to this activity while it runs.
     */
    public class AppManagerTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Any exception during the reload is swallowed, so onPostExecute still runs and copies
            // whatever the static lists hold at that moment.
            try {
                ReloadApp reloadApp = new ReloadApp();
                reloadApp.reloadData(AppManagerActivity.this);
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String str) {
            // Each list is cleared and refilled in place rather than replaced. The fragment keeps
            // the same list object, and every page's adapter is notified below.
            MovableAppFragment movableAppFragment = (MovableAppFragment) adapter.getItem(0);
            movableAppFragment.appListData.clear();
            movableAppFragment.appListData.addAll(ReloadApp.movableAppListData);
            showNotificationBadge(R.id.bottom_nav_movable, String.valueOf(ReloadApp.movableAppListData.size()));

            SDCardAppFragment sdCardAppFragment = (SDCardAppFragment) adapter.getItem(1);
            sdCardAppFragment.appListData.clear();
            sdCardAppFragment.appListData.addAll(ReloadApp.sdCardAppListData);
            showNotificationBadge(R.id.bottom_nav_sd_card, String.valueOf(ReloadApp.sdCardAppListData.size()));

            PhoneOnlyAppFragment phoneOnlyAppFragment = (PhoneOnlyAppFragment) adapter.getItem(2);
            phoneOnlyAppFragment.appListData.clear();
            phoneOnlyAppFragment.appListData.addAll(ReloadApp.phoneOnlyAppListData);
            showNotificationBadge(R.id.bottom_nav_phone, String.valueOf(ReloadApp.phoneOnlyAppListData.size()));

            // Notifies each page in turn. RefreshFragment skips pages that are not visible or
            // whose adapter is not yet built.
            for (int page = 0; page < adapter.getCount(); page++) {
                RefreshFragment(page);
            }
            super.onPostExecute(str);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so broadcasts are handled only while this
        // screen is in the foreground.
        if (myReceiverIsRegistered) {
            unregisterReceiver(myReceiver);
            myReceiverIsRegistered = false;
        }
    }

    /**
     * Set in setupViewPager. SortSelectedType and AppManagerTask read it by page position.
     */
    ViewPagerAdapter adapter;

    /**
     * Gets the fragment through the pager's current adapter and only notifies its list adapter
     * when the fragment is visible. A position past the last page raises
     * IndexOutOfBoundsException, which is caught and printed.
     */
    public void RefreshFragment(int position) {
        try {
            Fragment fragment = ((ViewPagerAdapter) viewPager.getAdapter()).getItem(position);
            if (fragment == null || !fragment.isVisible()) {
                return;
            }
            if (position == 0) {
                if (((MovableAppFragment) fragment).adapter != null) {
                    ((MovableAppFragment) fragment).adapter.notifyDataSetChanged();
                }
            }
            if (position == 1) {
                if (((SDCardAppFragment) fragment).adapter != null) {
                    ((SDCardAppFragment) fragment).adapter.notifyDataSetChanged();
                }
            }
            if (position == 2) {
                if (((PhoneOnlyAppFragment) fragment).adapter != null) {
                    ((PhoneOnlyAppFragment) fragment).adapter.notifyDataSetChanged();
                }
            }

        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the usage-stats app op for this app's own uid and package. Only MODE_ALLOWED counts
     * as granted, so MODE_DEFAULT also returns false, and so does an unknown package name.
     */
    private boolean isAccessGranted() {
        try {
            PackageManager packageManager = getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
            AppOpsManager appOpsManager = (AppOpsManager) getSystemService(APP_OPS_SERVICE);
            int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    applicationInfo.uid, applicationInfo.packageName);
            return (mode == AppOpsManager.MODE_ALLOWED);

        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        // This needs two presses within two seconds. For example, a press at 10000 ms shows the
        // toast and stores 10000; a second press at 11500 ms passes, since 12000 > 11500, and
        // exits, while a press at 12500 ms would show the toast again.
        if (back_pressed + 2000 > System.currentTimeMillis()) {
            super.onBackPressed();
            finish();
        } else {
            Toast.makeText(getBaseContext(), "Press BACK again to EXIT", Toast.LENGTH_SHORT).show();
            back_pressed = System.currentTimeMillis();
        }
    }
}
