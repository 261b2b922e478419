package transfer.store;

import android.accounts.Account;
import android.content.Context;

import app.storage.FolderDatabase;
import appconfig.AppConfig;

/**
 * The one FolderDatabase of the process. init opens it, drops the folder pages of another account
 * than the signed-in one, and trims the rest to the most recently used ones.
 */
public class FolderInfoCache {
    private FolderDatabase database;

    private static class Holder {
        static final FolderInfoCache INSTANCE = new FolderInfoCache();
    }

    public static FolderInfoCache getInstance() {
        return Holder.INSTANCE;
    }

    private FolderInfoCache() {
    }

    public synchronized void init(Context context) {
        if (database == null) {
            database = new FolderDatabase(context.getApplicationContext());
            Account account = AppConfig.getInstance().getAccount(context);
            if (account != null && !account.equals(database.getAccount())) {
                database.beginTransaction();
                try {
                    database.clearFolders();
                    database.setAccount(account);
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
            }
            database.trimFolders();
        }
    }

    public synchronized FolderDatabase getDatabase() {
        return database;
    }
}
