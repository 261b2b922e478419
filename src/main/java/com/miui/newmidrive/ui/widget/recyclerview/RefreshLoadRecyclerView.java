/*
 * Adds pull-to-refresh, load-more and a pull indicator to a RecyclerView by forwarding each call
 * to one SpringBackHelper built around this view. setSpringBackLayout attaches that helper to the
 * surrounding SpringBackLayout.
 */
package com.miui.newmidrive.ui.widget.recyclerview;

import android.content.Context;
import android.util.AttributeSet;

import app.list.OnPullToPrivacyListener;
import app.list.OnPullToRefreshListener;
import app.list.SpringBackHelper;

import miuix.recyclerview.widget.RecyclerView;
import miuix.springback.view.SpringBackLayout;

public class RefreshLoadRecyclerView extends RecyclerView {
    private final SpringBackHelper refreshLoadHelper = new SpringBackHelper(this);

    public RefreshLoadRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RefreshLoadRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSpringBackLayout(SpringBackLayout springBackLayout) {
        refreshLoadHelper.attachTo(springBackLayout);
    }

    /**
     * Ending a load shows the footer, while finishLoadMoreWithNoMoreData hides it instead.
     */
    public void finishLoadMore() {
        refreshLoadHelper.showFooter();
    }

    public void finishLoadMoreWithNoMoreData() {
        refreshLoadHelper.hideFooter();
    }

    /**
     * Ending a refresh hides the header.
     */
    public void finishRefresh() {
        refreshLoadHelper.hideHeader();
    }

    /**
     * Switches the helper's indicator, the part whose listener is set by
     * setOnPullToPrivacyListener.
     */
    public void setEnablePrivate(boolean enable) {
        refreshLoadHelper.setIndicatorEnabled(enable);
    }

    public void setEnablePullLoad(boolean enable) {
        refreshLoadHelper.setFooterEnabled(enable);
    }

    public void setEnablePullRefresh(boolean enable) {
        refreshLoadHelper.setHeaderEnabled(enable);
    }

    public void setOnPullToPrivacyListener(OnPullToPrivacyListener listener) {
        refreshLoadHelper.setIndicatorListener(listener);

    }

    /**
     * Refresh events go to the helper's main listener, separate from the indicator listener.
     */
    public void setOnPullToRefreshListener(OnPullToRefreshListener listener) {
        refreshLoadHelper.setListener(listener);
    }
}
