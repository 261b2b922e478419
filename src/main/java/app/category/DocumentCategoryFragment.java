/*
 * Shows the document category as a list or grid of files, with paging handled by a
 * ModifyTimeCategoryLoader that reports back through onStateChanged. setListAdapter builds the
 * adapter and loader and reads sortOption, so initSortSettings in onCreate must already have run.
 * onViewCreated sets up the sort bar and adds a floating filter menu. Sort, view-type and filter
 * choices update the loader or the layout, and sort and view type are saved to SortPrefs.
 * Refreshes after file operations go through a WeakHandler message, which re-posts itself with a
 * one-second delay while a load or an operation is still running.
 */
package app.category;

import android.os.Bundle;
import android.os.Message;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.newmidrive.R;
import com.miui.newmidrive.ui.CommonPreviewActivity;
import com.miui.newmidrive.ui.widget.FileSortAndViewLayout;
import com.miui.newmidrive.ui.widget.FileSortAndViewLayout.SortType;
import com.miui.newmidrive.ui.widget.floatmenu.FabMenuFunctionLayout;
import com.miui.newmidrive.ui.widget.floatmenu.FabMenuLayout;

import app.files.FileItem;
import app.filelist.CancelException;
import app.filelist.ConnectException;
import app.filelist.FileException;
import app.filelist.NetworkException;
import app.filelist.PageState;
import app.filelist.RetryException;
import app.filelist.SslException;
import app.filelist.TimeoutException2;
import app.filelist2.LoadResult;
import app.filelist2.ModifyTimeCategoryLoader;
import app.filelist2.PageController;
import app.filebrowser.GridColumnHelper;
import preview.FileAdapter;
import app.list.ActionModeHelper;
import app.list.ItemClickListener;
import app.list.OnPullToRefreshListener;
import app.list.TightGridDecoration;
import app.stats.StatHelper;
import app.ui2.EmptyViewListener;
import app.convert.FileOperation;
import app.util.SortPrefs;
import app.util.WeakHandler;
import app.log.Logger;
import app.actionmode.ActionModeCallback;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * Displays category document file list.
 */
public class DocumentCategoryFragment
        extends BaseCategoryFragment<FileItem>
        implements OnPullToRefreshListener, PageController.StateListener, WeakHandler.MessageListener {

    /**
     * Tags every stat event sent from this screen: page view, item click and sort change.
     */
    private static final String EVENT_NAME_DOC_CATEGORY = "document_category";
    /**
     * Delay in milliseconds for refresh messages that must wait, used by handleMessage when busy
     * and by refreshPage when modify is true.
     */
    private static final int REFRESH_DELAY = 1000;

    /**
     * Assigned only in setListAdapter, so showGridLayout, showLinearLayout and refreshViewType
     * must not run before it.
     */
    private ActionModeHelper<FileItem> listView;
    private FileAdapter adapter;
    /**
     * Created lazily on the first grid display and kept, so later switches remove and re-add the
     * same instance; its column count is fixed at creation.
     */
    private RecyclerView.ItemDecoration itemDecoration;

    /**
     * Pending refresh messages on this handler are cleared in onDestroy so none reach the loader
     * afterwards.
     */
    private WeakHandler refreshHandler;
    /**
     * With removeMessages in sendRefreshMessage, this code keeps at most one refresh queued,
     * carrying the latest page ids.
     */
    private final int refreshWhat = 101;

    /**
     * Created in setListAdapter; onDestroy is the only place that checks it for null.
     */
    private ModifyTimeCategoryLoader pageController;

    // states
    private SortType sortOption;
    private List<SortType> sortItems;
    private boolean isGridView;
    /**
     * Holds the menu id of the chosen document filter, compared against menu ids in updateFilter
     * and reloadData.
     */
    private int selectedMenuId;

    /**
     * Container the floating menu is added to.
     */
    private ViewGroup contentView;
    private FileSortAndViewLayout sortAndViewLayout;
    private FabMenuFunctionLayout fabMenu;

    /**
     * Opens the preview for the tapped item and marks isFromPreview before leaving the screen,
     * then records the click with the file type.
     */
    private ItemClickListener itemClickListener = new EmptyViewListener() {
        @Override
        public void onItemClick(View view, int position) {
            FileItem entity = (FileItem) adapter.getItem(position);
            isFromPreview = true;
            CommonPreviewActivity.startPreview(getContext(), entity.file);

            StatHelper.trackItemClick(entity.file.type, EVENT_NAME_DOC_CATEGORY);
        }
    };

    public DocumentCategoryFragment() {
        // Built in the constructor, so the handler exists whenever onDestroy removes its messages.
        refreshHandler = new WeakHandler(this);
    }

    private void showGridLayout() {
        adapter.setGridMode(true);
        // The same column count sizes both the layout manager and the first decoration.
        int columns = GridColumnHelper.getFileGridColumns(getActivity());
        listView.setLayoutManager(new GridLayoutManager(getActivity(), columns));
        if (itemDecoration == null) {
            itemDecoration = new TightGridDecoration(getContext(), columns);
        }
        // Runs on every switch to grid; showLinearLayout removes this same instance, so grid and
        // list switches do not stack decorations.
        listView.addItemDecoration(itemDecoration);

        // The adapter is set again after the layout manager change, once the adapter's grid mode
        // has been set.
        listView.setAdapter(adapter);
    }

    private void showLinearLayout() {
        adapter.setGridMode(false);

        listView.setLayoutManager(new LinearLayoutManager(getActivity()));

        listView.removeItemDecoration(itemDecoration);

        listView.setAdapter(adapter);
    }

    @Override
    public void onStateChanged() {
        // Each loader state change is passed to the inherited updatePageState.
        updatePageState();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the loader exists, giving setListAdapter the saved sort order and view type.
        initSortSettings();

        StatHelper.trackPageView(EVENT_NAME_DOC_CATEGORY);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pageController != null) {
            // Cancels any load still running when the fragment is destroyed.
            pageController.cancelLoad();
        } else {
            Logger.w("mPageController is null");
        }
        refreshHandler.removeMessages(refreshWhat);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes an open sort popup when the fragment stops.
        if (sortAndViewLayout != null && sortAndViewLayout.isSortMenuShowing()) {
            sortAndViewLayout.dismissSortMenu();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initFabMenu adds the menu to this container, so this assignment must come first.
        contentView = view.findViewById(android.R.id.content);

        setupSortLayout(view);
        initFabMenu();

    }

    private void initSortSettings() {
        // Filtering starts at all documents on each creation; unlike the sort and view settings,
        // it is not read from SortPrefs.
        selectedMenuId = R.id.menu_item_check_all;

        isGridView = SortPrefs.getDocListGridView(getContext(), false);

        // Fixed order of sort choices offered in the sort bar.
        sortItems = Arrays.asList(
                SortType.FILE_SORT_MODIFY_TIME,
                SortType.FILE_SORT_NAME,
                SortType.FILE_SORT_SIZE,
                SortType.FILE_SORT_UPLOAD_TIME
        );
        sortOption = SortPrefs.getDocListSort(getContext(), SortType.FILE_SORT_MODIFY_TIME);
    }

    private void setupSortLayout(View parentView) {
        sortAndViewLayout = parentView.findViewById(R.id.file_sort_layout);
        sortAndViewLayout.setSortOptions(sortItems);
        sortAndViewLayout.setSortSelectedItem(sortOption);
        sortAndViewLayout.setViewTypeIsGrid(isGridView);

        sortAndViewLayout.setOnSortChangeListener(new FileSortAndViewLayout.OnSortChangeListener() {
            @Override
            public void onSortChanged(SortType sortType) {
                // A new sort is saved, converted to the loader's sort order, and applied by
                // reloading from the top.
                sortOption = sortType;

                SortPrefs.setDocListSort(getContext(), sortOption);

                pageController.setSortType(SortType.toSortOrder(sortOption));
                pageController.pullRefresh();

                StatHelper.trackSortOperation(sortType, EVENT_NAME_DOC_CATEGORY);
            }
        });
        sortAndViewLayout.setOnViewTypeChangeListener(new FileSortAndViewLayout.OnViewTypeChangeListener() {

            @Override
            public void onViewTypeChanged(boolean isGrid) {
                // The view type is saved and then applied at once by rebuilding the layout
                // manager.
                SortPrefs.setDocListGridView(getContext(), isGrid);

                isGridView = isGrid;
                refreshViewType();
            }
        });
    }

    @Override
    protected boolean isListEmpty() {
        // Counts what the adapter holds now, which after a delete may be fewer than the loader's
        // page data.
        return adapter.getItems().size() == 0;
    }

    @Override
    public Integer getTitleRes() {
        return R.string.category_document_title;
    }

    @Override
    protected int getNoFileImage() {
        return R.drawable.ic_select_no_dir;
    }

    /**
     * Adds the floating menu used to filter documents by type.
     */
    private void initFabMenu() {
        // Inflated without a parent, then added to the content container anchored at the bottom
        // end with wrap-content size.
        fabMenu = (FabMenuFunctionLayout) View.inflate(getContext(), R.layout.fab_menu_all_layout, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.END | Gravity.BOTTOM;
        contentView.addView(fabMenu, params);
        fabMenu.setViewTypeShow(false);
        fabMenu.setOnFabFunctionCLickListener(new FabMenuFunctionLayout.FabFunctionListener() {
            @Override
            public void onFunctionClick(FabMenuLayout.MenuGroup type, int index) {
                Logger.d("onMenuClick type = " + type.name());
                // Filter taps are dropped while a load is in flight, so a second pull refresh
                // never starts over a running one.
                if (isRequesting()) {
                    Logger.w("file list is requesting data");

                    return;
                }

                handleFabMenuClick(type, index);
            }

            @Override
            public void onFabClick() {
                closeFabMenu();
            }
        });
    }

    private void closeFabMenu() {
        fabMenu.expandMenu();
    }

    /**
     * Only the DOC group changes anything; the menu index is stored as selectedMenuId and read by
     * updateFilter as a menu id.
     */
    private void handleFabMenuClick(FabMenuLayout.MenuGroup type, int index) {
        switch (type) {
            case DOC:
                selectedMenuId = index;
                updateFilter();
                break;
            default:
        }

    }

    /**
     * Maps the selected menu id to a filter rule and reloads with it. For example,
     * menu_item_check_pdf gives SslException; any id not listed gives TimeoutException2.
     */
    private void updateFilter() {
        NetworkException rule;
        if (selectedMenuId == R.id.menu_item_check_all) {
            rule = new NetworkException(null);
        } else if (selectedMenuId == R.id.menu_item_check_doc) {
            rule = new RetryException(null);
        } else if (selectedMenuId == R.id.menu_item_check_xls) {
            rule = new CancelException(null);
        } else if (selectedMenuId == R.id.menu_item_check_pdf) {
            rule = new SslException(null);
        } else if (selectedMenuId == R.id.menu_item_check_ppt) {
            rule = new ConnectException(null);
        } else {
            rule = new TimeoutException2(null);
        }

        pageController.setFileType(rule);
        pageController.pullRefresh();
    }

    @Override
    protected void setListAdapter(ActionModeHelper<FileItem> listHelper) {
        // Order matters: listView and adapter must be set before refreshViewType, and sortOption
        // must already be loaded before the loader's sort type is set.
        setPullToRefreshListener(this);
        listView = listHelper;
        listView.setActionModeListener(createActionModeCallback());

        adapter = new FileAdapter(getContext());
        adapter.setItemClickListener(itemClickListener);
        refreshViewType();

        pageController = new ModifyTimeCategoryLoader(getContext(), getFileType(), getAccount());
        pageController.setListener(this);
        pageController.setSortType(SortType.toSortOrder(sortOption));
        // Opens the root page, id "0", which starts the first load.
        pageController.createPage("0", getContext().getString(R.string.root_page_name));
    }

    @Override
    protected void refreshAfterOperation(FileOperation.OperationType operationType, String... refreshPageId) {
        Logger.d("handleOperationSuccess type = " + operationType
                + ", OperateFile = " + adapter.getSelectedItems()
                + ", Adapter File: " + adapter.getItems());
        // COPY and MOVE only reach the refresh below; DELETE first removes the selected items
        // locally so the list updates at once; unlisted types return without refreshing.
        switch (operationType) {
            case COPY:
                break;
            case MOVE:
                break;
            case DELETE:
                adapter.getItems().removeAll(adapter.getSelectedItems());
                adapter.notifyDataChanged();
                // The empty view shows only when nothing is left and the last page has no more
                // data; otherwise later pages could still fill the list.
                if (adapter.getItems().size() == 0 && !pageController.getLastPageInfo().hasMore()) {
                    showEmptyView();
                }

                break;
            case RENAME:
                adapter.notifyDataChanged();

                break;
            default:
                return;
        }

        // Refreshes the given pages at once rather than after the delay.
        sendRefreshMessage(refreshPageId, false);
    }

    private void sendRefreshMessage(String[] refreshPageId, boolean isDelay) {
        Logger.d("handleOperateRefresh: refreshPageId = " + Arrays.asList(refreshPageId)
                + ", isDelay = " + isDelay);
        // Dropping any queued refresh first means quick repeated requests collapse into one, using
        // the newest page ids.
        refreshHandler.removeMessages(refreshWhat);
        Message message = Message.obtain();
        message.what = refreshWhat;
        message.obj = refreshPageId;
        if (isDelay) {
            refreshHandler.sendMessageDelayed(message, REFRESH_DELAY);
        } else {
            refreshHandler.sendMessage(message);
        }
    }

    @Override
    protected void reloadData() {
        List<app.filelist.FileItem> items = pageController.getLastPageInfo().getData();
        // The adapter gets the current sort order before the data, so items are shown in that
        // order.
        adapter.setSortBy(SortType.toSortOrder(sortOption));
        adapter.setData(items);

        adapter.notifyDataChanged();

        // A null list from the loader counts as no data.
        boolean hasData = items != null && items.size() > 0;
        Logger.d("hasData = " + hasData);
        // The fab is hidden only when the unfiltered list is empty; an empty filtered result keeps
        // it, so another filter can be chosen.
        if (!hasData && selectedMenuId == R.id.menu_item_check_all) {
            fabMenu.setVisibility(View.GONE);
        }
    }

    @Override
    protected void refreshPage(boolean modify, String... param) {
        sendRefreshMessage(param, modify);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == refreshWhat) {
            String[] refreshPageId = (String[]) msg.obj;
            // While a load or operation runs, the refresh is re-posted with the delay; this
            // repeats every second until both are idle.
            if (isRequesting() || hasRunningOperation()) {
                Logger.w("pageController is requesting");
                sendRefreshMessage(refreshPageId, true);
            } else {
                Logger.d("wholePageRefresh");
                pageController.refreshWholePage(refreshPageId);
            }
        }
    }

    private ActionModeHelper.ActionModeListener createActionModeCallback() {
        return new ActionModeCallback() {
            @Override
            public void onActionModeDestroyed(ActionMode mode) {
                super.onActionModeDestroyed(mode);
                updateRefreshEnable();
                fabMenu.setVisibility(View.VISIBLE);
            }

            @Override
            public void onActionItemClicked(ActionMode mode, MenuItem item) {
                super.onActionItemClicked(mode, item);
                handleActionItem(item.getItemId());
            }

            @Override
            public void onSelectionUpdated(ActionMode actionMode) {
                super.onSelectionUpdated(actionMode);
                int selected = adapter.getSelectedItems().size();
                // Rename is enabled and info is shown only for exactly one selected item; with two
                // selected, rename is disabled and info is hidden.
                actionMode.getMenu().findItem(R.id.action_rename).setEnabled(selected == 1);
                actionMode.getMenu().findItem(R.id.action_info).setVisible(selected == 1);
            }

            @Override
            public void onActionModeCreated(ActionMode mode) {
                super.onActionModeCreated(mode);
                // While action mode is active, the fab is hidden and the refresh setting is
                // updated; onActionModeDestroyed reverses both.
                updateRefreshEnable();
                fabMenu.setVisibility(View.GONE);
            }
        };
    }

    /**
     * These four loader states count as a request in flight for filter taps and queued refreshes.
     */
    private boolean isRequesting() {
        PageController.State state = pageController.getState();
        Logger.d(state);
        switch (state) {
            case STATE_INIT_NEW_PAGE:
            case STATE_PULL_REFRESH:
            case STATE_PULL_LOAD_MORE:
            case STATE_WHOLE_PAGE_REFRESH:
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onLoadMore() {
        // During a whole-page refresh the load-more gesture only closes the load-more footer.
        // When the last page has no more data, no request is made.
        if (isWholePageRefreshing()) {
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
     * @return A boolean which indicates whether it is whole page refreshing.
     */
    private boolean isWholePageRefreshing() {
        return pageController.getState() == PageController.State.STATE_WHOLE_PAGE_REFRESH;
    }

    private void refreshViewType() {
        if (isGridView) {
            showGridLayout();
        } else {
            showLinearLayout();
        }
    }

    @Override
    public void onRefresh() {
        if (isWholePageRefreshing()) {
            stopRefreshing();
        } else {
            pageController.pullRefresh();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back first collapses an open fab menu, then offers the event to the base class, and only
        // then pops a page from the loader.
        if ((fabMenu != null && fabMenu.collapseMenu()) || super.onBackPressed()) {
            return true;
        } else {
            return pageController.popPage();
        }
    }

    @Override
    protected PageState getCurrentPage() {
        return pageController.getLastPageInfo();
    }

    @Override
    protected LoadResult getResult() {
        return pageController.getLoadResult();
    }

    @Override
    protected PageController.State getPageState() {
        return pageController.getState();
    }

    @Override
    protected void loadNewPage() {
        // Reloads the top page held by the loader.
        pageController.reloadTopPage();
    }

    @Override
    protected Set<app.filelist.FileItem> getSelectedFiles() {
        return adapter.getSelectedFiles();
    }

    @Override
    public FileException getFileType() {
        return new NetworkException(null);
    }

}
