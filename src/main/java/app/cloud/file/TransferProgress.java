package app.cloud.file;

import android.os.Process;

public class TransferProgress {
   public final int uid;
   public long rxBytes; //接收字节数
   public long txBytes; //发送字节数
   public long lastUpdate;
   public long speed; //字节/秒

    public TransferProgress() {
        // Captures the calling process's uid once, at construction.
        this.uid = Process.myUid();
    }

    /**
     * Overwrites both counters and leaves lastUpdate unchanged.
     */
    public void updateBytes(long rxBytes, long txBytes) {
        this.rxBytes = rxBytes;
        this.txBytes = txBytes;
    }
}
