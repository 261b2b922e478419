/*
 * Browses local folders so the user can pick files, on top of BaseFilePickerFragment. A
 * NameSortLoader holds a stack of folder pages that starts at the primary storage volume. Tapping
 * a folder pushes a page and loads it, while the path bar and the back key pop back. The sort
 * choice is saved with SortPrefs and applied to both the loader and the list adapter. The base
 * class calls the overridden hooks to load data, refresh the list and read page state.
 */
package app.category;

import android.os.Bundle;
import android.view.ActionMode;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.newmidrive.R;
import com.miui.newmidrive.ui.widget.FileSortAndViewLayout;
import com.miui.newmidrive.ui.widget.FileSortAndViewLayout.OnSortChangeListener;
import com.miui.newmidrive.ui.widget.FileSortAndViewLayout.SortType;

import app.actionmode.ActionModeCallback;
import app.cloud.file.StorageState;
import app.file.StorageVolumes;
import app.filelist.FileException;
import app.filelist.FileItem;
import app.filelist.FolderCategory;
import app.filelist.PageState;
import app.filelist2.LoadResult;
import app.filelist2.NameSortLoader;
import app.filelist2.PageController.State;
import app.filelist2.PageController.StateListener;
import app.files.RecentFileItem;
import app.list.ActionModeHelper;
import app.list.ActionModeHelper.ActionModeListener;
import app.list.ItemClickListener;
import app.list.OnPullToRefreshListener;
import app.log.Logger;
import app.preview.FileListAdapter;
import app.preview.PathAdapter;
import app.stats.StatHelper;
import app.ui2.EmptyViewListener;
import app.util.SortPrefs;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class FilePickerFragment extends BaseFilePickerFragment<RecentFileItem> implements OnPullToRefreshListener, StateListener {
   /**
    * Taps on files are ignored here. A folder tap pushes a page keyed by the folder's id and
    * titled with its name, then loads it.
    */
   private ItemClickListener itemClickListener = new EmptyViewListener() {
      @Override
      public void onItemClick(View view, int position) {
         RecentFileItem item = (RecentFileItem)FilePickerFragment.this.listAdapter.getItem(position);
         // only folders can be opened in the picker
         if (item.file != null && item.file.type instanceof FolderCategory) {
            FilePickerFragment.this.pageController.createPage(item.file.fileId, item.file.getTitle());
            FilePickerFragment.this.pageController.reloadTopPage();
         }

      }
   };
   private FileListAdapter listAdapter;
   private PathAdapter pathAdapter;
   private NameSortLoader pageController;
   private SortType sortOption;
   private List<SortType> sortOptions;

   /**
    * Pops the stack back to the tapped path segment and redraws from pages already loaded, without
    * a new request. A null page is only logged.
    */
   private void applyPageInfo(PageState pageInfo) {
      if (pageInfo != null) {
         this.pageController.popToPage(pageInfo.getPageId());
         this.onDataLoaded(true);
      } else {
         Logger.error("pageInfo is null");
      }

   }

   /**
    * The view-mode toggle is disabled. A sort change is saved, applied to the loader, and then the
    * current folder is reloaded by a pull refresh.
    */
   private void initSortLayout(View rootView) {
      FileSortAndViewLayout sortAndViewBar = (FileSortAndViewLayout)rootView.findViewById(R.id.file_sort_layout);
      sortAndViewBar.setSortOptions(this.sortOptions);
      sortAndViewBar.setSortSelectedItem(this.sortOption);
      sortAndViewBar.setViewFunctionEnable(false);
      sortAndViewBar.setOnSortChangeListener(new OnSortChangeListener() {
         @Override
         public void onSortChanged(SortType order) {
            FilePickerFragment.this.sortOption = order;
            SortPrefs.setFilePickerSort(FilePickerFragment.this.getContext(), FilePickerFragment.this.sortOption);
            FilePickerFragment.this.pageController.setSortType(SortType.toSortOrder(FilePickerFragment.this.sortOption));
            FilePickerFragment.this.pageController.pullRefresh();
            StatHelper.trackSortOperation(order, "file_picker");
         }
      });
   }

   private void initPathList(View root) {
      RecyclerView pathList = (miuix.recyclerview.widget.RecyclerView)root.findViewById(R.id.scroll_container);
      this.pathAdapter = new PathAdapter(this.getContext());
      androidx.recyclerview.widget.LinearLayoutManager layoutManager = new androidx.recyclerview.widget.LinearLayoutManager(this.getContext());
      layoutManager.setOrientation(RecyclerView.HORIZONTAL);
      pathList.setLayoutManager(layoutManager);
      pathList.setAdapter(this.pathAdapter);
      this.pathAdapter.setItemClickListener(new EmptyViewListener() {
         @Override
         public void onItemClick(View view, int position) {
            FilePickerFragment.this.applyPageInfo(FilePickerFragment.this.pageController.getPageInfo(position));
         }
      });
   }

   /**
    * The refresh state is recomputed on entering and leaving selection mode. The button1 action
    * closes the hosting activity.
    */
   private ActionModeListener createEditCallback() {
      return new ActionModeCallback() {
         @Override
         public void onActionModeDestroyed(ActionMode mode) {
            super.onActionModeDestroyed(mode);
            FilePickerFragment.this.updateRefreshState();
         }

         @Override
         public void onActionItemClicked(ActionMode mode, MenuItem item) {
            super.onActionItemClicked(mode, item);
            if (item.getItemId() == android.R.id.button1 && FilePickerFragment.this.getActivity() != null) {
               FilePickerFragment.this.getActivity().finish();
            }

         }

         @Override
         public void onActionModeCreated(ActionMode mode) {
            super.onActionModeCreated(mode);
            FilePickerFragment.this.updateRefreshState();
         }
      };
   }

   /**
    * Three sort choices are offered, with name as the fallback when no choice has been saved.
    */
   private void initSortOptions() {
      SortType defaultSort = SortType.FILE_SORT_NAME;
      this.sortOptions = Arrays.asList(new SortType[]{defaultSort, SortType.FILE_SORT_MODIFY_TIME, SortType.FILE_SORT_SIZE});
      this.sortOption = SortPrefs.getFilePickerSort(this.getContext(), defaultSort);
   }

   private boolean isWholePageRefreshing() {
      return this.pageController.getState() == State.STATE_WHOLE_PAGE_REFRESH;
   }

   @Override
   public void onStateChanged() {
      this.refreshPageState();
   }

   @Override
   public boolean onBackPressed() {
      // Back first pops a folder page. The base class handles back only when popPage returns
      // false.
      return this.pageController.popPage() || super.onBackPressed();
   }

   @Override
   public Integer getLayoutRes() {
      return R.layout.file_picker_layout;
   }

   @Override
   protected PageState getPageData() {
      return this.pageController.getLastPageInfo();
   }

   @Override
   protected State getPageState() {
      return this.pageController.getState();
   }

   @Override
   public FileException createFilter() {
      return new FileException(null);
   }

   @Override
   protected LoadResult getRequestResult() {
      return this.pageController.getLoadResult();
   }

   @Override
   protected Set<FileItem> getSelectedItems() {
      return this.listAdapter.getSelectedFiles();
   }

   @Override
   protected void onDataLoaded(boolean result) {
      // The base class always gets true, whatever result is passed. The path bar is then rebuilt
      // from the loader's page names.
      super.onDataLoaded(true);
      this.pathAdapter.setPaths(this.pageController.getPageNames(this.getContext()));
      this.pathAdapter.notifyDataChanged();
   }

   @Override
   protected void startLoading() {
      this.pageController.reloadTopPage();
   }

   @Override
   protected boolean isListEmpty() {
      return this.listAdapter.getItems().size() == 0;
   }

   @Override
   protected int getEmptyImageRes() {
      return R.drawable.ic_select_no_dir;
   }

   /**
    * The loader is built here with its sort type set before the root page is created. The root
    * page is the primary volume's path, titled with its description.
    */
   @Override
   protected void setupList(ActionModeHelper<RecentFileItem> listWrapper) {
      this.setRefreshListener(this);
      this.listAdapter = new FileListAdapter(this.getContext()) {
         @Override
         public boolean isSelectable(int position) {
            // Folders are opened, not picked, in selection mode too.
            FileItem file = getItem(position).file;
            return file == null || !(file.type instanceof FolderCategory);
         }
      };
      this.listAdapter.setItemClickListener(this.itemClickListener);
      listWrapper.setAdapter(this.listAdapter);
      listWrapper.setActionModeListener(this.createEditCallback());
      listWrapper.setLayoutManager(new LinearLayoutManager(this.getActivity()));
      StorageState primaryVolume = StorageVolumes.getInstance(this.getContext()).getPrimaryVolume();
      this.pageController = new NameSortLoader(this.getContext(), false, this.getAccount());
      this.pageController.setListener(this);
      this.pageController.setSortType(SortType.toSortOrder(this.sortOption));
      this.pageController.createPage(primaryVolume.getPath(), primaryVolume.getDescription());
   }

   @Override
   public void onRefresh() {
      // During a whole-page refresh a pull only stops the spinner, so two loads of the same page
      // do not overlap.
      if (this.isWholePageRefreshing()) {
         this.stopRefreshing();
      } else {
         this.pageController.pullRefresh();
      }

   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.initSortOptions();
      StatHelper.trackPageView("file_picker");
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      if (this.pageController != null) {
         this.pageController.cancelLoad();
      } else {
         Logger.error("mPageController is null");
      }

   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      this.initPathList(view);
      this.initSortLayout(view);
   }

   @Override
   public void onLoadMore() {
      // Load-more is ignored during a whole-page refresh. Otherwise it loads the next chunk when
      // the top page reports more, or shows the no-more-data footer.
      if (this.isWholePageRefreshing()) {
         this.finishLoadingMore();
      } else if (this.pageController.getLastPageInfo().hasMore()) {
         this.pageController.loadMore();
      } else {
         this.showNoMoreData();
      }

   }

   @Override
   protected void updateData() {
      // The sort order is set before the items, so the adapter orders the new data with the
      // current choice.
      this.listAdapter.setSortOrder(SortType.toSortOrder(this.sortOption));
      this.listAdapter.setItems(this.pageController.getLastPageInfo().getData());
      this.listAdapter.notifyDataChanged();
   }

   @Override
   protected void loadPages(String... fileIds) {
      this.pageController.refreshWholePage(fileIds);
   }
}
