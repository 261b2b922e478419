/*
 * Shows images in a grouped grid for picking files, fed by a local-time loader, with
 * pull-to-refresh, load-more and a selection action mode. setupList builds the adapter, grid and
 * loader and opens root page "0". Loader state changes reach refreshPageState, and updateData
 * copies the current page's data into the adapter. Tapping a picture opens the preview with an
 * offset of page number times page size, and the action mode's button1 item closes the hosting
 * activity. loadPages asks the loader for a whole-page refresh of the given pages right away.
 */
package app.category;

import android.os.Bundle;
import android.view.ActionMode;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import com.miui.newmidrive.R;
import com.miui.newmidrive.ui.ImagePreviewActivity;

import java.util.Set;

import app.actionmode.ActionModeCallback;
import app.filebrowser.GridColumnHelper;
import app.files.ListGroupItem;
import app.files.PictureGroupItem;
import app.filelist.EmptyFilter;
import app.filelist.FileException;
import app.filelist.FileItem;
import app.filelist.PageState;
import app.filelist2.LoadResult;
import app.filelist2.LocalTimeCategoryLoader;
import app.filelist2.PageController;
import app.list.ActionModeHelper;
import app.list.GridSpanSizeLookup;
import app.list.GroupedGridDecoration;
import app.list.ItemClickListener;
import app.list.OnPullToRefreshListener;
import app.log.Logger;
import app.preview.ImageListAdapter;
import app.stats.StatHelper;
import app.ui2.EmptyViewListener;

public class ImagePickerFragment extends BaseFilePickerFragment<ListGroupItem>
        implements OnPullToRefreshListener, PageController.StateListener {

    /**
     * Created in setupList; every method here except onDestroy uses it without a null check.
     */
    private LocalTimeCategoryLoader pageController;
    private ImageListAdapter adapter;

    /**
     * Only PictureGroupItem entries react. The offset passed is page number times page size; e.g.
     * page 2 with size 50 gives 100.
     */
    private ItemClickListener itemClickListener = new EmptyViewListener() {
        @Override
        public void onItemClick(View view, int position) {
            ListGroupItem item = (ListGroupItem) adapter.getItem(position);
            if (item instanceof PictureGroupItem) {
                ImagePreviewActivity.launchFromImagePicker(
                        ImagePickerFragment.this,
                        pageController.getLastPageInfo().getCurrentPageNum() * pageController.getPageSize(),
                        ((PictureGroupItem)item).file);
            }
        }
    };

    /**
     * Starting or ending selection mode re-evaluates pull-to-refresh through updateRefreshState;
     * button1 ends the picker by finishing the activity.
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
                    // getActivity returns null once the fragment is detached, so finish is called
                    // only while attached.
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
    public Integer getLayoutRes() {
        return R.layout.image_picker_layout;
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
        return new EmptyFilter(null);
    }

    @Override
    protected LoadResult getRequestResult() {
        return pageController.getLoadResult();
    }

    @Override
    protected Set<FileItem> getSelectedItems() {
        return adapter.getCheckedFiles();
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
        return R.drawable.ic_no_image;
    }

    /**
     * Adapter and grid are wired before the loader is created and opened on root page "0"; no sort
     * type is set on this loader.
     */
    @Override
    protected void setupList(ActionModeHelper<ListGroupItem> helper) {
        setRefreshListener(this);

        int itemSpan = GridColumnHelper.getFileTileColumns(getActivity());
        adapter = new ImageListAdapter(getContext(), itemSpan);
        adapter.setItemClickListener(itemClickListener);

        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), itemSpan);
        layoutManager.setSpanSizeLookup(new GridSpanSizeLookup(adapter, itemSpan));
        helper.addItemDecoration(new GroupedGridDecoration(getContext(), adapter.getItems(), itemSpan));
        helper.setLayoutManager(layoutManager);
        helper.setAdapter(adapter);
        helper.setActionModeListener(createActionModeCallback());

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
        StatHelper.trackPageView("image_picker");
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
        // Replaces the adapter's content with the loader's current page data and redraws.
        adapter.setFiles(pageController.getLastPageInfo().getData());
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void loadPages(String... pageId) {
        // The whole-page refresh starts at once, with no wait for a running request.
        pageController.refreshWholePage(pageId);
    }
}
