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

    public final List<RenameOperation> operations;

    public final int total;
    public final int limit;
    /**
     * Opaque position used to request the following results.
     */
    public final String cursor;

    public final DataSource2 source;

    public TaskListResult(boolean hasMore, List<RenameOperation> operations, int total, int limit, String cursor, DataSource2 source) {
        this.hasMore = hasMore;
        this.operations = operations;
        this.total = total;
        this.limit = limit;
        this.cursor = cursor;
        this.source = source;
    }

    /**
     * Tells whether the operations came from the network or from the local database.
     */
    public enum DataSource2 {
        NETWORK,
        DATABASE
    }
}
