package transfer.store;

import android.accounts.Account;
import android.content.Context;

import java.util.EnumMap;
import java.util.Map;

import app.filelist.FileTask;
import app.storage.SessionJobDatabase;
import appconfig.AppConfig;

/**
 * Holds the one job database of the process (session.db) and hands out one TransferStore per
 * transfer type over it. init must run first, from the application's onCreate; it drops the jobs
 * of another account than the signed-in one.
 */
public class TransferJobManager {
    private static SessionJobDatabase database;
    private static final Map<FileTask.TaskType, TransferStore> stores =
            new EnumMap<>(FileTask.TaskType.class);

    public static synchronized void init(Context context) {
        if (database == null) {
            database = new SessionJobDatabase(context.getApplicationContext());
            Account account = AppConfig.getInstance().getAccount(context);
            if (account != null && !account.equals(database.getAccount())) {
                database.beginTransaction();
                try {
                    database.clearJobs(FileTask.TaskType.UPLOAD);
                    database.clearJobs(FileTask.TaskType.DOWNLOAD);
                    database.setAccount(account);
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
            }
        }
    }

    /**
     * Every call for the same type returns the same store, so listeners added through one call
     * hear the changes made through another.
     */
    public static synchronized TransferStore createJobStore(FileTask.TaskType type) {
        if (database == null) {
            throw new IllegalStateException("TransferJobManager is not initialized. ");
        }
        TransferStore store = stores.get(type);
        if (store == null) {
            store = new TransferStore(database, type);
            stores.put(type, store);
        }
        return store;
    }

    /**
     * Called on the main thread after a job of the type was added or changed state.
     */
    public interface TransferListener {
        void onStateChanged(FileTask.TaskType taskType);
    }
}
