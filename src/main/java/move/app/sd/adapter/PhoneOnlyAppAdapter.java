/*
 * Feeds AppManagerDataNew entries into item_app_manager rows of a RecyclerView. Binding a row sets
 * the apkName text, loads the result of ImageUtil.convert on appIcon through Glide, and shows
 * AppSize.sizeString of appSizedou. The list is kept by reference, so whoever changes it has to
 * notify the adapter afterwards.
 */
package move.app.sd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;

import move.app.sd.R;
import move.app.sd.model.AppManagerDataNew;
import move.app.sd.util.AppSize;
import move.app.sd.util.ImageUtil;

//Phone Only Apps Adapter
public class PhoneOnlyAppAdapter extends RecyclerView.Adapter<PhoneOnlyAppAdapter.MyViewHolder> {
    ArrayList<AppManagerDataNew> appStrucutreList;
    Context context;

    /**
     * Keeps the caller's list. Both the item count and binding read it, so a null list throws at
     * the first getItemCount.
     */
    public PhoneOnlyAppAdapter(Context context, ArrayList<AppManagerDataNew> appStructureList) {
        this.appStrucutreList = appStructureList;
        this.context = context;
    }

    @Override
    public PhoneOnlyAppAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row correct layout parameters and
        // leaves attaching to RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_manager,
                parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PhoneOnlyAppAdapter.MyViewHolder holder, int position) {
        // The position always lies between 0 and getItemCount minus 1 while the list and its
        // notify calls stay in step.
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
     * Caches the row's views, so recycled rows bind without repeated findViewById calls. Unlike
     * the other app adapters, it has no selectedItems view.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {

        protected TextView txtAppName;
        protected ImageView imgAppIcon;
        protected TextView txtAppSize;
        protected MaterialCardView cardView;

        public MyViewHolder(View itemView) {
            super(itemView);
            txtAppName = itemView.findViewById(R.id.txtAppName);
            imgAppIcon = itemView.findViewById(R.id.imgAppIcon);
            txtAppSize = itemView.findViewById(R.id.txtAppSize);
            cardView = itemView.findViewById(R.id.cardView);
        }
    }

}
