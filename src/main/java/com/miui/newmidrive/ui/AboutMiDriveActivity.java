/*
 * Shows the about screen. The activity sets a detail layout whose icp_text view opens a fixed web
 * page in a viewer app. AboutPreferenceFragment fills a preference list whose entries open license
 * pages, permission management, or RevokeOrLogoutActivity. The license entries pass their
 * LicenseType as an ordinal in the license_type extra, so reordering that enum changes what an
 * existing extra value means.
 */
package com.miui.newmidrive.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.preference.Preference;

import app.category.BaseActivity;
import app.config.FeatureFlags;
import app.ui2.AboutHeaderView;
import app.util.ResourceHelper;
import com.miui.newmidrive.R;
import com.miui.newmidrive.ui.widget.HeaderFooterWrapperPreference;
import resourceids.BasePreferenceFragment;

public class AboutMiDriveActivity extends BaseActivity {

    @Override
    public Integer getActionBarTitleResId() {
        return R.string.about_title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On beta builds the content container gets horizontal padding. It is set on
        // android.R.id.content before setContentView, so it applies to the layout inflated into
        // that container.
        if (FeatureFlags.isBetaBuild) {
            int padding = ResourceHelper.getDimensionPixelSize(this,
                R.dimen.pad_fragment_margin_horizontal);
            View contentView = getWindow().getDecorView().findViewById(android.R.id.content);
            contentView.setPadding(padding, 0, padding, 0);
        }
        setContentView(R.layout.mi_drive_detail_info_layout);
        TextView icpText = (TextView) findViewById(R.id.icp_text);
        icpText.setVisibility(View.VISIBLE);
        icpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // This action string equals Intent.ACTION_VIEW, so any installed app that handles
                // web URLs can receive the intent.
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse("https://beian.miit.gov.cn/"));
                startActivity(intent);
            }
        });
    }

    public static class AboutPreferenceFragment extends BasePreferenceFragment implements
        Preference.OnPreferenceClickListener {

        private void initPreferences() {
            HeaderFooterWrapperPreference header =
                (HeaderFooterWrapperPreference) findPreference("about_header");
            // The cast assumes about_header is declared as a HeaderFooterWrapperPreference in
            // privacy_agreement_preference.
            header.addContent(new AboutHeaderView(getActivity()));

            Intent intent = new Intent(getActivity(), LicenseActivity.class);
            intent.putExtra("license_type", LicenseActivity.LicenseType.USER_AGREEMENT.ordinal());
            findPreference("user_agreement").setIntent(intent);

            intent = new Intent(getActivity(), LicenseActivity.class);
            intent.putExtra("license_type", LicenseActivity.LicenseType.PRIVACY_POLICY.ordinal());
            findPreference("privacy_policy").setIntent(intent);

            // Both keys share this fragment's onPreferenceClick, which tells them apart by key.
            findPreference("privacy_recall").setOnPreferenceClickListener(this);
            findPreference("cancel_mi_drive").setOnPreferenceClickListener(this);
            findPreference("permission_management").setIntent(new Intent(getActivity(),
                    PermissionManagementActivity.class));
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // Preferences must be inflated here before initPreferences looks them up by key, since
            // findPreference returns null for keys that are not yet loaded.
            setPreferencesFromResource(R.xml.privacy_agreement_preference, rootKey);
            initPreferences();
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            Intent intent = new Intent(getActivity(), RevokeOrLogoutActivity.class);
            // The extra is true only when the key equals "privacy_recall". cancel_mi_drive gets false.
            intent.putExtra("extra_is_recall_privacy",
                TextUtils.equals(preference.getKey(), "privacy_recall"));
            startActivity(intent);
            // Returning false reports the click as not consumed by this listener.
            return false;
        }
    }
}
