/*
 * Lists the apps held in ReloadApp's SD-card list and adds multi-selection on top of the per-app
 * action dialog. Selection state lives in static members of AppManagerActivity: selectedpostions
 * holds the selected row positions, and menu holds the options menu whose move-all and
 * move-selected items are toggled. A long press starts selection. While any position is selected,
 * taps toggle rows instead of opening the dialog. AppFunctionDialog adds a Move App choice that
 * writes move settings to the default preferences and starts MoveAppActivity. Sorting by
 * "SortType", the badge and the empty state work as in the phone-only list, but use the SD-card
 * tab.
 */
package move.app.sd.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import move.app.sd.adapter.SDCardAppAdapter;
import move.app.sd.model.AppManagerDataNew;
import move.app.sd.util.RecyclerItemClickListener;
import move.app.sd.util.RecyclerTouchListener;
import move.app.sd.util.ReloadApp;

public class SDCardAppFragment extends Fragment {
    /**
     * Bound by initView during onCreateView.
     */
    RecyclerView recyclerView;
    RelativeLayout layNotFound;
    ImageView img;
    TextView txtNoData;

    String appName, appPackage;
    /**
     * The item under the last tap or long press handled in selection mode.
     */
    AppManagerDataNew appManager;
    List<ResolveInfo> appPackageList;

    /**
     * Static, so all instances share it. onCreateView points it at ReloadApp.sdCardAppListData,
     * and sorting then reorders that shared list.
     */
    public static ArrayList<AppManagerDataNew> appListData = new ArrayList<>();
    public SDCardAppAdapter adapter;
    SharedPreferences preferences;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app_manager, container, false);
        // Reference assignment that replaces whatever list the static field held before.
        appListData = ReloadApp.sdCardAppListData;

        setHasOptionsMenu(true);
        preferences = PreferenceManager.getDefaultSharedPreferences(requireContext());

        initView(view);

        // Tap handler: with a non-empty selection it toggles the row; otherwise it opens the
        // action dialog.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(requireContext(), (itemView, position) -> {
            if (AppManagerActivity.selectedpostions.size() > 0) {
                appManager = appListData.get(position);
                RelativeLayout selectedItems = itemView.findViewById(R.id.selectedItems);
                // The selectedItems overlay is the row's only visual mark of selection, so its
                // visibility changes together with the list of positions.
                if (AppManagerActivity.selectedpostions.contains(position)) {
                    selectedItems.setVisibility(View.GONE);
                    // The Integer cast makes this List.remove(Object), which removes the value.
                    // Without it, remove(int) would delete by index: with selections [5, 2] and a
                    // tap on row 2, remove(2) would throw instead of leaving [5].
                    AppManagerActivity.selectedpostions.remove((Integer) position);

                    // When the last row is deselected, selection mode ends and the menu goes back
                    // to move-all only.
                    if (AppManagerActivity.selectedpostions.size() == 0) {
                        // The activity must set this static menu before any tap reaches here, or
                        // findItem is called on null.
                        Menu menu = AppManagerActivity.menu;
                        menu.findItem(R.id.action_move_all).setEnabled(true);
                        menu.findItem(R.id.action_move_selected).setEnabled(false);
                    }
                    appListData.set(position, appManager);
                } else {
                    selectedItems.setVisibility(View.VISIBLE);
                    AppManagerActivity.selectedpostions.add(position);
                    appListData.set(position, appManager);
                }
                // Returning here stops a tap in selection mode from also opening the dialog.
                return;
            }
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("AppIconPosition", position);
            // commit writes synchronously, so the stored position is written before the dialog
            // opens.
            editor.commit();

            appName = appListData.get(position).apkName;
            appPackage = appListData.get(position).appPackageName;

            AppFunctionDialog(appPackage, appName);
        }));

        // Long presses go to this second listener. It adds the row and never removes it; the
        // contains check stops a position from being listed twice.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(requireContext(), recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {

            }

            @Override
            public void onLongClick(View view, int position) {
                appManager = appListData.get(position);
                RelativeLayout selectedItems = view.findViewById(R.id.selectedItems);
                selectedItems.setVisibility(View.VISIBLE);

                if (!AppManagerActivity.selectedpostions.contains(position)) {
                    AppManagerActivity.selectedpostions.add(position);
                }
                appListData.set(position, appManager);

                // The selection is now non-empty, so moving everything is disabled and moving the
                // selection is enabled.
                Menu menu = AppManagerActivity.menu;
                menu.findItem(R.id.action_move_all).setEnabled(false);
                menu.findItem(R.id.action_move_selected).setEnabled(true);

            }
        }));


        Intent pmIntent = new Intent(Intent.ACTION_MAIN, null);
        pmIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        appPackageList = requireContext().getPackageManager().queryIntentActivities(pmIntent, 0);
        // The adapter is built on the same list object before that list is sorted. It is attached
        // to the RecyclerView only after the sort below.
        adapter = new SDCardAppAdapter(requireContext(), appListData);


        // Empty list: the badge shows "0", the placeholder is shown and the list is hidden; the
        // adapter exists but is never attached.
        if (appListData.size() == 0) {
            AppManagerActivity.showNotificationBadge(R.id.bottom_nav_sd_card, String.valueOf(appListData.size()));
            layNotFound.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            SortingAction();

            AppManagerActivity.showNotificationBadge(R.id.bottom_nav_sd_card, String.valueOf(appListData.size()));
            adapter.notifyDataSetChanged();
            // A span count of 1 makes the grid a single column.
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

    private boolean isSdcardPackage(PackageInfo pkgInfo) {
        //True for system apps and apps not installed on external storage
        if ((pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
            return true;
        } else return (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == 0;
    }

    private String calculateSize(String filePath) {
        File file = new File(filePath);
        double size;
        String unit = "Bytes";
        if (file.exists()) {
            size = file.length();
            if (size > 1024 * 1024 * 1024) {
                size = size / (1024 * 1024 * 1024);
                unit = "GB";
            } else if (size > 1024 * 1024) {
                size = size / (1024 * 1024);
                unit = "MB";
            } else if (size > 1024) {
                size = size / (1024);
                unit = "KB";
            }
        } else {
            size = 0.0;
        }

        DecimalFormat df = new DecimalFormat("###.##");
        return df.format(size) + " " + unit;
    }


    /**
     * Uses the same label matching as the phone list, but the items come from movable_dialog_data
     * and there is an extra Move App case. Each entry must equal a case label exactly to have an
     * effect.
     */
    private void AppFunctionDialog(final String appPackage, String appName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle(appName);
        final String[] data = getResources().getStringArray(R.array.movable_dialog_data);

        builder.setItems(data, (dialog, which) -> {
            String selectedText = Arrays.asList(data).get(which);
            switch (selectedText) {
                case "Open App": {
                    // getLaunchIntentForPackage returns null for packages without a launcher
                    // activity; then nothing opens.
                    Intent launchIntent = requireContext().getPackageManager().getLaunchIntentForPackage(appPackage);
                    if (launchIntent != null) {
                        startActivity(launchIntent);
                    }
                    break;
                }
                case "View on Play Store":
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + appPackage));
                    startActivity(intent);
                    break;
                // The intent carries no extras. MoveType and AppFrom are written to preferences
                // here, and AppIconPosition was written on the tap that opened this dialog.
                case "Move App":
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(requireContext()).edit();
                    editor.putString("MoveType", "Single");
                    editor.putString("AppFrom", "SDcard");
                    // apply updates the in-memory preferences at once, so the values can be read
                    // when MoveAppActivity starts even if the disk write is still pending.
                    editor.apply();

                    startActivity(new Intent(requireContext(), MoveAppActivity.class));
                    break;
                case "Recommended to Friends":
                    Intent intentShare = new Intent(Intent.ACTION_SEND);
                    intentShare.setType("text/plain");
                    intentShare.putExtra(Intent.EXTRA_TEXT, "Hi,\n\nI found an interesting app " + appName + "\n\nClick on the following URL to Download it from Google Store: https://play.google.com/store/apps/details?id=" + appPackage
                            + " \n\n- " + getString(R.string.app_name) + " (here.)");
                    startActivity(Intent.createChooser(intentShare, getString(R.string.share_app)));
                    break;
                // Falls back to the general app list in settings when no activity handles the
                // per-app details screen.
                case "Info App":
                    try {
                        Intent intentDetails = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intentDetails.setData(Uri.parse("package:" + appPackage));
                        startActivity(intentDetails);
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS));
                    }
                    break;
                case "Uninstall App":
                    // Asks the system to confirm uninstalling the package; the list is not updated
                    // here.
                    Intent intentUninstall = new Intent(Intent.ACTION_DELETE);
                    intentUninstall.setData(Uri.parse("package:" + appPackage));
                    intentUninstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intentUninstall);
                    break;
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    /**
     * Always shows the overflow item. Move-all is disabled when there are no apps and made visible
     * otherwise; move-selected is left as the menu defines it.
     */
    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.findItem(R.id.action_more).setVisible(true);

        if (appListData.size() == 0) {
            menu.findItem(R.id.action_move_all).setEnabled(false);
        } else {
            menu.findItem(R.id.action_move_all).setVisible(true);
        }
    }

    /**
     * Sorts the static appListData in place by "SortType": 0 and 1 by name ascending and
     * descending, 2 and 3 by size, 4 and 5 by lastUpdateApp; other values keep the order. Selected
     * positions are row indexes, so they stay valid only while this order is unchanged.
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
        }
    }

    /**
     * Ignores case, so "apple" sorts before "Banana".
     */
    static class appNameComparator implements Comparator<AppManagerDataNew> {
        public int compare(AppManagerDataNew v1, AppManagerDataNew v2) {
            return (v1.apkName.compareToIgnoreCase(v2.apkName));
        }
    }

    /**
     * The swapped arguments reverse the name order.
     */
    static class appNameReverseComparator implements Comparator<AppManagerDataNew> {
        public int compare(AppManagerDataNew v1, AppManagerDataNew v2) {
            return (v2.apkName.compareToIgnoreCase(v1.apkName));
        }
    }

    /**
     * Double.compare on appSizedou gives a consistent total order, NaN included.
     */
    static class appSizeComparator implements Comparator<AppManagerDataNew> {
        public int compare(AppManagerDataNew v1, AppManagerDataNew v2) {
            return (Double.compare(v1.appSizedou, v2.appSizedou));
        }
    }

    /**
     * The swapped arguments put the largest size first.
     */
    static class appSizeReverseComparator implements Comparator<AppManagerDataNew> {
        public int compare(AppManagerDataNew v1, AppManagerDataNew v2) {
            return (Double.compare(v2.appSizedou, v1.appSizedou));
        }
    }

    /**
     * Long.compare avoids the overflow that a subtraction cast to int could hit.
     */
    static class appLastUpdateComparator implements Comparator<AppManagerDataNew> {
        public int compare(AppManagerDataNew v1, AppManagerDataNew v2) {
            return (Long.compare(v1.lastUpdateApp, v2.lastUpdateApp));
        }
    }

    /**
     * The swapped arguments put the largest lastUpdateApp first.
     */
    static class appLastUpdateReverseComparator implements Comparator<AppManagerDataNew> {
        public int compare(AppManagerDataNew v1, AppManagerDataNew v2) {
            return (Long.compare(v2.lastUpdateApp, v1.lastUpdateApp));
        }
    }

}
