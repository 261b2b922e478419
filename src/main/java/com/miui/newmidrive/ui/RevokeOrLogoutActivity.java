/*
 * A host screen for revoking privacy consent or cancelling the service, chosen by the
 * extra_is_recall_privacy intent flag. It starts on RevokeConfirmFragment; start() switches to
 * RevokeAlertFragment and records that in isInAlertPage, which survives recreation through the
 * saved state. cancel() sends the privacy-denied broadcast, shows a matching toast, asks the app
 * to exit and closes the screen.
 */
package com.miui.newmidrive.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.miui.newmidrive.R;
import com.miui.newmidrive.receiver.PrivacyPolicyDeniedReceiver;

import app.category.BaseActivity;
import app.category.RevokeAlertFragment;
import app.category.RevokeConfirmFragment;

import app.filelist2.LoadControl;

import app.util.ExitAppHelper;
import app.util.FragmentHelper;

public class RevokeOrLogoutActivity extends BaseActivity implements LoadControl {
    private boolean isRecallPrivacy;
    private boolean isInAlertPage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        isRecallPrivacy = intent.getBooleanExtra("extra_is_recall_privacy", false);
        // The flag is read before super.onCreate so it is already set if base-class code runs
        // during creation.
        super.onCreate(savedInstanceState);
        // A fresh launch always starts on the confirm page; a recreated activity returns to the
        // alert page if it was showing.
        isInAlertPage = savedInstanceState != null && savedInstanceState.getBoolean("extra_is_in_alert_page");
        Fragment fragment = isInAlertPage ? RevokeAlertFragment.newInstance(isRecallPrivacy) :
                RevokeConfirmFragment.newInstance(isRecallPrivacy);
        FragmentHelper.replaceFragmentWithFade(getSupportFragmentManager(), android.R.id.content, fragment);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("extra_is_in_alert_page", isInAlertPage);
    }

    @Override
    public void start() {
        isInAlertPage = true;
        FragmentHelper.replaceFragmentWithFade(getSupportFragmentManager(), android.R.id.content, RevokeAlertFragment.newInstance(isRecallPrivacy));
    }

    @Override
    public void cancel() {
        PrivacyPolicyDeniedReceiver.sendPrivacyDeniedBroadcast(this, true);
        Toast.makeText(this, getString(isRecallPrivacy ? R.string.privacy_recall_success : R.string.cancel_mi_drive_success), Toast.LENGTH_SHORT).show();
        ExitAppHelper.requestExitApp(this);
        finish();
    }

    @Override
    public Integer getActionBarTitleResId() {
        return isRecallPrivacy ? R.string.privacy_recall_title : R.string.cancel_mi_drive_title;
    }
}
