/*
 * Shows the recent files of one page in a grid, with pull-to-refresh, a multi-select action mode
 * and a progress dialog for long file operations. onCreate builds the views, list and presenter in
 * a fixed order, and onStart asks the presenter to load. Results come back through onLoadResult,
 * which fills the adapter or shows the empty view and then stops any refresh or load-more
 * animation. Menu actions and item clicks pass the adapter's selection or item to the presenter.
 * Reloads are sent as message 102 through messageHandler, so several requests close together lead
 * to one reload.
 */
package com.miui.newmidrive.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.GridLayoutManager;

import base.BaseActivity;

import adapter.FileListAdapter;

import model.FileType;
import model.LoadState;
import model.LoadStateListener;

import com.miui.newmidrive.R;
import com.miui.newmidrive.ui.widget.ListContainerView;

import api.ApiException;

import loader.LoadResult;
import loader.RecentFileLoader;

import app.log.Logger;

import network.NetworkException;

import utils.ActivityExtras;
import utils.FileConverter;
import utils.GridHelper;

import item.FileItem;
import item.RecentFileItem;

import presenter.FileListPresenter;
import presenter.FileListPresenterImpl;

import java.util.List;

import listener.SimpleItemClickListener;

import listview.FileActionListener;
import listview.FileListView;
import listview.GridSpanSizeLookup;
import listview.OnItemClickListener;
import listview.SelectionHelper;

import miuix.appcompat.app.ProgressDialog;

import handler.MessageHandler;

import response.FileListResult;

public class RecentFileViewActivity extends BaseActivity implements FileListView,
        SelectionHelper.SelectionListener, MessageHandler.MessageCallback, LoadStateListener {

    /**
     * Created in initPresenter, which runs after the views exist; every lifecycle callback from
     * onStart to onDestroy relies on it being non-null.
     */
    private FileListPresenter presenter;

    /**
     * Built in initList and shared with the selection helper, the FileActionListener and the span
     * lookup, so they all see the same item list.
     */
    private FileListAdapter adapter;

    private SelectionHelper<FileItem> selectionHelper;

    private ListContainerView listContainerView;

    /**
     * Created in initListContainer and reused for every operation; showProgress sets it up again
     * each time it is shown.
     */
    private ProgressDialog progressDialog;

    /**
     * Sends messages back to handleMessage on this activity; sendReloadMessage and handleMessage
     * use it only for what 102.
     */
    private MessageHandler messageHandler = new MessageHandler(this);

    private OnItemClickListener createItemClickListener() {
        return new SimpleItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                FileItem fileItem = (FileItem) adapter.getItem(position);
                // Only RecentFileItem entries can be opened; any other FileItem at that position
                // is ignored on click.
                if (fileItem instanceof RecentFileItem) {
                    presenter.openFile(((RecentFileItem) fileItem).file);
                }
            }
        };
    }

    /**
     * Reads the cause rather than the error itself, so a cause-less failure never shows a toast.
     * Example: an ApiException cause with code 10008 shows the parameter-error text, while code
     * 500 leaves msgId at -1 and returns silently.
     */
    private void showLoadError(Throwable error) {
        Throwable cause = error.getCause();
        int msgId = -1;
        if (cause instanceof NetworkException.NotAvailableException) {
            msgId = R.string.exception_net_not_available;
        } else if (cause instanceof ApiException) {
            int errorCode = ((ApiException) cause).errorCode;
            if (errorCode == 10008) {
                msgId = R.string.exception_param_error;
            }
        }

        if (msgId < 0) {
            return;
        }

        Toast.makeText(this, msgId, Toast.LENGTH_LONG).show();
    }

    private void initListContainer() {
        listContainerView = findViewById(R.id.list_container_view);
        // Pull starts fully enabled; onSelectionStart turns off the first flag and onSelectionEnd
        // turns it back on.
        listContainerView.setPullEnabled(true, true);
        listContainerView.setNoFileImage(R.drawable.ic_select_no_dir);
        listContainerView.setNoFileDesc(R.string.no_recent_activity);
        listContainerView.setOnPullToRefreshListener(this);

        // Only created here, so showProgress, updateProgress and dismissProgress must not run
        // before onCreate has called this.
        progressDialog = new ProgressDialog(this);
    }

    private void handleLoadResult(LoadResult.Result result) {
        if (result instanceof RecentFileLoader.Success) {
            // 加载值成功
            FileListResult fileListResult = ((RecentFileLoader.Success) result).result;
            List<FileItem> fileItems = FileConverter.convert(fileListResult.items);
            // Emptiness is tested on the raw result items, not on the converted list.
            if (fileListResult.items.size() > 0) {
                // The empty view is hidden before new items are set, so it does not cover a list
                // that has just been filled.
                onFilesLoaded();
                adapter.setItems(fileItems);
                adapter.notifyDataSetChanged();
            } else {
                onNoFiles();
            }
        } else if (result instanceof RecentFileLoader.Failure) {
            // 加载值失败
            Throwable error = ((RecentFileLoader.Failure) result).error;
            // A failure only shows a toast; the current list stays as it was.
            showLoadError(error);
        }
    }

    private void handleLoadState(LoadState state) {
        // 当刷新完成时停止刷新
        if (state == LoadState.START_REFRESH_DONE) {
            listContainerView.stopRefresh();
        } else if (state == LoadState.START_LOAD_MORE_DONE) { // 当加载更多完成时停止加载更多
            listContainerView.stopLoadMore();
        }
    }

    /**
     * Puts the extras that initTitle and initPresenter later read from getIntent, so callers
     * should launch through this method.
     */
    public static void start(Context context, String pageId, FileType fileType, String title) {
        Intent intent = new Intent(context, RecentFileViewActivity.class);
        intent.putExtra(ActivityExtras.EXTRA_PAGE_ID, pageId);
        intent.putExtra(ActivityExtras.EXTRA_TYPE, fileType);
        intent.putExtra(ActivityExtras.EXTRA_TITLE, title);
        context.startActivity(intent);
    }

    @Override
    public void updateActionMenu(ActionMode actionMode) {
        Menu menu = actionMode.getMenu();
        // With exactly one item selected, rename is enabled and jump is shown; with two selected,
        // rename is disabled and jump is hidden.
        menu.findItem(R.id.action_rename).setEnabled(adapter.getSelectedItems().size() == 1);
        menu.findItem(R.id.action_jump).setVisible(adapter.getSelectedItems().size() == 1);
    }

    @Override
    public void updateProgress(int current) {
        // Progress is dropped while the dialog is hidden, so late updates after dismissProgress do
        // nothing.
        if (progressDialog.isShowing()) {
            progressDialog.setProgress(current);
        }
    }

    @Override
    public void startIntentForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void refreshFiles() {
        presenter.refresh();
    }

    @Override
    public void onSelectionEnd(ActionMode actionMode) {
        listContainerView.setPullEnabled(true, true);
    }

    @Override
    public void openMiDriveFamily(String[] pageIds, String[] pageNames) {
        Intent intent = new Intent(this, MiDriveFamilyActivity.class);
        // NEW_TASK together with CLEAR_TASK clears the existing task, so the family screen becomes
        // the root of a fresh task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        intent.putExtra("page_ids", pageIds);
        intent.putExtra("page_names", pageNames);
        startActivity(intent);
    }

    @Override
    public FileListAdapter getAdapter() {
        return adapter;
    }

    public void initTitle() {
        String title = getIntent().getStringExtra(ActivityExtras.EXTRA_TITLE);
        ActionBar supportActionBar = getAppCompatActionBar();
        // Without an action bar the title extra is read but not shown.
        if (supportActionBar != null) {
            supportActionBar.setTitle(title);
        }
    }

    public void onMenuItemClick(int itemId) {
        // Ids not listed here do nothing; every listed action gets the adapter's current
        // selection.
        switch (itemId) {
            case R.id.action_download:
                presenter.download(adapter.getSelectedItems());
                break;
            case R.id.action_copy:
                presenter.copy(adapter.getSelectedItems());
                break;
            case R.id.action_move:
                presenter.move(adapter.getSelectedItems());
                break;
            case R.id.action_delete:
                presenter.delete(adapter.getSelectedItems());
                break;
            case R.id.action_rename:
                presenter.rename(adapter.getSelectedItems());
                break;
            case R.id.action_jump:
                presenter.jump(adapter.getSelectedItems());
                break;
        }
    }

    public void initPresenter() {
        String pageId = getIntent().getStringExtra(ActivityExtras.EXTRA_PAGE_ID);
        // The loader only fetches the page named by the launch intent and shares the activity's
        // network manager with the presenter.
        presenter = new FileListPresenterImpl(this, this, getNetworkManager(), new RecentFileLoader(this, getNetworkManager(), pageId));
    }

    public void initList() {
        // The column count is read once and passed to the adapter, action listener, layout manager
        // and span lookup so all agree on the grid width.
        int columnCount = GridHelper.getColumnCount(this);
        adapter = new FileListAdapter(this, columnCount);
        adapter.setOnItemClickListener(createItemClickListener());

        // Needs listContainerView, which is why initListContainer must run before this method.
        selectionHelper = new SelectionHelper<>(listContainerView.getListView(), R.menu.recent_file_actions);
        selectionHelper.setAdapter(adapter);
        selectionHelper.setSelectionListener(this);
        FileActionListener fileActionListener = new FileActionListener(this, adapter.getFileItems(), columnCount);
        selectionHelper.setActionListener(fileActionListener);

        GridLayoutManager layoutManager = new GridLayoutManager(this, columnCount);
        layoutManager.setSpanSizeLookup(new GridSpanSizeLookup(adapter, columnCount));
        selectionHelper.setLayoutManager(layoutManager);
    }

    public void onFilesLoaded() {
        listContainerView.hideNoFileView();
    }

    @Override
    public void onSelectionStart(ActionMode actionMode) {
        // Disabling the first pull flag while selecting keeps the list from refreshing under an
        // open action mode.
        listContainerView.setPullEnabled(false, true);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void clearSelection() {
        selectionHelper.clearSelection();
    }

    @Override
    public void handleMessage(Message msg) {
        Logger.log(msg);
        switch (msg.what) {
            // 102 is the reload code that sendReloadMessage posts; every message is logged, but
            // only this one acts.
            case 102:
                presenter.reload();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        onMenuItemClick(menuItem.getItemId());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.log("requestCode = " + requestCode + ", resultCode = " + resultCode);
        // Only successful results for request 101 are handled; type falls back to 0 when the extra
        // is missing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 101:
                    String pageId = data.getStringExtra("page_id");
                    int type = data.getIntExtra("type_param", 0);
                    presenter.onResult(type, pageId);
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recent_file);

        // Order matters: the list needs listContainerView, and the presenter is built last from
        // the intent's page id.
        initListContainer();
        initTitle();
        initList();
        initPresenter();
    }

    @Override
    public void onDestroy() {
        // The presenter is released before the base class tears down the activity.
        presenter.destroy();
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loads on every start, so coming back to this screen fetches the list again.
        loadFiles();
    }

    @Override
    protected void onStop() {
        presenter.stop();
        super.onStop();
    }

    @Override
    public void onNoFiles() {
        listContainerView.showNoFileView();
    }

    @Override
    public void showProgress(String message) {
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        // 1: horizontal progress bar
        progressDialog.setProgressStyle(1);
        // Maximum 100 means callers of updateProgress pass a percentage.
        progressDialog.setMax(100);
        progressDialog.show();
        // Progress is reset to 0 after show, so a reused dialog does not start at the previous
        // value.
        progressDialog.setProgress(0);
    }

    @Override
    public void onLoadResult(LoadResult.Result result, LoadState state) {
        // The result is applied before the state, so the list is filled before the refresh
        // animation stops.
        handleLoadResult(result);
        handleLoadState(state);
    }

    @Override
    public void loadFiles() {
        presenter.load();
    }

    @Override
    public void dismissProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public boolean isSelecting() {
        // The null check lets this be asked before initList has built the selection helper.
        return selectionHelper != null && selectionHelper.isSelecting();
    }

    @Override
    public void finishLoading() {
        listContainerView.stopLoading();
    }

    @Override
    public void sendReloadMessage(boolean delay) {
        // Removing pending reloads makes repeated calls coalesce. Example: three delayed calls 300
        // ms apart give one reload, 1000 ms after the last call.
        messageHandler.removeMessages(102);

        Message message = Message.obtain();
        message.what = 102;
        if (delay) {
            messageHandler.sendMessageDelayed(message, 1000);
        } else {
            messageHandler.sendMessage(message);
        }
    }
}
