package app.download;

import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A download target given as a read-write descriptor (a content Uri), with its display name and
 * a cache-side file beside it. The write-side twin of app.upload.ParcelFileSource.
 */
public class OutputFile {
    public final ParcelFileDescriptor descriptor;
    public final String name;
    public final File file;

    public OutputFile(ParcelFileDescriptor descriptor, String name, File file) {
        this.descriptor = descriptor;
        this.name = name;
        this.file = file;
    }

    public void close() throws IOException {
        descriptor.close();
    }

    /**
     * Writes from the start of the target, dropping any earlier content. Wraps a dup, so closing
     * the returned stream leaves this descriptor open; close() must still be called.
     */
    public FileOutputStream openOutputStream() throws IOException {
        ParcelFileDescriptor.AutoCloseOutputStream out = new ParcelFileDescriptor.AutoCloseOutputStream(descriptor.dup());
        out.getChannel().truncate(0);
        out.getChannel().position(0);
        return out;
    }
}
