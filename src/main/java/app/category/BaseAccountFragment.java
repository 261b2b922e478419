/*
 * Base for fragments that carry an Account. onCreate applies a no-title theme and reads the
 * Account from the "account" argument. onInflateView inflates whatever layout resource the
 * subclass returns from getLayoutRes.
 */
package app.category;

import android.accounts.Account;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miui.newmidrive.R;

import miuix.appcompat.app.x_2;

public abstract class BaseAccountFragment extends x_2 {

    private android.accounts.Account account;

    public android.accounts.Account getAccount() {
        return account;
    }

    public boolean isAccountRequired(){
        return false;
    };

    protected abstract Integer getLayoutRes();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setThemeRes(R.style.Cloud_Theme_NoTitle);
        // Arguments must be set before onCreate. When they hold no "account" entry, getAccount
        // returns null.
        account = getArguments().getParcelable("account");
    }

    @Override
    public View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null resource yields no view. A non-null one is inflated with no parent.
        if (getLayoutRes() != null) {
            return inflater.inflate(getLayoutRes(), null);
        }
        return null;
    }
}
