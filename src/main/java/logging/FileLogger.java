/*
 * build must run before the first line, because println opens the file with no null check. Each
 * line goes to the delegate and then to log/app.log. The first open of an instance truncates the
 * file, and any reopen after a write error appends, because opened is then true.
 */
package logging;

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
 * Writes each log line of this run, with time and priority, to log/app.log in the app's storage (the
 * file starts over when the process starts), and hands it on to the next printer.
 */
public class FileLogger implements Logger.Printer {
    private static final String[] LEVELS = {"", "", "V", "D", "I", "W", "E", "A"};

    private final Logger.Printer delegate;
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);
    private File file;
    private Writer writer;
    /**
     * Chooses truncate or append for FileWriter and turns true only after an open succeeds.
     */
    private boolean opened;

    public FileLogger(Logger.Printer delegate) {
        this.delegate = delegate;
    }

    public FileLogger build(Context context) {
        file = new File(new File(context.getFilesDir(), "log"), "app.log");
        return this;
    }

    @Override
    public void println(int priority, String tag, String msg) {
        if (delegate != null) {
            delegate.println(priority, tag, msg);
        }
        synchronized (this) {
            try {
                if (writer == null) {
                    // The mkdirs result is ignored; a missing directory shows up as an IOException
                    // from FileWriter.
                    file.getParentFile().mkdirs();
                    // If this constructor throws, opened stays false, so the next attempt
                    // truncates again.
                    writer = new FileWriter(file, opened);
                    opened = true;
                }
                // timeFormat is used only under the instance lock, so it needs no lock of its own.
                writer.write(timeFormat.format(new Date()) + " " + LEVELS[priority & 7] + " " + tag + ": " + msg + "\n");
                writer.flush();
            } catch (IOException e) {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException ignored) {
                    }
                }
                // Lets the next line reopen the file, this time in append mode.
                writer = null;
            }
        }
    }
}
