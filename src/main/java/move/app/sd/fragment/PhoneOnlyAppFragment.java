/*
 * Lists the apps held in ReloadApp's phone-only list in a one-column RecyclerView and offers a
 * menu of actions for each one. onCreateView takes that list by reference and sorts it in place by
 * the "SortType" preference. It then puts the list size on the phone tab's badge and binds the
 * adapter, or shows the not-found layout when the list is empty. A tap saves the item position
 * under "AppIconPosition" and opens AppFunctionDialog, which turns the chosen label into an
 * intent: launch, store page, share text, settings details or uninstall. Sorting runs before the
 * adapter is built, so tapped positions index the sorted order.
 */
package move.app.sd.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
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

import move.app.sd.AppManagerActivity;
import move.app.sd.R;
import move.app.sd.adapter.PhoneOnlyAppAdapter;
import move.app.sd.model.AppManagerDataNew;
import move.app.sd.util.RecyclerItemClickListener;
import move.app.sd.util.ReloadApp;

public class PhoneOnlyAppFragment extends Fragment {
    /**
     * Bound by initView; these stay null until onCreateView has run it.
     */
    RecyclerView recyclerView;
    RelativeLayout layNotFound;
    ImageView img;
    TextView txtNoData;

    /**
     * Name and package of the last tapped item, copied just before the dialog opens.
     */
    String appName, appPackage;

    /**
     * After onCreateView this is the same list object as ReloadApp.phoneOnlyAppListData, not a
     * copy, so sorting here also reorders that shared list.
     */
    public ArrayList<AppManagerDataNew> appListData = new ArrayList<>();
    public PhoneOnlyAppAdapter adapter;
    SharedPreferences preferences;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app_manager, container, false);

        // Assignment shares the reference, and the empty list from the field initializer is
        // dropped.
        appListData = ReloadApp.phoneOnlyAppListData;

        setHasOptionsMenu(true);
        preferences = PreferenceManager.getDefaultSharedPreferences(requireContext());

        // Views must be bound before the listener and visibility calls below use them.
        initView(view);

        // The position is used directly as an index into appListData. It matches the adapter rows
        // because the adapter below receives this same list after it has been sorted.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(requireContext(), (itemView, position) -> {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("AppIconPosition", position);
            // apply saves in the background, so the tap is not blocked by the disk write.
            editor.apply();

            appName = appListData.get(position).apkName;
            appPackage = appListData.get(position).appPackageName;

            AppFunctionDialog(appPackage, appName);
        }));


        // With no apps the badge shows "0", the placeholder is shown and the list is hidden. No
        // adapter is created, so adapter stays null.
        if (appListData.size() == 0) {
            AppManagerActivity.showNotificationBadge(R.id.bottom_nav_phone, String.valueOf(appListData.size()));
            layNotFound.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            // Sort first so the adapter's rows follow the chosen order from the first draw.
            SortingAction();

            AppManagerActivity.showNotificationBadge(R.id.bottom_nav_phone, String.valueOf(appListData.size()));

            adapter = new PhoneOnlyAppAdapter(requireContext(), appListData);
            adapter.notifyDataSetChanged();

            // A span count of 1 makes the grid a plain vertical list.
            GridLayoutManager layoutManager = new GridLayoutManager(requireContext(), 1);
            // Tells RecyclerView that its own size does not depend on adapter content, so changes
            // to items need not remeasure it.
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
        }
        return view;
    }

    private void initView(View view) {
        img = view.findViewById(R.id.img);
        layNotFound = view.findViewById(R.id.layNotFound);
        txtNoData = view.findViewById(R.id.txtNoData);
        recyclerView = view.findViewById(R.id.recyclerView);
    }

    private boolean isSystemPackage(PackageInfo pkgInfo) {
        //For System apps
        return ((pkgInfo.installLocation != PackageInfo.INSTALL_LOCATION_UNSPECIFIED)
                || (requireContext().getPackageManager().getLaunchIntentForPackage(pkgInfo.applicationInfo.packageName) == null));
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
     * Builds a list of items from the phone_dialog_data string array, with the app name as title.
     * Choices are matched by their text, so each array entry must equal a case label exactly; an
     * entry with no matching case just closes the dialog.
     */
    private void AppFunctionDialog(final String appPackage, String appName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle(appName);
        final String[] data = getResources().getStringArray(R.array.phone_dialog_data);

        builder.setItems(data, (dialog, which) -> {
            String selectedText = Arrays.asList(data).get(which);
            switch (selectedText) {
                case "Open App":
                    startActivity(requireContext().getPackageManager().getLaunchIntentForPackage(appPackage));
                    break;
                case "View on Play Store":
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Opens the store details page for the package; any app that handles
                    // ACTION_VIEW for that URL may answer.
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + appPackage));
                    startActivity(intent);
                    break;
                case "Recommended to Friends":
                    // Shares the app name and its store link as plain text, through a chooser
                    // titled with share_app.
                    Intent intentShare = new Intent(Intent.ACTION_SEND);
                    intentShare.setType("text/plain");
                    intentShare.putExtra(Intent.EXTRA_TEXT, "Hi,\n\nI found an interesting app " + appName + "\n\nClick on the following URL to Download it from Google Store: https://play.google.com/store/apps/details?id=" + appPackage
                            + " \n\n- " + getString(R.string.app_name) + " (here.)");
                    startActivity(Intent.createChooser(intentShare, getString(R.string.share_app)));
                    break;
                case "Info App":
                    // If no activity handles the per-app details screen, the general app list in
                    // settings opens instead.
                    try {
                        Intent intentDetails = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intentDetails.setData(Uri.parse("package:" + appPackage));
                        startActivity(intentDetails);
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS));
                    }
                    break;
                case "Uninstall App":
                    // ACTION_DELETE with a package: URI asks the system to confirm uninstalling
                    // that package; the list here is not refreshed afterwards.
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
     * Only the overflow item is shown; both move actions are hidden because this tab offers no
     * moving.
     */
    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.findItem(R.id.action_more).setVisible(true);
        menu.findItem(R.id.action_move_all).setVisible(false);
        menu.findItem(R.id.action_move_selected).setVisible(false);
    }

    /**
     * Reads "SortType" (default 0, name A to Z) and sorts appListData in place. 1 is name Z to A,
     * 2 and 3 are size ascending and descending, and 4 and 5 are lastUpdateApp ascending and
     * descending; any other value leaves the order unchanged. Example: with 3, sizes 2.0, 10.5,
     * 7.0 become 10.5, 7.0, 2.0.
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
     * Name order that ignores case, so "apple" comes before "Banana" even though plain compareTo
     * puts 'B' before 'a'.
     */
    static class appNameComparator implements Comparator<AppManagerDataNew> {
        public int compare(AppManagerDataNew v1, AppManagerDataNew v2) {
            return (v1.apkName.compareToIgnoreCase(v2.apkName));
        }
    }

    /**
     * The arguments are swapped to reverse the name order.
     */
    static class appNameReverseComparator implements Comparator<AppManagerDataNew> {
        public int compare(AppManagerDataNew v1, AppManagerDataNew v2) {
            return (v2.apkName.compareToIgnoreCase(v1.apkName));
        }
    }

    /**
     * Double.compare orders by appSizedou and gives a total order, NaN included.
     */
    static class appSizeComparator implements Comparator<AppManagerDataNew> {
        public int compare(AppManagerDataNew v1, AppManagerDataNew v2) {
            return (Double.compare(v1.appSizedou, v2.appSizedou));
        }
    }

    /**
     * The arguments are swapped so the largest size comes first.
     */
    static class appSizeReverseComparator implements Comparator<AppManagerDataNew> {
        public int compare(AppManagerDataNew v1, AppManagerDataNew v2) {
            return (Double.compare(v2.appSizedou, v1.appSizedou));
        }
    }

    /**
     * Long.compare on lastUpdateApp avoids the overflow that subtracting two large longs and
     * casting to int could cause.
     */
    static class appLastUpdateComparator implements Comparator<AppManagerDataNew> {
        public int compare(AppManagerDataNew v1, AppManagerDataNew v2) {
            return (Long.compare(v1.lastUpdateApp, v2.lastUpdateApp));
        }
    }

    /**
     * The arguments are swapped so the largest lastUpdateApp comes first.
     */
    static class appLastUpdateReverseComparator implements Comparator<AppManagerDataNew> {
        public int compare(AppManagerDataNew v1, AppManagerDataNew v2) {
            return (Long.compare(v2.lastUpdateApp, v1.lastUpdateApp));
        }
    }

}
