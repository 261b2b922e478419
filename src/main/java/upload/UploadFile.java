package upload;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import app.upload.ParcelFileSource;
import client.ClientException;

/**
 * The content of one upload: a file on disk or an opened content URI. UploadState fills in sha1;
 * the create answer gives uploadId.
 */
public class UploadFile {
    private final File file;
    private final ParcelFileSource source;
    public final String name;
    public final long size;
    public String sha1;
    public String uploadId;

    private UploadFile(File file, ParcelFileSource source, String name, long size) {
        this.file = file;
        this.source = source;
        this.name = name;
        this.size = size;
    }

    public static UploadFile from(File file) throws ClientException {
        if (file == null || !file.isFile()) {
            throw new ClientException("upload file not found: " + file);
        }
        return new UploadFile(file, null, file.getName(), file.length());
    }

    public static UploadFile from(ParcelFileSource source) throws ClientException {
        if (source == null) {
            throw new ClientException("upload source is null");
        }
        return new UploadFile(null, source, source.name, source.length);
    }

    /**
     * A new stream from the first byte on every call.
     */
    public InputStream open() throws IOException {
        return file != null ? new FileInputStream(file) : source.openInputStream();
    }
}
