/*
 * Lists music files in a linear list for picking, fed by a local-time loader, with
 * pull-to-refresh, load-more and a selection action mode. setupList creates the adapter and loader
 * and opens root page "0". State changes go to refreshPageState, and updateData replaces the
 * adapter's items with the current page's data. A tap opens the preview with an offset of page
 * number times page size and the file at that position in the loader's data. The action mode's
 * button1 closes the activity, and loadPages refreshes the whole page at once.
 */
package app.category;

import android.os.Bundle;
import android.view.ActionMode;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.miui.newmidrive.R;
import com.miui.newmidrive.ui.MusicPreviewActivity;

import java.util.Set;

import app.actionmode.ActionModeCallback;
import app.filelist.FileException;
import app.filelist.FileItem;
import app.filelist.PageState;
import app.filelist.ParseException2;
import app.filelist2.LoadResult;
import app.filelist2.LocalTimeCategoryLoader;
import app.filelist2.PageController;
import app.files.RecentFileItem;
import app.list.ActionModeHelper;
import app.list.ItemClickListener;
import app.list.OnPullToRefreshListener;
import app.log.Logger;
import app.preview.FileListAdapter;
import app.stats.StatHelper;
import app.ui2.EmptyViewListener;

public class MusicPickerFragment extends BaseFilePickerFragment<RecentFileItem>
        implements OnPullToRefreshListener, PageController.StateListener {

    private LocalTimeCategoryLoader pageController;
    private FileListAdapter adapter;

    /**
     * No network check is made here. The file comes from the loader's data by position and the
     * offset is page number times page size; e.g. page 3 with size 20 gives 60.
     */
    private ItemClickListener itemClickListener = new EmptyViewListener() {
        @Override
        public void onItemClick(View view, int position) {
            MusicPreviewActivity.launchFromImagePicker(
                    MusicPickerFragment.this,
                    pageController.getLastPageInfo().getCurrentPageNum() * pageController.getPageSize(),
                    (FileItem) pageController.getLastPageInfo().getData().get(position));
        }
    };

    /**
     * Starting or ending selection mode re-evaluates pull-to-refresh; button1 finishes the
     * activity while the fragment is attached.
     */
    private ActionModeHelper.ActionModeListener createActionModeCallback() {
        return new ActionModeCallback() {

            @Override
            public void onActionModeDestroyed(ActionMode mode) {
                super.onActionModeDestroyed(mode);
                updateRefreshState();
            }

            @Override
            public void onActionItemClicked(ActionMode mode, MenuItem item) {
                super.onActionItemClicked(mode, item);
                if (item.getItemId() == android.R.id.button1) {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            }

            @Override
            public void onActionModeCreated(ActionMode mode) {
                super.onActionModeCreated(mode);
                updateRefreshState();
            }
        };
    }

    private boolean isWholePageRefreshing() {
        return pageController.getState() == PageController.State.STATE_WHOLE_PAGE_REFRESH;
    }

    @Override
    public void onStateChanged() {
        refreshPageState();
    }

    @Override
    public boolean onBackPressed() {
        // A loader page is popped first; the base class handles back only when there is no page to
        // pop.
        if (pageController.popPage()) {
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    @Override
    protected PageState getPageData() {
        return pageController.getLastPageInfo();
    }

    @Override
    protected PageController.State getPageState() {
        return pageController.getState();
    }

    @Override
    public FileException createFilter() {
        return new ParseException2(null);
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
        return R.drawable.ic_no_music;
    }

    @Override
    protected void setupList(ActionModeHelper<RecentFileItem> helper) {
        setRefreshListener(this);

        adapter = new FileListAdapter(getContext());
        adapter.setItemClickListener(itemClickListener);

        helper.setAdapter(adapter);
        helper.setActionModeListener(createActionModeCallback());
        helper.setLayoutManager(new LinearLayoutManager(getActivity()));

        pageController = new LocalTimeCategoryLoader(getContext(), createFilter(), getAccount());
        pageController.setListener(this);
        pageController.createPage("0", getContext().getString(R.string.root_page_name));
    }

    @Override
    public void onRefresh() {
        // A pull during a whole-page refresh only stops the spinner; otherwise the loader pulls a
        // refresh.
        if (isWholePageRefreshing()) {
            stopRefreshing();
        } else {
            pageController.pullRefresh();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatHelper.trackPageView("music_picker");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pageController != null) {
            pageController.cancelLoad();
        } else {
            Logger.warn("mPageController is null");
        }
    }

    @Override
    public void onLoadMore() {
        // During a whole-page refresh the load-more gesture just finishes without a request.
        if (isWholePageRefreshing()) {
            finishLoadingMore();
        } else {
            if (pageController.getLastPageInfo().hasMore()) {
                pageController.loadMore();
            } else {
                // With no further pages nothing is requested; the footer shows that there is no more.
                showNoMoreData();
            }
        }
    }

    @Override
    protected void updateData() {
        // Replaces the adapter's items with the loader's current page data and redraws.
        adapter.setItems(pageController.getLastPageInfo().getData());
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void loadPages(String... pageId) {
        // The whole-page refresh starts at once, with no wait for a running request.
        pageController.refreshWholePage(pageId);
    }
}
