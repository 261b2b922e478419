/*
 * Builds the "my" page: an action bar with a settings button plus a child preference screen
 * showing account info, a storage-quota header and entries for storage management, trash,
 * PPT-to-PDF, feedback, update check and about. The outer fragment creates the child in
 * onViewCreated, passes it the account through arguments, and forwards page-shown events so the
 * child redraws cached quota and member info, starts fresh queries and rechecks PPT-to-PDF
 * visibility. The child registers a status broadcast receiver and starts its queries in onStart,
 * and undoes all of that in onStop. Update checks go through UpdateManager with a weakly held
 * callback that answers with a dialog or a toast.
 */
package app.category;

import android.accounts.Account;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.preference.Preference;

import com.miui.newmidrive.R;
import com.miui.newmidrive.ui.AboutMiDriveActivity;
import com.miui.newmidrive.ui.LocalPPTTOPDFActivity;
import com.miui.newmidrive.ui.SettingActivity;
import com.miui.newmidrive.ui.StorageManageActivity;
import com.miui.newmidrive.ui.widget.AccountInfoPreference;
import com.miui.newmidrive.ui.widget.HeaderFooterWrapperPreference;
import com.miui.newmidrive.ui.widget.StorageInfoView;

import app.stats.StatHelper;
import app.ui2.OnPageShownListener;
import app.util.FragmentHelper;
import app.util.ClickThrottle;
import app.util.ReceiverUtils;
import app.util.CloudHelper;
import app.util.UploadPrefs;
import app.filebrowser.QuotaInfoHelper;
import app.filebrowser.StorageHelper;
import cloud.selvarel.E2EEManager;
import member.status.MemberInfoReader;
import member.status.MemberInfoQueryTask;
import member.status.QuotaQueryTask;
import member.status.QueryLauncher;
import resourceids.BasePreferenceFragment;
import model.MemberInfo;
import app.log.Logger;

import update.UpdateListener;
import update.UpdateManager;
import update.UpdateResponse;

import java.lang.ref.WeakReference;

import miui.os.Build;

import miuix.appcompat.app.AlertDialog;
import miuix.appcompat.app.ProgressDialog;
import miuix.preference.TextPreference;

public class MyFragment extends BaseFragment implements View.OnClickListener, OnPageShownListener {

	private MyPreferenceFragment preferenceFragment;

	@Override
	public View createActionBarView() {
		// Inflated with no parent; the settings icon sends its clicks to this fragment's onClick.
		View actionBarView = LayoutInflater.from(getActivity()).inflate(R.layout.action_bar_with_setting, null);
		((ImageView) actionBarView.findViewById(R.id.setting)).setOnClickListener(this);
		return actionBarView;
	}

	@Override
	public Integer getLayoutRes() {
		return R.layout.fragment_my;
	}

	@Override
	public Integer getTitleRes() {
		return R.string.navigation_my;
	}

	/**
	 * Does nothing until onViewCreated has built the child. Otherwise it first draws the cached
	 * quota and member info, then starts both queries, each of which cancels any query of its kind
	 * that is still tracked.
	 */
	public void refreshAllInfo() {
		if (preferenceFragment == null) {
			return;
		}

		preferenceFragment.updateStorageInfoView();
		preferenceFragment.startQuotaQuery();
		preferenceFragment.startMemberQuery();
	}

	@Override
	public void onPageShown() {
		StatHelper.trackPageView("my_page");
		refreshAllInfo();
		refreshPptToPdf();
	}

	private void refreshPptToPdf() {
		if (preferenceFragment != null) {
			preferenceFragment.updatePptToPdfEnabled();
		}
	}

	@Override
	public void onClick(View v) {
		// Only the settings icon is handled; every other view id falls through without action.
		switch (v.getId()) {
		case R.id.setting:
			startActivity(new Intent(getActivity(), SettingActivity.class));
			StatHelper.trackClickByKey("my_setting");
			break;
		default:
			break;
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// A fresh child is built on every onViewCreated. The account is passed under the "account"
		// key, which onCreatePreferences reads back.
		preferenceFragment = new MyPreferenceFragment();
		Bundle args = new Bundle();
		args.putParcelable("account", getAccount());
		preferenceFragment.setArguments(args);
		FragmentHelper.addOrReplaceFragment(getChildFragmentManager(), R.id.my_pfs_container, preferenceFragment);
	}

	public static class MyPreferenceFragment extends BasePreferenceFragment implements Preference.OnPreferenceClickListener {

		/**
		 * Both running queries are kept so that a restart or onStop can cancel them; null means
		 * none is tracked.
		 */
		private QuotaQueryTask quotaQueryTask;
		private MemberInfoQueryTask memberQueryTask;

		private TextPreference aboutPreference;
		private AccountInfoPreference accountPreference;
		private TextPreference feedbackPreference;
		private HeaderFooterWrapperPreference headerPreference;
		private TextPreference pptToPdfPreference;
		private Account account;
		private StorageInfoView storageQuotaView;
		private TextPreference storagePreference;
		/**
		 * Consulted only for the account and trash entries.
		 */
		private ClickThrottle clickThrottle;
		private ProgressDialog progressDialog;
		private AlertDialog updateDialog;
		private TextPreference trashPreference;
		private TextPreference updatePreference;

		/**
		 * On a status-change broadcast: if the member status is false and the warning extra is
		 * empty, nothing happens; if it is false with a warning, the storage cache is reset before
		 * the redraw; if it is true, the view is redrawn without a reset.
		 */
		private BroadcastReceiver storageInfoReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if ("com.xiaomi.action.MICLOUD_STATUS_INFO_CHANGED".equals(intent.getAction())) {
					boolean memberStatus = intent.getBooleanExtra("extra_micloud_member_status", false);
					if (!memberStatus) {
						if (TextUtils.isEmpty(intent.getStringExtra("extra_micloud_status_info_warn"))) {
							return;
						}
						StorageHelper.resetStorageCache(context);
					}
					updateStorageInfoView();
				}
			}
		};

		@Override
		public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
			setPreferencesFromResource(R.xml.my_preferences, rootKey);
			// getArguments() returns null when no arguments were set, so this line throws unless
			// the fragment was created as MyFragment does.
			account = (Account) getArguments().getParcelable("account");
			clickThrottle = new ClickThrottle();
			// The order of steps inside initViews matters: the quota view is attached to the
			// header preference, which initPreferences must look up first.
			initViews();
		}

		private void initViews() {
			initPreferences();
			initQuotaView();
		}

		private void initPreferences() {
			// Each cast assumes the preference with that key in my_preferences has the matching
			// type; a mismatch throws ClassCastException.
			accountPreference = (AccountInfoPreference) findPreference("account");
			accountPreference.setOnPreferenceClickListener(this);

			headerPreference = (HeaderFooterWrapperPreference) findPreference("my_header");

			storagePreference = (TextPreference) findPreference("manageCloudSpace");
			storagePreference.setOnPreferenceClickListener(this);

			trashPreference = (TextPreference) findPreference("trash");
			trashPreference.setOnPreferenceClickListener(this);

			pptToPdfPreference = (TextPreference) findPreference("ppt_to_pdf");
			pptToPdfPreference.setOnPreferenceClickListener(this);
			updatePptToPdfEnabled();

			feedbackPreference = (TextPreference) findPreference("feedback");
			feedbackPreference.setOnPreferenceClickListener(this);

			updatePreference = (TextPreference) findPreference("update");
			updatePreference.setOnPreferenceClickListener(this);
			// The update entry is visible only when Build.IS_STABLE_VERSION is true.
			updatePreference.setVisible(Build.IS_STABLE_VERSION);

			aboutPreference = (TextPreference) findPreference("about");
			aboutPreference.setOnPreferenceClickListener(this);
		}

		private void initQuotaView() {
			storageQuotaView = new StorageInfoView(getActivity());
			headerPreference.addContent(storageQuotaView);
		}

		@Override
		public boolean onPreferenceClick(Preference p) {
			String eventName = null;
			if (p == accountPreference && !clickThrottle.isThrottled()) {
				openAccountSettings();
				eventName = "my_account";
			} else if (p == storagePreference) {
				startActivity(new Intent(getContext(), StorageManageActivity.class));
				eventName = "manage_storage";
			} else if (p == trashPreference && !clickThrottle.isThrottled()) {
				CloudHelper.openTrash(getActivity());
				eventName = "my_trash";
			} else if (p == pptToPdfPreference) {
				openPptToPdf();
			} else if (p == feedbackPreference) {
				openFeedback();
				eventName = "my_feedback";
			} else if (p == updatePreference) {
				StatHelper.trackClickByKey("my_update");
				checkForUpdate();
			} else if (p == aboutPreference) {
				startActivity(new Intent(getActivity(), AboutMiDriveActivity.class));
				eventName = "my_about";
			}

			if (!TextUtils.isEmpty(eventName)) {
				StatHelper.trackClickByKey(eventName);
			}
			return true;
		}

		private void openAccountSettings() {
			Intent intent = new Intent();
			intent.setPackage("com.xiaomi.account");
			intent.setAction("android.settings.XIAOMI_ACCOUNT_SYNC_SETTINGS");
			intent.putExtra("account_type", "com.xiaomi");
			// NEW_TASK lets the settings screen open outside this app's task; CLEAR_TOP drops any
			// activities above an existing instance of it.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}

		private void openFeedback() {
			Intent intent = new Intent("miui.intent.action.BUGREPORT");
			intent.putExtra("packageName", getContext().getPackageName());
			intent.putExtra("isUploadLog", true);
			intent.putExtra("extra_category", 1);
			// Launching only when some activity resolves the intent avoids
			// ActivityNotFoundException; otherwise a warning is logged.
			if (getContext().getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
				startActivity(intent);
			} else {
				Logger.warn("FeedbackActivity not found!");
			}
		}

		private void openPptToPdf() {
			Intent intent = new Intent();
			intent.setClass(getActivity(), LocalPPTTOPDFActivity.class);
			getActivity().startActivity(intent);
		}

		private void startQuotaQuery() {
			Logger.debug("startQueryCloudQuota");
			// Cancelling first keeps at most one quota task tracked.
			cancelQuotaQuery();
			quotaQueryTask = QueryLauncher.startQuotaQuery(getActivity());
		}

		private void startMemberQuery() {
			Logger.debug("startQueryMemberInfo");
			cancelMemberQuery();
			memberQueryTask = QueryLauncher.startMemberQuery(getActivity(), account);
		}

		private void registerStorageInfoReceiver() {
			Logger.debug("registerStorageInfoReceiver");
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.xiaomi.action.MICLOUD_STATUS_INFO_CHANGED");
			ReceiverUtils.registerReceiver(getActivity(), storageInfoReceiver, filter, true);
		}

		/**
		 * Builds the header from cached data only: the stored quota turned into display info and
		 * the member info read for the current account. It does nothing while the quota view has
		 * not been created.
		 */
		private void updateStorageInfoView() {
			Logger.debug("updateStorageAndMemberInfoViewIfCreated");
			if (storageQuotaView != null) {
				QuotaInfoHelper.QuotaInfo quotaInfo = QuotaInfoHelper.createQuotaInfo(getActivity(),
						StorageHelper.getQuota(getActivity()));
				storageQuotaView.setUIQuotaInfo(quotaInfo);
				MemberInfo memberInfo = MemberInfoReader.readMemberInfo(getActivity(), account);
				storageQuotaView.setVipInfo(memberInfo);
			}
		}

		private void cancelQuotaQuery() {
			if (quotaQueryTask != null) {
				quotaQueryTask.cancel(false);
				quotaQueryTask = null;
			}
		}

		private void cancelMemberQuery() {
			if (memberQueryTask != null) {
				memberQueryTask.cancel(false);
				memberQueryTask = null;
			}
		}

		private void unregisterStorageInfoReceiver() {
			Logger.debug("unregisterStorageInfoReceiver");
			// Pairs with the registration in onStart, so it relies on onStop following onStart.
			getActivity().unregisterReceiver(storageInfoReceiver);
		}

		private void checkForUpdate() {
			QuotaUpdateCallback callback = new QuotaUpdateCallback(this);
			// With auto-download off, a found update waits for the dialog's confirm button. The
			// listener is replaced on every check.
			UpdateManager.setAutoDownload(false);
			UpdateManager.setListener(callback);
			UpdateManager.checkUpdate(getContext(), false);
		}

		@Override
		public void onStart() {
			super.onStart();
			// The receiver is registered before the cached redraw and the queries, so a status
			// change that arrives while they run also triggers a redraw.
			registerStorageInfoReceiver();
			updateStorageInfoView();
			startQuotaQuery();
			startMemberQuery();
			accountPreference.bindAccount(account);
		}

		@Override
		public void onStop() {
			super.onStop();
			unregisterStorageInfoReceiver();
			cancelQuotaQuery();
			cancelMemberQuery();
			dismissProgressDialog();
		}

		private void dismissProgressDialog() {
			// The field is cleared only when a showing dialog is dismissed; a dialog that exists
			// but is hidden is kept for showUpdateProgress to reuse.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}

		private void showUpdateDialog(String versionName, String updateLog) {
			// Prevents a second update dialog from stacking on top of one that is already showing.
			if (updateDialog == null || !updateDialog.isShowing()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.r(R.string.update_dialog_title)
						.g(String.format(getString(R.string.update_dialog_content), versionName, updateLog))
						.i(R.string.update_dialog_button_cancel, null)
						.n(R.string.update_dialog_button_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								startUpdate();
							}
						});
				updateDialog = builder.a();
				updateDialog.show();
			}
		}

		private void showUpdateProgress() {
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(getActivity());
			}
			if (!progressDialog.isShowing()) {
				progressDialog.Q(getString(R.string.update_progress_dialog_content));
				progressDialog.T(0);
				progressDialog.show();
			}
		}

		/**
		 * The progress dialog is shown before the download starts; onStop dismisses it.
		 */
		private void startUpdate() {
			showUpdateProgress();
			UpdateManager.startDownload();
		}

		public void updatePptToPdfEnabled() {
			boolean supportPptToPdf = UploadPrefs.isManualUploadEnabled(getContext());
			// Hidden while end-to-end encryption is enabled.
			pptToPdfPreference.setVisible(supportPptToPdf && !E2EEManager.getInstance().isE2eeEnabled());
		}

		/**
		 * Holds the fragment only weakly, so a pending update check does not keep it alive;
		 * results are dropped once it is collected or its activity is gone or finishing.
		 */
		static class QuotaUpdateCallback implements UpdateListener {
			private final WeakReference<MyPreferenceFragment> activityRef;

			QuotaUpdateCallback(MyPreferenceFragment myFragment) {
				activityRef = new WeakReference<>(myFragment);
			}

			@Override
			public void onUpdateResult(int status, UpdateResponse updateResponse) {
				MyPreferenceFragment myPreferenceFragment = activityRef.get();
				if (myPreferenceFragment == null) {
					return;
				}
				Activity activity = myPreferenceFragment.getActivity();
				if (activity == null || activity.isFinishing()) {
					return;
				}

				// A value of -1 means no toast. Status 0 opens the update dialog with the version
				// name and log; statuses 1, 3, 4 and 5 each pick a toast string; status 2 and any
				// other value show nothing. For example, status 3 toasts update_no_network.
				int messageRes = -1;
				Logger.debug("updateStatus = " + status + ", updateResponse = " + updateResponse);
				switch (status) {
				case 0:
					myPreferenceFragment.showUpdateDialog(updateResponse.versionName, updateResponse.updateLog);
					break;
				case 1:
					messageRes = R.string.update_no_update;
					break;
				case 2:
					break;
				case 3:
					messageRes = R.string.update_no_network;
					break;
				case 4:
					messageRes = R.string.update_failed;
					break;
				case 5:
					messageRes = R.string.update_failed_no_app_info;
					break;
				default:
					break;
				}

				if (messageRes != -1) {
					Toast.makeText(activity, messageRes, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
