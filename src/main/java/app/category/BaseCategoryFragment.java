/*
 * Serves as the shared base for category list screens: it lets the user pick files to upload into
 * one file category and runs delete, download, rename, move, copy and detail on the selected
 * items. Subclasses own the data, meaning the page state, load result, selection and adapter.
 * updatePageState turns those states into the list container's loading, empty and refresh views.
 * Every file operation started here reports through CategoryOperationCallback, which drives the
 * shared progress dialog, tracks operations in operationTasks and routes results to per-type
 * success and error handlers. Uploads chain through activity results: a picker returns URIs, a
 * folder picker returns the target page id, then storage, metered-network and quota checks run
 * before URI resolution and the session upload.
 */
package app.category;

import android.app.Activity;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.miui.newmidrive.R;
import com.miui.newmidrive.ui.FilePickerActivity;
import com.miui.newmidrive.ui.SearchActivity;
import com.miui.newmidrive.ui.SelectDirActivity;
import com.miui.newmidrive.ui.widget.ListContainerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import miuix.appcompat.app.AlertDialog;
import miuix.appcompat.app.ProgressDialog;

import app.cloud.CloudBackupSessionHelper;
import app.cloud.SessionTaskCallback;
import app.cloud.file.TransferTask;
import app.convert.DeleteOperation;
import app.convert.DetailOperation;
import app.convert.DownloadOperation;
import app.convert.FileOperation;
import app.convert.FileOperation.OperationType;
import app.convert.MoveOperation;
import app.convert.RenameTask;
import app.ui2.FileDetailDialog;
import app.ui2.FileNameInputDialog;
import app.filebrowser.ScrollPositions;
import app.filebrowser.StorageHelper;
import app.filelist.EmptyFilter;
import app.filelist.FileException;
import app.filelist.FileItem;
import app.filelist.FolderCategory;
import app.filelist.NetworkException;
import app.filelist.PageState;
import app.filelist.QuotaException;
import app.filelist.ParseException2;
import app.filelist2.LoadResult;
import app.filelist2.PageController;
import app.filelist2.PageError;
import app.filetask.UriPathResolveTask;
import app.list.ActionModeHelper;
import app.list.OnPullToRefreshListener;
import app.stats.StatHelper;
import app.util.MeteredNetworkDialogs;
import app.util.MimeTypes;
import app.util.Preconditions;
import app.util.ResourceHelper;
import app.util.TaskUtils;
import app.util.UploadQuotaChecker;
import app.util.CloudHelper;
import app.log.Logger;

public abstract class BaseCategoryFragment<T> extends BaseFragment implements View.OnClickListener {
    
    /**
     * Pending URI-resolution tasks for uploads. Each task is added when it starts and removed in
     * its own resolve callback. onDestroy detaches and cancels whatever is left.
     */
    private final Set<UriPathResolveTask> uploadTasks = new HashSet<>();

    
    /**
     * The upload session task currently tracked. The completion callback compares the finished
     * task against this field, so clearing or replacing it makes a late callback from an older
     * task be ignored.
     */
    private AsyncTask uploadTask;

    
    /**
     * Operations that have reported onStarted and not yet onFinished. onStop cancels and clears
     * them, and hasRunningOperation scans them.
     */
    private List<FileOperation> operationTasks = new ArrayList<>();

    
    private ListContainerView listContainer;

    
    /**
     * Selection wrapper over the list view. It is null until initListView runs, which is why
     * isActionMode checks for null first.
     */
    private ActionModeHelper<T> actionMode;
    
    /**
     * One dialog reused for every operation's progress. It is created in initListView, so onStop
     * and the operation callbacks depend on the view having been created first.
     */
    private ProgressDialog progressDialog;

    
    private View searchStubView;
    
    /**
     * Set when a destination folder comes back under request 100. The next onStart then clears it
     * instead of refreshing the page.
     */
    private boolean isFromMoveOrCopy;
    
    /**
     * URIs picked for upload. They are collected from the request-104 result and kept until the
     * request-105 folder result starts checkAndUpload. They are cleared when the quota check
     * warns.
     */
    private List<Uri> uploadUris;

    
    /**
     * Destination page id returned by the folder picker for move or copy. It is passed to
     * MoveOperation and refreshed together with the current page after success or after some
     * failures.
     */
    private String currentPageId;

    
    /**
     * When true, the next onStart clears it along with isFromMoveOrCopy and skips its page refresh
     * once.
     */
    protected boolean isFromPreview;

    
    /**
     * Opens the folder picker with type_param 1 under request code 100. onActivityResult reads
     * type_param and page_id from the returned intent and hands them to startMoveOrCopy.
     */
    private void showMoveDirPicker() {
        Intent intent = new Intent(getActivity(), SelectDirActivity.class);
        intent.putExtra("type_param", 1);

        startActivityForResult(intent, 100);
    }

    @Override
    public View createActionBarView() {
        // Inflates the custom action bar and wires its more button to open an upload picker for
        // this fragment's category.
        View customView = LayoutInflater.from(getActivity())
                .inflate(R.layout.action_bar_category, null);
        ImageView imageView = customView.findViewById(miuix.hybrid.R.id.more);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int navigationIndex = 0;
                Intent intent;

                // The category marker decides both the stats label and the picker tab index:
                // EmptyFilter gives 0, NetworkException 1, QuotaException 2 and ParseException2 3.
                // Any other type throws before an intent is built.
                FileException fileType = getFileType();
                if (fileType instanceof EmptyFilter) {
                    StatHelper.trackClickWithPage("file_upload", "image_category");
                    navigationIndex = 0;
                } else if (fileType instanceof NetworkException) {
                    StatHelper.trackClickWithPage("file_upload", "document_category");
                    navigationIndex = 1;
                } else if (fileType instanceof QuotaException) {
                    StatHelper.trackClickWithPage("file_upload", "video_category");
                    navigationIndex = 2;
                } else if (fileType instanceof ParseException2) {
                    StatHelper.trackClickWithPage("file_upload", "music_category");
                    navigationIndex = 3;
                } else {
                    throw new IllegalArgumentException("error fileType");
                }

                // Below API 30 the in-app picker opens at root page "0" with that tab selected and
                // returns under request 103, which finishes the host activity. On API 30 and later
                // the system document picker allows several files and returns URIs under request
                // 104, which feeds the upload flow.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    intent = new Intent(getActivity(), FilePickerActivity.class);
                    intent.putExtra("navigation_index", navigationIndex);
                    intent.putExtra("page_id_list",
                            new String[]{"0"});
                    intent.putExtra("page_name_list",
                            new String[]{getString(R.string.root_page_name)});
                    startActivityForResult(intent, 103);
                } else {
                    intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

                    String mimeType;

                    if (fileType instanceof NetworkException) {
                        mimeType = "*/*";
                        intent.putExtra(Intent.EXTRA_MIME_TYPES, MimeTypes.DOCUMENT_MIME_TYPES);
                    } else {
                        if (fileType instanceof EmptyFilter) {
                            mimeType = "image/*";
                        } else if (fileType instanceof QuotaException) {
                            mimeType = "video/*";
                        } else {
                            mimeType = "audio/*";
                        }
                    }

                    intent.setType(mimeType);

                    startActivityForResult(intent, 104);
                }
            }
        });

        return customView;
    }

    /**
     * Called from onStart when the page state is STATE_CREATE_NEW_PAGE, to start the first load of
     * a fresh page.
     */
    protected abstract void loadNewPage();

    
    /**
     * Routes a failed operation to the error handler for its type. DETAIL opens the detail dialog
     * from the operation's items. Types without a case, such as CREATE_FOLDER, show nothing.
     */
    private void handleOperationError(OperationType type, LoadResult result, Set<FileItem> items) {
        switch (type) {
            case DELETE:
                handleDeleteError(result);
                break;
            case RENAME:
                handleRenameError(result);
                break;
            case MOVE:
                handleMoveError(result, items);
                break;
            case COPY:
                handleCopyError(result, items);
                break;
            case DOWNLOAD:
                handleDownloadError(result);
                break;
            case DETAIL:
                showFileDetail(items);
                return;
            default:
                break;
        }
    }

    
    /**
     * Shows the shared dialog only for delete, rename, move, copy and create-folder. Other types
     * leave progressMsg null, so no dialog appears; this is why onPending and onFinished check
     * isShowing.
     */
    private void showOperationProgress(OperationType type) {
        String progressMsg = null;

        switch (type) {
            case DELETE:
                progressMsg =
                        ResourceHelper.getString(getContext(), R.string.operation_dialog_delete_message);
                break;
            case RENAME:
                progressMsg =
                        ResourceHelper.getString(getContext(), R.string.operation_dialog_rename_message);
                break;
            case MOVE:
                progressMsg =
                        ResourceHelper.getString(getContext(), R.string.operation_dialog_move_message);
                break;
            case COPY:
                progressMsg =
                        ResourceHelper.getString(getContext(), R.string.operation_dialog_copy_message);
                break;
            case CREATE_FOLDER:
                progressMsg =
                        ResourceHelper.getString(getContext(), R.string.operation_dialog_create_folder_message);
                break;
            default:
                break;
        }

        if (!TextUtils.isEmpty(progressMsg)) {
            progressDialog.setMessage(progressMsg);
            // The bar is determinate on a 0–100 scale that onPending feeds from
            // operation.getProgress(). Progress is set to 0 after show because the same dialog
            // instance is reused across operations.
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(1);
            progressDialog.setMax(100);
            progressDialog.show();
            progressDialog.setProgress(0);
        }
    }

    
    /**
     * Refreshes the affected pages and picks a toast per type. Delete and rename refresh only the
     * current page. Move and copy refresh the destination (currentPageId) and the current page.
     * Download only toasts, and DETAIL opens the dialog without a toast. Types without a case
     * return before the toast, while msgRes is still 0.
     */
    private void handleOperationSuccess(OperationType type, Set<FileItem> items) {
        int msgRes = 0;

        switch (type) {
            case DELETE:
                refreshAfterOperation(type, getCurrentPage().getPageId());
                msgRes = R.string.delete_file_success;
                break;

            case RENAME:
                refreshAfterOperation(type, getCurrentPage().getPageId());
                msgRes = R.string.rename_success;
                break;

            case MOVE:
                refreshAfterOperation(type, currentPageId, getCurrentPage().getPageId());
                msgRes = R.string.move_file_success;
                break;

            case COPY:
                refreshAfterOperation(type, currentPageId, getCurrentPage().getPageId());
                msgRes = R.string.copy_file_success;
                break;

            case DOWNLOAD:
                msgRes = R.string.operation_transport_success;
                break;

            case DETAIL:
                showFileDetail(items);
                return;

            default:
                return;
        }
        Toast.makeText(getContext(), msgRes, Toast.LENGTH_SHORT).show();
    }

    
    /**
     * Maps the failure reason to a long toast. FILE_NO_EXIST instead shows its own toast and
     * refreshes the current page without forcing, so the listing is reloaded.
     */
    private void handleRenameError(LoadResult result) {
        LoadResult.FailureReason error = result.failedReason;
        int msgRes;

        if (error == PageError.NETWORK_NOT_AVAILABLE) {
            msgRes = R.string.exception_net_not_available;
        } else if (error == PageError.NAME_ILLEGAL_CHAR) {
            msgRes = R.string.exception_rename_illegal_char;
        } else if (error == PageError.NAME_CONFLICT) {
            msgRes = R.string.exception_rename_conflict;
        } else if (error == PageError.PARAM_ERROR) {
            msgRes = R.string.exception_param_error;
        } else if (error == PageError.FILE_NO_EXIST) {
            Toast.makeText(getContext(), R.string.exception_file_no_exist,
                    Toast.LENGTH_LONG).show();
            refreshPage(false, getCurrentPage().getPageId());
            return;
        } else if (error == PageError.NOT_SUPPORT_MODIFY_FOR_OVERSEAS_USERS) {
            msgRes = R.string.exception_not_support_modify_for_overseas_user;
        } else {
            msgRes = R.string.exception_default;
        }

        Toast.makeText(getContext(), msgRes, Toast.LENGTH_LONG).show();
    }

    
    /**
     * Rename needs a single selected item; with more than one, only a toast is shown. The entered
     * name goes straight to RenameTask when the extension is unchanged. Otherwise
     * showRenameConfirm asks first.
     */
    private void showRenameDialog() {
        if (getSelectedFiles().size() > 1) {
            Toast.makeText(getContext(), R.string.rename_file_select_error,
                    Toast.LENGTH_SHORT).show();
            return;
        }

        final FileItem fileItem = getSelectedFiles().iterator().next();

        final FileNameInputDialog dialog = new FileNameInputDialog(getActivity(), fileItem.getTitle());
        dialog.setTitle(R.string.operation_rename);
        dialog.setConfirmListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String newName = dialog.getInputText();

                if (!isSameExtension(fileItem, newName)) {
                    showRenameConfirm(fileItem, newName);
                } else {
                    RenameTask renameTask = new RenameTask(getContext(), fileItem,
                            newName, new CategoryOperationCallback(), getAccount());
                    renameTask.start();
                }
            }
        });

        dialog.show();
    }

    
    /**
     * Reads the subclass's latest LoadResult and dispatches on its code, and canceled loads only
     * log. isWholePageRefresh is passed through to decide whether the empty view or the list view
     * is chosen again.
     */
    private void handleDataResult(boolean isWholePageRefresh) {
        LoadResult result = getResult();
        Logger.d(result);

        Preconditions.checkNotNull(result, "result is null");
        if (result.resultCode == LoadResult.ResultCode.RESULT_CODE_SUCCESSED) {
            handleDataRequestSuccess(isWholePageRefresh);
        } else if (result.resultCode == LoadResult.ResultCode.RESULT_CODE_CANCELED) {
            Logger.d("data request is canceled");
        } else if (result.resultCode == LoadResult.ResultCode.RESULT_CODE_FAILED) {
            handleDataError(result.failedReason);
        }
    }

    /**
     * Works on the first selected item only. DetailOperation reports through the shared callback,
     * whose success path opens FileDetailDialog.
     */
    private void showFileInfo() {
        FileItem fileItem = getSelectedFiles().iterator().next();
        new DetailOperation(getContext(), fileItem, new CategoryOperationCallback()).start();
    }

    /**
     * Must run before anything touches listContainer, actionMode or progressDialog. onViewCreated
     * calls it after the search view is set up and before updateRefreshEnable.
     */
    private void initListView(View view) {
        listContainer = view.findViewById(R.id.list_container_view);
        listContainer.setNoFileImage(getNoFileImage());
        listContainer.setNoFileDesc(R.string.category_no_file_desc);
        listContainer.setNoFileSubDesc(R.string.category_no_file_sub_desc);

        // The helper wraps the list view with the actions menu and is handed to the subclass,
        // which builds its adapter around it.
        actionMode = new ActionModeHelper<>(listContainer.getListView(), R.menu.actions);
        setListAdapter(actionMode);

        progressDialog = new ProgressDialog(getContext());
    }

    private void initSearchView(View view) {
        searchStubView = view.findViewById(R.id.search_stub);
        // The search stub may be absent from the layout. When present, clicks on it reach onClick,
        // which opens search for this category.
        if (searchStubView != null) {
            TextView searchView = (TextView) searchStubView.findViewById(android.R.id.input);
            searchView.setHint(R.string.search_hint);
            searchView.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    ResourceHelper.getDimensionPixelSize(getActivity(), R.dimen.search_hint_text_size)
            );
            searchStubView.setOnClickListener(this);
        }
    }

    
    private boolean isActionMode() {
        return actionMode != null && actionMode.isActionModeActive();
    }

    
    /**
     * Shown when upload or copy finds storage full, or when a copy fails with COPY_STORAGE_FULL.
     * The exposure is tracked each time the dialog shows, and the upgrade button tracks its click
     * before opening the membership page.
     */
    private void showStorageFullDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_upload_storage_full_title)
                .setMessage(R.string.dialog_upload_storage_full_desc)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.dialog_storage_full_upgrade, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StatHelper.trackClickWithPage("upgrade_storage_by_upload", "upload_picker");
                        CloudHelper.openMembership(getContext(), true);
                    }
                })
                .show();

        StatHelper.trackExposeWithPage("storage_full_notice_by_upload", "upload_picker");
    }

    
    /**
     * Downloads the whole current selection. DOWNLOAD has no progress message, so no dialog
     * appears, and the callback only toasts success or the folder-in-selection error.
     */
    private void startDownloadOperation() {
        Logger.d("startDownloadOperation");

        Set<FileItem> fileItems = getSelectedFiles();
        DownloadOperation download =
                new DownloadOperation(getContext(), getAccount(), fileItems, new CategoryOperationCallback());
        download.startDownload();
    }

    
    /**
     * If the quota checker warns, the picked URIs are dropped and nothing starts. Otherwise a
     * UriPathResolveTask turns the URIs into FileItems on the thread pool. The task stays in
     * uploadTasks until its listener fires.
     */
    private void startUploadTask(final String targetDirId) {
        if (UploadQuotaChecker.checkQuotaAndWarn(getActivity(), this.uploadUris)) {
            Logger.d("cloud space not enough, show dialog and return");
            this.uploadUris.clear();
            return;
        }

        UriPathResolveTask task = new UriPathResolveTask(getActivity(), this.uploadUris);
        this.uploadTasks.add(task);
        task.setListener(new UriPathResolveTask.UriResolveListener() {
            @Override
            public void onUrisResolved(Set<FileItem> fileItems, UriPathResolveTask task) {
                // A null or empty resolution starts no upload, but the task is still removed from
                // the pending set.
                if (fileItems != null && !fileItems.isEmpty()) {
                    startUpload(fileItems, targetDirId);
                }

                uploadTasks.remove(task);
            }
        });

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    
    /**
     * Shown when a rename changes the file extension. Only the positive button starts the
     * RenameTask; cancel leaves the name as it was.
     */
    private void showRenameConfirm(final FileItem fileItem, final String newName) {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.operation_rename)
                .setMessage(R.string.rename_ext_confirm_dialog_desc)
                .setNegativeButton(R.string.operation_delete_cancel, null)
                .setPositiveButton(R.string.operation_delete_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RenameTask renameTask =
                                new RenameTask(getContext(), fileItem, newName, new CategoryOperationCallback(), getAccount());
                        renameTask.start();
                    }
                })
                .show();
    }

    
    /**
     * Converts the resolved items into transfer tasks for targetDirId and starts them for the
     * current account. The returned AsyncTask is kept so the completion callback can check whether
     * it is still the tracked one.
     */
    private void startUpload(Set<FileItem> fileItems, String targetDirId) {
        Logger.d("startUpload: " + fileItems);

        
        List<TransferTask> transferFiles = TaskUtils.toUploadFiles(fileItems, targetDirId);
        this.uploadTask =
                CloudBackupSessionHelper.getInstance().uploadFilesForAccount(
                        getContext(),
                        getAccount(), transferFiles,
                        new SessionTaskCallback() {
                            @Override
                            public void onTaskComplete(AsyncTask task, boolean succeeded) {
                                // onDestroy nulls uploadTask and a newer upload replaces it, so a
                                // completion from a cancelled or older session is dropped here.
                                if (uploadTask != task) {
                                    Logger.w("not tracking session task, IGNORE. " );
                                    return;
                                }

                                uploadTask = null;
                                if (!succeeded) {
                                    Toast.makeText(getActivity(), R.string.exception_default, Toast.LENGTH_LONG).show();
                                    return;
                                }

                                Toast.makeText(getActivity(), R.string.operation_transport_success, Toast.LENGTH_SHORT).show();
                                
                                // Reuses the request-103 path of onActivityResult so a finished
                                // upload ends the host activity with RESULT_OK.
                                onActivityResult(103, Activity.RESULT_OK, null);
                            }
                        }
                );
    }

    
    /**
     * Checks run in order. An empty URI list only toasts, full storage shows the upgrade dialog,
     * and on a metered network the user confirms first. The remaining paths call startUploadTask,
     * which adds the quota check.
     */
    private void checkAndUpload(final String pageId) {
        if (this.uploadUris.isEmpty()) {
            Toast.makeText(getActivity(), R.string.upload_file_list_is_empty, Toast.LENGTH_SHORT).show();
        } else if (StorageHelper.isStorageFull(getActivity())) {
            showStorageFullDialog();
        } else if (MeteredNetworkDialogs.isMeteredConfirmNeeded(getActivity())) {
            MeteredNetworkDialogs.showUploadDialog(getActivity(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startUploadTask(pageId);
                }
            });
        } else {
            startUploadTask(pageId);
        }
    }

    
    /**
     * Asks for the upload target folder with type_param 3, starting at root page "0". The
     * request-105 result passes the chosen page_id to checkAndUpload.
     */
    private void selectUploadDir() {
        Intent intent = new Intent(getContext(), SelectDirActivity.class);
        intent.putExtra("type_param", 3);
        intent.putExtra(
                "page_id_list",
                new String[] {"0"}
        );
        intent.putExtra(
                "page_name_list",
                new String[] {getString(R.string.root_page_name)}
        );
        startActivityForResult(intent, 105);
    }

    /**
     * Each listener is detached before the task is cancelled, so this fragment no longer receives
     * that task's resolve callback.
     */
    private void cancelUploadTasks() {
        for (UriPathResolveTask t : uploadTasks) {
            t.setListener(null);
            t.cancel(true);
        }
        uploadTasks.clear();
    }

    /**
     * Called from onStop. The list is cleared after cancelling, so an onFinished that arrives
     * later finds its operation already gone from the list.
     */
    private void cancelOperations() {
        for (FileOperation fileOperation : operationTasks) {
            fileOperation.cancel();
        }
        operationTasks.clear();
    }

    // Folders always pass; files pass when the extension after the last '.' is unchanged
    private boolean isSameExtension(FileItem fileItem, String newName) {
        if (fileItem.type instanceof FolderCategory) {
            return true;
        }
        String oldName = fileItem.getTitle();
        int oldLastDotIndex = oldName.lastIndexOf('.');
        int newLastDotIndex = newName.lastIndexOf('.');
        String oldExt = null;
        String newExt = null;
        // Extensions are compared after the last dot. "a.jpg" to "b.jpg" passes, while "a.jpg" to
        // "a.png" or to "a" fails. "notes" to "notes.txt" fails because "txt" is compared with
        // null, and "notes" to "memo" passes because neither name has an extension.
        if (oldLastDotIndex != -1) {
            oldExt = oldName.substring(oldLastDotIndex + 1);
        }
        if (newLastDotIndex != -1) {
            newExt = newName.substring(newLastDotIndex + 1);
        }

        // A trailing dot gives an empty extension, which counts as none, so "a." renamed to "b"
        // passes.
        if (!TextUtils.isEmpty(oldExt)) {
            return oldExt.equals(newExt);
        } else {
            if (!TextUtils.isEmpty(newExt)) {
                return newExt.equals(oldExt);
            } else {
                return true;
            }
        }
    }

    
    /**
     * Mirrors handleMoveError with copy messages and adds COPY_STORAGE_FULL, which opens the
     * storage dialog instead of a toast. FILE_NO_EXIST and FILE_MOVE_COPY_NO_DELETE refresh both
     * the destination page and the current page.
     */
    private void handleCopyError(LoadResult result, Set<FileItem> items) {
        LoadResult.FailureReason error = result.failedReason;
        int msgRes;

        if (error == PageError.NETWORK_NOT_AVAILABLE) {
            msgRes = R.string.exception_net_not_available;
        } else if (error == PageError.COPY_STORAGE_FULL) {
            showStorageFullDialog();
            return;
        } else if (error == PageError.FILE_NO_EXIST) {
            Toast.makeText(getContext(), R.string.exception_file_no_exist,
                    Toast.LENGTH_LONG).show();
            refreshPage(false, currentPageId, getCurrentPage().getPageId());
            return;
        } else if (error == PageError.FILE_MOVE_COPY_EXIST) {
            Toast.makeText(getContext(), R.string.exception_copy_file_exist,
                    Toast.LENGTH_SHORT).show();
            return;
        } else if (error == PageError.PARAM_ERROR) {
            msgRes = R.string.exception_param_error;
        } else if (error == PageError.FILE_MOVE_COPY_SUB_PATH) {
            msgRes = R.string.exception_copy_sub_path;
        } else if (error == PageError.FILE_MOVE_COPY_NO_DELETE) {
            // The plural message is sized by the operation's item count; for example, 3 items
            // selects the quantity form for 3. With no items, the file-missing toast is used
            // instead.
            msgRes = R.plurals.exception_copy_delete;
            Toast toast;
            if (items != null) {
                String message = ResourceHelper.getQuantityString(getContext(), msgRes, items.size());
                toast = Toast.makeText(getContext(), message, Toast.LENGTH_LONG);
            } else {
                toast =
                        Toast.makeText(getContext(), R.string.exception_file_no_exist, Toast.LENGTH_LONG);
            }
            toast.show();
            refreshPage(false, currentPageId, getCurrentPage().getPageId());
            return;
        } else if (error == PageError.NOT_SUPPORT_MODIFY_FOR_OVERSEAS_USERS) {
            msgRes = R.string.exception_not_support_modify_for_overseas_user;
        } else {
            msgRes = R.string.exception_default;
        }
        Toast.makeText(getContext(), msgRes, Toast.LENGTH_LONG).show();
    }

    /**
     * Copy is refused up front when StorageHelper reports storage full. Otherwise the folder
     * picker opens with type_param 2 under the same request code 100 as move, so both end in
     * startMoveOrCopy.
     */
    private void startCopy() {
        if (StorageHelper.isStorageFull(getActivity())) {
            showStorageFullDialog();
        } else {
            Intent intent = new Intent(getActivity(), SelectDirActivity.class);
            intent.putExtra("type_param", 2);
            startActivityForResult(intent, 100);
        }
    }

    
    /**
     * Load failures only toast. Parameter and index-cache errors use a short toast; the others use
     * a long one.
     */
    private void handleDataError(LoadResult.FailureReason error) {
        int msgRes;
        int duration = Toast.LENGTH_LONG;
        if (error == PageError.NETWORK_NOT_AVAILABLE) {
            msgRes = R.string.exception_net_not_available;
        } else if (error == PageError.PARAM_ERROR) {
            msgRes = R.string.exception_param_error;
            duration = Toast.LENGTH_SHORT;
        } else if (error == PageError.GET_INDEX_CACHE_ERROR) {
            msgRes = R.string.exception_get_index_cache_error;
            duration = Toast.LENGTH_SHORT;
        } else if (error == PageError.NOT_SUPPORT_MODIFY_FOR_OVERSEAS_USERS) {
            msgRes = R.string.exception_not_support_modify_for_overseas_user;
        } else {
            msgRes = R.string.exception_default;
        }
        Toast.makeText(getContext(), msgRes, duration).show();
    }

    
    /**
     * reloadData runs first so that isListEmpty and updateRefreshEnable see the reloaded data.
     * Load-more results pass false, which keeps the current empty or list view in place.
     */
    private void handleDataRequestSuccess(boolean isNewPage) {
        Logger.d("handleDataRequestSuccess");

        reloadData();
        if (isNewPage) {
            if (isListEmpty()) {
                listContainer.showNoFile();                
            } else {
                listContainer.showListWithoutFile();
            }
        }

        
        // New data can change whether the list is empty, and emptiness decides whether pulling for
        // more is enabled.
        updateRefreshEnable();
    }

    /**
     * Delete failures never refresh the page; every reason ends in one long toast.
     */
    private void handleDeleteError(LoadResult result) {
        LoadResult.FailureReason error = result.failedReason;
        int msgRes;

        if (error == PageError.NETWORK_NOT_AVAILABLE) {
            msgRes = R.string.exception_net_not_available;
        } else if (error == PageError.DELETE_FILE_NULL) {
            msgRes = R.string.exception_delete_file_null;
        } else if (error == PageError.PARAM_ERROR) {
            msgRes = R.string.exception_param_error;
        } else if (error == PageError.NOT_SUPPORT_MODIFY_FOR_OVERSEAS_USERS) {
            msgRes = R.string.exception_not_support_modify_for_overseas_user;
        } else {
            msgRes = R.string.exception_default;
        }

        Toast.makeText(getContext(), msgRes, Toast.LENGTH_LONG).show();
    }

    
    /**
     * Both buttons record the choice with the category name. Only confirm starts a
     * DeleteOperation, over the selection as it stands at that moment.
     */
    private void showDeleteConfirm() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.operation_delete)
                .setMessage(DeleteOperation.getDeleteDescription(getContext()))
                .setNegativeButton(R.string.operation_delete_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StatHelper.trackDeleteConfirm(false, StatHelper.getCategoryName(getFileType()));
                    }
                })
                .setPositiveButton(R.string.operation_delete_confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StatHelper.trackDeleteConfirm(true, StatHelper.getCategoryName(getFileType()));
                        Set<FileItem> fileItems = getSelectedFiles();
                        DeleteOperation deleteOperation =
                                new DeleteOperation(getContext(),
                                        fileItems, new CategoryOperationCallback(), getAccount());
                        deleteOperation.start();
                    }
                })
                .show();
    }

    
    /**
     * Only DOWNLOAD_CONTAIN_FOLDER is reported; any other download failure shows nothing here.
     */
    private void handleDownloadError(LoadResult result) {
        LoadResult.FailureReason error = result.failedReason;
        if (error == PageError.DOWNLOAD_CONTAIN_FOLDER) {
            Toast.makeText(getContext(), R.string.exception_download_contain_folder,
                    Toast.LENGTH_SHORT).show();
        }
    }

    
    private void startDownload() {
        // On a metered network the download waits for the user's confirmation; otherwise it starts
        // at once.
        if (MeteredNetworkDialogs.isMeteredConfirmNeeded(getActivity())) {
            MeteredNetworkDialogs.showDownloadDialog(getActivity(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startDownloadOperation();
                }
            });
        } else {
            startDownloadOperation();
        }
    }

    
    /**
     * Shows only the first item of the set. The callers pass the operation's own items.
     */
    private void showFileDetail(Set<FileItem> fileItems) {
        new FileDetailDialog(getActivity(), fileItems.iterator().next()).show();
    }

    /**
     * FILE_MOVE_COPY_EXIST gets a short toast with no refresh. FILE_NO_EXIST and
     * FILE_MOVE_COPY_NO_DELETE refresh both the destination page (currentPageId) and the current
     * page.
     */
    private void handleMoveError(LoadResult result, Set<FileItem> items) {
        LoadResult.FailureReason error = result.failedReason;
        int msgRes;

        if (error == PageError.NETWORK_NOT_AVAILABLE) {
            msgRes = R.string.exception_net_not_available;
        } else if (error == PageError.FILE_NO_EXIST) {
            Toast.makeText(getContext(), R.string.exception_file_no_exist,
                    Toast.LENGTH_LONG).show();
            refreshPage(false, currentPageId, getCurrentPage().getPageId());
            return;
        } else if (error == PageError.FILE_MOVE_COPY_EXIST) {
            Toast.makeText(getContext(), R.string.exception_move_file_exist,
                    Toast.LENGTH_SHORT).show();
            return;
        } else if (error == PageError.PARAM_ERROR) {
            msgRes = R.string.exception_param_error;
        } else if (error == PageError.FILE_MOVE_COPY_SUB_PATH) {
            msgRes = R.string.exception_move_sub_path;
        } else if (error == PageError.FILE_MOVE_COPY_NO_DELETE) {
            msgRes = R.plurals.exception_move_delete;
            Toast toast;
            if (items != null) {
                String message = ResourceHelper.getQuantityString(getContext(), msgRes, items.size());
                toast = Toast.makeText(getContext(), message, Toast.LENGTH_LONG);
            } else {
                toast =
                        Toast.makeText(getContext(), R.string.exception_file_no_exist, Toast.LENGTH_LONG);
            }
            toast.show();
            refreshPage(false, currentPageId, getCurrentPage().getPageId());
            return;
        } else if (error
                == PageError.NOT_SUPPORT_MODIFY_FOR_OVERSEAS_USERS) {
            msgRes = R.string.exception_not_support_modify_for_overseas_user;
        } else {
            msgRes = R.string.exception_default;
        }
        Toast.makeText(getContext(), msgRes, Toast.LENGTH_LONG).show();
    }

    /**
     * type comes from the returned type_param, or 0 if it is absent. currentPageId must already
     * hold the returned destination, which onActivityResult sets just before this call.
     */
    private void startMoveOrCopy(int type) {
        new MoveOperation(getContext(), getSelectedFiles(), type, currentPageId,
                new CategoryOperationCallback(), getAccount()).start();
    }

    
    @Override
    public boolean onBackPressed() {
        
        // While selecting, back only leaves action mode and reports the event as handled.
        // Otherwise it returns false so the host handles it.
        if (isActionMode()) {
            actionMode.finishActionMode();
            return true;
        }

        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: initListView creates listContainer, which updateRefreshEnable then uses.
        initSearchView(view);
        initListView(view);

        updateRefreshEnable();
    }

    @Override
    public void onStart() {
        super.onStart();
        
        Logger.d("onStart: mIsFromMoveOrCopy = " + isFromMoveOrCopy, " mIsFromPreview = " + isFromPreview);
        // A brand-new page starts its first load. A return flagged by the move/copy picker or by
        // preview skips one refresh and resets both flags. Any other start refreshes the current
        // page without forcing.
        if (getPageState() == PageController.State.STATE_CREATE_NEW_PAGE) {
            loadNewPage();
        } else if (isFromMoveOrCopy || isFromPreview) {
            isFromMoveOrCopy = false;
            isFromPreview = false;
        } else {
            refreshPage(false, getCurrentPage().getPageId());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Tracked operations are cancelled whenever the fragment stops, and a progress dialog that
        // is still visible is dismissed.
        cancelOperations();
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public Integer getLayoutRes() {
        return R.layout.base_category;
    }

    
    protected abstract boolean isListEmpty();

    
    /**
     * Returns true as soon as any tracked operation reports that it is running.
     */
    protected boolean hasRunningOperation() {
        for (FileOperation operation : operationTasks) {
            if (operation.isRunning()) {
                return true;
            }
        }
        return false;
    }

    
    /**
     * Maps the current page-controller state to list-container UI, and for finished loads to
     * handleDataResult.
     */
    protected void updatePageState() {
        PageController.State pageState = getPageState();
        Logger.d(pageState);
        Preconditions.checkNotNull(pageState, "pageState is null");

        switch (pageState) {
            case STATE_CREATE_NEW_PAGE:
                // A fresh page restores its saved scroll position, which STATE_POP_PAGE_DONE
                // stores below.
                ScrollPositions.restoreScrollPosition(listContainer.getListView(), getCurrentPage());
                break;
            case STATE_INIT_NEW_PAGE:
                listContainer.showLoading();
                break;
            // A finished first load switches from loading to the list, then shares the
            // whole-page-refresh handling below it.
            case STATE_INIT_NEW_PAGE_DONE:
                listContainer.showList();
                // falls through
            case STATE_WHOLE_PAGE_REFRESH_DONE:
                handleDataResult(true);
                break;
            case STATE_PULL_REFRESH:
                listContainer.finishLoadMore();
                break;
            case STATE_PULL_REFRESH_CANCEL:
                listContainer.finishRefresh();
                break;
            case STATE_PULL_REFRESH_DONE:
                listContainer.finishRefresh();
                handleDataResult(true);
                break;
            case STATE_PULL_LOAD_MORE_DONE:
                // Load-more passes false, so the empty or list view is not chosen again.
                listContainer.finishLoadMore();
                handleDataResult(false);
                break;
            // A popped page is handled as a successful load without reading a LoadResult. The
            // list's scroll position is then saved for the current page.
            case STATE_POP_PAGE_DONE:
                handleDataRequestSuccess(true);
                ScrollPositions.saveScrollPosition(listContainer.getListView(), getCurrentPage());
                break;
            default:
                break;
        }
    }

    
    protected abstract int getNoFileImage();

    
    protected abstract void setListAdapter(ActionModeHelper<T> actionMode);

    
    protected void finishLoadingMore() {
        listContainer.finishLoadMore();
    }

    
    protected void showNoMoreData() {
        listContainer.finishLoadMoreWithNoMoreData();
    }

    
    /**
     * Refreshes the given pages after a successful operation. Move and copy pass two ids, the
     * destination first and the current page second.
     */
    protected abstract void refreshAfterOperation(OperationType type, String ... pageIds);

    
    protected void stopRefreshing() {
        listContainer.finishRefresh();
    }

    
    protected void setPullToRefreshListener(OnPullToRefreshListener listener) {
        listContainer.setOnPullToRefreshListener(listener);
    }

    
    protected void showEmptyView() {
        listContainer.showNoFile();
    }

    
    protected abstract void reloadData();

    
    /**
     * The first flag follows action mode and the second follows list emptiness. For example,
     * selecting in a non-empty list gives (false, true), and an empty list outside action mode
     * gives (true, false).
     */
    protected void updateRefreshEnable() {
        boolean actionMode = isActionMode();
        boolean listEmpty = isListEmpty();
        Logger.d("updateRefreshAndLoadEnable: isActionMode = " + actionMode
                + ", isListEmpty = " + listEmpty);
        listContainer.setPullEnabled(!actionMode, !listEmpty);
    }

    
    protected abstract void refreshPage(boolean isForceRefresh, String ... pageIds);

    
    protected abstract PageState getCurrentPage();

    
    protected abstract PageController.State getPageState();

    
    /**
     * The class of the returned marker chooses the upload picker, and the marker is also passed to
     * stats and search.
     */
    protected abstract FileException getFileType();

    
    protected abstract LoadResult getResult();

    protected abstract Set<FileItem> getSelectedFiles();

    /**
     * Entry point for action-mode menu items. Each item tracks its operation with the category
     * name, then opens the dialog, picker or operation for that item.
     */
    public void handleActionItem(int id) {
        Logger.d("handleActionItemClicked: " + getPageState());
        switch (id) {
            case R.id.action_delete:
                StatHelper.trackOperation(OperationType.DELETE, StatHelper.getCategoryName(getFileType()));
                showDeleteConfirm();
                break;
            case R.id.action_download:
                StatHelper.trackOperation(OperationType.DOWNLOAD, StatHelper.getCategoryName(getFileType()));
                startDownload();
                break;
            case R.id.action_rename:
                StatHelper.trackOperation(OperationType.RENAME, StatHelper.getCategoryName(getFileType()));
                showRenameDialog();
                break;
            case R.id.action_move:
                StatHelper.trackOperation(OperationType.MOVE, StatHelper.getCategoryName(getFileType()));
                showMoveDirPicker();
                break;
            case R.id.action_copy:
                StatHelper.trackOperation(OperationType.COPY, StatHelper.getCategoryName(getFileType()));
                startCopy();
                break;
            case R.id.action_info:
                StatHelper.trackOperation(OperationType.DETAIL, StatHelper.getCategoryName(getFileType()));
                showFileInfo();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d("requestCode = " + requestCode + ", resultCode = " + resultCode);

        // A cancelled or failed result is ignored for every request code.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 104:
                // A multi-select result arrives as ClipData, and a single pick only in getData().
                // Both are gathered into a fresh list that replaces any earlier selection, then
                // the target folder is requested.
                this.uploadUris = new ArrayList<>();
                ClipData clipData = data.getClipData();
                if (clipData != null) {
                    final int numClips = clipData.getItemCount();
                    for (int i = 0; i < numClips; ++i) {
                        Uri uri = clipData.getItemAt(i).getUri();
                        uploadUris.add(uri);
                    }
                } else {
                    final Uri uri = data.getData();
                    uploadUris.add(uri);
                }

                selectUploadDir();
                break;
            // Reached from the in-app picker on older releases and also from a finished upload. It
            // ends the host activity with RESULT_OK unless the activity is already finishing.
            case 103:
                if (!getActivity().isFinishing()) {
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                }
                break;
            case 100:
                // The flag makes the next onStart skip a refresh, and currentPageId must be set
                // before startMoveOrCopy reads it.
                isFromMoveOrCopy = true;
                currentPageId = data.getStringExtra("page_id");
                startMoveOrCopy(data.getIntExtra("type_param", 0));
                break;
            case 105:
                // The upload target folder has been chosen; the uploadUris from the earlier
                // request-104 result are still pending.
                checkAndUpload(data.getStringExtra("page_id"));
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == searchStubView) {
            StatHelper.trackClickWithPage("file_search", StatHelper.getCategoryName(getFileType()));
            SearchActivity.start(getActivity(), getFileType());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        
        // uploadTask is also nulled below, so the session callback's identity check drops any late
        // completion.
        cancelUploadTasks();

        if (this.uploadTask != null) {
            this.uploadTask.cancel(true);
            this.uploadTask = null;
        }
    }

    /**
     * Shared callback for every operation started here. onStarted shows progress and tracks the
     * operation, and onPending updates the bar. onFinished closes action mode and the dialog,
     * dispatches on the result code and stops tracking the operation.
     */
    private class CategoryOperationCallback implements FileOperation.OperationCallback {
        @Override
        public void onPending(FileOperation operation) {
            Logger.d("onOperationProgressUpdate: " + operation.getProgress());
            // Only types with a progress message open the dialog, so progress for any other type
            // is not shown.
            if (progressDialog.isShowing()) {
                progressDialog.setProgress(operation.getProgress());
            }
        }

        @Override
        public void onStarted(FileOperation operation) {
            Logger.d("onOperationStart: " + operation.getType());
            showOperationProgress(operation.getType());
            operationTasks.add(operation);
        }

        @Override
        public void onFinished(FileOperation operation) {
            LoadResult result = operation.getResult();
            Logger.d("onOperationProgressUpdate: " + result);
            // Action mode is closed whatever the outcome, before the result is handled.
            if (isActionMode()) {
                actionMode.finishActionMode();
            }

            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            Set<FileItem> fileItems = operation.getFileItems();
            if (result.resultCode == LoadResult.ResultCode.RESULT_CODE_SUCCESSED) {
                handleOperationSuccess(operation.getType(), fileItems);
            } else if (result.resultCode == LoadResult.ResultCode.RESULT_CODE_CANCELED) {
                // Canceled results are only logged; no toast or refresh follows.
                Logger.i("operate is canceled");
            } else if (result.resultCode == LoadResult.ResultCode.RESULT_CODE_FAILED) {
                handleOperationError(operation.getType(), result, fileItems);
            }

            operationTasks.remove(operation);
        }
    }
}
