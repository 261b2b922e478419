/*
 * Frame that holds a pull-to-refresh file list and swaps it with a loading view or an empty-state
 * view. The pinned XML attribute picks which layout is inflated; if the list found there is a
 * PinnedSectionRecyclerView, it gets this frame as pinned parent and pinning is enabled.
 * showLoading, showNoFile, showList and showListWithoutFile set the visibility of the list, scroll
 * view, loading and empty views together. Each points the SpringBackLayout at whichever of list or
 * scroll view is showing. Other methods forward refresh, load-more and listener calls to the list
 * or fill in the empty-state text, image and button.
 */
package com.miui.newmidrive.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.newmidrive.R;
import com.miui.newmidrive.ui.widget.recyclerview.PinnedSectionRecyclerView;
import com.miui.newmidrive.ui.widget.recyclerview.RefreshLoadRecyclerView;

import miuix.springback.view.SpringBackLayout;

import app.list.OnPullToPrivacyListener;
import app.list.OnPullToRefreshListener;

import app.styleable.StyleableIds;

public class ListContainerView extends FrameLayout {
    private View loadingView;
    private TextView noFileDesc;
    private ImageView noFileImage;
    private View noFileView;
    private boolean pinned;
    private RefreshLoadRecyclerView listView;
    private TextView noFileSubDesc;
    private TextView noFileUploadButton;
    private SpringBackLayout springBackLayout;
    private NestedScrollView scrollView;

    public ListContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Index 0 is read as the pinned flag, false when unset.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableIds.LIST_CONTAINER_VIEW);
        pinned = typedArray.getBoolean(0, false);
        typedArray.recycle();

        // pinned must be read before initViews, since it chooses the layout to inflate.
        initViews();
    }

    private void initViews() {
        View.inflate(getContext(),
                pinned ? R.layout.pinned_list_container_view :
                        R.layout.refresh_list_container_view,
                this);
        loadingView = findViewById(R.id.file_loading);
        noFileView = findViewById(R.id.picker_no_file);
        noFileImage = (ImageView) findViewById(R.id.no_file_image);
        noFileDesc = (TextView) findViewById(R.id.no_file_desc);
        noFileSubDesc = (TextView) findViewById(R.id.no_file_sub_desc);
        noFileUploadButton = (TextView) findViewById(R.id.no_file_upload);
        listView = (RefreshLoadRecyclerView) findViewById(R.id.list);
        springBackLayout = (SpringBackLayout) findViewById(R.id.springbacklayout);
        scrollView = (NestedScrollView) findViewById(R.id.scrollview);
        listView.setSpringBackLayout(springBackLayout);
        // Pinning setup applies only when the inflated list is a PinnedSectionRecyclerView.
        if (listView instanceof PinnedSectionRecyclerView) {
            PinnedSectionRecyclerView pinnedSectionRecyclerView = (PinnedSectionRecyclerView) listView;
            pinnedSectionRecyclerView.setPinnedParent(this);
            pinnedSectionRecyclerView.setEnablePanned(true);
        }

    }

    public void finishLoadMore() {
        listView.finishLoadMore();
    }

    public void finishLoadMoreWithNoMoreData() {
        listView.finishLoadMoreWithNoMoreData();
    }

    public void finishRefresh() {
        listView.finishRefresh();
    }

    public void setPullEnabled(boolean enablePullRefresh, boolean enablePullLoad) {
        listView.setEnablePullRefresh(enablePullRefresh);
        listView.setEnablePullLoad(enablePullLoad);
    }

    public void setListVisibility(int visibility) {
        listView.setVisibility(visibility);
    }

    /**
     * Shows the scroll view and loading view, hides the list and empty view, and makes the scroll
     * view the spring-back target so pulls act on the visible content.
     */
    public void showLoading() {
        scrollView.setVisibility(VISIBLE);
        loadingView.setVisibility(VISIBLE);
        springBackLayout.setTarget((View) scrollView);
        listView.setVisibility(GONE);
        noFileView.setVisibility(GONE);
    }

    /**
     * Hides only the loading view; the scroll view and spring-back target stay as showLoading left
     * them.
     */
    public void hideLoading() {
        loadingView.setVisibility(GONE);
    }

    public RefreshLoadRecyclerView getListView() {
        return listView;
    }

    /**
     * Same pattern as showLoading, with the empty view in place of the loading view.
     */
    public void showNoFile() {
        scrollView.setVisibility(VISIBLE);
        noFileView.setVisibility(VISIBLE);
        springBackLayout.setTarget((View) scrollView);
        listView.setVisibility(GONE);
        loadingView.setVisibility(GONE);
    }

    /**
     * Hides the scroll view and both placeholder views and makes the list the spring-back target.
     */
    public void showList() {
        scrollView.setVisibility(GONE);
        loadingView.setVisibility(GONE);
        springBackLayout.setTarget((View) listView);
        listView.setVisibility(VISIBLE);
        noFileView.setVisibility(GONE);
    }

    /**
     * Ends in the same state as showList; only the order of the calls differs.
     */
    public void showListWithoutFile() {
        scrollView.setVisibility(GONE);
        noFileView.setVisibility(GONE);
        springBackLayout.setTarget((View) listView);
        listView.setVisibility(VISIBLE);
        loadingView.setVisibility(GONE);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        listView.setAdapter(adapter);
    }

    public void setEnablePrivate(boolean enablePrivate) {
        listView.setEnablePrivate(enablePrivate);
    }

    public void setLoadingViewTranslationY(float translationY) {
        loadingView.setTranslationY(translationY);
    }

    /**
     * A null listener hides the button; a non-null one shows it and sets the handler. The old
     * handler stays on the hidden button.
     */
    public void setNoFileButtonClickListener(OnClickListener listener) {
        if (listener != null) {
            noFileUploadButton.setVisibility(VISIBLE);
            noFileUploadButton.setOnClickListener(listener);
        } else {
            noFileUploadButton.setVisibility(GONE);
        }
    }

    /**
     * Each empty-state setter makes its view visible, so parts never set keep the visibility the
     * layout gives them.
     */
    public void setNoFileDesc(int descRes) {
        noFileDesc.setVisibility(VISIBLE);
        noFileDesc.setText(descRes);
    }

    public void setNoFileImage(int imageRes) {
        noFileImage.setVisibility(VISIBLE);
        noFileImage.setImageResource(imageRes);
    }

    public void setNoFileSubDesc(int subDescRes) {
        noFileSubDesc.setVisibility(VISIBLE);
        noFileSubDesc.setText(subDescRes);
    }

    /**
     * The layout params must be FrameLayout.LayoutParams or the cast throws; left, right and
     * bottom margins are reset to 0.
     */
    public void setNoFileViewMarginTop(int marginInPx) {
        LayoutParams layoutParams = (LayoutParams) noFileView.getLayoutParams();
        layoutParams.setMargins(0, marginInPx, 0, 0);
        noFileView.setLayoutParams(layoutParams);
    }

    /**
     * Translation moves only where the empty view is drawn, unlike the margin setter above, which
     * changes layout.
     */
    public void setNoFileViewTranslationY(float translationY) {
        noFileView.setTranslationY(translationY);
    }

    public void setOnPullToPrivacyListener(OnPullToPrivacyListener listener) {
        listView.setOnPullToPrivacyListener(listener);
    }

    public void setOnPullToRefreshListener(OnPullToRefreshListener listener) {
        listView.setOnPullToRefreshListener(listener);
    }
}
