package com.valtetor.server.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import recycler.PositionScroller;

/**
 * Vertical LinearLayoutManager whose A0 override starts scrolling through a PositionScroller.
 */
public class CustomLinearLayoutManager extends LinearLayoutManager {
    public CustomLinearLayoutManager() {
        super(VERTICAL);
    }

    public CustomLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public final void A0(RecyclerView recyclerView, int position) {
        // A fresh scroller is built on every call. The target position must be set before B0
        // receives it.
        PositionScroller scroller = new PositionScroller(this, recyclerView.getContext());
        scroller.a = position;
        B0(scroller);
    }
}
