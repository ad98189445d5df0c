/*
 * Shows AppManagerData rows, each with a checkbox, and starts the move flow for the checked apps.
 * selectedAppList holds the package names of the checked rows and follows each item's isSelected
 * flag on both bind and tap. After each change, CheckValue enables MoveAppActivity's static
 * btnMoveApp only while that list is non-empty. Each bind also sets the button's click listener.
 * Without overlay permission, the button shows a dialog that leads to that setting. Otherwise it
 * opens each selected app's details page, starts the StickyNoteView service and finishes the host
 * activity.
 */
package move.app.sd.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import move.app.sd.MoveAppActivity;
import move.app.sd.R;
import move.app.sd.dialog.StickyNoteView;
import move.app.sd.model.AppManagerData;

//Move Apps Adapter
public class UserMoveAppAdapter extends RecyclerView.Adapter<UserMoveAppAdapter.MyViewHolder> {

    /**
     * Held by reference. Binding and taps write isSelected back into these items.
     */
    ArrayList<AppManagerData> userMoveAppList;
    Context context;
    /**
     * Package names of the checked rows; the contains checks keep out duplicates. Only rows that
     * have been bound are counted, so an item with isSelected 1 that never came into view is not
     * included.
     */
    ArrayList<String> selectedAppList;

    /**
     * context must be an Activity, because the button handler casts it to Activity for
     * startActivityForResult and finish.
     */
    public UserMoveAppAdapter(Context context, ArrayList<AppManagerData> appStructureList) {
        this.userMoveAppList = appStructureList;
        this.context = context;
        selectedAppList = new ArrayList<>();
    }

    @Override
    public UserMoveAppAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_move_app,
                parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(UserMoveAppAdapter.MyViewHolder holder, int position) {
        final AppManagerData feedItem = userMoveAppList.get(position);
        holder.txtAppName.setText(feedItem.apkName);
        // icons is used directly as the background Drawable, and appSize is shown as stored text.
        holder.imgAppIcon.setBackground(feedItem.icons);
        holder.txtAppSize.setText(feedItem.appSize);

        // Binding brings the list in line with the flag. An item with isSelected 1 is added if
        // absent, and any other value removes it. CheckValue runs only when the list actually
        // changes.
        if (feedItem.isSelected == 1) {
            holder.appCheck.setChecked(true);
            if (!selectedAppList.contains(feedItem.appPackageName)) {
                selectedAppList.add(feedItem.appPackageName);
                CheckValue();
            }
        } else {
            holder.appCheck.setChecked(false);
            if (selectedAppList.contains(feedItem.appPackageName)) {
                selectedAppList.remove(feedItem.appPackageName);
                CheckValue();
            }

        }

        // A tap updates feedItem.isSelected as well, so a later bind keeps the row as tapped.
        holder.appCheck.setOnClickListener(v -> {
            // The checkbox has already toggled when the click listener runs, so isChecked gives
            // the new state.
            boolean checked = ((CheckBox) v).isChecked();
            feedItem.isSelected = checked ? 1 : 0;
            if (checked) {
                if (!selectedAppList.contains(feedItem.appPackageName)) {
                    selectedAppList.add(feedItem.appPackageName);
                    CheckValue();

                }
            } else {
                if (selectedAppList.contains(feedItem.appPackageName)) {
                    selectedAppList.remove(feedItem.appPackageName);
                    CheckValue();
                }
            }
        });


        // Set again on every bind, which replaces the previous listener. Every closure reads the
        // same selectedAppList, so the last bound row gives the same behaviour.
        MoveAppActivity.btnMoveApp.setOnClickListener(v -> {

            // Without the overlay permission, no app settings page opens; the user is sent to
            // grant the permission first.
            if (!Settings.canDrawOverlays(context)) {

                final Dialog box = new Dialog(context);
                box.requestWindowFeature(Window.FEATURE_NO_TITLE);

                box.setContentView(R.layout.dialog_draw_over_apps);

                Button btnOk = box.findViewById(R.id.btnOk);
                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The package URI opens the overlay setting for this app directly.
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + context.getPackageName()));
                        ((Activity) context).startActivityForResult(intent, 0);

                        box.dismiss();
                    }
                });

                // A transparent window background lets the dialog layout's own shape show at its
                // edges.
                box.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                box.show();
            } else {
                // For each package, the app details page opens. If no activity handles that
                // intent, the general applications list opens instead. The StickyNoteView start
                // and finish run on each pass of the loop.
                for (int i = 0; i < selectedAppList.size(); i++) {
                    try {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + selectedAppList.get(i)));
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                        context.startActivity(intent);
                    }
                    context.startService(new Intent(context, StickyNoteView.class));
                    ((Activity) context).finish();
                }
            }
        });
    }

    /**
     * Example: checking one app makes the size 1 and enables the button. Unchecking it drops the
     * size to 0 and disables the button again.
     */
    private void CheckValue() {
        if (selectedAppList.size() > 0) {
            MoveAppActivity.btnMoveApp.setEnabled(true);
        } else {
            MoveAppActivity.btnMoveApp.setEnabled(false);
        }
    }


    @Override
    public int getItemCount() {
        return userMoveAppList.size();
    }

    /**
     * Caches the row's views, checkbox included, so recycled rows bind without new lookups.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {

        protected TextView txtAppName;
        protected ImageView imgAppIcon;
        protected TextView txtAppSize;
        protected CheckBox appCheck;


        public MyViewHolder(View itemView) {
            super(itemView);
            txtAppName = itemView.findViewById(R.id.txtAppName);
            imgAppIcon = itemView.findViewById(R.id.imgAppIcon);
            txtAppSize = itemView.findViewById(R.id.txtAppSize);
            appCheck = itemView.findViewById(R.id.appCheck);
        }
    }
}
