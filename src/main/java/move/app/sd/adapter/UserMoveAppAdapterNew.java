/*
 * Shows each AppManagerDataNew as a row with its name, its icon, its formatted size and a
 * checkbox. Row checked state is kept in two places: the positions in MoveAppActivity.movePosition
 * and the package names in selectedAppList. Binding and clicks keep the two in step, and
 * CheckValue enables the activity's move button while any package is selected. Each bind also sets
 * the move button's click handler. That handler first requires the overlay permission, then opens
 * the system details screen for the selected packages, starts StickyNoteView and finishes the
 * activity.
 */
package move.app.sd.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import move.app.sd.MoveAppActivity;
import move.app.sd.R;
import move.app.sd.dialog.StickyNoteView;
import move.app.sd.model.AppManagerDataNew;
import move.app.sd.util.AppSize;
import move.app.sd.util.ImageUtil;

public class UserMoveAppAdapterNew extends RecyclerView.Adapter<UserMoveAppAdapterNew.MyViewHolder> {

    /**
     * The caller's list reference is stored as is, so changes the caller makes to that list show
     * up on the next bind.
     */
    ArrayList<AppManagerDataNew> userMoveAppList;
      Context context;
    /**
     * Package names of checked rows, with no duplicates because every add is guarded by contains.
     */
    ArrayList<String> selectedAppList;

      public UserMoveAppAdapterNew(Context context, ArrayList<AppManagerDataNew> appList) {
        this.userMoveAppList = appList;
          this.context = context;
        selectedAppList = new ArrayList<>();
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_move_app, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final  AppManagerDataNew feedItemNew = userMoveAppList.get(position);
        holder.txtAppName.setText(feedItemNew.apkName);
        holder.imgAppIcon.setImageBitmap(ImageUtil.convert(feedItemNew.appIcon));
        holder.txtAppSize.setText(AppSize.sizeString(feedItemNew.appSizedou));


        // Holders are recycled, so the checkbox is set on every bind from movePosition rather than
        // left from the previous row. For example, a holder reused for position 7 shows unchecked
        // unless 7 is in movePosition. The package list is corrected here too, and CheckValue runs
        // only when it actually changes.
        if (MoveAppActivity.movePosition.contains(position)) {
            holder.appCheck.setChecked(true);
            if (!selectedAppList.contains(feedItemNew.appPackageName)){
                selectedAppList.add(feedItemNew.appPackageName);
                CheckValue();
            }
        } else {
            holder.appCheck.setChecked(false);
            if (selectedAppList.contains(feedItemNew.appPackageName)){
                selectedAppList.remove(feedItemNew.appPackageName);
                CheckValue();
            }
        }

        // The lambda captures the position and item of this bind, so a click records that position
        // and that package.
        holder.appCheck.setOnClickListener(v -> {
            if (((CheckBox) v).isChecked()) {
                MoveAppActivity.movePosition.add(position);
                if (!selectedAppList.contains(feedItemNew.appPackageName)){
                    selectedAppList.add(feedItemNew.appPackageName);
                    CheckValue();
                }
            } else {
                // The Integer cast selects remove(Object), which removes the value; remove(int)
                // would instead drop whatever element sits at that index.
                MoveAppActivity.movePosition.remove((Integer) position);
                if (selectedAppList.contains(feedItemNew.appPackageName)){
                    selectedAppList.remove(feedItemNew.appPackageName);
                    CheckValue();
                }
            }
        });

        // Every bind replaces the button's listener, so only the last bound row's lambda is
        // attached; all of them read the same selectedAppList.
        MoveAppActivity.btnMoveApp.setOnClickListener(v -> {

            // Without overlay permission, OK opens the system overlay-permission screen for this
            // app's own package via startActivityForResult with request code 0, and nothing is
            // moved.
            if (!Settings.canDrawOverlays(context)){

                AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.AlertDialogStyleMove);
                builder.setCancelable(true);
                builder.setTitle(context.getString(R.string.draw_over));
                builder.setMessage(context.getString(R.string.message_over));
                builder.setPositiveButton("OK", (dialog, which) -> {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
                    ((Activity)context).startActivityForResult(intent, 0);
                });
                builder.show();

            }else {



                // Each iteration opens the app details screen for one selected package, falling
                // back to the general application list when no activity handles the details
                // action.
                for (int appPostion=0; appPostion < (selectedAppList.size()); appPostion++) {
                    try {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(
                                Uri.parse("package:" + selectedAppList.get(appPostion)));
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException exception) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                        context.startActivity(intent);
                    }

                    context.startService(new Intent(context, StickyNoteView.class));
                    ((Activity)context).finish();


                }

            }

        });
    }

    /**
     * Keeps the move button enabled exactly when at least one package is selected; for example,
     * removing the last name disables it.
     */
    private void CheckValue() {
        if (selectedAppList.size()>0){
            MoveAppActivity.btnMoveApp.setEnabled(true);
        }else {
            MoveAppActivity.btnMoveApp.setEnabled(false);
        }
    }

    @Override
    public int getItemCount() {
        return userMoveAppList.size();
    }

    /**
     * Looks up the row's child views once per inflated layout so binding does not repeat
     * findViewById.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        protected TextView txtAppName, txtAppSize;
        protected ImageView imgAppIcon;
        protected CheckBox appCheck;
        protected CardView cardView;

        public MyViewHolder(View view) {
            super(view);

            txtAppName = view.findViewById(R.id.txtAppName);
            imgAppIcon = view.findViewById(R.id.imgAppIcon);
            txtAppSize = view.findViewById(R.id.txtAppSize);
            appCheck = view.findViewById(R.id.appCheck);
            cardView = view.findViewById(R.id.cardView);

        }

    }
}
