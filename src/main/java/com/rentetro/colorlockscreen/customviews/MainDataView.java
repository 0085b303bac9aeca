/*
 * A two-column grid of items fetched from the server, with loading and failure states. load()
 * shows the progress bar and asks RetrofitHelper for items. A String result goes to showError,
 * while an ArrayList replaces the adapter's data and reloadList reveals the grid. setTag and
 * setType only change the adapter's filter and call reloadList, so they never refetch. Clicking an
 * item first shows a full-screen ad, then stores the item in ItemContain and opens
 * LockPreviewActivity.
 */
package com.rentetro.colorlockscreen.customviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rentetro.colorlockscreen.R;
import com.rentetro.colorlockscreen.adapters.ItemAdapter;
import com.rentetro.colorlockscreen.ads.MyAds;
import com.rentetro.colorlockscreen.activities.LockPreviewActivity;
import com.rentetro.colorlockscreen.database.RetrofitHelper;
import com.rentetro.colorlockscreen.models.Item;
import com.rentetro.colorlockscreen.utils.ItemContain;

import java.util.ArrayList;
import java.util.HashMap;

import android.content.Intent;

public class MainDataView extends FrameLayout {

    private RecyclerView rcvData;
    private ProgressBar pbLoad;
    private ArrayList<Item> items;
    private View viewFail;
    private View btnReload;
    private TextView tvFail;
    private ItemAdapter mAdapter;
    @SuppressLint("UseSparseArrays")
    private HashMap<String, View> viewMap = new HashMap<>();

    public MainDataView(@NonNull Context context) {
        super(context);
        init();
    }

    public MainDataView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MainDataView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public HashMap<String, View> getViewMap() {
        return viewMap;
    }

    private void init() {
        // Inflated with this view as parent but not attached, so the layout params come from
        // FrameLayout; addView then makes it the only child.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.data_view, this, false);
        addView(v);
        rcvData = v.findViewById(R.id.rcv_data);
        pbLoad = v.findViewById(R.id.pb_load);
        viewFail = v.findViewById(R.id.view_fail);
        btnReload = v.findViewById(R.id.bt_reload);
        tvFail = v.findViewById(R.id.tv_fail);
        items = new ArrayList<>();
        rcvData.setLayoutManager(new GridLayoutManager(getContext(), 2));
        rcvData.setHasFixedSize(true);
        // The adapter starts with the same empty list; load() later hands it the fetched list
        // through setData.
        mAdapter = new ItemAdapter(this, items) {
            @Override
            public void OnItemClick(Item item) {
                // The action runs only from the ad helper's callback, and ItemContain is set
                // before the activity starts.
                MyAds.showAdsFullBeforeDoAction(MainDataView.this.getContext(), result-> {
                    ItemContain.setItem(item);
                    MainDataView.this.getContext().startActivity(new Intent(MainDataView.this.getContext(), LockPreviewActivity.class));
                });
            }
        };
        rcvData.setAdapter(mAdapter);
    }

    public void setTag(Item.Tag tag) {
        mAdapter.setTag(tag);
        reloadList();
    }

    /**
     * Overrides View.getTag with a covariant return, so any code calling getTag() on this view
     * gets the adapter's filter tag, not a View tag.
     */
    @Override
    public Item.Tag getTag() {
        return mAdapter.getTag();
    }

    public void setType(Item.Type type) {
        mAdapter.setType(type);
        reloadList();
    }

    public Item.Type getType() {
        return mAdapter.getType();
    }


    /**
     * Hides both the grid and the error panel before the request, so only the progress bar shows
     * while loading.
     */
    public void load() {
        viewFail.setVisibility(View.GONE);
        pbLoad.setVisibility(View.VISIBLE);
        rcvData.setVisibility(View.GONE);
        RetrofitHelper.getInstance().getItems(result-> {
            if (result instanceof String) {
                showError((String) result);
            } else if (result instanceof ArrayList){
                // The list is built by RetrofitHelper.getItemsFromThemes, which is the only source
                // of an ArrayList result.
                items = (ArrayList<Item>) result;
                mAdapter.setData(items);
                reloadList();
            }
        });
    }

    /**
     * Shows the grid, returns it to the top, and asks the adapter to rebuild from the data it
     * already holds.
     */
    private void reloadList() {
        pbLoad.setVisibility(View.GONE);
        viewFail.setVisibility(View.GONE);
        rcvData.setVisibility(View.VISIBLE);
        rcvData.scrollToPosition(0);

        mAdapter.reload();
    }

    private void showError(String err) {
        pbLoad.setVisibility(View.GONE);
        tvFail.setText(err);
        viewFail.setVisibility(View.VISIBLE);
        // The listener is set again each time an error is shown; pressing reload restarts load()
        // from the beginning.
        btnReload.setOnClickListener(v -> load());
    }
}
