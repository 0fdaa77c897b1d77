/*
 * Feeds a RecyclerView from a list of promoted apps: each row is inflated from the moreapps_item
 * layout and shows the app's name. When the app has a non-empty icon address, the row also loads
 * that icon through the shared ImageLoader. The adapter reads the caller's list directly on every
 * bind and count, so changes to it appear only after the caller notifies the adapter. Taps go to
 * one optional ItemClickListener, which gets the tapped row view and its position.
 */
package com.lanrovex;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrovex.db.model.PromotedApp;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.usefulappsbd.war71.R;

import java.util.List;

/**
 * Rows of promoted apps: icon and name. A tap on a row reports its position.
 */
public class MoreAppsAdapter extends RecyclerView.Adapter<MoreAppsAdapter.AppViewHolder> {

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    private final List<PromotedApp> apps;
    private final Context context;
    /**
     * Null until setItemClickListener is called; taps before then do nothing.
     */
    private ItemClickListener listener;

    public MoreAppsAdapter(List<PromotedApp> apps, Context context) {
        this.apps = apps;
        this.context = context;
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AppViewHolder(LayoutInflater.from(context).inflate(R.layout.moreapps_item, parent, false));
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        PromotedApp app = apps.get(position);
        holder.nameView.setText(app.name);
        if (app.icon != null && app.icon.length() > 0) {
            ImageLoader.getInstance().displayImage(app.icon, holder.iconView);
        }
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    public class AppViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView nameView;

        AppViewHolder(final View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.moreapp_icon);
            nameView = (TextView) itemView.findViewById(R.id.moreapp_name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read at tap time rather than captured at bind, so the
                    // position stays right after rows move; it can be RecyclerView.NO_POSITION
                    // while a row is being removed.
                    if (listener != null) listener.onItemClick(itemView, getAdapterPosition());
                }
            });
        }
    }
}
