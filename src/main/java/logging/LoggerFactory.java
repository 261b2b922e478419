/*
 * Factory methods for loggers: a printer that writes straight to android.util.Log, and file and
 * dump loggers that pass lines on to a given delegate printer.
 */
package logging;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;

import logger.DumpLogger;
import app.log.Logger.Printer;

public class LoggerFactory {

    public static FileLogger createFileLogger(Context context, Printer delegate) {
        return new FileLogger(delegate).build(context);
    }

    public static Printer createLogPrinter() {
        return new Printer() {
            @Override
            public void println(int priority, String tag, String msg) {
                Log.println(priority, tag, msg);
            }
        };
    }

    public static DumpLogger createDumpLogger(final Context appContext, Printer delegate) {
        return new DumpLogger(appContext, new DumpLogger.DirProvider() {
            @Override
            public File dirFor(Context context) {
                // From Android R the dump folder is app-private under getFilesDir; earlier
                // versions use a folder on external storage named after appContext's package
                // rather than the context passed to dirFor.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    return new File(context.getFilesDir(), "dump/log");
                } else {
                    return new File(Environment.getExternalStorageDirectory(), String.format("MIUI/debug_log/common/%s", appContext.getPackageName()));
                }
            }
        }, 5 * 512 * 1024, 2, delegate);
    }
}
