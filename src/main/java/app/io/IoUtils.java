package app.io;

import java.io.Closeable;
import java.io.IOException;

public class IoUtils {

    /**
     * Closes the resource if it is not null, ignoring any error from close.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException | RuntimeException e) {
            // ignored
        }
    }
}
