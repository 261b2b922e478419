/*
 * Wraps an OutputStream so every write is reported to optional count and progress listeners and
 * checked against an optional cancel checker; unlike the input side, it keeps no running total and
 * has no reset.
 */
package io.monitor;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import cancellation.ProcessCancelledException;

/** 监控流数据传输量 */
public class MonitorOutputStream
        extends FilterOutputStream {

    /** 当传输量发生变化时的监听器 */
    private final CountListener countListener;
    /** 传输量变化时的进度监听器 */
    private final ProgressListener progressListener;
    /** 在 count 变化时判断是否取消传输，可为 null */
    private final CancelChecker cancelChecker;
    /** 决定调用进度监听器的哪一组回调 */
    private final boolean forwardProgress;

    /** 构造函数 */
    public MonitorOutputStream(OutputStream out, CountListener countListener,
                               ProgressListener progressListener, CancelChecker cancelChecker,
                               boolean forwardProgress) {
        super(out);
        this.countListener = countListener;
        this.progressListener = progressListener;
        this.cancelChecker = cancelChecker;
        this.forwardProgress = forwardProgress;
    }

    /** 检查是否终止对该流的写入 */
    private void process(long count)
            throws IOException {
        if (cancelChecker != null && cancelChecker.isCancelled()) {
            throw new IOException(
                    "@ ProcessMonitorOutputStream::process()",
                    new ProcessCancelledException());
        } else if (count < 0) {
            return;
        }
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

    /** 重写基类方法，增加监控动作 */
    @Override
    public void write(int b)
            throws IOException {
        super.write(b);
        // Counting happens after the byte is written, so a cancel detected here still leaves that
        // byte written.
        process(1);
    }

    /** 重写基类方法，增加监控动作 */
    @Override
    public void write(byte[] buffer, int offset, int length)
            throws IOException {
        // Writes straight to the wrapped stream because FilterOutputStream's array write loops
        // over write(int), which would count each byte a second time here.
        out.write(buffer, offset, length);
        // The requested length is reported even when it is 0, so listeners may receive a zero
        // count.
        process(length);
    }
}
