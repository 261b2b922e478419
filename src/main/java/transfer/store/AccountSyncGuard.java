package transfer.store;

import android.accounts.Account;
import android.content.Context;

import app.cloud.file.CloudFileInfo;
import app.cloud.file.CloudFileInfo.FileType;
import app.cloud.file.TaskStatus;
import app.storage.CachedFileDatabase;
import appconfig.AppConfig;

/**
 * The one CachedFileDatabase of the process, with its calls serialised. init must run first, from
 * the application's onCreate; it empties the caches of another account than the signed-in one.
 */
public class AccountSyncGuard {
    private CachedFileDatabase database;

    private static class Holder {
        static final AccountSyncGuard INSTANCE = new AccountSyncGuard();
    }

    public static AccountSyncGuard getInstance() {
        return Holder.INSTANCE;
    }

    private AccountSyncGuard() {
    }

    public synchronized void init(Context context) {
        if (database == null) {
            database = new CachedFileDatabase(context);
            Account account = AppConfig.getInstance().getAccount(context);
            if (account != null && !account.equals(database.getAccount())) {
                database.beginTransaction();
                try {
                    for (FileType type : FileType.values()) {
                        database.resetType(type);
                    }
                    database.setAccount(account);
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
            }
        }
    }

    private CachedFileDatabase db() {
        if (database == null) {
            throw new IllegalStateException("AccountSyncGuard is not initialized. ");
        }
        return database;
    }

    /**
     * Empties the type's cached files and zeroes its totals.
     */
    public synchronized void deleteByType(FileType type) {
        db().resetType(type);
    }

    /**
     * The type's file count and total size, or null before anything of the type was saved.
     */
    public synchronized TaskStatus getCategoryInfo(FileType type) {
        return db().getTotalInfo(type);
    }

    /**
     * Saves the file together with the type's totals, which must already count it.
     */
    public synchronized void saveInfo(CloudFileInfo info, TaskStatus totals) {
        CachedFileDatabase db = db();
        db.beginTransaction();
        try {
            db.saveFile(info, totals);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public synchronized CloudFileInfo getInfo(FileType type, String key) {
        return db().getFile(type, key);
    }

    /**
     * Records whether the type's cache is over its size, for the next refreshCategory to trim.
     */
    public synchronized void clearCategory(FileType type) {
        db().syncTotalInfo(type);
    }

    /**
     * Trims the type's cache when a trim was recorded as needed.
     */
    public synchronized void refreshCategory(FileType type) {
        CachedFileDatabase db = db();
        db.beginTransaction();
        try {
            db.trimCache(type);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
