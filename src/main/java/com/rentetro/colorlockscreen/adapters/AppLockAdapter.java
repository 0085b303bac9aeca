/*
 * Binds a list of apps to rows that show each app's icon, its name and a tick whose colour shows
 * whether locking is enabled for that package. Subclasses supply OnItemClick, which receives the
 * row position. The adapter keeps the caller's list and reads it on every bind, so changes to it
 * appear once the caller notifies the adapter.
 */
package com.rentetro.colorlockscreen.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.rentetro.colorlockscreen.R;
import com.rentetro.colorlockscreen.helper.Setting;
import com.rentetro.colorlockscreen.models.AppLock;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public abstract class AppLockAdapter extends RecyclerView.Adapter<AppLockAdapter.ViewHolder> {
    private ArrayList<AppLock> appLocks;
    private Context context;

    public AppLockAdapter(Context context, ArrayList<AppLock> arrayList){
        this.context = context;
        appLocks = arrayList;
    }
    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_app_lock,parent,false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        AppLock appLock = appLocks.get(position);
        Glide.with(context).load(appLock.getIcon()).into(holder.icon);
        holder.name.setText(appLock.getName());
        // The tick colour is recomputed from Setting on every bind, so after a toggle the row must
        // be rebound (for example with notifyItemChanged) to show grey for off or blue for on.
        holder.tick.setColorFilter(!Setting.isAppLockEnable(appLock.getPkg()) ? Color.parseColor("#8A8A8A") : Color.parseColor("#304FFE"));
    }

    @Override
    public int getItemCount() {
        return appLocks.size();
    }

    public abstract void OnItemClick(int position);

    public class ViewHolder extends RecyclerView.ViewHolder{
        private ImageView icon , tick;
        private TextView name;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.img_icon);
            name = itemView.findViewById(R.id.tv_app_name);
            tick = itemView.findViewById(R.id.img_tick);
            // The listener is set once per holder and reads getAdapterPosition at tap time, so it
            // reports the row's current position, which can be NO_POSITION (-1) during a layout
            // change.
            itemView.findViewById(R.id.item).setOnClickListener(v -> {
                AppLockAdapter.this.OnItemClick(getAdapterPosition());
            });
        }
    }
}
