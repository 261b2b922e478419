/*
 * Persists upload and download transfer jobs in two tables, each row holding the job key, its task
 * as JSON, a status label, progress, add time and last update time. Status moves between ongoing,
 * paused, failed and success through the update methods, and the queries turn rows back into
 * SessionJobInfo objects through readJob. close clears the database reference before closing the
 * helper, and most public methods start with a guard that throws IllegalStateException once that
 * has happened. Writes can be grouped with the pass-through transaction methods.
 */
package app.storage;

import android.accounts.Account;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.filelist.FileTask;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.cloud.file.FileDownloadInfo;
import app.cloud.file.FileUploadInfo;
import app.cloud.file.SessionJobInfo;
import app.cloud.file.SessionJobInfo.JobStatus;
import app.cloud.file.TransferTask;
import app.db.AccountDatabase;
import app.db.SessionDatabase;
import app.util.DbCursors;

public class SessionJobDatabase implements Closeable {
    private SessionDatabase dbHelper;
    private SQLiteDatabase db;

    public SessionJobDatabase(Context context) {
        this.dbHelper = new SessionDatabase(context);
        this.db = dbHelper.getWritableDatabase();
    }

    /**
     * Reads the cursor's current row, so the caller must position the cursor first. UPLOAD rows
     * are parsed as upload info and every other type as download info, and invalid job_info JSON
     * throws JSONException.
     */
    private SessionJobInfo readJob(FileTask.TaskType type, Cursor cursor) throws JSONException {
        String infoString = cursor.getString(
                cursor.getColumnIndex("job_info"));
        final String statusLabel = cursor.getString(
                cursor.getColumnIndex("job_status"));
        final long progress = cursor.getLong(
                cursor.getColumnIndex("progress"));
        final long addTime = cursor.getLong(
                cursor.getColumnIndex("add_time"));
        final long lastUpdateTime = cursor.getLong(
                cursor.getColumnIndex("last_update_time"));

        JSONObject infoJson = new JSONObject(infoString);
        final TransferTask info = type == FileTask.TaskType.UPLOAD ?
                FileUploadInfo.FileUploadInfoFactory.parse(infoJson) :
                FileDownloadInfo.FileDownloadInfoParser.parse(infoJson);

        return new SessionJobInfo(
                info, JobStatus.fromLabel(statusLabel), addTime, lastUpdateTime, progress);
    }

    /**
     * Collects every row from the cursor's current position onward; closing the cursor is left to
     * the caller.
     */
    private List<SessionJobInfo> readJobs(FileTask.TaskType type, Cursor cursor)
            throws JSONException {
        List<SessionJobInfo> jobInfos = new ArrayList<>();
        while (cursor.moveToNext()) {
            jobInfos.add(readJob(type, cursor));
        }

        return jobInfos;
    }

    /**
     * Rejects any type other than UPLOAD or DOWNLOAD with IllegalArgumentException, and every
     * table access in this class goes through here.
     */
    private String getTableName(FileTask.TaskType type) {
        switch (type) {
            case UPLOAD:
                return "upload_session_job";
            case DOWNLOAD:
                return "download_session_job";
            default:
                throw new IllegalArgumentException("unknown transfer type. ");
        }
    }

    /**
     * Returns the first row matching the key, or null when there is none; the cursor is closed
     * even if parsing throws.
     */
    private SessionJobInfo queryJob(FileTask.TaskType type, String key) throws JSONException {
        final Cursor cursor = db.query(getTableName(type),
                null, "job_key=?",
                new String[]{key}, null, null, null);
        SessionJobInfo jobInfo = null;
        try {
            if (cursor.moveToNext()) {
                jobInfo = readJob(type, cursor);
            }
        } finally {
            DbCursors.close(cursor);
        }
        return jobInfo;
    }

    /**
     * Writes progress and time for one job and returns the number of rows changed, which is 0 for
     * an unknown key; job_key is rewritten with the same value it is matched on.
     */
    private long updateProgress(
            FileTask.TaskType type,
            String jobId,
            long progress,
            long lastUpdateTime) {
        if (this.db == null) {
            throw new IllegalStateException("CAN NOT used after released.");
        }

        ContentValues values = new ContentValues();
        values.put("job_key", jobId);
        values.put("progress", progress);
        values.put("last_update_time", lastUpdateTime);
        return db.update(getTableName(type), values,
                "job_key=?", new String[]{jobId});
    }

    // Work with transaction:

    public void beginTransaction() {
        db.beginTransaction();
    }

    /**
     * Saves each job's progress first, then switches every ONGOING row to PAUSE and returns how
     * many were switched. The progress writes use the current clock, but the status update then
     * overwrites last_update_time with the given value for the rows that were ongoing. Progress
     * for keys in any other status is still written.
     */
    public long pauseOngoing(
            FileTask.TaskType type,
            Map<String, Long> progressMap,
            long lastUpdateTime) {
        if (this.db == null) {
            throw new IllegalStateException("CAN NOT used after released.");
        }

        for (Map.Entry<String, Long> entry : progressMap.entrySet()) {
            updateProgress(
                    type,
                    entry.getKey(),
                    entry.getValue(),
                    System.currentTimeMillis());
        }

        ContentValues values = new ContentValues();
        values.put("job_status", JobStatus.PAUSE.toString());
        values.put("last_update_time", lastUpdateTime);
        return db.update(getTableName(type), values,
                "job_status=?",
                new String[]{JobStatus.ONGOING.toString()});
    }

    /**
     * Resumes both paused and failed jobs by setting them to ONGOING with resumeTime, and returns
     * the number of rows changed.
     */
    public long resumePaused(FileTask.TaskType type, long resumeTime) {
        if (this.db == null) {
            throw new IllegalStateException("CAN NOT used after released.");
        }

        ContentValues updatedValues = new ContentValues();
        updatedValues.put(
                "job_status", JobStatus.ONGOING.toString());
        updatedValues.put("last_update_time", resumeTime);
        return this.db.update(getTableName(type),
                updatedValues,
                "job_status in(?,?)",
                new String[]{JobStatus.PAUSE.toString(), JobStatus.FAIL.toString()});
    }

    @Override
    public void close() {
        // Clearing the reference first makes the guarded methods fail with IllegalStateException
        // instead of using a closed database.
        this.db = null;
        dbHelper.close();
    }

    /**
     * Deletes every job of the type, whatever its status.
     */
    public void clearJobs(FileTask.TaskType type) {
        db.delete(getTableName(type),
                null, null);
    }

    public void endTransaction() {
        db.endTransaction();
    }

    public Account getAccount() {
        return AccountDatabase.queryAccount(this.db,
                "session_job_account_key");
    }

    /**
     * count(*) is aliased so it can be read by column name; the aggregate returns one row even
     * when no job matches, which gives 0.
     */
    public int countByStatus(FileTask.TaskType type, JobStatus status) {
        if (this.db == null) {
            throw new IllegalStateException("CAN NOT used after released.");
        }

        int count = 0;
        final Cursor cursor = db.query(getTableName(type),
                new String[]{"count(*) AS count"},
                "job_status=?",
                new String[]{status.toString()},
                null, null, null);
        if (cursor.moveToNext()) {
            count = cursor.getInt(cursor.getColumnIndex("count"));
        }
        DbCursors.close(cursor);
        return count;
    }

    /**
     * Replaces a job that conflicts with the new row. progress and last_update_time are not
     * written, so a replaced row does not keep its earlier values for them. Returns the row id, or
     * -1 on failure.
     */
    public long insertJob(FileTask.TaskType type, SessionJobInfo jobInfo) {
        if (this.db == null) {
            throw new IllegalStateException("CAN NOT used after released.");
        }

        final ContentValues values = new ContentValues();
        values.put("job_key", jobInfo.transferInfo.getKey());
        values.put("job_info", jobInfo.transferInfo.toJson().toString());
        values.put("add_time", jobInfo.addTime);
        values.put("job_status", jobInfo.status.toString());

        return db.insertWithOnConflict(
                getTableName(type), null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Returns ongoing, paused and failed jobs, with the oldest add_time first.
     */
    public List<SessionJobInfo> getUnfinishedJobs(FileTask.TaskType type)
            throws JSONException {
        if (this.db == null) {
            throw new IllegalStateException("CAN NOT used after released.");
        }
        Cursor cursor = db.query(getTableName(type),
                null,
                "job_status in(?,?,?)",
                new String[]{JobStatus.ONGOING.toString(), JobStatus.PAUSE.toString(),
                        JobStatus.FAIL.toString()},
                null, null, "add_time");
        List<SessionJobInfo> jobInfos;
        try {
            jobInfos = readJobs(type, cursor);
        } finally {
            DbCursors.close(cursor);
        }
        return jobInfos;
    }

    public List<SessionJobInfo> getJobsByKeys(
            FileTask.TaskType type,
            List<String> keys) throws JSONException {

        if (this.db == null) {
            throw new IllegalStateException("CAN NOT used after released.");
        }
        // Null or empty keys return an empty list without running a query.
        if (keys == null || keys.isEmpty()) {
            return Collections.emptyList();
        }

        StringBuilder keysCondition = null;
        // Builds one placeholder per key, joined by or. For example, keys a, b and c give
        // job_key=? or job_key=? or job_key=?, with the keys as the arguments in the same order.
        for (String key : keys) {
            if (keysCondition == null) {
                keysCondition = new StringBuilder();
            } else {
                keysCondition.append(" or ");
            }

            keysCondition.append("job_key=?");
        }

        final String selection = keysCondition.toString();
        final String[] selectionArgs = Arrays.copyOf(keys.toArray(new String[0]), keys.size());
        Cursor cursor = db.query(getTableName(type),
                null, selection, selectionArgs, null, null, null);
        final List<SessionJobInfo> info;
        try {
            info = readJobs(type, cursor);
        } finally {
            DbCursors.close(cursor);
        }
        return info;
    }

    /**
     * Returns up to limit ongoing jobs, oldest add_time first; the limit is passed as text, so 5
     * becomes the string 5.
     */
    public List<SessionJobInfo> getOngoingJobsLimited(
            FileTask.TaskType type,
            int limit) throws JSONException {
        if (this.db == null) {
            throw new IllegalStateException("CAN NOT used after released.");
        }

        final Cursor cursor = db.query(getTableName(type),
                null, "job_status=?",
                new String[]{JobStatus.ONGOING.toString()}, null, null,
                "add_time", "" + limit);
        List<SessionJobInfo> jobInfos;
        try {
            jobInfos = readJobs(type, cursor);
        } finally {
            DbCursors.close(cursor);
        }
        return jobInfos;
    }

    public SessionJobInfo getJob(
            FileTask.TaskType type,
            String key)
            throws JSONException {
        if (this.db == null) {
            throw new IllegalStateException("CAN NOT used after released.");
        }
        return queryJob(type, key);
    }

    /**
     * The job must exist, because the status is read straight from the query result.
     */
    public SessionJobInfo.JobStatus getJobStatus(
            FileTask.TaskType type,
            String key)
            throws JSONException {
        if (this.db == null) {
            throw new IllegalStateException("CAN NOT used after released.");
        }
        return queryJob(type, key).status;
    }

    /**
     * Returns up to limit successful jobs, with the most recently updated first.
     */
    public List<SessionJobInfo> getSuccessJobs(FileTask.TaskType type, int limit)
            throws JSONException {
        if (this.db == null) {
            throw new IllegalStateException("CAN NOT used after released.");
        }

        final Cursor cursor = db.query(getTableName(type),
                null, "job_status=?",
                new String[]{JobStatus.SUCCESS.toString()},
                null,
                null,
                "last_update_time DESC",
                "" + limit);

        List<SessionJobInfo> jobInfos;
        try {
            jobInfos = readJobs(type, cursor);
        } finally {
            DbCursors.close(cursor);
        }
        return jobInfos;
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void setAccount(Account account) {
        AccountDatabase.insertAccount(
                this.db, "session_job_account_key", account);
    }

    /**
     * Replaces the stored task JSON and time without changing the status. The row is found by
     * taskInfo's own key, and the number of rows changed is returned.
     */
    public long updateJobInfo(
            FileTask.TaskType type,
            TransferTask taskInfo,
            long lastUpdateTime) {
        if (this.db == null) {
            throw new IllegalStateException("CAN NOT used after released.");
        }

        ContentValues values = new ContentValues();
        values.put("job_info", taskInfo.toJson().toString());
        values.put("last_update_time", lastUpdateTime);
        return db.update(getTableName(type), values,
                "job_key=?",
                new String[]{taskInfo.getKey()});
    }

    /**
     * Unlike pauseOngoing, every entry gets the same given time and no status changes; keys with
     * no row are skipped, because their update changes nothing.
     */
    public void updateProgresses(
            FileTask.TaskType type,
            Map<String, Long> progressMap,
            long lastUpdateTime) {
        if (this.db == null) {
            throw new IllegalStateException("CAN NOT used after released.");
        }

        for (Map.Entry<String, Long> entry : progressMap.entrySet()) {
            updateProgress(type, entry.getKey(), entry.getValue(), lastUpdateTime);
        }
    }

    /**
     * Sets one job's status and time and returns the rows changed, which is 0 when the key is
     * unknown.
     */
    public long updateJobStatus(
            FileTask.TaskType type,
            String key,
            JobStatus status,
            long lastUpdateTime) {
        if (this.db == null) {
            throw new IllegalStateException("CAN NOT used after released.");
        }

        ContentValues values = new ContentValues();
        values.put("job_key", key);
        values.put("job_status", status.toString());
        values.put("last_update_time", lastUpdateTime);
        return db.update(getTableName(type), values,
                "job_key=?", new String[]{key});
    }

    /**
     * Writes the task JSON and status together in one update, matched by taskInfo's key, so
     * neither can be stored without the other.
     */
    public long updateJobInfoAndStatus(
            FileTask.TaskType type,
            JobStatus status,
            TransferTask taskInfo,
            long lastUpdateTime) {
        if (this.db == null) {
            throw new IllegalStateException("CAN NOT used after released.");
        }

        ContentValues values = new ContentValues();
        values.put("job_info", taskInfo.toJson().toString());
        values.put("job_status", status.toString());
        values.put("last_update_time", lastUpdateTime);
        return db.update(getTableName(type), values,
                "job_key=?",
                new String[]{taskInfo.getKey()});
    }
}
