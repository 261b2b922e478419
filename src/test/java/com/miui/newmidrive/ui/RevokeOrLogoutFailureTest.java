/*
 * Runs two failures in order on one withdraw page. First, with no active network, the tap gives
 * the no-network toast and opens no dialog. Then the network is restored and the account's auth
 * token is replaced with one made for another user. The next tap gives the quota-query error
 * toast, and the page stays with its button. The offline step comes first because the token swap
 * is never undone in this test.
 */
package com.miui.newmidrive.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.miui.newmidrive.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import drive.server.DriveAccounts;
import testsupport.DriveHost;
import testsupport.Screens;

/**
 * The withdraw page stays when the drive can't be checked: offline nothing is asked, and a
 * refused check ends in the error toast. (Its own class: the refused token would stay with the
 * app's account singleton.)
 */
@RunWith(RobolectricTestRunner.class)
public class RevokeOrLogoutFailureTest {

    @Test
    public void theConfirmPageStaysWhenTheDriveCannotBeChecked() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Account account = DriveHost.signIn(app);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // Kept so the same network can be put back for the second step.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Intent intent = new Intent(app, RevokeOrLogoutActivity.class).putExtra("extra_is_recall_privacy", true);
        RevokeOrLogoutActivity activity = Robolectric.buildActivity(RevokeOrLogoutActivity.class, intent).setup().get();
        String withdraw = app.getString(R.string.privacy_recall_confirm_button);

        assertTrue(Screens.click(activity, withdraw));
        DriveHost.settle();
        assertEquals(app.getString(R.string.update_no_network), ShadowToast.getTextOfLatestToast());
        // A null latest dialog means no dialog was shown at all in this test.
        assertNull(ShadowDialog.getLatestDialog());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // A token made for another user name is what the drive check refuses in this step.
        AccountManager.get(app).setAuthToken(account, DriveAccounts.AUTH_TOKEN_TYPE, DriveAccounts.newAuthToken("someone else"));
        assertTrue(Screens.click(activity, withdraw));
        DriveHost.settle();

        assertEquals(app.getString(R.string.query_quota_exception), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // The button is still shown, so the user can try the withdraw again.
        assertTrue(Screens.texts(activity).contains(withdraw));
    }
}
