/*
 * Immutable page of task records with its paging data; source tells whether the page came from
 * NETWORK or DATABASE.
 */
package app.cloud.file;

import java.util.List;

/**
 * 任务列表
 */
public class TaskListResult {
    /**
     * 是否还有数据
     */
    public final boolean hasMore;

    /**
     * The list reference is kept as passed, without copying.
     */
    public final List<CloudFileMeta> records;

    public final int pageNumber;
    public final int allCount;
    /**
     * Sort order the page was requested with.
     */
    public final String order;

    public final DataSource2 source;

    public TaskListResult(boolean hasMore, List<CloudFileMeta> records, int pageNumber, int allCount, String order, DataSource2 source) {
        this.hasMore = hasMore;
        this.records = records;
        this.pageNumber = pageNumber;
        this.allCount = allCount;
        this.order = order;
        this.source = source;
    }

    public enum DataSource2 {
        NETWORK,
        DATABASE
    }
}
