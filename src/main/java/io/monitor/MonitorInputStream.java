/*
 * Wraps an InputStream so every byte read or skipped is counted and reported to optional count and
 * progress listeners. It is also checked against an optional cancel checker, which aborts with an
 * IOException wrapping ProcessCancelledException. A running total supports mark and reset, and
 * forwardProgress selects which pair of progress callbacks is used.
 */
package io.monitor;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import cancellation.ProcessCancelledException;

/** 监控流数据传输量 */
public class MonitorInputStream
        extends FilterInputStream {

    /** 当传输量发生变化时的监听器 */
    private final CountListener countListener;
    /** 传输量变化及回退时的进度监听器 */
    private final ProgressListener progressListener;
    /** 在 count 变化时判断是否取消传输，可为 null */
    private final CancelChecker cancelChecker;
    /** 决定调用进度监听器的哪一组回调 */
    private final boolean forwardProgress;

    /** 在 read() 中保存已读字节数，在 mark() 中记录该值，在 reset() 时复位为该记录值 */
    private long bytesRead = 0;
    /** 在 mark() 中记录 bytesRead 中值，保存该记录值 */
    private long markedBytes = 0;

    /** 构造函数 */
    protected MonitorInputStream(InputStream in, CountListener countListener,
                                 ProgressListener progressListener, CancelChecker cancelChecker,
                                 boolean forwardProgress) {
        super(in);
        this.countListener = countListener;
        this.progressListener = progressListener;
        this.cancelChecker = cancelChecker;
        this.forwardProgress = forwardProgress;
    }

    /** 检查是否终止对该流的读取 */
    private void process(long count)
            throws IOException {
        // Cancellation is checked only after the wrapped stream has delivered data, so bytes
        // already in the caller's buffer are abandoned. End of stream and zero-length reads never
        // reach this check.
        if (cancelChecker != null && cancelChecker.isCancelled()) {
            throw new IOException(
                    "@ ProcessMonitorInput::process()",
                    new ProcessCancelledException());
        } else if (count < 0) {
            return;
        }
        bytesRead += count;
        if (countListener != null) {
            countListener.onCount(count);
        }
        if (progressListener != null) {
            if (forwardProgress) {
                progressListener.onForwardProgress(count);
            } else {
                progressListener.onProgress(count);
            }
        }
    }

    /** 更新记录的成功读取的字节数，以备 reset() 使用 */
    @Override
    public synchronized void mark(int readlimit) {
        super.mark(readlimit);
        markedBytes = bytesRead;
    }

    /** 重写基类方法，增加监控动作 */
    @Override
    public int read()
            throws IOException {
        int count = super.read();
        if (count != -1) {
            process(1);
        }
        return count;
    }

    /** 重写基类方法，增加监控动作 */
    @Override
    public int read(byte[] buffer, int offset, int length)
            throws IOException {
        int count = super.read(buffer, offset, length);
        // Counting only positive results keeps -1 at end of stream and zero-length reads out of
        // the total. FilterInputStream routes read(byte[]) through this method, so that form is
        // monitored too.
        if (count > 0) {
            process(count);
        }
        return count;
    }

    /** 将 bytesRead 的值复位为 markedBytes，并将 markedBytes 通知 progressListener */
    @Override
    public synchronized void reset()
            throws IOException {
        super.reset();
        // The listener receives the absolute total at the mark, not a delta. Mark at 100 and read
        // 50 more (total 150); reset then sets the total to 100 and calls onReset(100). The count
        // listener is not told.
        bytesRead = markedBytes;
        if (progressListener != null) {
            if (forwardProgress) {
                progressListener.onForwardReset(markedBytes);
            } else {
                progressListener.onReset(markedBytes);
            }
        }
    }

    /** 重写基类方法，增加监控动作 */
    @Override
    public long skip(long n)
            throws IOException {
        long count = super.skip(n);
        if (count > 0) {
            process(count);
        }
        return count;
    }
}
