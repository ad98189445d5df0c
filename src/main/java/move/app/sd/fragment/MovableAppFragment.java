/*
 * Shows the movable-app list, which is the list held in ReloadApp.movableAppListData, sorted
 * according to the "SortType" preference and rendered through MovableAppAdapter. If the list is
 * empty it shows a not-found layout instead, and in both cases the bottom-nav badge shows the
 * count. Selection state lives in AppManagerActivity.selectedpostions. A long press adds a row to
 * it and switches the menu from "move all" to "move selected". While anything is selected, taps
 * toggle rows in and out, and removing the last selected row switches the menu back. When nothing
 * is selected, a tap opens an action dialog whose items launch system intents or MoveAppActivity.
 */
package move.app.sd.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import move.app.sd.AppManagerActivity;
import move.app.sd.MoveAppActivity;
import move.app.sd.R;
import move.app.sd.adapter.MovableAppAdapter;
import move.app.sd.model.AppManagerDataNew;
import move.app.sd.util.RecyclerItemClickListener;
import move.app.sd.util.RecyclerTouchListener;
import move.app.sd.util.ReloadApp;

public class MovableAppFragment extends Fragment{

    RecyclerView recyclerView;
    RelativeLayout layNotFound;
    String appName, appPackage;
    AppManagerDataNew appManager;
    /**
     * Static and reassigned in onCreateView to the ReloadApp list reference, so sorting and set
     * calls here act on that same shared list object.
     */
    public static ArrayList<AppManagerDataNew> appListData  = new ArrayList<>();
    SharedPreferences preferences;
    ImageView img;
    TextView txtNoData;
    Bitmap bitmap;
    public MovableAppAdapter adapter;
    List<ResolveInfo> appPackageList;

    public MovableAppFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        preferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
        View view = inflater.inflate(R.layout.fragment_app_manager, container, false);

        appListData = ReloadApp.movableAppListData;

        initView(view);

        // A non-empty selectedpostions means selection mode, where taps toggle the row's
        // highlight. Otherwise the tapped position is saved under "AppIconPosition" and the action
        // dialog opens.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(requireContext(),
                (itemView, position) -> {
                    if (AppManagerActivity.selectedpostions.size() > 0) {
                        appManager = appListData.get(position);
                        RelativeLayout selectedItems = itemView.findViewById(R.id.selectedItems);
                        if (AppManagerActivity.selectedpostions.contains(position)) {
                            selectedItems.setVisibility(View.GONE);
                            // The Integer cast removes the value equal to position, not the
                            // element at that index.
                            AppManagerActivity.selectedpostions.remove((Integer) position);
                            // Once the last selected row is cleared, the menu returns to the
                            // no-selection state: move-all enabled and move-selected disabled.
                            if ((AppManagerActivity.selectedpostions.size()) == 0) {
                                AppManagerActivity.menu.findItem(R.id.action_move_all)
                                        .setEnabled(true);
                                AppManagerActivity.menu.findItem(R.id.action_move_selected)
                                        .setEnabled(false);
                            }
                            appListData.set(position,appManager);
                        } else {
                            selectedItems.setVisibility(View.VISIBLE);
                            AppManagerActivity.selectedpostions.add(position);
                            appListData.set(position,appManager);
                        }
                    } else {
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putInt("AppIconPosition", position);
                        editor.apply();

                        appName = appListData.get(position).apkName;
                        appPackage = appListData.get(position).appPackageName;

                        AppFunctionDialog(appPackage, appName);
                    }
                }));

        // A long press always highlights the row and adds its position at most once. It then
        // disables move-all and enables move-selected, the opposite of the state restored when the
        // selection empties.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(requireContext(),
                recyclerView, new RecyclerTouchListener.ClickListener() {


            @Override
            public void onClick(View view, final int position) {
            }


            @Override
            public void onLongClick(View view, int position) {

                appManager = appListData.get(position);
                RelativeLayout selectedItems = view.findViewById(R.id.selectedItems);
                selectedItems.setVisibility(View.VISIBLE);
                if (!AppManagerActivity.selectedpostions.contains(position)) {
                    AppManagerActivity.selectedpostions.add(position);
                }
                appListData.set(position,appManager);

                AppManagerActivity.menu.findItem(R.id.action_move_all)
                        .setEnabled(false);
                AppManagerActivity.menu.findItem(R.id.action_move_selected)
                        .setEnabled(true);

            }
        }));


        Intent appInstallApplication = new Intent(Intent.ACTION_MAIN, null);
        appInstallApplication.addCategory(Intent.CATEGORY_LAUNCHER);
        appPackageList = requireContext().getPackageManager()
                .queryIntentActivities(appInstallApplication, 0);

        // An empty list still updates the badge, here with "0", and the RecyclerView stays hidden
        // without an adapter.
        if (appListData.size() == 0) {
            AppManagerActivity.showNotificationBadge(R.id.bottom_nav_movable,
                    String.valueOf(appListData.size()));

            layNotFound.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            // Sorting happens before the adapter is built, so the adapter receives the list
            // already in preference order.
            SortingAction();
            AppManagerActivity.showNotificationBadge(R.id.bottom_nav_movable,
                    String.valueOf(appListData.size()));

            adapter = new MovableAppAdapter(requireContext(),appListData);
            adapter.notifyDataSetChanged();
            // A span count of 1 makes the grid a single-column list.
            GridLayoutManager layoutManager = new GridLayoutManager(requireContext(), 1);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
        }
        return view;
    }

    private void initView(View view) {
        recyclerView = view.findViewById(R.id.recyclerView);
        layNotFound = view.findViewById(R.id.layNotFound);
        img = view.findViewById(R.id.img);
        txtNoData = view.findViewById(R.id.txtNoData);
    }

    // Check if this application is System App or Not
    private boolean isSystemPackage(PackageInfo pkgInfo) {
        return ((pkgInfo.installLocation != PackageInfo.INSTALL_LOCATION_AUTO)
                || ((pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0));
    }

    // Calculate File Size
    public String calculateSize(String fileLocation) {

        // The unit thresholds use strict greater-than. For example, 1536 bytes becomes 1.5 KB,
        // while exactly 1024 bytes stays "1024 Bytes" and exactly 1048576 bytes gives "1024 KB". A
        // path that does not exist yields "0 Bytes".
        File file = new File(fileLocation);
        double fileSize;
        String fileTag = "Bytes";

        if (file.exists()) {
            fileSize = file.length();
            // The kb, mb and gb values are computed in double division up front, and only the one
            // matching the chosen unit is used.
            double kb = fileSize / 1024;
            double mb = kb / 1024;
            double gb = mb / 1024;

            if (fileSize > (1024 * 1024 * 1024)) {
                fileSize = gb;
                fileTag = "GB";
            } else if (fileSize > (1024 * 1024)) {
                fileSize = mb;
                fileTag = "MB";
            } else if (fileSize > 1024) {
                fileSize = kb;
                fileTag = "KB";
            }
        } else {
            fileSize = 0;
        }
        // The pattern prints at most two decimals and drops trailing zeros, so 1.5 prints "1.5"
        // and 2.0 prints "2".
        DecimalFormat df = new DecimalFormat("###.##");

        return df.format(fileSize) + " " + fileTag;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Makes the overflow, move-all and move-selected items visible whenever this fragment
        // contributes to the options menu.
        menu.findItem(R.id.action_more).setVisible(true);
        menu.findItem(R.id.action_move_all).setVisible(true);
        menu.findItem(R.id.action_move_selected).setVisible(true);

    }

    // Dialog Box of Movable Application Fragment
    private void AppFunctionDialog(String appPackage, String appName) {

        // The item labels come from a resource array, but the switch matches them against fixed
        // English strings, so any label with no matching case does nothing when chosen.
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(),R.style.AlertDialogStyle);
        builder.setTitle(appName);
        String[] Dialog_Item = getResources().getStringArray(R.array.movable_dialog_data);
        builder.setItems(Dialog_Item, (dialog, which) -> {
            String items = Arrays.asList(Dialog_Item).get(which);

            switch (items) {
                case "Open App": {
                    Intent launchIntent = requireContext().getPackageManager()
                            .getLaunchIntentForPackage(appPackage);
                    // getLaunchIntentForPackage returns null for packages with no launcher
                    // activity, and in that case nothing opens.
                    if (launchIntent != null) {
                        startActivity(launchIntent);
                    }
                    break;
                }

                case "Uninstall App":

                    Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
                    intent.setData(Uri.parse("package:" + appPackage));
                    // Starts the uninstall request in a new task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    break;

                case "View on Play Store": {
                    Intent intentPlayStore = new Intent(Intent.ACTION_VIEW);
                    intentPlayStore.setData(Uri.parse("https://play.google.com/store/apps/details?id="
                            + appPackage));
                    startActivity(intentPlayStore);
                    break;
                }

                case "Info App":
                    // If no activity handles the app details action, the general application list
                    // opens instead.
                    try {
                        Intent intentDetails = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intentDetails.setData(Uri.parse("package:" + appPackage));
                        startActivity(intentDetails);
                    } catch (ActivityNotFoundException exception) {
                        Intent intentAppList = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                        startActivity(intentAppList);
                    }
                    break;

                case "Recommended to Friends":
                    Intent intentShare = new Intent();
                    intentShare.setAction(Intent.ACTION_SEND);
                    intentShare.setType("text/plain");
                    // The share text embeds the tapped app's name and its Play Store details URL
                    // built from the package name, and is offered through a chooser titled with
                    // share_app.
                    intentShare.putExtra(Intent.EXTRA_TEXT, "Hi,"
                            + "\n\n" + "I found an interesting app " + appName
                            + "\n\n" + "Click on the following URL to Download it from Google Store: https://play.google.com/store/apps/details?id="
                            + appPackage + " " + "\n\n" + "- " + getString(R.string.app_name) + " (here.)");
                    startActivity(Intent.createChooser(intentShare, getString(R.string.share_app)));
                    break;

                case "Move App":

                    // Records a single-app move coming from this list ("MoveType" = "Single",
                    // "AppFrom" = "Moveable") before MoveAppActivity starts.
                    SharedPreferences preferences = PreferenceManager
                            .getDefaultSharedPreferences(requireContext());
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("MoveType", "Single");
                    editor.putString("AppFrom", "Moveable");
                    editor.apply();
                    startActivity(new Intent(requireContext(), MoveAppActivity.class));
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * "SortType" values 0 to 5 choose name, size or last-update order, each ascending then
     * descending, with 0 as the default when unset. Any other value leaves the list order
     * unchanged. Collections.sort is stable, so equal keys keep their relative order.
     */
    public void SortingAction() {
        switch (preferences.getInt("SortType", 0)) {
            case 0:
                Collections.sort(appListData, new appNameComparator());
                break;
            case 1:
                Collections.sort(appListData, new appNameReverseComparator());
                break;
            case 2:
                Collections.sort(appListData, new appSizeComparator());
                break;
            case 3:
                Collections.sort(appListData, new appSizeReverseComparator());
                break;
            case 4:
                Collections.sort(appListData, new appLastUpdateComparator());
                break;
            case 5:
                Collections.sort(appListData, new appLastUpdateReverseComparator());
                break;
            default:
                break;
        }
    }

    /**
     * Newest update first, done by passing the arguments to Long.compare in swapped order.
     */
    static class appLastUpdateReverseComparator implements Comparator<AppManagerDataNew> {
        @Override
        public int compare(AppManagerDataNew o1, AppManagerDataNew o2) {
            return Long.compare(o2.lastUpdateApp, o1.lastUpdateApp);
        }
    }

    /**
     * Largest size first, by comparing o2 before o1.
     */
    static class appSizeReverseComparator implements Comparator<AppManagerDataNew> {
        @Override
        public int compare(AppManagerDataNew o1, AppManagerDataNew o2) {
            return Double.compare(o2.appSizedou, o1.appSizedou);
        }
    }

    /**
     * Names in reverse alphabetical order, ignoring case, by swapping the operands of
     * compareToIgnoreCase.
     */
    static class appNameReverseComparator implements Comparator<AppManagerDataNew> {
        @Override
        public int compare(AppManagerDataNew o1, AppManagerDataNew o2) {
            return o2.apkName.compareToIgnoreCase(o1.apkName);
        }
    }

    static class appLastUpdateComparator implements Comparator<AppManagerDataNew> {
        @Override
        public int compare(AppManagerDataNew o1, AppManagerDataNew o2) {
            return Long.compare(o1.lastUpdateApp, o2.lastUpdateApp);
        }
    }

    static class appSizeComparator implements Comparator<AppManagerDataNew> {
        @Override
        public int compare(AppManagerDataNew o1, AppManagerDataNew o2) {
            return Double.compare(o1.appSizedou, o2.appSizedou);
        }
    }

    /**
     * The default order, used when "SortType" is 0 or missing, is alphabetical by name ignoring
     * case, so "apple" and "Apple" compare as equal.
     */
    static class appNameComparator implements Comparator<AppManagerDataNew> {
        @Override
        public int compare(AppManagerDataNew o1, AppManagerDataNew o2) {
            return o1.apkName.compareToIgnoreCase(o2.apkName);
        }
    }

}
