/*
 * Opens a single local file or content URI in another app, then steps out of the way. start packs
 * the item, an internal flag and an account into the intent; onCreate reads them and calls
 * loadFile, which either asks the content resolver for a MIME type or runs a FileUrlTask whose
 * result comes back through onLoadResult. handleFileType then picks a route by type: a chain of
 * video players, an office viewer for supported documents, the package-archive type for APK names,
 * a plain view intent, or a dialog where the user picks a type. Each successful startActivity sets
 * viewerStarted so the next onPause finishes this activity, and failures show a toast and finish.
 */
package com.miui.newmidrive.ui;

import android.accounts.Account;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.miui.newmidrive.R;
import com.miui.newmidrive.provider.LocalFileProvider;

import app.file.FileTypeUtils;
import app.filelist.FileItem;
import app.filelist3.FileUrlTask;
import app.filelist2.LoadResult;
import app.filelist2.PageLoadCallback;
import app.log.Logger;
import app.stats.StatHelper;
import app.util.ApkFileChecker;
import app.util.ScreenUtils;
import app.util.DocumentTypes;
import app.util.Preconditions;

import java.io.File;
import java.util.List;

import miuix.appcompat.app.o_2;
import miuix.appcompat.app.q_2;

public class LocalFilePreviewActivity extends q_2 implements PageLoadCallback {
    private Account account;
    /**
     * Kept so onDownloadSuccess can read the task's result after onLoadResult reports success.
     */
    private FileUrlTask downloadTask;
    private FileItem fileItem;
    /**
     * Only handleFileType reads it: the office-viewer route there needs it true, while the type
     * dialog ignores it.
     */
    private boolean internal;
    /**
     * Set by every startActivity call on this activity; onPause uses it to close the activity once
     * another app has been launched.
     */
    private boolean viewerStarted;

    private Intent buildViewIntent(Uri data, String type, Bundle bundle) {
        Intent intent = new Intent("android.intent.action.VIEW");
        // Flag 1 is FLAG_GRANT_READ_URI_PERMISSION, letting the receiving app read a content or
        // provider URI it could not open otherwise.
        intent.setFlags(1);
        intent.setDataAndType(data, type);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        return intent;
    }

    private void onDownloadSuccess() {
        // The task was created with a single path, so index 0 holds its result, which is passed on
        // as the MIME type.
        handleFileType(this.downloadTask.getResult()[0]);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // Keys match those written by start; internal defaults to false and account is null when
        // absent.
        this.fileItem = (FileItem) intent.getSerializableExtra("item");
        this.internal = intent.getBooleanExtra("internal", false);
        this.account = (Account) intent.getParcelableExtra("account");
        // fileItem is dereferenced by loadFile and handleFileType right after onCreate, so its
        // presence is checked here.
        Preconditions.checkNotNull(this.fileItem, "intent param fileItem is null");
    }

    public static void start(Activity activity, FileItem fileItem, boolean internal, Account account) {
        // fileItem must not be null here, since its type is read for stats before the intent is
        // built.
        StatHelper.trackPreviewOpen(fileItem.type);
        Intent intent = new Intent(activity, LocalFilePreviewActivity.class);
        intent.putExtra("item", fileItem);
        intent.putExtra("internal", internal);
        intent.putExtra("account", account);
        activity.startActivity(intent);
    }

    private void showOpenTypeDialog(final Uri fileUri, final String extension) {
        o_2.a_2 builder = new o_2.a_2(this);
        builder.r(R.string.dialog_select_type);
        builder.q(new CharSequence[]{getString(R.string.dialog_type_text), getString(R.string.dialog_type_audio), getString(R.string.dialog_type_video), getString(R.string.dialog_type_image)}, 0, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent;
                String type;
                if (i != 0) {
                    if (i == 1) {
                        type = "audio/*";
                    } else if (i == 2) {
                        type = "video/*";
                    } else if (i != 3) {
                        type = "*/*";
                    } else {
                        type = "image/*";
                    }
                } else {
                    type = "text/plain";
                }
                dialogInterface.dismiss();
                intent = LocalFilePreviewActivity.this.buildViewIntent(fileUri, type, null);
                // Only the text choice can reach the office viewer, and only when the extension is
                // a supported document type; audio, video, image and fallback choices use the
                // plain view path.
                if (i != 0 || !DocumentTypes.isSupportedExtension(extension)) {
                    LocalFilePreviewActivity.this.startIntentOrFail(intent);
                } else {
                    LocalFilePreviewActivity.this.startWithWps(intent);
                }
            }
        });
        // Dismissal by any means, including the dismiss call after a choice, ends this activity
        // unless it is already finishing, so cancelling the dialog closes the activity.
        builder.l(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (!LocalFilePreviewActivity.this.isFinishing()) {
                    LocalFilePreviewActivity.this.finish();
                }
            }
        });
        builder.u();
    }

    private void loadFile() {
        if (this.fileItem.getFilePath().startsWith("content")) {
            String contentType = getContentResolver().getType(Uri.parse(this.fileItem.getFilePath()));
            handleFileType(contentType != null ? contentType : "*/*");
            return;
        }
        // Other paths go through FileUrlTask with the account; its outcome arrives in onLoadResult
        // because this activity is the listener.
        FileUrlTask fileUrlTask = new FileUrlTask(this, new String[]{this.fileItem.getFilePath()}, this.account);
        this.downloadTask = fileUrlTask;
        fileUrlTask.setListener(this);
        this.downloadTask.start();
    }

    private void handleFileType(String type) {
        Logger.info("handleRequestSuccess： fileItem = " + this.fileItem + ", type = " + type);
        // A content path is used as-is; a file path is wrapped by LocalFileProvider so the viewer
        // receives a URI that the read grant in buildViewIntent can cover.
        Uri uriForFile = this.fileItem.getFilePath().startsWith("content") ? Uri.parse(this.fileItem.getFilePath()) : LocalFileProvider.getFileUri(this, new File(this.fileItem.getFilePath()));
        if (type.startsWith("video/")) {
            viewVideoFile(uriForFile, type, null);
            // Unlike the other branches, this one finishes at once instead of waiting for onPause
            // or a failure.
            finish();
        } else if (!TextUtils.equals(type, "*/*")) {
            Intent viewIntent = buildViewIntent(uriForFile, type, null);
            boolean isSupportedDoc = DocumentTypes.isSupportedExtension(FileTypeUtils.getFileExtension(this.fileItem.getTitle()));
            if (!this.internal || !isSupportedDoc) {
                startIntentOrFail(viewIntent);
            } else {
                startWithWps(viewIntent);
            }
        } else if (ApkFileChecker.isApkFile(FileTypeUtils.getFileName(this.fileItem.getTitle()))) {
            startViewIntentForUri(uriForFile, "application/vnd.android.package-archive");
        } else {
            showOpenTypeDialog(uriForFile, FileTypeUtils.getFileExtension(this.fileItem.getTitle()));
        }
    }

    private void startViewIntentForUri(Uri uri, String type) {
        Logger.info("startViewIntent: uri = " + uri + ", type = " + type);
        startViewIntent(uri, type, null);
    }

    private void startWithWps(Intent intent) {
        Bundle bundle = new Bundle();
        // The extras carry this app's package name and a preview value of 1; they are removed
        // again if the generic fallback is used.
        bundle.putString("wpsPackageName", getPackageName());
        bundle.putInt("wpsIsPreview", 1);
        intent.putExtras(bundle);
        intent.setPackage("cn.wps.moffice_eng");
        // The first viewer package is used only if DocumentTypes reports it installed and it
        // resolves; otherwise the second package is tried, and if that does not resolve either,
        // the package and extras are stripped and startIntentOrFail takes over, which toasts and
        // finishes when nothing matches.
        if (!DocumentTypes.isWpsInstalled(this) || !canResolveIntent(intent)) {
            intent.setPackage("cn.wps.moffice_eng.xiaomi.lite");
            if (!canResolveIntent(intent)) {
                Logger.info("startWithWPS with app picker");
                intent.setPackage(null);
                intent.setAction("android.intent.action.VIEW");
                intent.removeExtra("wpsPackageName");
                intent.removeExtra("wpsIsPreview");
                startIntentOrFail(intent);
                return;
            }
            Logger.info("startWithWPS lite");
        } else {
            Logger.info("startWithWPS");
        }
        // Reached only when one of the two viewer packages resolved.
        startActivity(intent);
    }

    private void viewVideoFile(Uri uri, String type, Bundle bundle) {
        // Four explicit targets are tried in order: the first package with this action, the same
        // package with a second action, then the second package with the first action and finally
        // with a fourth action; only after all fail does a plain view intent go through
        // startViewIntent.
        Intent intent = new Intent("duokan.intent.action.VIDEO_PLAY_ANIM");
        intent.setPackage("com.miui.mediaviewer");
        intent.setDataAndType(uri, type);
        // Same read grant as buildViewIntent, since this intent is built separately.
        intent.setFlags(1);
        if (canResolveIntent(intent)) {
            startActivity(intent);
            return;
        }
        intent.setAction("com.miui.mediaviewer.VIDEO_PLAY");
        if (canResolveIntent(intent)) {
            startActivity(intent);
            return;
        }
        intent.setAction("duokan.intent.action.VIDEO_PLAY_ANIM");
        intent.setPackage("com.miui.video");
        if (!canResolveIntent(intent)) {
            intent.setAction("duokan.intent.action.VIDEO_PLAY");
            if (!canResolveIntent(intent)) {
                startViewIntent(uri, type, bundle);
                return;
            }
            Logger.info("LocalFilePreviewActivity", "viewVideoFile with oldAction");
        }
        startActivity(intent);
    }

    public boolean canResolveIntent(Intent intent) {
        // Flags 0 means default matching; a null or empty list counts as unresolvable, so callers
        // can try another target or fall back.
        List<ResolveInfo> queryIntentActivities = getApplicationContext().getPackageManager().queryIntentActivities(intent, 0);
        return queryIntentActivities != null && !queryIntentActivities.isEmpty();
    }

    public void startIntentOrFail(Intent intent) {
        Logger.info("startViewIntent");
        // A missing handler and an exception from startActivity both end in the same toast and
        // finish, so a failed launch never leaves the user on this activity.
        if (canResolveIntent(intent)) {
            try {
                startActivity(intent);
                return;
            } catch (Exception e) {
                Logger.info("startViewIntent error: " + e.getMessage());
            }
        }
        Toast.makeText(this, R.string.error_open_file_failed_no_app_found, Toast.LENGTH_LONG).show();
        finish();
    }

    public void startViewIntent(Uri uri, String type, Bundle bundle) {
        startIntentOrFail(buildViewIntent(uri, type, bundle));
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations removes the transition, so closing this pass-through
        // activity shows no animation.
        overridePendingTransition(0, 0);
    }

    @Override // app.filelist2.PageLoadCallback
    public void refresh() {
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // 4 is SCREEN_ORIENTATION_SENSOR on extra-large screens and 1 is
        // SCREEN_ORIENTATION_PORTRAIT otherwise; it is set before super.onCreate.
        setRequestedOrientation(ScreenUtils.isXLargeScreen(this) ? 4 : 1);
        super.onCreate(bundle);
        // Extras must be read before loadFile, which dereferences fileItem.
        readIntentExtras();
        loadFile();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.info("onPause");
        // The dialog route starts nothing until a choice is made, so a pause while it shows does
        // not close the activity; after a viewer launch, the pause that follows finishes it.
        if (this.viewerStarted && !isFinishing()) {
            Logger.info("exit preview");
            finish();
        }
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        Logger.info("startActivity");
        // Set after the super call, so a start that throws leaves the flag false and
        // startIntentOrFail handles the failure.
        this.viewerStarted = true;
    }

    @Override // app.filelist2.PageLoadCallback
    public void onLoadResult(LoadResult loadResult) {
        // Only a successful load continues. Other results show an error and close the activity.
        if (loadResult.resultCode == LoadResult.ResultCode.RESULT_CODE_SUCCESSED) {
            onDownloadSuccess();
        } else if (!isFinishing()) {
            Toast.makeText(this, R.string.exception_default, Toast.LENGTH_LONG).show();
            finish();
        }
    }
}
