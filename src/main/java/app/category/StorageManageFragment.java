/*
 * Shows the account's cloud storage usage and membership state on a preference screen, and keeps
 * them current while the fragment is started. onCreateView builds the header view, the upgrade
 * entry and the storage category, then fills them from cached data through updateWholePageInfo.
 * From onStart until onStop it listens for the cloud status broadcast and runs one quota query and
 * one member query, and onStop reverses all three. The update methods use headerView and
 * storageCategory without null checks, so they must not run before onCreateView has set those
 * fields.
 */
package app.category;

import android.accounts.Account;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import com.miui.newmidrive.R;
import com.miui.newmidrive.ui.widget.HeaderFooterWrapperPreference;
import com.miui.newmidrive.ui.widget.PreferenceStorageItem;
import com.miui.newmidrive.ui.widget.PreferenceStorageManageTitle;
import com.miui.newmidrive.ui.widget.StorageInfoView;
import com.miui.newmidrive.ui.widget.StorageManagePreference;

import java.util.ArrayList;
import java.util.List;

import account.AccountChecker;
import app.filebrowser.QuotaInfoHelper;
import app.filebrowser.StorageHelper;
import app.util.ClickThrottle;
import app.util.CloudHelper;
import app.util.ReceiverUtils;
import app.util.RegionUtils;
import model.CloudStatus;
import model.MemberInfo;
import app.log.Logger;
import member.status.MemberInfoQueryTask;
import member.status.MemberInfoReader;
import member.status.QueryLauncher;
import member.status.QuotaQueryTask;
import resourceids.BasePreferenceFragment;

public class StorageManageFragment extends BasePreferenceFragment {
    /**
     * Read from the arguments in onCreate and passed to the member query and the member info
     * reader.
     */
    private Account account;
    /**
     * Null-checked before every update because findPreference can return null; the field keeps its
     * reference even after the entry is removed from the screen.
     */
    private StorageManagePreference upgradePreference;
    private StorageInfoView headerView;
    /**
     * Handle of the running member query, or null when none is running; kept so a restart or
     * onStop can cancel it.
     */
    private MemberInfoQueryTask vipTask;
    private QuotaQueryTask quotaTask;
    /**
     * Guards unregisterReceiver, which throws for a receiver that is not registered.
     */
    private boolean receiverRegistered = false;
    /**
     * Holds manageTitle first, then one item per quota entry, in quota order.
     */
    private PreferenceCategory storageCategory;
    /**
     * Created once and re-added at the top after every rebuild of the category.
     */
    private PreferenceStorageManageTitle manageTitle;
    private ClickThrottle clickThrottle;
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The member flag takes priority: when it is set, only member info is refreshed.
            // Otherwise a non-empty warning clears the storage cache so the redraw reads fresh
            // quota. An intent with neither is ignored.
            if ("com.xiaomi.action.MICLOUD_STATUS_INFO_CHANGED".equals(intent.getAction())) {
                if (intent.getBooleanExtra("extra_micloud_member_status", false)) {
                    StorageManageFragment.this.updateMemberInfo();
                } else if (!TextUtils.isEmpty(intent.getStringExtra("extra_micloud_status_info_warn"))) {
                    StorageHelper.resetStorageCache(context);
                    StorageManageFragment.this.updateStorageView();
                }
            }
        }
    };

    private void startQuotaTask() {
        // Cancels any earlier query first, so only one quota query is tracked at a time.
        cancelQuotaTask();
        quotaTask = QueryLauncher.startQuotaQuery(getActivity());
    }

    private void startVipTask() {
        cancelVipTask();
        vipTask = QueryLauncher.startMemberQuery(getActivity(), account);
    }

    private void unregisterStatusReceiver() {
        if (receiverRegistered) {
            getActivity().unregisterReceiver(statusReceiver);
            receiverRegistered = false;
        }
    }

    /**
     * Needs headerView from onCreateView, or it fails.
     */
    private void updateMemberInfo() {
        Logger.debug("updateMemberInfo");
        MemberInfo memberInfo = MemberInfoReader.readMemberInfo(getActivity(), account);
        headerView.setVipInfo(memberInfo);
        if (upgradePreference != null) {
            upgradePreference.updateUpgradeTitle(memberInfo);
        }
    }
    /**
     * Rebuilds the category and reuses preferences whose getCategory matches an item key. For
     * example, children (title, A, B) and quota items B, C give (title, B, C): B is updated in
     * place, C is created and A is dropped. A null quota leaves the category unchanged.
     */
    private void updateStorageItems(QuotaInfoHelper.QuotaInfo quotaInfo) {
        if (quotaInfo != null) {
            List<PreferenceStorageItem> storageItems = new ArrayList<>();

            for (QuotaInfoHelper.QuotaInfo.QuotaItem item : quotaInfo.items) {
                PreferenceStorageItem preferenceStorageItem = null;

                // Try to find an existing preference that matches the item
                for (int i = 0, count = storageCategory.getPreferenceCount(); i < count; i++) {
                    Preference preference = storageCategory.getPreference(i);
                    if (preference instanceof PreferenceStorageItem &&
                            item.key.equals(((PreferenceStorageItem) preference).getCategory())) {
                        preferenceStorageItem = (PreferenceStorageItem) preference;
                        break;
                    }
                }

                if (preferenceStorageItem != null) {
                    preferenceStorageItem.setStorageItem(item);
                } else {
                    preferenceStorageItem = new PreferenceStorageItem(getPreferenceManager().getContext(), item);
                }

                storageItems.add(preferenceStorageItem);
            }

            // Matched preferences are still children at this point, so everything is removed
            // before the collected list is re-added in quota order.
            storageCategory.removeAll();

            storageCategory.addPreference(manageTitle);

            for (PreferenceStorageItem item : storageItems) {
                storageCategory.addPreference(item);
            }
        }
    }

    /**
     * The raw quota drives the upgrade warning, and the converted form drives the header and the
     * item list.
     */
    private void updateStorageView() {
        Logger.debug("updateStorageView");
        CloudStatus.StorageQuotaInfo quotaInfoData = StorageHelper.getQuota(getActivity());
        QuotaInfoHelper.QuotaInfo quotaInfo = QuotaInfoHelper.createQuotaInfo(getActivity(), quotaInfoData);
        headerView.setUIQuotaInfo(quotaInfo);
        if (upgradePreference != null) {
            upgradePreference.updateWarning(quotaInfoData);
        }
        updateStorageItems(quotaInfo);
    }

    private void updateWholePageInfo() {
        Logger.debug("updateWholePageInfo");
        updateStorageView();
        updateMemberInfo();
    }

    /**
     * Nulling the handle after cancelling makes a second call do nothing.
     */
    private void cancelQuotaTask() {
        if (quotaTask != null) {
            quotaTask.cancel(false);
            quotaTask = null;
        }
    }

    private void cancelVipTask() {
        if (vipTask != null) {
            vipTask.cancel(false);
            vipTask = null;
        }
    }

    public static StorageManageFragment newInstance(Account account) {
        StorageManageFragment fragment = new StorageManageFragment();
        Bundle args = new Bundle();
        // Stored under the key that onCreate reads back.
        args.putParcelable("account", account);
        fragment.setArguments(args);
        return fragment;
    }

    private void registerStatusReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.xiaomi.action.MICLOUD_STATUS_INFO_CHANGED");
        ReceiverUtils.registerReceiver(getActivity(), statusReceiver, filter, true);
        // Set only after registering, so onStop unregisters only a receiver that was registered.
        receiverRegistered = true;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.storage_manage_preference, rootKey);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assumes the fragment came from newInstance; without arguments, getArguments() returns
        // null and this line throws.
        account = getArguments().getParcelable("account");
        clickThrottle = new ClickThrottle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The preferences are already inflated here, because onCreatePreferences runs during
        // onCreate.
        HeaderFooterWrapperPreference header = (HeaderFooterWrapperPreference) findPreference("pref_storage_manage_header");
        headerView = new StorageInfoView(getActivity());
        header.addContent(headerView);
        upgradePreference = (StorageManagePreference) findPreference("pref_storage_manage_upgrade");
        bindClickListener(upgradePreference, new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (StorageManageFragment.this.clickThrottle.isThrottled()) {
                    // A throttled click still reports that it was handled, so nothing else acts on
                    // it.
                    return true;
                }
                CloudHelper.openMembership(StorageManageFragment.this.getContext(), false);
                return true;
            }
        });
        if (RegionUtils.isRestrictedRegion() || AccountChecker.isUpgradeDisabled(getActivity(), account)) {
            // Only detaches the entry from the screen; the field still points to it, so later
            // update calls still reach it.
            getPreferenceScreen().removePreference(upgradePreference);
        }
        storageCategory = findPreference("pref_storage_manage_items");
        manageTitle = new PreferenceStorageManageTitle(getPreferenceManager().getContext());
        // Fills the page from cached data before onStart begins the live queries.
        updateWholePageInfo();

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The receiver and both queries live only while started; onStop undoes them.
        registerStatusReceiver();
        startQuotaTask();
        startVipTask();
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterStatusReceiver();
        cancelQuotaTask();
        cancelVipTask();
    }

    public Account getAccount() {
        return account;
    }

    protected void bindClickListener(Preference preference, Preference.OnPreferenceClickListener clickListener) {
        // A null preference, such as a missing upgrade entry, is skipped.
        if (preference != null) {
            preference.setOnPreferenceClickListener(clickListener);
        }
    }
}
