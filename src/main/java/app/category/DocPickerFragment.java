/*
 * Document picker built on the base picker. A LocalTimeCategoryLoader fetches document pages for
 * the account, and a FileAdapter shows them as a grid or a list. The floating function menu either
 * changes the document category filter, which triggers a pull refresh, or changes the view type,
 * which is saved in SortPrefs and re-applied to the list. Loader state changes arrive in
 * onStateChanged and go through the base refreshPageState, and menu clicks are ignored while a
 * request is running. Back presses collapse the menu first, then pop a page, then close the
 * picker.
 */
package app.category;

import android.os.Bundle;
import android.view.ActionMode;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.newmidrive.R;
import com.miui.newmidrive.ui.CommonPreviewActivity;
import com.miui.newmidrive.ui.widget.floatmenu.FabMenuFunctionLayout;
import com.miui.newmidrive.ui.widget.floatmenu.FabMenuLayout;

import app.actionmode.ActionModeCallback;
import app.filebrowser.GridColumnHelper;
import app.filelist.CancelException;
import app.filelist.ConnectException;
import app.filelist.FileException;
import app.filelist.FileItem;
import app.filelist.NetworkException;
import app.filelist.PageState;
import app.filelist.RetryException;
import app.filelist.SslException;
import app.filelist.TimeoutException2;
import app.filelist2.LoadResult;
import app.filelist2.LocalTimeCategoryLoader;
import app.filelist2.PageController;
import app.list.ActionModeHelper;
import app.list.ItemClickListener;
import app.list.OnPullToRefreshListener;
import app.list.TightGridDecoration;
import app.log.Logger;
import preview.FileAdapter;
import app.stats.StatHelper;
import app.ui2.EmptyViewListener;
import app.util.ResourceHelper;
import app.util.SortPrefs;

import java.util.List;
import java.util.Set;

public class DocPickerFragment extends BaseFilePickerFragment<app.files.FileItem> implements OnPullToRefreshListener, PageController.StateListener {

    private LocalTimeCategoryLoader pageController;

    private FileAdapter adapter;

    private FabMenuFunctionLayout fabMenu;

    /**
     * Checked filter item. It is reset to the "check all" item in every onCreate, so the filter is
     * not persisted, unlike the view type.
     */
    private int checkedMenuId;

    /**
     * Checked view-type item, restored from SortPrefs in onCreate with list as the default, and
     * read by applyViewType and initFabMenu.
     */
    private int viewTypeMenuId;
    private ItemClickListener itemClickListener = new EmptyViewListener() {
        @Override
        public void onItemClick(View view, int position) {
            // Items at click positions must be app.files.FileItem, or the cast throws ClassCastException.
            app.files.FileItem item = (app.files.FileItem) adapter.getItem(position);
            CommonPreviewActivity.startPreview(getContext(), item.file);
        }
    };
    /**
     * The same helper the base creates, kept here so view-type changes can swap its layout
     * manager, decoration and adapter.
     */
    private ActionModeHelper<app.files.FileItem> pageList2;

    @Override
    public Integer getLayoutRes() {
        return R.layout.doc_picker_layout;
    }

    /**
     * A DOC click stores the item and reloads with the new filter. A VIEW_TYPE click saves true in
     * SortPrefs only for the grid item, then rebuilds the layout.
     */
    private void onFabMenuClick(final FabMenuLayout.MenuGroup type, int viewId) {
        if (type == FabMenuLayout.MenuGroup.DOC) {
            checkedMenuId = viewId;
            applyDocFilter();
        } else if (type == FabMenuLayout.MenuGroup.VIEW_TYPE) {
            viewTypeMenuId = viewId;
            SortPrefs.setDocPickerGridView(getContext(), viewId == R.id.menu_item_view_type_grid);
            applyViewType();
        }
    }

    private void restoreMenuState() {
        checkedMenuId = R.id.menu_item_check_all;
        viewTypeMenuId = SortPrefs.getDocPickerGridView(getContext(), false) ?
                R.id.menu_item_view_type_grid :
                R.id.menu_item_view_type_list;
    }

    /**
     * Offsets the menu content from the right and bottom edges using dimension resources, and
     * marks the restored view-type item as checked.
     */
    private void initFabMenu(View view) {
        fabMenu = view.findViewById(R.id.fab_function_layout);
        FrameLayout contentLayout = fabMenu.findViewById(R.id.content_layout);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
        layoutParams.rightMargin = ResourceHelper.getDimensionPixelSize(getContext(),
                R.dimen.filter_menu_layout_margin_horizontal);
        layoutParams.bottomMargin= ResourceHelper.getDimensionPixelSize(getContext(), R.dimen.picker_doc_filter_padding);
        contentLayout.setLayoutParams(layoutParams);
        fabMenu.setViewTypeCheckedId(viewTypeMenuId);

        fabMenu.setOnFabFunctionCLickListener(new FabMenuFunctionLayout.FabFunctionListener() {
            @Override
            public void onFunctionClick(FabMenuLayout.MenuGroup type, int viewId) {
                Logger.info("onMenuClick type = " + type.name());
                // A filter or layout change is skipped and only logged while a load is in flight,
                // so it does not start a second request mid-load.
                if (isRequestingData()) {
                    Logger.warn("file list is requesting data");
                    return;
                }
                onFabMenuClick(type, viewId);
            }

            @Override
            public void onFabClick() {
                closeFabMenu();
            }
        });
    }

    /**
     * Creating or destroying action mode re-runs updateRefreshState to toggle the pull gestures
     * and the bottom bar. The button1 action closes the picker.
     */
    private ActionModeHelper.ActionModeListener createActionModeCallback() {
        return new ActionModeCallback() {
            @Override
            public void onActionModeDestroyed(ActionMode mode) {
                super.onActionModeDestroyed(mode);
                DocPickerFragment.this.updateRefreshState();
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
                DocPickerFragment.this.updateRefreshState();
            }
        };
    }

    /**
     * 使用场景
     * 1. 初始化新的FILE_DOC列表
     * 2. 下拉刷新FILE_DOC列表
     * 3. 上拉刷新FILE_DOC列表
     * 4. 更改筛选条件时
     */
    private boolean isRequestingData() {
        PageController.State state = pageController.getState();
        Logger.info(state);
        return state == PageController.State.STATE_INIT_NEW_PAGE ||
                state == PageController.State.STATE_PULL_REFRESH ||
                state == PageController.State.STATE_PULL_LOAD_MORE ||
                state == PageController.State.STATE_WHOLE_PAGE_REFRESH;
    }

    /**
     * While a whole-page refresh runs, pull gestures are ended at once instead of starting another
     * request.
     */
    private boolean isWholePageRefresh() {
        return pageController.getState() == PageController.State.STATE_WHOLE_PAGE_REFRESH;
    }

    protected ViewGroup contentView;
    private RecyclerView.ItemDecoration gridDecoration;

    /**
     * Any other id leaves the current layout in place.
     */
    private void applyViewType() {
        if (viewTypeMenuId == R.id.menu_item_view_type_grid) {
            showGridView();
        } else if (viewTypeMenuId == R.id.menu_item_view_type_list) {
            showListView();
        }
    }

    /**
     * The decoration is built once, with the column count of the first call. It is removed before
     * being added, so repeated switches to grid don't stack copies. The adapter is set again after
     * the layout manager changes.
     */
    private void showGridView() {
        adapter.setGridMode(true);
        int fileGridColumns = GridColumnHelper.getFileGridColumns(getActivity());
        pageList2.setLayoutManager(new GridLayoutManager(getActivity(), fileGridColumns));
        if (gridDecoration == null) {
            gridDecoration = new TightGridDecoration(getContext(), fileGridColumns);
        }
        pageList2.removeItemDecoration(gridDecoration);
        pageList2.addItemDecoration(gridDecoration);
        pageList2.setAdapter(adapter);
    }

    private void showListView() {
        adapter.setGridMode(false);
        pageList2.setLayoutManager(new LinearLayoutManager(getActivity()));
        pageList2.removeItemDecoration(gridDecoration);
        pageList2.setAdapter(adapter);
    }

    /**
     * Each known menu id selects a FileException subclass, which the loader takes as its category;
     * unrecognised ids fall through to TimeoutException2. The pull refresh then reloads the list
     * under the new category.
     */
    private void applyDocFilter() {
        FileException fileFilter;
        if (checkedMenuId == R.id.menu_item_check_all) {
            fileFilter = new NetworkException(null);
        } else if (checkedMenuId == R.id.menu_item_check_doc) {
            fileFilter = new RetryException(null);
        } else if (checkedMenuId == R.id.menu_item_check_xls) {
            fileFilter = new CancelException(null);
        } else if (checkedMenuId == R.id.menu_item_check_pdf) {
            fileFilter = new SslException(null);
        } else if (checkedMenuId == R.id.menu_item_check_ppt) {
            fileFilter = new ConnectException(null);
        } else {
            fileFilter = new TimeoutException2(null);
        }

        pageController.setFileCategory(fileFilter);
        pageController.pullRefresh();
    }

    private void closeFabMenu() {
        fabMenu.expandMenu();
    }

    @Override
    public void onStateChanged() {
        refreshPageState();
    }

    /**
     * Each step returns true as soon as it handles the press, so later steps run only when earlier
     * ones decline.
     */
    @Override
    public boolean onBackPressed() {
        if (fabMenu != null && fabMenu.collapseMenu()) {
            return true;
        }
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
     * This is the same value the "check all" item selects, so the initial load and the picker
     * title match the default filter.
     */
    @Override
    public FileException createFilter() {
        return new NetworkException(null);
    }

    @Override
    protected LoadResult getRequestResult() {
        return pageController.getLoadResult();
    }

    @Override
    protected Set<app.filelist.FileItem> getSelectedItems() {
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
        return R.drawable.ic_select_no_dir;
    }

    /**
     * Order matters here. The adapter must exist before applyViewType attaches it, and the loader
     * is created last with the initial filter and the account. A root page "0" is then created in
     * the loader.
     */
    @Override
    protected void setupList(ActionModeHelper<app.files.FileItem> pageList2) {
        setRefreshListener(this);
        this.pageList2 = pageList2;
        pageList2.setActionModeListener(createActionModeCallback());

        adapter = new FileAdapter(getContext());
        adapter.setItemClickListener(itemClickListener);
        applyViewType();

        pageController = new LocalTimeCategoryLoader(getContext(), createFilter(), getAccount());
        pageController.setListener(this);

        pageController.createPage("0", getContext().getString(R.string.root_page_name));
    }

    /**
     * Ends the pull at once during a whole-page refresh; otherwise starts a pull refresh through
     * the loader.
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
        restoreMenuState();
        StatHelper.trackPageView("document_picker");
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
     * The base setup runs first and calls setupList through initListView; the floating menu is
     * wired after that.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contentView = view.findViewById(android.R.id.content);
        initFabMenu(view);
    }

    /**
     * Load-more ends at once during a whole-page refresh. Otherwise it requests the next chunk
     * only when the last page reports more, and else marks the list as fully loaded.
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
     * The menu is hidden only when the unfiltered list is empty. Under a narrower filter with no
     * results it stays visible, so the filter can still be switched.
     */
    @Override
    protected void updateData() {
        List<FileItem> files = pageController.getLastPageInfo().getData();
        adapter.setData(files);
        adapter.notifyDataChanged();
        boolean hasData = files != null && files.size() > 0;
        Logger.info("hasData = " + hasData);
        if (!hasData && checkedMenuId == R.id.menu_item_check_all) {
            fabMenu.setVisibility(View.GONE);
        }
    }

    /**
     * Reloads every page in the given id path as one whole-page refresh.
     */
    @Override
    protected void loadPages(String... pageIds) {
        pageController.refreshWholePage(pageIds);
    }
}
