/*
 * Turns AppManagerDataNew entries into item_app_manager rows for a RecyclerView. Each bound row
 * gets the entry's apkName, an icon built by ImageUtil.convert and loaded by Glide, and the size
 * string AppSize.sizeString makes from appSizedou. The adapter holds the caller's list reference
 * instead of its own list, so changes to that list appear only after the caller calls a notify
 * method.
 */
package move.app.sd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;

import move.app.sd.R;
import move.app.sd.model.AppManagerDataNew;
import move.app.sd.util.AppSize;
import move.app.sd.util.ImageUtil;

//Move to SDcard Apps Adapter
public class SDCardAppAdapter extends RecyclerView.Adapter<SDCardAppAdapter.MyViewHolder> {
    ArrayList<AppManagerDataNew> appStrucutreList;
    Context context;

    /**
     * Saves the given list. getItemCount dereferences it, so a null list throws
     * NullPointerException as soon as RecyclerView asks for the count.
     */
    public SDCardAppAdapter(Context context, ArrayList<AppManagerDataNew> appStructureList) {
        this.appStrucutreList = appStructureList;
        this.context = context;
    }

    @Override
    public SDCardAppAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself. The parent
        // is passed only to resolve the row's layout parameters.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_manager,
                parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SDCardAppAdapter.MyViewHolder holder, int position) {
        // Valid positions run from 0 to getItemCount minus 1, as long as every change to the list
        // was followed by a notify call.
        AppManagerDataNew feedItemNew = appStrucutreList.get(position);
        holder.txtAppName.setText(feedItemNew.apkName);
        Glide.with(context).load(ImageUtil.convert(feedItemNew.appIcon)).into(holder.imgAppIcon);
        holder.txtAppSize.setText(AppSize.sizeString(feedItemNew.appSizedou));

    }

    @Override
    public int getItemCount() {
        return appStrucutreList.size();
    }

    /**
     * Finds the row's views once per holder, so later binds of a recycled row reuse them.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {

        protected TextView txtAppName;
        protected ImageView imgAppIcon;
        protected TextView txtAppSize;
        public RelativeLayout selectedItems;
        protected MaterialCardView cardView;

        public MyViewHolder(View itemView) {
            super(itemView);
            txtAppName = itemView.findViewById(R.id.txtAppName);
            imgAppIcon = itemView.findViewById(R.id.imgAppIcon);
            txtAppSize = itemView.findViewById(R.id.txtAppSize);
            selectedItems = itemView.findViewById(R.id.selectedItems);
            cardView = itemView.findViewById(R.id.cardView);
        }
    }

}
