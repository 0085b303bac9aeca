/*
 * Binds the shortcut list from a list of Utilities passed in by the caller. Each row shows the
 * entry's icon, its name and a slot label looked up by its type. Row taps go through the
 * ViewHolder's listener to the subclass's OnItemClick along with the adapter position. The list is
 * kept by reference, so the caller's later changes show after a notify call.
 */
package com.rentetro.colorlockscreen.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.rentetro.colorlockscreen.R;
import com.rentetro.colorlockscreen.models.Utilities;

import java.util.ArrayList;

/**
 * The shortcut list: icon, name and the slot each entry holds. Subclasses receive the clicked row.
 */
public abstract class LockUtilitiesAdapter extends RecyclerView.Adapter<LockUtilitiesAdapter.ViewHolder> {
    /**
     * Indexed by Utilities.getType().
     */
    private static final String[] SLOTS = {"None", "Right", "Left", "Left | Right"};
    private ArrayList<Utilities> utilities;
    private Context context;

    public LockUtilitiesAdapter(Context context, ArrayList<Utilities> arrayList) {
        this.context = context;
        utilities = arrayList;
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_utilities, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Utilities u = utilities.get(position);
        holder.icon.setImageDrawable(u.getIcon());
        holder.name.setText(u.getName());
        // getType indexes SLOTS directly: type 3 shows "Left | Right", and a type outside 0 to 3
        // throws ArrayIndexOutOfBoundsException.
        holder.type.setText(SLOTS[u.getType()]);
    }

    @Override
    public int getItemCount() {
        return utilities.size();
    }

    public abstract void OnItemClick(View view, int position);

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView name, type;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.img_icon);
            name = itemView.findViewById(R.id.tv_app_name);
            type = itemView.findViewById(R.id.tv_type);
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the row is not bound
            // to a position; that value is passed to OnItemClick as it is.
            itemView.setOnClickListener(v -> LockUtilitiesAdapter.this.OnItemClick(v, getAdapterPosition()));
        }
    }
}
