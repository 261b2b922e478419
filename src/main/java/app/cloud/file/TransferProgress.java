package app.cloud.file;

import android.os.Process;

public class TransferProgress {
   public final int uid;
   public long sampleBytes; // bytes counted at the last sample
   public long sampleTime; // elapsedRealtime of the last sample
   public long lastUpdate;
   public long speed; //字节/秒

    public TransferProgress() {
        // Captures the calling process's uid once, at construction.
        this.uid = Process.myUid();
    }

    /**
     * Overwrites both counters and leaves lastUpdate unchanged.
     */
    public void updateSample(long sampleBytes, long sampleTime) {
        this.sampleBytes = sampleBytes;
        this.sampleTime = sampleTime;
    }
}
