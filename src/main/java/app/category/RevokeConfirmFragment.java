/*
 * Asks for confirmation before withdrawing privacy consent or cancelling the drive account, a
 * choice fixed by a boolean argument. Confirming checks the network, shows a progress dialog and
 * runs an emptiness check; when data remains the host is sent to an alert page, and when the drive
 * is empty either a revoke task runs (privacy mode) or the flow succeeds. Each outcome is stored
 * in pendingAction before the progress dialog is cancelled, and onDismiss acts on it through the
 * host's LoadControl or with a toast. The host activity must implement LoadControl.
 */
package app.category;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.miui.newmidrive.R;
import com.miui.newmidrive.ui.RevokeReminderView;

import java.lang.ref.WeakReference;

import appconfig.AppConfig;
import app.filelist2.LoadControl;
import app.privacy.PrivacyRevokeTask;
import app.util.NetworkGuard;
import app.util.TextSpans;
import member.status.MiDriveEmptyCheckTask;
import app.log.Logger;

import miuix.appcompat.app.ProgressDialog;

public class RevokeConfirmFragment extends Fragment implements DialogInterface.OnDismissListener {
    private static final String TAG = "RevokeOrLogoutConfirmFragment";
    private static final String EXTRA_IS_RECALL_PRIVACY = "extra_is_recall_privacy";
    private static final String ACTION_TO_ALERT_PAGE = "action_to_alert_page";
    private static final String ACTION_EXCEPTION = "action_exception";
    private static final String ACTION_SUCCESS = "action_success";

    private Context context;
    private LoadControl callback;

    private RevokeReminderView reminderView;
    private LinearLayout hintLayout;
    private TextView hintText;
    private Button confirmButton;

    private ProgressDialog progressDialog;
    private QueryTask queryTask;
    private RevokeTask revokeTask;
    private boolean isRecallPrivacy;

    /**
     * Set just before the progress dialog is cancelled, read and cleared in onDismiss; null or
     * empty makes a dismissal do nothing.
     */
    private String pendingAction;

    private void cancelQueryTask() {
        if (queryTask != null) {
            // With true, the running background thread may be interrupted, and onPostExecute is
            // not delivered for a cancelled AsyncTask.
            queryTask.cancel(true);
            queryTask = null;
        }
    }

    private void cancelRevokeTask() {
        if (revokeTask != null) {
            revokeTask.cancel(true);
            revokeTask = null;
        }
    }

    /**
     * The action is recorded only when a dialog is showing; otherwise it is dropped and onDismiss
     * never runs. Cancelling fires the dismiss listener set in showProgress, which is where the
     * action takes effect.
     */
    private void dismissProgress(String actionWhenDismiss) {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.pendingAction = actionWhenDismiss;
            this.progressDialog.cancel();
            this.progressDialog = null;
        }
    }

    /**
     * A SecurityException yields an empty string. An empty or null value is logged but still
     * returned as is, so callers may get null.
     */
    public static String getCUserId(Context context, Account account) {
        String cUserId;
        try {
            cUserId = AccountManager.get(context).getUserData(account, "encrypted_user_id");
        } catch (SecurityException e) {
            Logger.warn(TAG, "throw exception when getting cUserId : " + e.getMessage());
            cUserId = "";
        }
        if (TextUtils.isEmpty(cUserId)) {
            Logger.warn(TAG, "empty getCUserId returned");
        }
        return cUserId;
    }

    /**
     * Uses the stored account's encrypted user id, with null turned into an empty string, the
     * current locale and the account name. Without an account both ids are empty.
     */
    public static String getCancelAccountUrl(Context context) {
        String miDriveCUserId = "";
        String miDriveUserId = "";
        AppConfig appConfig = AppConfig.getInstance();
        Account account = appConfig.getAccount();
        if (account != null) {
            miDriveCUserId = getCUserId(context, account);
            miDriveUserId = account.name;
        }
        return "https://account.example/fe/service/account/privacy/delete-account?cUserId=" + ((miDriveCUserId != null) ? miDriveCUserId : "") + "&_locale=" + context.getResources().getConfiguration().locale.toString() + "&userId=" + miDriveUserId;
    }

    private void setupReminderCard() {
        // In privacy mode only the reminder and button text change; the hint layout keeps the
        // visibility it has in the layout file.
        if (isRecallPrivacy) {
            reminderView.setReminderWithColor(getString(R.string.privacy_recall_confirm_description),
                    Html.fromHtml(String.format(getString(R.string.privacy_recall_confirm_reminder_card_summary), 1, 2, 3)),
                    R.color.reminder_card_summary_text_first_line_color);
            confirmButton.setText(getString(R.string.privacy_recall_confirm_button));
        } else {
            reminderView.setReminderWithColor(getString(R.string.cancel_mi_drive_confirm_description),
                    Html.fromHtml(String.format(getString(R.string.cancel_mi_drive_confirm_reminder_card_summary), 1, 2, 3)),
                    R.color.reminder_card_summary_text_first_line_color);
            String cancelUrl = getCancelAccountUrl(context);
            Logger.info(TAG, "Cancel account url = " + cancelUrl);
            // The cancel URL is passed as the format argument of the hint string;
            // LinkMovementMethod makes its links tappable, and styleLinks recolors them.
            hintText.setText(Html.fromHtml(getString(R.string.cancel_mi_drive_confirm_hint, cancelUrl)));
            hintText.setMovementMethod(LinkMovementMethod.getInstance());
            TextSpans.styleLinks(hintText, false, context.getColor(R.color.confirm_hint_link_text_color));
            hintLayout.setVisibility(View.VISIBLE);
            confirmButton.setText(getString(R.string.cancel_mi_drive_confirm_button));
        }
        confirmButton.setOnClickListener(v -> onConfirmClick(v));
    }

    private void onConfirmClick(View view) {
        // Stops before any dialog or task when the network check fails.
        if (!NetworkGuard.checkNetworkForUpdate(getActivity())) {
            return;
        }
        showProgress(getString(R.string.query_quota_searching));
        startQuery();
    }

    public static RevokeConfirmFragment newInstance(boolean isRecallPrivacy) {
        RevokeConfirmFragment fragment = new RevokeConfirmFragment();
        Bundle arg = new Bundle();
        arg.putBoolean(EXTRA_IS_RECALL_PRIVACY, isRecallPrivacy);
        fragment.setArguments(arg);
        return fragment;
    }

    /**
     * Traced: not empty leads to the alert page; empty in privacy mode switches the progress
     * message and starts the revoke task; empty in cancel mode ends in success.
     */
    private void handleQueryResult(boolean empty) {
        if (!empty) {
            Logger.info(TAG, "Mi drive cloud quota and trash is not empty - show alert page");
            dismissProgress(ACTION_TO_ALERT_PAGE);
            return;
        }
        if (isRecallPrivacy) {
            // The dialog is still showing here, so showProgress reuses it rather than opening a
            // new one; no dismissal happens between the query and the revoke, and pendingAction
            // stays unset.
            showProgress(getString(R.string.privacy_recalling));
            startRevoke();
        } else {
            dismissProgress(ACTION_SUCCESS);
        }
    }

    private void showProgress(String message) {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.Q(message);
            return;
        }
        this.progressDialog = ProgressDialog.show(context, null, message);
        // This listener is what turns the cancel() in dismissProgress into a call to onDismiss.
        this.progressDialog.setOnDismissListener(this);
    }

    private void startQuery() {
        cancelQueryTask();
        queryTask = new QueryTask(context, this);
        queryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    private void startRevoke() {
        cancelRevokeTask();
        revokeTask = new RevokeTask(context, this);
        revokeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Throws ClassCastException if the host does not implement LoadControl.
        callback = (LoadControl) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isRecallPrivacy = false;
        if (getArguments() != null) {
            isRecallPrivacy = getArguments().getBoolean(EXTRA_IS_RECALL_PRIVACY, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_confirm, container, false);
        reminderView = (RevokeReminderView) view.findViewById(R.id.confirm_reminder);
        hintLayout = (LinearLayout) view.findViewById(R.id.ll_confirm_hint);
        hintText = (TextView) view.findViewById(R.id.tv_confirm_hint);
        confirmButton = (Button) view.findViewById(R.id.btn_confirm);
        setupReminderCard();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelQueryTask();
        cancelRevokeTask();
        // Passing null means onDismiss returns without acting, so the host gets no callback after
        // destroy.
        dismissProgress(null);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        Logger.info(TAG, "onDismiss action = " + this.pendingAction);
        if (TextUtils.isEmpty(this.pendingAction)) {
            return;
        }
        switch (this.pendingAction) {
            case ACTION_SUCCESS:
                confirmButton.setClickable(false);
                callback.cancel();
                break;
            case ACTION_TO_ALERT_PAGE:
                callback.start();
                break;
            case ACTION_EXCEPTION:
                Toast.makeText(context, getString(R.string.query_quota_exception), Toast.LENGTH_SHORT).show();
                break;
        }
        this.pendingAction = null;
    }

    /**
     * Reports to the fragment only while it and its activity are still alive; a null result means
     * the check failed and is reported as an exception.
     */
    private static class QueryTask extends MiDriveEmptyCheckTask {
        private final WeakReference<RevokeConfirmFragment> fragmentRef;

        public QueryTask(Context context, RevokeConfirmFragment revokeConfirmFragment) {
            super(context);
            fragmentRef = new WeakReference<>(revokeConfirmFragment);
        }

        @Override
        protected void onPostExecute(Boolean empty) {
            super.onPostExecute(empty);
            RevokeConfirmFragment fragment = this.fragmentRef.get();
            if (fragment == null || fragment.getActivity() == null || fragment.getActivity().isFinishing() || fragment.getActivity().isDestroyed()) {
                return;
            }
            if (empty == null) {
                fragment.dismissProgress(ACTION_EXCEPTION);
            } else {
                fragment.handleQueryResult(empty);
            }
        }
    }

    /**
     * A true result ends in ACTION_SUCCESS and false in ACTION_EXCEPTION, both delivered through
     * dismissProgress and onDismiss.
     */
    private static class RevokeTask extends PrivacyRevokeTask {
        private final WeakReference<RevokeConfirmFragment> fragmentRef;

        public RevokeTask(Context context, RevokeConfirmFragment revokeConfirmFragment) {
            super(context);
            fragmentRef = new WeakReference<>(revokeConfirmFragment);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            RevokeConfirmFragment fragment = this.fragmentRef.get();
            if (fragment == null || fragment.getActivity() == null || fragment.getActivity().isFinishing() || fragment.getActivity().isDestroyed()) {
                return;
            }

            Logger.info(TAG, "is privacy revoke success = " + success);
            fragment.dismissProgress(success ? ACTION_SUCCESS : ACTION_EXCEPTION);
        }
    }
}
