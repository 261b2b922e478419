/*
 * Immutable snapshot of a transfer job cached for a session: the task, its JobStatus, when it was
 * added and last changed, and how much has been done. JobStatus maps to and from lowercase labels,
 * and its toString and fromLabel are inverses. SessionJobComparator orders snapshots by the task's
 * getTime rather than by addTime.
 */
package app.cloud.file;

import android.text.TextUtils;

import java.util.Comparator;

/**
 * session本地缓存任务信息类
 */

public class SessionJobInfo {
    public final TransferTask transferInfo;
    public final JobStatus status;
    public final long addTime;   //任务添加时间
    public final long lastUpdateTime;  //任务最近一次状态更改时间
    public final long progress; //已完成任务进度

    public SessionJobInfo(TransferTask transferInfo, JobStatus status, long addTime, long lastUpdateTime, long progress) {
        this.transferInfo = transferInfo;
        this.status = status;
        this.addTime = addTime;
        this.lastUpdateTime = lastUpdateTime;
        this.progress = progress;
    }

    @Override
    public String toString() {
        return "SessionJobInfo { "
                + "transferInfo : " + transferInfo
                + ",status: " + status.toString()
                + ",add time: " + addTime
                + ",last update time: " + lastUpdateTime
                + ",progress: " + progress;
    }

    public enum JobStatus {

        ONGOING("ongoing"),
        PAUSE("pause"),
        SUCCESS("success"),
        FAIL("fail"),
        REMOVE("remove");

        private final String label;

        JobStatus(String label) {
            this.label = label;
        }

        /**
         * Matches the label exactly and case-sensitively. A null or unknown label such as
         * "Ongoing" throws IllegalArgumentException, while fromLabel(PAUSE.toString()) gives back
         * PAUSE.
         */
        public static JobStatus fromLabel(String label) {
            if (TextUtils.equals(ONGOING.label, label)) {
                return JobStatus.ONGOING;
            } else if (TextUtils.equals(PAUSE.label, label)) {
                return JobStatus.PAUSE;
            } else if (TextUtils.equals(SUCCESS.label, label)) {
                return JobStatus.SUCCESS;
            } else if (TextUtils.equals(FAIL.label, label)) {
                return JobStatus.FAIL;
            } else if (TextUtils.equals(REMOVE.label, label)) {
                return JobStatus.REMOVE;
            } else {
                throw new IllegalArgumentException("unknown status name. ");
            }
        }

        @Override
        public String toString() {
            // Returns the label rather than the constant name, so SUCCESS prints as "success", the
            // form fromLabel accepts.
            return label;
        }
    }

    /**
     * Both jobs must have a non-null transferInfo, since compare calls getTime on each.
     */
    public static class SessionJobComparator implements Comparator<SessionJobInfo> {
        @Override
        public int compare(SessionJobInfo o1, SessionJobInfo o2) {
            // Sorts by getTime in descending order, larger values first. Long.compare avoids the
            // overflow that subtracting longs could cause.
            return Long.compare(o2.transferInfo.getTime(),o1.transferInfo.getTime());
        }
    }
}
