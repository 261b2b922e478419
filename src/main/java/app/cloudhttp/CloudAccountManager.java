package app.cloudhttp;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;

import java.io.IOException;

import app.accountbind.AccountAuthException;
import app.auth.AuthTokenResult;
import app.request.RequestEnv;

import miui.accounts.ExtraAccountManager;

/**
 * Reads the auth token and the encrypted user id of the signed-in system account through
 * AccountManager.
 */
public class CloudAccountManager {
    /**
     * The auth token type the cloud drive asks the account for.
     */
    public static final String AUTH_TOKEN_TYPE = "micloud";
    /**
     * The account's user data key holding the user id the server knows (cUserId).
     */
    public static final String USER_DATA_ENCRYPTED_USER_ID = "encrypted_user_id";

    private static CloudAccountManager instance;

    private final Context context;

    private CloudAccountManager(Context context) {
        this.context = context;
    }

    public static synchronized CloudAccountManager getInstance() {
        if (instance == null) {
            instance = new CloudAccountManager(RequestEnv.getContext());
        }
        return instance;
    }

    private Account getAccount() throws AccountAuthException {
        Account account = ExtraAccountManager.getXiaomiAccount(context);
        if (account == null) {
            throw new AccountAuthException("no account signed in");
        }
        return account;
    }

    /**
     * Must not run on the main thread: AccountManager may ask the authenticator for the token.
     */
    public AuthTokenResult queryAuthToken() throws AccountAuthException {
        Account account = getAccount();
        String authToken;
        try {
            authToken = AccountManager.get(context).blockingGetAuthToken(account, AUTH_TOKEN_TYPE, true);
        } catch (OperationCanceledException | IOException | AuthenticatorException e) {
            throw new AccountAuthException("getAuthToken failed", e, true);
        }
        AuthTokenResult result = AuthTokenResult.parse(account.name, authToken);
        if (result == null) {
            throw new AccountAuthException("no valid auth token for " + AUTH_TOKEN_TYPE);
        }
        return result;
    }

    /**
     * Returns null when no account is signed in.
     */
    public String getUserId() {
        Account account = ExtraAccountManager.getXiaomiAccount(context);
        if (account == null) {
            return null;
        }
        return AccountManager.get(context).getUserData(account, USER_DATA_ENCRYPTED_USER_ID);
    }

    /**
     * Drops the stored token, so the next query asks the account for a new one.
     */
    public void invalidateAuthToken() {
        Account account = ExtraAccountManager.getXiaomiAccount(context);
        if (account == null) {
            return;
        }
        AccountManager am = AccountManager.get(context);
        String authToken = am.peekAuthToken(account, AUTH_TOKEN_TYPE);
        if (authToken != null) {
            am.invalidateAuthToken(account.type, authToken);
        }
    }
}
