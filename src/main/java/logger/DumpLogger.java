/*
 * Each line goes to the delegate first and is then timestamped and appended to log0.txt. Writes
 * are serialized on the instance. open rotates: once log0.txt reaches maxFileSize, the highest
 * file is deleted and each logN.txt moves up to logN+1.txt, leaving log0.txt to start fresh. A
 * failed write closes the writer, so the next line tries to open it again.
 */
package logger;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.log.Logger;

/**
 * Keeps the recent log lines in a few files of bounded size under the directory its provider names,
 * and hands each line on to the next printer. When the current file is full the files shift down
 * by one and the oldest is dropped.
 */
public class DumpLogger implements Logger.Printer {

    public interface DirProvider {
        File dirFor(Context context);
    }

    /**
     * Indexed by priority & 7, which keeps any int within 0..7; Android priorities 2 to 7 map to V
     * through A, for example 4 gives "I".
     */
    private static final String[] LEVELS = {"", "", "V", "D", "I", "W", "E", "A"};

    private final Context context;
    private final DirProvider dirProvider;
    private final long maxFileSize;
    private final int fileCount;
    private final Logger.Printer delegate;
    /**
     * SimpleDateFormat is not thread-safe, so it is used only under its own lock below.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);

    private Writer writer;
    /**
     * Starts from the file's byte length at open and grows by the characters of each line, so a
     * file can pass maxFileSize by up to one line before rotating.
     */
    private long written;

    public DumpLogger(Context context, DirProvider dirProvider, long maxFileSize, int fileCount, Logger.Printer delegate) {
        this.context = context;
        this.dirProvider = dirProvider;
        this.maxFileSize = maxFileSize;
        this.fileCount = fileCount;
        this.delegate = delegate;
    }

    @Override
    public void println(int priority, String tag, String msg) {
        if (delegate != null) {
            delegate.println(priority, tag, msg);
        }
        String time;
        synchronized (timeFormat) {
            time = timeFormat.format(new Date());
        }
        // The fields are time, process id, thread id, level, then "tag: msg".
        String line = time + " " + android.os.Process.myPid() + " "
                + Thread.currentThread().getId() + " " + LEVELS[priority & 7] + " " + tag + ": " + msg + "\n";
        synchronized (this) {
            try {
                // Null on the first line or after a failed write; the size check before each write
                // decides rotation.
                if (writer == null || written >= maxFileSize) {
                    open();
                }
                writer.write(line);
                writer.flush();
                written += line.length();
            } catch (IOException e) {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException ignored) {
                    }
                }
                // The failed line is lost; clearing the writer makes the next line call open
                // again.
                writer = null;
            }
        }
    }

    private File file(File dir, int index) {
        return new File(dir, "log" + index + ".txt");
    }

    private void open() throws IOException {
        if (writer != null) {
            writer.close();
            writer = null;
        }
        File dir = dirProvider.dirFor(context);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            // Caught in println, so the line is dropped when the directory cannot be made.
            throw new IOException("cannot create " + dir);
        }
        File current = file(dir, 0);
        // Rotation happens only when log0.txt is full, so a smaller log0.txt left from an earlier
        // run keeps being appended to.
        if (current.length() >= maxFileSize) {
            // With fileCount 3, log2.txt is deleted, log1.txt becomes log2.txt and log0.txt
            // becomes log1.txt. With fileCount 1, log0.txt itself is deleted.
            file(dir, fileCount - 1).delete();
            for (int i = fileCount - 1; i > 0; i--) {
                file(dir, i - 1).renameTo(file(dir, i));
            }
        }
        // After rotation log0.txt no longer exists, so its length is 0.
        written = current.length();
        writer = new FileWriter(current, true);
    }
}
