/*
 * Lists items of one type and tag in a RecyclerView and puts a native ad row before every eighth
 * item. reload rebuilds itemSelects from items using the current type and tag. It must be called
 * after setType, setTag or setData, because those only store values. Binding reads only
 * itemSelects, and ad views are kept in the data view's map keyed by ad row id, so an ad row shown
 * again reuses its loaded view. Subclasses supply OnItemClick for taps on item rows.
 */
package com.rentetro.colorlockscreen.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.rentetro.colorlockscreen.R;
import com.rentetro.colorlockscreen.ads.MyAds;
import com.rentetro.colorlockscreen.customviews.MainDataView;
import com.rentetro.colorlockscreen.models.Item;
import com.rentetro.colorlockscreen.utils.LockUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public abstract class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * getItemViewType treats any row whose id contains this text as an ad row.
     */
    private static final String KEY_ADS_NATIVE = "native_ads";
    private static final int ADS_TYPE = 2;
    private static final int ITEM_TYPE = 1;
    private ArrayList<Item> items;
    private MainDataView dataView;
    /**
     * Holds the filtered rows with ads interleaved; binding, view types and clicks all index this
     * list, never items.
     */
    private ArrayList<Item> itemSelects = new ArrayList<>();
    private Item.Tag tag = Item.Tag.ALL;
    private Item.Type type = Item.Type.Live;

    public void setType(Item.Type type) {
        this.type = type;
    }

    public void setTag(Item.Tag tag) {
        this.tag = tag;
    }

    public Item.Tag getTag() {
        return tag;
    }

    public Item.Type getType() {
        return type;
    }

    public ItemAdapter(MainDataView dataView, ArrayList<Item> items) {
        this.dataView = dataView;
        this.items = items;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than ITEM_TYPE gets the ad layout.
        if (viewType == ITEM_TYPE) {
            View v = LayoutInflater.from(dataView.getContext()).inflate(R.layout.item_data, parent, false);
            return new ItemHolder(v);
        }
        View v = LayoutInflater.from(dataView.getContext()).inflate(R.layout.item_ads, parent, false);
        return new AdsHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemHolder) {
            ItemHolder itemHolder = (ItemHolder) holder;
            itemHolder.tvName.setText(itemSelects.get(position).getName());
            itemHolder.tvSize.setText(itemSelects.get(position).getSize());
            // Glide decodes the image at a third of the screen width and height rather than full
            // size, for example 360 x 720 on a 1080 x 2160 screen.
            Glide.with(dataView)
                    .applyDefaultRequestOptions(
                            new RequestOptions()
                                    .override(dataView.getResources().getDisplayMetrics().widthPixels / 3, dataView.getResources().getDisplayMetrics().heightPixels / 3)
                    )
                    .load(LockUtils.getImageUri(itemSelects.get(position).getId()))
                    .into(itemHolder.imgView);
        } else {
            AdsHolder ads = (AdsHolder) holder;
            // A cached ad view is reused unless it is absent or GONE, in which case a fresh one is
            // inflated and loaded; either way the map entry for this id is updated.
            View nativeView = dataView.getViewMap().get(itemSelects.get(position).getId());
            if (nativeView == null || nativeView.getVisibility() == View.GONE) {
                nativeView = LayoutInflater.from(dataView.getContext()).inflate(R.layout.native_ads, null);
                MyAds.loadNativeView(nativeView);
            }
            dataView.getViewMap().put(itemSelects.get(position).getId(), nativeView);
            // removeAllViews clears the recycled container, and any exception from adding the view
            // is ignored, which leaves the container empty rather than crashing the bind.
            try {
                ads.container.removeAllViews();
                ads.container.addView(nativeView);
            } catch (Exception e) {
            }
        }
    }


    @Override
    public int getItemViewType(int position) {
        if (itemSelects.get(position).getId().contains(KEY_ADS_NATIVE)) return ADS_TYPE;
        return ITEM_TYPE;
    }

    @Override
    public int getItemCount() {
        return itemSelects.size();
    }

    public void setData(ArrayList<Item> items){
        this.items = items;
    }
    public void reload(){
        itemSelects.clear();
        for (Item item : items) {
            if (item.getType() == type){
                // NEW and HOT keep items tagged with that tag or with ALL, while any other tag
                // keeps every item of the current type.
                switch (tag) {
                    case NEW:
                        if (item.getTag() == Item.Tag.ALL || item.getTag() == Item.Tag.NEW) {
                            itemSelects.add(item);
                        }
                        break;
                    case HOT:
                        if (item.getTag() == Item.Tag.ALL || item.getTag() == Item.Tag.HOT) {
                            itemSelects.add(item);
                        }
                        break;
                    default:
                        itemSelects.add(item);
                        break;
                }
            }
        }

        ArrayList<Item> rows = new ArrayList<>();
        // An ad row goes before indices 0, 8, 16 and so on, and each is built with that index.
        // Example: 10 matching items give 12 rows: ad, items 0-7, ad, items 8-9. With no matching
        // items, no ad row is added.
        for (int i = 0; i < itemSelects.size(); i++) {
            if (i % 8 == 0) {
                rows.add(new Item(KEY_ADS_NATIVE,i));
            }
            rows.add(itemSelects.get(i));
        }
        itemSelects = rows;

        // A full notify is needed because the whole list object was replaced.
        notifyDataSetChanged();
    }

    private class ItemHolder extends RecyclerView.ViewHolder {
        private ImageView imgView;
        private TextView tvName, tvSize;

        ItemHolder(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
            tvSize = itemView.findViewById(R.id.tv_size);
            imgView = itemView.findViewById(R.id.img_view);

            // Each tile is the screen size divided by 2.2 and truncated, for example 490 x 981 px
            // on a 1080 x 2160 screen. The layout params exist because the view was inflated with
            // its parent.
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            params.height = (int) (dataView.getResources().getDisplayMetrics().heightPixels / 2.2);
            params.width = (int) (dataView.getResources().getDisplayMetrics().widthPixels / 2.2);

            // Passes the Item at the holder's current position, which can be an ad row's neighbour
            // after changes; a tap on a holder that has no position during a refresh is ignored.
            itemView.setOnClickListener(v -> {
                if (getAdapterPosition() != RecyclerView.NO_POSITION)
                    ItemAdapter.this.OnItemClick(itemSelects.get(getAdapterPosition()));
            });
        }
    }

    private class AdsHolder extends RecyclerView.ViewHolder {
        private FrameLayout container;

        AdsHolder(@NonNull View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.container);

            // Ad tiles use the same 2.2 divisor, so they match item tiles in size.
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            params.height = (int) (dataView.getResources().getDisplayMetrics().heightPixels / 2.2);
            params.width = (int) (dataView.getResources().getDisplayMetrics().widthPixels / 2.2);
        }
    }

    /**
     * Called only for non-ad rows, with the Item taken from itemSelects.
     */
    public abstract void OnItemClick(Item item);
}
