/*
 * Video picker built on the base picker. A LocalTimeCategoryLoader fixed to the QuotaException
 * category loads pages for the account into a SortedFileAdapter shown as a linear list. Loader
 * state changes go through refreshPageState, and tapping an item opens VideoPreviewActivity. Back
 * presses pop a page before falling back to closing the picker.
 */
package app.category;

import android.os.Bundle;
import android.view.ActionMode;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.miui.newmidrive.R;
import com.miui.newmidrive.ui.VideoPreviewActivity;

import app.actionmode.ActionModeCallback;
import app.filelist.FileException;
import app.filelist.FileItem;
import app.filelist.PageState;
import app.filelist.QuotaException;
import app.filelist2.LoadResult;
import app.filelist2.LocalTimeCategoryLoader;
import app.filelist2.PageController;
import app.files.VideoItem;
import app.list.ActionModeHelper;
import app.list.ItemClickListener;
import app.list.OnPullToRefreshListener;
import app.log.Logger;
import app.preview.SortedFileAdapter;
import app.stats.StatHelper;
import app.ui2.EmptyViewListener;

import java.util.Set;

public class VideoPickerFragment extends BaseFilePickerFragment<VideoItem> implements OnPullToRefreshListener, PageController.StateListener {

    private LocalTimeCategoryLoader pageController;

    private SortedFileAdapter adapter;

    private ItemClickListener itemClickListener = new EmptyViewListener() {
        @Override
        public void onItemClick(View view, int position) {
            // Assumes the item at a clicked position is a VideoItem; any other type fails the
            // cast.
            VideoItem item = (VideoItem) adapter.getItem(position);
            VideoPreviewActivity.start(getContext(), item.file);
        }
    };

    /**
     * Starting or ending action mode re-runs updateRefreshState to toggle the pull gestures and
     * the bottom bar. The button1 action closes the picker.
     */
    private ActionModeHelper.ActionModeListener createActionModeCallback() {
        return new ActionModeCallback() {
            @Override
            public void onActionModeDestroyed(ActionMode mode) {
                super.onActionModeDestroyed(mode);
                VideoPickerFragment.this.updateRefreshState();
            }

            @Override
            public void onActionItemClicked(ActionMode mode, MenuItem item) {
                super.onActionItemClicked(mode, item);
                if (item.getItemId() == android.R.id.button1 && getActivity() != null) {
                    getActivity().finish();
                }
            }

            @Override
            public void onActionModeCreated(ActionMode mode) {
                super.onActionModeCreated(mode);
                VideoPickerFragment.this.updateRefreshState();
            }
        };
    }

    /**
     * Lets the pull handlers end their gesture at once while the whole page is reloading.
     */
    private boolean isWholePageRefresh() {
        return pageController.getState() == PageController.State.STATE_WHOLE_PAGE_REFRESH;
    }

    @Override
    public void onStateChanged() {
        refreshPageState();
    }

    @Override
    public boolean onBackPressed() {
        // A popped page consumes the back press; only at the root does the base close the picker.
        if (pageController.popPage()) {
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    protected PageState getPageData() {
        return pageController.getLastPageInfo();
    }

    @Override
    protected PageController.State getPageState() {
        return pageController.getState();
    }

    /**
     * One fixed category feeds both the loader and the picker title from the base class.
     */
    @Override
    public FileException createFilter() {
        return new QuotaException(null);
    }

    @Override
    protected LoadResult getRequestResult() {
        return pageController.getLoadResult();
    }

    @Override
    protected Set<FileItem> getSelectedItems() {
        return adapter.getSelectedFiles();
    }

    @Override
    protected void startLoading() {
        pageController.reloadTopPage();
    }

    @Override
    protected boolean isListEmpty() {
        return adapter.getItems().size() == 0;
    }

    @Override
    protected int getEmptyImageRes() {
        return R.drawable.ic_no_video;
    }

    /**
     * Adapter, action-mode listener and layout manager are attached before the loader is created.
     * The loader then gets a root page "0" named from resources.
     */
    @Override
    protected void setupList(ActionModeHelper<VideoItem> helper) {
        setRefreshListener(this);

        adapter = new SortedFileAdapter(getContext());
        adapter.setItemClickListener(itemClickListener);
        helper.setAdapter(adapter);
        helper.setActionModeListener(createActionModeCallback());
        helper.setLayoutManager(new LinearLayoutManager(getActivity()));

        pageController = new LocalTimeCategoryLoader(getContext(), createFilter(), getAccount());
        pageController.setListener(this);
        pageController.createPage("0", getContext().getString(R.string.root_page_name));
    }

    /**
     * During a whole-page refresh the pull is ended at once; otherwise the loader runs a pull
     * refresh.
     */
    @Override
    public void onRefresh() {
        if (isWholePageRefresh()) {
            stopRefreshing();
        } else {
            pageController.pullRefresh();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatHelper.trackPageView("video_picker");
    }

    /**
     * Cancels any load still running. The controller is null only if setupList never ran.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (pageController != null) {
            pageController.cancelLoad();
        } else {
            Logger.warn("mPageController is null");
        }
    }

    /**
     * Requests the next chunk only when the last page reports more data; otherwise it marks the
     * list as fully loaded.
     */
    @Override
    public void onLoadMore() {
        if (isWholePageRefresh()) {
            finishLoadingMore();
        } else {
            if (pageController.getLastPageInfo().hasMore()) {
                pageController.loadMore();
            } else {
                showNoMoreData();
            }
        }
    }

    /**
     * Replaces the adapter's files with the last page's data and notifies the list.
     */
    @Override
    protected void updateData() {
        adapter.setFiles(pageController.getLastPageInfo().getData());
        adapter.notifyDataChanged();
    }

    /**
     * Does nothing until setupList has created the controller.
     */
    @Override
    protected void loadPages(String... pageIds) {
        if (pageController != null) {
            pageController.refreshWholePage(pageIds);
        }
    }
}
