/*
 * Two-tab toggle between Live and Still. The selected tab is marked selected and drawn in
 * colorPrimaryDark, and the other tab in colorAccent. Each click restyles both tabs, then reports
 * the chosen Item.Type to the listener. Clicking the tab that is already selected still notifies
 * the listener.
 */
package com.rentetro.colorlockscreen.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rentetro.colorlockscreen.R;
import com.rentetro.colorlockscreen.models.Item;

public class ToolbarTab extends FrameLayout {

    private TextView tvLive;
    private TextView tvStill;
    /**
     * May stay null; clicks then only restyle the tabs.
     */
    private OnTabClickListener tabClickListener;

    public void setTabClickListener(OnTabClickListener tabClickListener) {
        this.tabClickListener = tabClickListener;
    }

    public ToolbarTab(Context context) {
        super(context);
        init();
    }

    public ToolbarTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ToolbarTab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.tb_tab_menu, this, false);
        addView(v);
        tvLive = v.findViewById(R.id.tv_live);
        tvStill = v.findViewById(R.id.tv_still);
        // Live is the starting selection, and it is set here without notifying any listener.
        tvLive.setSelected(true);
        tvStill.setSelected(false);
        tvLive.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        tvStill.setTextColor(getResources().getColor(R.color.colorAccent));
        requestLayout();
        tvLive.setOnClickListener(v1 -> {
            tvLive.setSelected(true);
            tvStill.setSelected(false);
            tvLive.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            tvStill.setTextColor(getResources().getColor(R.color.colorAccent));
            requestLayout();
            // The styling happens before this check, so the tabs change even when no listener is
            // set.
            if (tabClickListener != null) {
                tabClickListener.onTabClick(Item.Type.Live);
            }
        });

        tvStill.setOnClickListener(v1 -> {
            tvLive.setSelected(false);
            tvStill.setSelected(true);
            tvLive.setTextColor(getResources().getColor(R.color.colorAccent));
            tvStill.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            requestLayout();
            if (tabClickListener != null) {
                tabClickListener.onTabClick(Item.Type.Still);
            }
        });
    }

    /**
     * Receives Item.Type.Live or Item.Type.Still after the tabs have been restyled.
     */
    public interface OnTabClickListener {
        void onTabClick(Item.Type type);
    }
}
