/*
 * Keeps a screen tied to a signed-in account. onCreate picks sensor or portrait orientation,
 * captures the account and sets up the action bar. onResume closes the screen if the account has
 * disappeared or changed. onConfigurationChanged decides whether a size change needs the screen
 * rebuilt.
 */
package app.category;

import android.accounts.Account;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import appconfig.AppConfig;

import app.config.FeatureFlags;
import app.log.Logger;
import app.util.DeviceTypeHelper;
import app.util.OrientationUtils;

import miuix.appcompat.app.ActionBar;
import miuix.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

    private Account account;

    private int smallestScreenWidthDp;
    private boolean isFolded;

    /**
     * Compares against the account captured in onCreate, so switching to a different account while
     * this screen is hidden also closes it on return.
     */
    private void checkAccount() {
        Account obtainedAccount = AppConfig.getInstance().getAccount(this);

        if (obtainedAccount == null || !obtainedAccount.equals(account)) {
            Logger.warn("Drive_BaseActivity",
                    "No Xiaomi account available or account changed! Finish current activity.");
            finish();
        }
    }

    /**
     * On null this calls finish but still returns null, so callers must check the result before
     * use.
     */
    private Account requireAccount() {
        Account account = AppConfig.getInstance().getAccount(this);
        if (account == null) {
            Logger.warn("Drive_BaseActivity", "account is null, finish activity");
            finish();
        }

        return account;
    }

    private void setupActionBar() {
        ActionBar actionBar = getAppCompatActionBar();
        if (actionBar == null) {
            return;
        }

        // Subclasses supply a title by overriding getActionBarTitleResId; the default null leaves
        // the title untouched.
        if (getActionBarTitleResId() != null) {
            actionBar.A(getActionBarTitleResId());
        }
        actionBar.H(0);
        actionBar.I(false);
    }

    public Account getAccount() {
        return account;
    }

    public Integer getActionBarTitleResId() {
        return null;
    }

    protected boolean isInMultiWindow() {
        return isInMultiWindowMode();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);

        boolean folded = FeatureFlags.isFeatureEnabled(this);
        // A change in the flag value ends handling here, so on that call neither recreate runs nor
        // the stored width is updated.
        if (folded != isFolded) {
            isFolded = folded;
            Logger.info("fold switch between internal and external screens, relaunch by dynamic dpi");
            return;
        }

        // Zero means no width was recorded yet; seeding it with the new value makes both device
        // types below compare equal.
        if (smallestScreenWidthDp == 0) {
            smallestScreenWidthDp = configuration.smallestScreenWidthDp;
        }

        // Recreates when the width maps to a different device type, e.g. stored 600 and new 400
        // only if getDeviceType returns different values for them, and on every configuration
        // change while in multi-window mode.
        if (DeviceTypeHelper.getDeviceType(smallestScreenWidthDp)
                != DeviceTypeHelper.getDeviceType(configuration.smallestScreenWidthDp)
                || isInMultiWindow()) {
            recreate();
        }

        smallestScreenWidthDp = configuration.smallestScreenWidthDp;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (OrientationUtils.allowSensorRotation(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        super.onCreate(savedInstanceState);

        smallestScreenWidthDp = getResources().getConfiguration().smallestScreenWidthDp;
        isFolded = FeatureFlags.isFeatureEnabled(this);
        account = requireAccount();
        // Stops here when requireAccount already called finish, skipping action bar setup.
        if (account == null) {
            return;
        }

        setupActionBar();
    }

    @Override
    protected void onResume() {
        super.onResume();

        checkAccount();
    }
}
