/*
 * Runs the app's main screen: a pager of three pages (file, transport, my) kept in step with a
 * bottom navigation bar. Startup is gated in a fixed order: initFlow checks the account, then the
 * privacy agreement, then runtime permissions through checkPermissionsAndInit. Only then does
 * initMainContent play the splash once per process and call initViews and handleIntent. A share
 * intent goes through directory selection, URI resolution and an upload session. While resumed,
 * the activity listens to the download and upload job stores and shows the summed job count as a
 * badge on navigation item 1, using at most one background count task at a time. Permission-dialog
 * flags, the page position and shared URIs are saved so a recreated instance resumes where it
 * stopped.
 */
package com.miui.newmidrive.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.ActionMode;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.miui.newmidrive.R;
import com.miui.newmidrive.receiver.PrivacyPolicyDeniedReceiver;
import com.miui.newmidrive.ui.widget.NavigationLayout;

import appconfig.AppConfig;
import category.BackPressHandler;
import app.category.MyFragment;
import category.TransportFragment;
import app.cloud.CloudBackupSessionHelper;
import app.cloud.SessionTaskCallback;
import app.sellalor.MiSellaLor;
import app.config.FeatureFlags;
import app.cloud.file.TransferTask;
import app.filelist.FileItem;
import app.filelist.FileTask;
import app.filetask.TransferCountTask;
import app.filetask.UriPathResolveTask;
import app.list.ActionModeHelper;
import app.log.Logger;
import app.permission.PermissionHelper;
import app.permission.PermissionRequester;
import app.permission.PrivacyPrefs;
import preview.MainPagerAdapter;
import app.privacy.PolicyInfo;
import app.privacy.PrivacyAgreeTask;
import app.privacy.PrivacyPolicyPrefs;
import app.stats.StatHelper;
import transfer.store.TransferJobManager;
import app.ui2.ConfirmDialog;
import app.ui2.OnPageShownListener;
import app.util.DateUtils;
import app.util.DefaultPrefs;
import app.util.DensityUtils;
import app.util.DeviceTypeHelper;
import app.util.ExitAppHelper;
import app.util.OrientationUtils;
import app.util.PreviewHelper;
import app.util.ResourceHelper;
import app.util.TaskUtils;
import app.util.UploadQuotaChecker;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import miui.accounts.ExtraAccountManager;

import miuix.appcompat.app.o_2;
import miuix.appcompat.app.q_2;
import miuix.appcompat.app.x_2;
import miuix.viewpager.widget.ViewPager;

/**
 * Implements the navigation, pager, action-mode, tab-select and transfer-listener callbacks
 * itself, so all of them act on the same viewPager, navigationLayout and query fields.
 */
public class MiDriveFamilyActivity extends q_2
        implements NavigationLayout.OnNavigationItemListener,
        androidx.viewpager.widget.ViewPager.OnPageChangeListener,
        ActionModeHelper.ActionModeLifecycle, FileFragment.TabSelectListener, TransferJobManager.TransferListener {
    /**
     * Set true at the end of onCreate and false in onDestroy; because it is static, it reflects
     * whichever instance made the latest of those calls.
     */
    public static boolean alive;
    /**
     * Static, so only the first initMainContent in the process plays the splash animation; later
     * instances hide the splash layout and build their views at once.
     */
    private static boolean splashShown = false;

    private Account account;
    private NavigationLayout navigationLayout;
    private ViewPager viewPager;
    /**
     * Pager index restored from saved state, with -1 meaning none. A value other than -1 also
     * makes isSendAction return false, so a recreated activity does not handle the same share
     * intent twice.
     */
    private int pendingPosition = -1;
    /**
     * Filled by handleSendIntent and saved in onSaveInstanceState, so the URIs survive until
     * startTransfer runs after the directory picker returns.
     */
    private List<Uri> sharedUris;
    /**
     * True only when onCreate had no saved state; initFlow shows the privacy agreement path only
     * then, and onNewIntent sets it false.
     */
    private boolean freshLaunch;
    /**
     * The upload session currently tracked; a completion callback from any other task is ignored
     * in startTransfer.
     */
    private AsyncTask transferTask;
    private View logoContainer;
    private View splashLayout;
    /**
     * Holds whichever animation set was created last, the logo move or the fade-out, so onDestroy
     * can cancel whichever one is running.
     */
    private AnimatorSet splashAnimator;

    private o_2 privacyAgreementDialog;
    private ConfirmDialog accountChangeDialog;
    /**
     * Feature flag value at creation time, compared in onConfigurationChanged to tell a fold
     * switch from other configuration changes.
     */
    private boolean foldState;
    private o_2 privacyUpdateDialog;
    private o_2 privacyNoticeDialog;

    /**
     * Last seen smallest width, compared through DeviceTypeHelper to decide whether a
     * configuration change needs recreate().
     */
    private int smallestScreenWidthDp;

    /**
     * Non-null once loginAccount has started an account request; loginAccount returns early while
     * it is set, so each instance sends at most one addAccount request.
     */
    private AccountManagerCallback<Bundle> accountCallback;
    /**
     * Set when the login activity (request 999) returns and ExtraAccountManager reports no
     * account; onNewIntent then starts a fresh instance instead of rerunning initFlow.
     */
    private boolean pendingRestart;

    /**
     * At most one count task exists at a time; queryDownloadUploadTasks reschedules itself instead
     * of starting a second one.
     */
    private TransferCountTask queryTask;
    private o_2 midriveStatusDialog;

    /**
     * Start time of the last count query, passed with 200 to DateUtils.remainingMillis to work out
     * how long the next query waits.
     */
    private long lastQueryTime;
    /**
     * Main-looper handler used for the delayed count queries and the delayed status dialog;
     * onDestroy clears everything posted to it.
     */
    private Handler handler;
    /**
     * The single pending query callback; scheduleQuery removes the old one before posting a new
     * one.
     */
    private Runnable queryRunnable;

    private o_2 permissionDialog;
    private o_2 manualPermissionDialog;
    /**
     * Set true when permissionDialog is dismissed, which also triggers the system request. It
     * stops the dialog from being built again and is required before showManualPermissionDialog
     * will show anything.
     */
    private boolean permissionDialogShowing;
    /**
     * Set true when the manual dialog is dismissed; after that, checkPermissionsAndInit goes
     * straight to initMainContent whatever permissions are granted.
     */
    private boolean manualPermissionDialogShowing;
    /**
     * Updated in both permission checks; onResume registers no listeners and runs no query while
     * it is false.
     */
    private boolean storagePermissionGranted = false;
    /**
     * Records whether the manual dialog was showing; when true and permissions are still missing,
     * checkPermissionsAndInit rechecks storage instead of asking again.
     */
    private boolean manualPermission;
    /**
     * Restored sub-tab of the transport page, handed to TransportFragment as default_select_index.
     */
    private int transportSelectedIndex = 0;
    /**
     * Orientation written in onSaveInstanceState and compared in onCreate to detect a rotation.
     */
    private int deviceOrientation = Configuration.ORIENTATION_UNDEFINED;

    /**
     * URI resolve tasks still running; each removes itself when its listener fires, and onDestroy
     * cancels whatever remains.
     */
    private final Set<UriPathResolveTask> runningTransferTasks = new HashSet<>();

    /**
     * Matches the click-listener signature so the notice dialog can bind it as a lambda; sends the
     * denial broadcast and then closes the activity.
     */
    private void onPrivacyDenied(DialogInterface dialog, int which) {
        PrivacyPolicyDeniedReceiver.sendPrivacyDeniedBroadcast(this, false);
        finish();
    }

    /**
     * Records the new policy as accepted and runs the agree task; it makes no other change to the
     * screen.
     */
    private void onPrivacyUpdateAgreed(PolicyInfo newPolicy, DialogInterface dialog, int which) {
        PrivacyPolicyPrefs.acceptPolicy(this, newPolicy);
        new PrivacyAgreeTask(this).execute();
    }

    /**
     * Cancelling the update does not skip it: the notice dialog follows, and it offers only agree
     * or exit.
     */
    private void onPrivacyUpdateCancelled(PolicyInfo newPolicy, DialogInterface dialog, int which) {
        showPrivacyNoticeDialog(newPolicy);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Rotation follows the sensor only when OrientationUtils allows it; otherwise the screen
        // is held in portrait.
        if (OrientationUtils.allowSensorRotation(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Both baselines are read before super.onCreate so onConfigurationChanged always has
        // values to compare against.
        smallestScreenWidthDp = getResources().getConfiguration().smallestScreenWidthDp;
        foldState = FeatureFlags.isFeatureEnabled(this);
        super.onCreate(savedInstanceState);
        // An exit intent ends creation before the layout and handler exist, so later teardown has
        // to handle a null handler.
        if (ExitAppHelper.handleExitIntent(this)) {
            return;
        }
        freshLaunch = savedInstanceState == null;
        setContentView(R.layout.activity_mi_drive_family);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        handler = new Handler(Looper.getMainLooper());
        AppConfig appConfig = AppConfig.getInstance();
        account = appConfig.getAccount();
        // The three dialog flags come back only when the saved orientation differs from the
        // current one, that is, after a rotation. Saved portrait with landscape now restores them;
        // any other recreation starts with all three false.
        if (savedInstanceState != null) {
            int orientation = savedInstanceState.getInt("device_orientation");
            if (orientation != Configuration.ORIENTATION_UNDEFINED
                    && orientation != getResources().getConfiguration().orientation) {
                permissionDialogShowing = savedInstanceState.getBoolean("permission_dialog_showing");
                manualPermissionDialogShowing =
                        savedInstanceState.getBoolean("manual_permission_dialog_showing");
                manualPermission = savedInstanceState.getBoolean("manual_permission");
            }
            // Page ids and names are copied onto the current intent so that createFileFragment
            // reads them the same way it reads them from a launching intent.
            String[] pageIds = savedInstanceState.getStringArray("page_ids");
            if (pageIds != null) {
                Intent data = getIntent();
                data.putExtra("page_ids", savedInstanceState.getStringArray("page_ids"));
                data.putExtra("page_names", savedInstanceState.getStringArray("page_names"));
                data.putExtra("page_privacy_state",
                        savedInstanceState.getBoolean("page_privacy_state", false));
            }
            pendingPosition = savedInstanceState.getInt("position", -1);
            transportSelectedIndex = savedInstanceState.getInt("transport_selected_index");
            sharedUris = savedInstanceState.getParcelableArrayList("shared_uris");
            Logger.d("onRestoreInstanceState: " + pendingPosition);
        }
        // Runs the gated startup; alive is set only after it returns.
        initFlow();
        alive = true;
    }

    /**
     * True when ExtraAccountManager reports a system account; decides whether a finished login
     * restarts the activity at once or waits for onNewIntent.
     */
    private boolean hasXiaomiAccount() {
        return ExtraAccountManager.getXiaomiAccount(this) != null;
    }

    /**
     * The recommendations come from the server, so they are queried only once the privacy
     * agreement is accepted.
     */
    public boolean isRecommendEnabled() {
        return PrivacyPrefs.isPrivacyEnabled(this);
    }

    /**
     * The account check comes first because it may clear the pager, start login or show a dialog.
     * With privacy already agreed, permissions are checked with the explanatory dialog allowed.
     * Otherwise, on a fresh launch only, the necessary-permission page is tried and the privacy
     * agreement dialog is the fallback. A relaunch without agreement does nothing here.
     */
    private void initFlow() {
        Logger.d("onCreateImpl");
        if (checkAccountState()) {
            return;
        }
        boolean privacyEnabled = PrivacyPrefs.isPrivacyEnabled(this);
        if (privacyEnabled) {
            checkPermissionsAndInit(true);
            return;
        }
        if (freshLaunch) {
            if (!PermissionHelper.startNecessaryPermissionPage(this)) {
                showPrivacyAgreementDialog();
            }
        }
    }

    /**
     * Picks one outcome. All permissions granted, or the manual dialog already dismissed, builds
     * the main content. A pending manual prompt rechecks storage. showDialog=true explains first,
     * and otherwise the system request goes out directly. For example, storage granted but
     * notification denied with both flags false and showDialog=false goes to the direct request.
     */
    private void checkPermissionsAndInit(boolean showDialog) {
        storagePermissionGranted = PermissionHelper.hasRequiredPermissions(this);
        boolean notificationPermissionGranted = PermissionHelper.hasNotificationPermission(this);
        boolean permissionsGranted = storagePermissionGranted && notificationPermissionGranted;
        if (permissionsGranted || manualPermissionDialogShowing) {
            initMainContent();
        } else if (manualPermission) {
            checkStoragePermission();
        } else if (showDialog) {
            showPermissionDialog(this);
        } else {
            // Request code 46 is the one onRequestPermissionsResult answers by rechecking storage.
            PermissionRequester.requestPermissionsSafely(this, PermissionHelper.getPermissionNames(this), 46);
        }
    }

    /**
     * Storage permission alone is enough to build the content. A missing notification permission
     * then only shows the manual dialog with finish=false, while missing storage shows it with
     * finish=true, so declining closes the activity.
     */
    private void checkStoragePermission() {
        storagePermissionGranted = PermissionHelper.hasRequiredPermissions(this);
        boolean notificationPermissionGranted = PermissionHelper.hasNotificationPermission(this);
        if (storagePermissionGranted) {
            Logger.d("Storage permissions authorized");
            initMainContent();
            if (!notificationPermissionGranted) {
                String[] deniedPermissions = PermissionHelper.getDeniedPermissions(this);
                String permissionList = PermissionHelper.getPermissionDescriptions(this, deniedPermissions);
                showManualPermissionDialog(permissionList, false);
            }
        } else {
            String[] deniedPermissions = PermissionHelper.getDeniedPermissions(this);
            String permissionList = PermissionHelper.getPermissionDescriptions(this, deniedPermissions);
            showManualPermissionDialog(permissionList, true);
        }
    }

    /**
     * The finish flag decides whether going to settings or declining also closes the activity. The
     * dialog is built only if none exists, it has not been dismissed before, and the permission
     * dialog was already dismissed. So it never appears before the system request has been made
     * once.
     */
    private void showManualPermissionDialog(String permission, boolean finish) {
        o_2.a_2 builder = PermissionHelper.createManualPermissionDialog(this, permission);
        builder.n(R.string.request_permission_manual_authorized, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PermissionHelper.openAppDetails(MiDriveFamilyActivity.this);
                if (finish) {
                    finish();
                }
            }
        }).i(R.string.request_permission_manual_unauthorized, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (finish) {
                    Toast.makeText(MiDriveFamilyActivity.this, R.string.picker_permission_failed, Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        }).l(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs on dismissal, so manualPermission takes the dialog's showing state at that
                // moment, and the next checkPermissionsAndInit goes straight to initMainContent.
                manualPermissionDialogShowing = true;
                manualPermission = manualPermissionDialog.isShowing();
            }
        });
        if (manualPermissionDialog == null && !manualPermissionDialogShowing && permissionDialogShowing) {
            manualPermissionDialog = builder.a();
            manualPermissionDialog.show();
            manualPermission = manualPermissionDialog.isShowing();
        }
    }

    /**
     * Any pending query is removed first, so however often this is called, only the newest delay
     * is kept.
     */
    private void scheduleQuery(long delay) {
        handler.removeCallbacks(queryRunnable);
        queryRunnable = new Runnable() {
            @Override
            public void run() {
                queryDownloadUploadTasks();
            }
        };
        handler.postDelayed(queryRunnable, delay);
    }

    /**
     * Agreeing turns on the privacy pref, runs the agree task and continues with
     * checkPermissionsAndInit(false), which sends the system request without the explanatory
     * dialog. Because of the null check, each instance builds this dialog once.
     */
    private void showPrivacyAgreementDialog() {
        Logger.d("Privacy agreement state update and settings CTA agreement");
        o_2.a_2 builder = PermissionHelper.createPermissionDialog(this);
        builder.n(R.string.request_permission_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PrivacyPrefs.setPrivacyEnabled(MiDriveFamilyActivity.this, true);
                new PrivacyAgreeTask(MiDriveFamilyActivity.this).execute();
                checkPermissionsAndInit(false);
                privacyAgreementDialog.dismiss();
            }
        });
        if (privacyAgreementDialog == null) {
            privacyAgreementDialog = builder.a();
            privacyAgreementDialog.show();
        }
    }

    /**
     * The old dialog is dismissed and nulled first, so the condition then holds and a fresh dialog
     * is built with the current policy. LinkMovementMethod lets the policy link in the HTML
     * message respond to taps.
     */
    private void showPrivacyNoticeDialog(PolicyInfo info) {
        dismissPrivacyNoticeDialog();
        if (privacyNoticeDialog == null || !privacyNoticeDialog.isShowing()) {
            (privacyNoticeDialog = new o_2.a_2(this)
                    .r(R.string.privacy_user_notice_dialog_title)
                    .g(Html.fromHtml(getString(R.string.privacy_user_notice_dialog_msg,
                            PermissionHelper.getPrivacyPolicyUrl())))
                    .n(R.string.privacy_user_notice_dialog_ok_btn_text,
                            (parent, dialog) -> onPrivacyNoticeAgreed(info, parent, dialog))
                    .i(R.string.privacy_user_notice_dialog_exit_btn_text,
                            (parent, dialog) -> onPrivacyDenied(parent, dialog))
                    .c(false)
                    .u()).q().setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * The update text uses the policy translation keyed by Locale.getDefault().toString(), for
     * example "en_US", followed by the policy URL.
     */
    private void showPrivacyUpdateDialog(PolicyInfo info) {
        dismissPrivacyUpdateDialog();
        if (privacyUpdateDialog == null || !privacyUpdateDialog.isShowing()) {
            (privacyUpdateDialog = new o_2.a_2(this)
                    .r(R.string.privacy_update_dialog_title)
                    .g(Html.fromHtml(getString(R.string.privacy_update_dialog_msg,
                            info.translations.get(Locale.getDefault().toString()),
                            PermissionHelper.getPrivacyPolicyUrl())
                    ))
                    .n(R.string.privacy_user_notice_dialog_ok_btn_text,
                            (parent, dialog) -> onPrivacyUpdateAgreed(info, parent, dialog))
                    .i(R.string.cancel,
                            (parent, dialog) -> onPrivacyUpdateCancelled(info, parent, dialog))
                    .c(false)
                    .u()).q()
                    .setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    private void onPrivacyNoticeAgreed(PolicyInfo info, DialogInterface dialog, int which) {
        PrivacyPolicyPrefs.acceptPolicy(this, info);
        new PrivacyAgreeTask(this).execute();
    }

    /**
     * The system request sits in the dismiss listener, so however the dialog closes the request
     * follows and permissionDialogShowing becomes true. The same host is used for the request.
     */
    private void showPermissionDialog(final Activity host) {
        Logger.d("Need show request permissions dialog");
        o_2.a_2 builder = PermissionHelper.createPermissionDialog(this);
        builder.n(R.string.request_permission_confirm, null).l(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                PermissionRequester.requestPermissionsSafely(host, PermissionHelper.getPermissionNames(host), 46);
                permissionDialogShowing = true;
            }
        });
        if (permissionDialog == null && !permissionDialogShowing) {
            permissionDialog = builder.a();
            permissionDialog.show();
        }
    }

    /**
     * Only one account-change dialog is shown at a time. Confirming adopts the new account, clears
     * preview state, saves its name and restarts this activity.
     */
    public void showAccountChangeDialog(Account account, Activity host) {
        if (accountChangeDialog == null || !accountChangeDialog.isShowing()) {
            Logger.d("account change");
            String msg = String.format(host.getString(R.string.account_change_message), account.name);
            accountChangeDialog = new ConfirmDialog(host, msg,
                    buildUserProtocolText(),
                    host.getString(R.string.confirm_and_continue), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    MiDriveFamilyActivity.this.account = account;
                    PreviewHelper.clearPreviewState(host);
                    // Saving the name under account_name lets checkAccountState accept this
                    // account without asking again once the new instance starts.
                    DefaultPrefs.putDefaultString(MiDriveFamilyActivity.this, "account_name", MiDriveFamilyActivity.this.account.name);
                    host.finish();
                    host.startActivity(new Intent(host, MiDriveFamilyActivity.class));
                }
            });

            accountChangeDialog.setTitle(R.string.account_change_title);
            accountChangeDialog.setCancelable(false);
            accountChangeDialog.show();
        }
    }

    /**
     * A restored pager position takes priority; only without one does a "transfer" extra pick a
     * transport sub-tab through selectTab.
     */
    private void initViews() {
        showPrivacyUpdateIfNeeded();
        initViewPager();
        initBottomNavigation();
        Intent intent = getIntent();
        if (pendingPosition != -1) {
            viewPager.setCurrentItem(pendingPosition);
        } else if (intent.hasExtra("transfer")) {
            int tab = intent.getIntExtra("transfer", 0);
            selectTab(tab);
        }
    }

    /**
     * Returns early while either privacy dialog is up, so a new policy never stacks a second
     * dialog on top.
     */
    private void showPrivacyUpdateIfNeeded() {
        if ((privacyUpdateDialog != null && privacyUpdateDialog.isShowing())
                || (privacyNoticeDialog != null && privacyNoticeDialog.isShowing())) {
            return;
        }
        if (PrivacyPolicyPrefs.hasNewPolicy(this)) {
            showPrivacyUpdateDialog(PrivacyPolicyPrefs.getNewPolicy(this));
        }
    }

    /**
     * Request 100 is the directory picker, 999 the login intent started by LoginCallback, and 2
     * the status dialog's action; other codes are only logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                if (data != null) {
                    String pageId = data.getStringExtra("page_id");
                    startTransfer(pageId);
                } else {
                    Logger.e("CODE_START_SELECT data is null");
                }
                break;
            case 999: {
                // This instance is finished either way; with an account present a new one starts
                // at once, otherwise pendingRestart waits for onNewIntent.
                finish();
                if (!hasXiaomiAccount()) {
                    pendingRestart = true;
                } else {
                    Intent intent = new Intent(this, MiDriveFamilyActivity.class);
                    startActivity(intent);
                }
                break;
            }
            case 128:
                handleLoginResult(resultCode);
                break;
            // Only an OK result restarts the activity with its current intent, which runs the
            // account and openability checks again.
            case 2: {
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }
                finish();
                startActivity(getIntent());
                break;
            }
            default:
                Logger.e("requestCode:" + requestCode);
                break;
        }
    }

    /**
     * Each handled code maps to one step, and codes not listed do nothing. -3 opens the
     * necessary-permission page only while privacy is still off. 1 does what agreeing to the
     * privacy dialog does, but keeps the explanatory permission dialog.
     */
    private void handleLoginResult(int resultCode) {
        Logger.d(resultCode);
        switch (resultCode) {
            case 0: {
                finish();
                break;
            }
            case -1: {
                Logger.e("miss config");
                break;
            }
            case -2: {
                Logger.e("no permission");
                showPrivacyAgreementDialog();
                break;
            }
            case -3: {
                if (PrivacyPrefs.isPrivacyEnabled(this)) {
                    return;
                }
                PermissionHelper.startNecessaryPermissionPage(this);
                break;
            }
            case 1: {
                PrivacyPrefs.setPrivacyEnabled(this, true);
                new PrivacyAgreeTask(this).execute();
                checkPermissionsAndInit(true);
                break;
            }
        }
    }

    /**
     * Starts from a fresh list each time. SEND reads a single stream URI and SEND_MULTIPLE reads a
     * list. If nothing was found or the MIME type is missing, the activity shows a toast and
     * finishes; otherwise the user picks a target directory.
     */
    private void handleSendIntent(Intent intent, String action, String fileType) {
        Logger.d("action: " + action + ", file type:" + fileType);
        this.sharedUris = new ArrayList<>();
        if (Intent.ACTION_SEND.equals(action)) {
            Uri imageUri =
                    intent.getParcelableExtra(Intent.EXTRA_STREAM);
            Logger.d(imageUri);
            if (imageUri != null) {
                sharedUris.add(imageUri);
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            ArrayList<Uri> imageUris =
                    intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            Logger.d(imageUris);
            if (imageUris != null) {
                sharedUris.addAll(imageUris);
            }
        }
        if (sharedUris.isEmpty() || fileType == null) {
            Toast.makeText(this, R.string.file_send_no_support, Toast.LENGTH_LONG).show();
            finish();
        } else {
            openDirectorySelect();
        }
    }

    /**
     * The picker's result comes back under request code 100, whose page_id extra feeds
     * startTransfer.
     */
    private void openDirectorySelect() {
        Intent intent = new Intent(this, SelectDirActivity.class);
        intent.putExtra("type_param", 3);
        startActivityForResult(intent, 100);
    }

    /**
     * When the quota check warns, the shared URIs are dropped and nothing is uploaded. Otherwise
     * the URIs are resolved in the background, and a non-empty result becomes upload tasks for the
     * chosen page, sent as one session for this account. When the tracked session completes, the
     * transport page opens on sub-tab 1.
     */
    private void startTransfer(String pageId) {
        if (UploadQuotaChecker.checkQuotaAndWarn(this, sharedUris)) {
            Logger.d("cloud space not enough, show dialog and return");
            sharedUris.clear();
            return;
        }
        UriPathResolveTask task = new UriPathResolveTask(this, sharedUris);
        runningTransferTasks.add(task);
        task.setListener(new UriPathResolveTask.UriResolveListener() {
            @Override
            public void onUrisResolved(Set<FileItem> result, UriPathResolveTask sender) {
                if (result != null && !result.isEmpty()) {
                    List<TransferTask> tasks = TaskUtils.toUploadFiles(result, pageId);
                    transferTask = CloudBackupSessionHelper.getInstance().uploadFilesForAccount(MiDriveFamilyActivity.this, account, tasks, new SessionTaskCallback() {
                        @Override
                        public void onTaskComplete(AsyncTask task, boolean success) {
                            // An older or unknown session finishing must not clear the field or
                            // switch tabs.
                            if (transferTask != task) {
                                Logger.w("not tracking session task, IGNORE. ");
                                return;
                            }
                            transferTask = null;
                            selectTab(1);
                        }
                    });
                }
                // Runs whether or not anything resolved, so the set only holds tasks still waiting
                // for their listener.
                runningTransferTasks.remove(sender);
            }
        });
        // The thread pool executor lets resolution run alongside the count queries instead of
        // queueing behind them.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Tears down everything that could call back into a dead activity: dialogs, resolve tasks,
     * posted callbacks including the delayed status dialog, and the splash animation.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissAllDialogs();
        dismissPermissionDialogs();
        cancelTransferTasks();
        if (handler != null) {
            // A null token removes every callback and message posted to this handler.
            handler.removeCallbacksAndMessages(null);
        }
        dismissMidriveStatusDialog();
        if (splashAnimator != null) {
            splashAnimator.cancel();
        }
        alive = false;
    }


    /**
     * isSendAction is evaluated before pendingPosition is reset, so a restored position suppresses
     * the relaunch. After the reset, the new intent replaces the old one, exit and pending-restart
     * cases are handled, and initFlow runs with freshLaunch false.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.d("onNewIntent");
        freshLaunch = false;
        // A share that reaches an activity already finishing is passed to a new instance instead
        // of being lost.
        if (isSendAction(intent.getAction()) && isFinishing()) {
            startActivity(intent);
            return;
        }
        pendingPosition = -1;
        setIntent(intent);
        if (ExitAppHelper.handleExitIntent(this)) {
            return;
        }
        // Covers a login that finished this instance before an account existed; a new instance
        // starts instead.
        if (accountCallback != null && isFinishing() && pendingRestart) {
            Intent newActivityIntent = new Intent(this, MiDriveFamilyActivity.class);
            startActivity(newActivityIntent);
            return;
        }
        initFlow();
    }

    /**
     * Mirrors onResume: listeners are removed and any queued or running count query is stopped
     * while the activity is not in front.
     */
    @Override
    protected void onPause() {
        super.onPause();
        TransferJobManager.createJobStore(FileTask.TaskType.DOWNLOAD).removeListener(this);
        TransferJobManager.createJobStore(FileTask.TaskType.UPLOAD).removeListener(this);
        cancelTasks();
    }

    /**
     * Only request 46 is handled, and it ignores grantResults because checkStoragePermission asks
     * the helper for the current state again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger.d("onRequestPermissionsResult: " + Arrays.toString(permissions) + ", " + Arrays.toString(grantResults));
        if (requestCode == 46) {
            checkStoragePermission();
        }
    }

    /**
     * Listeners and the badge query start only after storage permission was granted and the
     * account check passes.
     */
    @Override
    protected void onResume() {
        Logger.d("onResume");
        super.onResume();
        if (!storagePermissionGranted) {
            return;
        }
        if (checkAccountState()) {
            return;
        }
        TransferJobManager.createJobStore(FileTask.TaskType.DOWNLOAD).addListener(this);
        TransferJobManager.createJobStore(FileTask.TaskType.UPLOAD).addListener(this);
        scheduleDownloadQuery();
    }

    /**
     * The orientation is saved so onCreate can tell a rotation apart. Page 0 is cast to
     * FileFragment and page 1 to TransportFragment, and the count guards skip both when the pager
     * has been emptied by clearPagerAdapter.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        deviceOrientation = getResources().getConfiguration().orientation;
        savedInstanceState.putInt("device_orientation", deviceOrientation);
        savedInstanceState.putBoolean("permission_dialog_showing", permissionDialogShowing);
        savedInstanceState.putBoolean("manual_permission_dialog_showing",
                manualPermissionDialogShowing);
        savedInstanceState.putBoolean("manual_permission", manualPermission);
        if (sharedUris != null) {
            savedInstanceState.putParcelableArrayList("shared_uris", new ArrayList<>(sharedUris));
        }
        if (viewPager != null) {
            savedInstanceState.putInt("position", viewPager.getCurrentItem());
            MainPagerAdapter adapter = (MainPagerAdapter) viewPager.getAdapter();
            FileFragment fileFragment = adapter.getCount() > 0 ? (FileFragment) adapter.getFragment(
                    0) : null;
            if (fileFragment != null
                    && fileFragment.getPageIds() != null) {
                savedInstanceState.putStringArray("page_ids", fileFragment.getPageIds());
                savedInstanceState.putStringArray("page_names", fileFragment.getPageNames());
                savedInstanceState.putBoolean("page_privacy_state", fileFragment.isPrivacyPage());
            }
            if (adapter.getCount() > 1) {
                TransportFragment transportFragment = (TransportFragment) adapter.getFragment(1);
                savedInstanceState.putInt("transport_selected_index", transportFragment.getSelectedIndex());
                Logger.d("onSaveInstanceState: " + viewPager.getCurrentItem() + "," + transportFragment.getSelectedIndex());
            }
        }
    }

    /**
     * Repeats the account check on each start; the result is not used here because onResume checks
     * again before doing work.
     */
    @Override
    protected void onStart() {
        super.onStart();
        checkAccountState();
    }

    /**
     * Used on resume and on each job-store change, so bursts of changes collapse into one pending
     * query.
     */
    private void scheduleDownloadQuery() {
        long delayMillis = DateUtils.remainingMillis(lastQueryTime, 200);
        scheduleQuery(delayMillis);
    }

    /**
     * Returns true when the caller must stop because login, settings, a change dialog or a status
     * dialog has taken over. With no account the pager is emptied and login starts. An unactivated
     * account type opens account settings and finishes. A different account is adopted silently
     * only if its name matches the saved account_name, otherwise the change dialog appears.
     * Matching accounts go on to the openability check.
     */
    public boolean checkAccountState() {
        Account current = AppConfig.getInstance().getCurrentAccount(this);
        if (current == null) {
            clearPagerAdapter();
            loginAccount();
            return true;
        } else if ("com.xiaomi.unactivated".equals(current.type)) {
            openAccountSettings();
            finish();
            return true;
        } else if (!current.equals(account)) {
            String preValue = DefaultPrefs.getDefaultString(this, "account_name");
            if (current.name.equals(preValue)) {
                account = current;
                Logger.d("update mAccount");
                Logger.d("account is valid");
                return false;
            } else {
                showAccountChangeDialog(current, this);
                return true;
            }
        } else {
            // A success and a failed remote call (code -1) are both treated as openable; any other
            // code shows the status dialog built from the failure info.
            MiSellaLor.OpenableResult result = MiSellaLor.checkOpenable(this);
            if (result.isSuccess()) {
                Logger.d("midrive can open");
                dismissMidriveStatusDialog();
                return false;
            } else if (result.code == -1) {
                Logger.d("remote call failed, consider midrive can open");
                dismissMidriveStatusDialog();
                return false;
            } else {
                MiSellaLor.OpenableResult.FailureInfo info = result.failure;
                if (midriveStatusDialog == null || !midriveStatusDialog.isShowing()) {
                    o_2.a_2 builder = new o_2.a_2(this)
                            .s(info.title)
                            .g(info.message)
                            .c(false).j(info.negativeText, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }).o(info.positiveText, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startActivityForResult(info.intent, 2);
                                }
                            });
                    // The pages are removed before the dialog so nothing behind it stays usable.
                    clearPagerAdapter();
                    midriveStatusDialog = builder.a();
                    // The dialog is shown 200 ms later; showMidriveStatusDialog skips it if it is
                    // already visible, and onDestroy drops the pending show.
                    handler.postDelayed(this::showMidriveStatusDialog, 200);
                }
                return true;
            }
        }
    }

    /**
     * Only a showing dialog is dismissed and nulled; one built but not yet shown stays in the
     * field, so its delayed show still happens.
     */
    private void dismissMidriveStatusDialog() {
        if (midriveStatusDialog != null && midriveStatusDialog.isShowing()) {
            midriveStatusDialog.dismiss();
            midriveStatusDialog = null;
        }
    }

    /**
     * The listener is detached before cancelling, so a task that still finishes cannot update the
     * badge or clear queryTask.
     */
    private void cancelTasks() {
        if (queryTask != null) {
            queryTask.setListener(null);
            queryTask.cancel(true);
            queryTask = null;
        }
        if (queryRunnable != null) {
            handler.removeCallbacks(queryRunnable);
            queryRunnable = null;
        }
    }

    /**
     * While a task runs, another attempt is scheduled in 200 ms. Otherwise a task counting
     * downloads and uploads starts. Its listener ignores cancelled or replaced tasks, sums the
     * counts and sets badge 1; counts of 2 and 3 give a badge of 5.
     */
    private void queryDownloadUploadTasks() {
        if (queryTask != null) {
            scheduleQuery(200);
        } else {
            Logger.d("Do download on going job query task");
            queryRunnable = null;
            lastQueryTime = System.currentTimeMillis();
            queryTask = new TransferCountTask(FileTask.TaskType.DOWNLOAD, FileTask.TaskType.UPLOAD);
            queryTask.setListener(new TransferCountTask.TransferCountListener() {
                @Override
                public void onTransferCountLoaded(TransferCountTask sender) {
                    if (sender.isCancelled() || queryTask != sender) {
                        return;
                    }
                    queryTask = null;
                    int count = 0;
                    for (Integer i : sender.getResult().counts.values()) {
                        count += i;
                    }
                    if (navigationLayout != null) {
                        navigationLayout.setItemBadge(1, count);
                    }
                }
            });
            queryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * After a 300 ms delay, the whole splash fades to 0.2 alpha over 1000 ms while the logo fades
     * out in 500 ms. At the end the splash is hidden unless the activity is finishing.
     */
    private void animateSplashOut() {
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(splashLayout, "alpha", 1f, 0.2f);
        ObjectAnimator boxOut = ObjectAnimator.ofFloat(logoContainer, "alpha", 1f, 0);
        fadeOut.setDuration(1000);
        boxOut.setDuration(500);
        splashAnimator = new AnimatorSet();
        splashAnimator.setStartDelay(300);
        splashAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (isFinishing()) {
                    return;
                }
                splashLayout.setVisibility(View.GONE);
            }
        });
        splashAnimator.playTogether(fadeOut, boxOut);
        splashAnimator.start();
    }

    /**
     * Shows the prepared status dialog only if it still exists and is not already visible.
     */
    private void showMidriveStatusDialog() {
        if (midriveStatusDialog != null && !midriveStatusDialog.isShowing()) {
            midriveStatusDialog.show();
        }
    }

    /**
     * Builds the bar once; its three items line up with pager pages 0 to 2.
     */
    private void initBottomNavigation() {
        if (navigationLayout != null) {
            return;
        }
        navigationLayout = findViewById(R.id.bottom_navigation_bar);
        navigationLayout.setOnNavigationItemListener(this);
        Integer[] icons = {
                R.drawable.ic_bottom_file_checked,
                R.drawable.ic_bottom_transport_checked,
                R.drawable.ic_bottom_my_checked,
        };
        Integer[] checkIcons = {
                R.drawable.ic_bottom_file_unchecked,
                R.drawable.ic_bottom_transport_unchecked,
                R.drawable.ic_bottom_my_unchecked,
        };
        Integer[] titles = {
                R.string.navigation_file,
                R.string.navigation_transport,
                R.string.navigation_my,
        };
        NavigationLayout.ItemOptions itemOptions = new NavigationLayout.ItemOptionsBuilder().setAllItemSize(
                3).setSingleRow(true).setItemIcons(icons).setItemTexts(checkIcons).setItemBadges(
                titles).setIconSize(
                R.color.navigation_checked).setTextSize(
                R.color.navigation_unchecked).setNormalBackground(
                R.dimen.bottom_icon_size).setPressedBackground(R.dimen.bottom_navigation_icon_margin_bottom).setItemHeight(
                R.dimen.bottom_navigation_bar_height).setTextColor(
                R.dimen.default_navigation_name_size).setItemWidth(R.dimen.bottom_navigation_bar_item_width).setShowDivider(
                false).build();
        navigationLayout.setItems(itemOptions);
    }

    /**
     * Selecting an item moves the pager, and onPageSelected then marks the same item as checked.
     */
    @Override
    public void onItemSelected(int position) {
        Logger.d("onNavigationItemChange: " + position);
        viewPager.setCurrentItem(position);
    }

    /**
     * Returns early once the pager exists, so a second initViews keeps the current adapter and
     * pages.
     */
    private void initViewPager() {
        if (viewPager != null) {
            return;
        }
        viewPager = findViewById(R.id.file_view_pager);
        MainPagerAdapter pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), createPages());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
    }

    /**
     * Page ids and names are passed on only when both arrays are present. They come from the
     * launching intent or from state copied there in onCreate.
     */
    private x_2 createFileFragment() {
        Intent intent = getIntent();
        String[] pageIds = intent.getStringArrayExtra("page_ids");
        String[] pageNames = intent.getStringArrayExtra("page_names");
        Bundle arguments = buildArguments();
        if (pageIds != null && pageNames != null) {
            arguments.putStringArray("page_ids", pageIds);
            arguments.putStringArray("page_names", pageNames);
            arguments.putBoolean("page_privacy_state", intent.getBooleanExtra("page_privacy_state", false));
        }
        FileFragment fileFragment = new FileFragment();
        fileFragment.setArguments(arguments);
        return fileFragment;
    }

    /**
     * Each page gets its own bundle with the account; has_back_button is true when
     * from_package_name is non-empty.
     */
    private Bundle buildArguments() {
        String hasBackButton = getIntent().getStringExtra("from_package_name");
        Bundle arguments = new Bundle();
        arguments.putParcelable("account", account);
        arguments.putBoolean("has_back_button", !TextUtils.isEmpty(hasBackButton));
        return arguments;
    }

    /**
     * The order fixes the indices used elsewhere: 0 is the file page, 1 transport and 2 my, which
     * the casts in onSaveInstanceState and selectTab rely on.
     */
    private x_2[] createPages() {
        return new x_2[] {
                createFileFragment(),
                createTransportFragment(),
                createMyFragment(),
        };
    }

    private x_2 createMyFragment() {
        Bundle arguments = buildArguments();
        MyFragment myFragment = new MyFragment();
        myFragment.setArguments(arguments);
        return myFragment;
    }

    /**
     * The restored sub-tab index is passed in, so the transport page reopens on the sub-tab saved
     * earlier.
     */
    private x_2 createTransportFragment() {
        Bundle arguments = buildArguments();
        TransportFragment transportFragment = new TransportFragment();
        arguments.putInt("default_select_index", transportSelectedIndex);
        transportFragment.setArguments(arguments);
        return transportFragment;
    }

    /**
     * Moves to page 1 unless the current page is already a TransportFragment, then sets its
     * sub-tab. This expects a pager with at least two pages.
     */
    @Override
    public void selectTab(final int index) {
        int lastIndex = viewPager.getCurrentItem();
        MainPagerAdapter adapter = (MainPagerAdapter) viewPager.getAdapter();
        if (!(adapter.getFragment(lastIndex) instanceof TransportFragment)) {
            viewPager.setCurrentItem(1);
        }
        TransportFragment fragment = (TransportFragment) adapter.getFragment(1);
        fragment.setSelectedIndex(index);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Keeps the bottom bar in step with swipes, not just taps.
     */
    @Override
    public void onPageSelected(int position) {
        Logger.d("onPageSelected: " + position);
        navigationLayout.setCheckedIndex(position);
        ViewPager viewPager = this.viewPager;
        if (viewPager != null) {
            MainPagerAdapter adapter = (MainPagerAdapter) viewPager.getAdapter();
            x_2 fragment = adapter.getFragment(position);
            // Pages that implement OnPageShownListener are told when they become visible.
            if (fragment instanceof OnPageShownListener) {
                ((OnPageShownListener) fragment).onPageShown();
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * The current page handles back first. The default behaviour runs only when that page is a
     * BackPressHandler whose onBackPressed returns false; a page that is not a handler consumes
     * the press.
     */
    @Override
    public void onBackPressed() {
        if (viewPager != null) {
            int position = viewPager.getCurrentItem();
            MainPagerAdapter adapter = (MainPagerAdapter) viewPager.getAdapter();
            x_2 fragment = adapter.getFragment(position);
            if (!(fragment instanceof BackPressHandler) || ((BackPressHandler) fragment).onBackPressed()) {
                return;
            }
        }
        super.onBackPressed();
    }

    /**
     * Opens account sync settings with this intent's extras plus show_account_settings, so the
     * launch context is passed along.
     */
    private void openAccountSettings() {
        Logger.d("start unactivated activity");
        Intent intent = new Intent("android.settings.XIAOMI_ACCOUNT_SYNC_SETTINGS");
        intent.putExtras(getIntent());
        intent.putExtra("show_account_settings", true);
        startActivity(intent);
    }

    /**
     * Dismisses the agreement and account-change dialogs only when showing; the privacy dialogs
     * are dismissed and nulled.
     */
    private void dismissAllDialogs() {
        if (privacyAgreementDialog != null && privacyAgreementDialog.isShowing()) {
            privacyAgreementDialog.dismiss();
        }
        if (accountChangeDialog != null && accountChangeDialog.isShowing()) {
            accountChangeDialog.dismiss();
        }
        dismissPrivacyUpdateDialog();
        dismissPrivacyNoticeDialog();
    }

    private void dismissPrivacyNoticeDialog() {
        if (privacyNoticeDialog != null) {
            privacyNoticeDialog.dismiss();
            privacyNoticeDialog = null;
        }
    }

    private void dismissPrivacyUpdateDialog() {
        if (privacyUpdateDialog != null) {
            privacyUpdateDialog.dismiss();
            privacyUpdateDialog = null;
        }
    }

    /**
     * Both fields stay set after dismissal; only the dialogs themselves are closed.
     */
    private void dismissPermissionDialogs() {
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
        }

        if (manualPermissionDialog != null && manualPermissionDialog.isShowing()) {
            manualPermissionDialog.dismiss();
        }
    }

    /**
     * Detaches each listener before cancelling, so no resolved result starts an upload after the
     * activity is gone.
     */
    private void cancelTransferTasks() {
        for (UriPathResolveTask task : runningTransferTasks) {
            task.setListener(null);
            task.cancel(true);
        }
        runningTransferTasks.clear();
    }

    /**
     * Swaps in an empty adapter to remove all pages; it does nothing before the pager exists.
     */
    private void clearPagerAdapter() {
        if (viewPager == null) {
            return;
        }
        MainPagerAdapter adapter = new MainPagerAdapter(getSupportFragmentManager(), new x_2[0]);
        viewPager.setAdapter(adapter);
    }

    /**
     * Only one account request is started per instance. The callback receives the login intent and
     * launches it under request 999.
     */
    private void loginAccount() {
        Logger.d("login mAccountManagerCallback:" + accountCallback);
        if (accountCallback != null) {
            return;
        }
        accountCallback = new LoginCallback(this);
        Bundle options = new Bundle();
        options.putBoolean("show_sync_settings", true);
        AccountManager manager = AccountManager.get(getApplicationContext());
        // No activity is passed, so AccountManager returns the login intent in the result bundle
        // and LoginCallback starts it.
        manager.addAccount("com.xiaomi", "micloud", null, options, null, accountCallback, null);
    }

    /**
     * After an 800 ms delay, the logo moves down by half the screen height minus half the
     * container height and shrinks to half size over 800 ms. For a 2400 px screen and a 600 px
     * container that is 1200 − 300 = 900 px. Unless the activity is finishing, the action runs at
     * the end and the fade-out follows.
     */
    private void playSplashAnimation(final Runnable action) {
        float logoOffsetY = DensityUtils.getScreenHeight(this) / 2
                - ResourceHelper.getDimensionPixelSize(this,
                R.dimen.splash_container_height) / 2;
        ObjectAnimator logoMoveAnimator = ObjectAnimator.ofFloat(logoContainer,
                "translationY",
                0, logoOffsetY);
        ObjectAnimator logoScaleX = ObjectAnimator.ofFloat(logoContainer, "scaleX", 1, 0.5f);
        ObjectAnimator logoScaleY = ObjectAnimator.ofFloat(logoContainer, "scaleY", 1, 0.5f);
        splashAnimator = new AnimatorSet();
        splashAnimator.setDuration(800);
        splashAnimator.setStartDelay(800);
        splashAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (isFinishing()) {
                    return;
                }
                action.run();
                animateSplashOut();
            }
        });
        splashAnimator.playTogether(logoMoveAnimator, logoScaleX, logoScaleY);
        splashAnimator.start();
    }

    /**
     * The splash plays only for the first call in the process. In both branches, views and the
     * intent are handled only after the splash path has finished or been skipped.
     */
    private void initMainContent() {
        splashLayout = findViewById(R.id.splash_layout);
        logoContainer = findViewById(R.id.logo_container);
        if (splashShown) {
            splashLayout.setVisibility(View.GONE);
            initViews();
            handleIntent();
        } else {
            splashLayout.setVisibility(View.VISIBLE);
            splashShown = true;
            playSplashAnimation(new Runnable() {
                @Override
                public void run() {
                    // The delayed action may run after the activity started finishing, so it
                    // builds nothing then.
                    if (isFinishing()) {
                        return;
                    }
                    initViews();
                    handleIntent();
                }
            });
        }
        // Counted on every call, whether or not the splash played.
        StatHelper.trackPageView("main_file");
    }

    /**
     * The HTML carries two URLs. clearSpans drops the original URL spans, and each link becomes a
     * clickable span that opens LicenseActivity with its position as license_type. The first link
     * sends 0 and the second sends 1.
     */
    private CharSequence buildUserProtocolText() {
        Spanned text =
                Html.fromHtml(getString(R.string.user_protocol_and_privacy_protocol,
                        PermissionHelper.getUserAgreementUrl(),
                        PermissionHelper.getPrivacyPolicyUrl()));
        Spannable spannable = Spannable.Factory.getInstance().newSpannable(text);
        URLSpan[] spans = spannable.getSpans(0, spannable.length(), URLSpan.class);
        SpannableStringBuilder builder = new SpannableStringBuilder(spannable);
        builder.clearSpans();
        for (int i = 0; i < spans.length; i++) {
            final int licenseType = i;
            builder.setSpan(new ClickableSpan() {

                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(MiDriveFamilyActivity.this, LicenseActivity.class);
                    intent.putExtra("license_type", licenseType);
                    startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                }
            }, spannable.getSpanStart(spans[i]), spannable.getSpanEnd(spans[i]),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    /**
     * The bar is hidden while an action mode is active and shown again when it ends.
     */
    @Override
    public void onActionModeCreated(ActionMode mode) {
        Logger.d("enter edit mode");
        navigationLayout.setVisibility(View.GONE);
    }

    @Override
    public void onActionModeDestroyed(ActionMode mode) {
        Logger.d("exit edit mode");
        navigationLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Only send actions are handled; any other action leaves the main content as built.
     */
    private void handleIntent() {
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        Logger.d("action: " + action + ", file type:" + type);
        if (isSendAction(action)) {
            handleSendIntent(intent, action, type);
        }
    }

    /**
     * False whenever a restored pager position exists, so state restoration takes priority over
     * re-handling a share.
     */
    public boolean isSendAction(String action) {
        return pendingPosition == -1
                && (Intent.ACTION_SEND.equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action));
    }

    public boolean isNotSendAction() {
        return !isSendAction(getIntent().getAction());
    }

    /**
     * A fold switch only records the new flag. Any other change recreates the activity when the
     * device-type bucket of the smallest width changes; a stored width of 0 is first replaced by
     * the new value, so that change never recreates.
     */
    @Override
    public void onConfigurationChanged(final Configuration config) {
        super.onConfigurationChanged(config);
        boolean newFoldState = FeatureFlags.isFeatureEnabled(this);
        if (newFoldState != foldState) {
            foldState = newFoldState;
            Logger.d("fold switch between internal and external screens, relaunch by dynamic dpi");
        } else {
            if (smallestScreenWidthDp == 0) {
                smallestScreenWidthDp = config.smallestScreenWidthDp;
            }
            if (DeviceTypeHelper.getDeviceType(smallestScreenWidthDp) != DeviceTypeHelper.getDeviceType(config.smallestScreenWidthDp)) {
                recreate();
            }
            smallestScreenWidthDp = config.smallestScreenWidthDp;
        }
    }

    /**
     * Each job-store change schedules a new badge count.
     */
    @Override
    public void onStateChanged(FileTask.TaskType taskType) {
        scheduleDownloadQuery();
    }

    /**
     * Holds the activity weakly so a pending account request does not keep it alive. It does
     * nothing if the activity is gone or closing, launches the returned login intent under 999,
     * and finishes the activity on authenticator, IO or cancel errors.
     */
    private static class LoginCallback implements AccountManagerCallback<Bundle> {

        private final WeakReference<MiDriveFamilyActivity> activityRef;

        public LoginCallback(MiDriveFamilyActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run(AccountManagerFuture<Bundle> future) {
            MiDriveFamilyActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            try {
                Bundle result = future.getResult();
                if (result == null) {
                    Logger.d("no future result");
                    return;
                }
                Intent intent = result.getParcelable("intent");
                if (intent == null) {
                    Logger.d("no login intent");
                    return;
                }
                activity.startActivityForResult(intent, 999);
            } catch (AuthenticatorException | IOException | OperationCanceledException e) {
                Logger.e(e);
                activity.finish();
            }
        }
    }
}
