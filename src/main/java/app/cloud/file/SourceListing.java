/*
 * Immutable result of one SourceList request, holding the returned SourceInfo entries together
 * with the paging state a caller uses to continue.
 */
package app.cloud.file;

import java.util.List;

/**
 * SourceList请求结果
 */
public class SourceListing {
    /**
     * 是否已经请求完最后一页
     */
    public final boolean isComplete;
    /**
     * 用于请求下一页数据的cursor
     */
    public final String nextCursor;
    /**
     * 返回列表
     */
    public final List<SourceInfo> sources;

    public SourceListing(boolean isComplete, String nextCursor, List<SourceInfo> sources) {
        this.isComplete = isComplete;
        this.nextCursor = nextCursor;
        this.sources = sources;
    }
}
