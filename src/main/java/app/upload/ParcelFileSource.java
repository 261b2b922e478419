/*
 * Holds an Android file descriptor with its MIME type, name and length, and opens streams over it.
 * Each stream owns a duplicate descriptor, while close() releases the wrapped one.
 */
package app.upload;

import android.os.ParcelFileDescriptor;

import java.io.FileInputStream;
import java.io.IOException;

public class ParcelFileSource {
    public final ParcelFileDescriptor descriptor;
    public final String mimeType;
    public final String name;
    public final long length;

    public ParcelFileSource(ParcelFileDescriptor descriptor, String mimeType, String name, long length) {
        this.descriptor = descriptor;
        this.mimeType = mimeType;
        this.name = name;
        this.length = length;
    }

    public void close() throws IOException {
        descriptor.close();
    }

    public FileInputStream openInputStream() {
        try {
            // Duplicating lets the stream close its own descriptor without closing the wrapped
            // one.
            ParcelFileDescriptor.AutoCloseInputStream autoCloseInputStream = new ParcelFileDescriptor.AutoCloseInputStream(descriptor.dup());
            // A duplicate shares the file offset, so rewinding keeps each new stream from starting
            // where an earlier read stopped.
            autoCloseInputStream.getChannel().position(0);
            return autoCloseInputStream;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable unchecked, without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
