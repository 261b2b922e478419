package app.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.Locale;

public class MimeTypes {

    /**
     * The types the document category picks from: Word, Excel, PowerPoint, PDF and plain text.
     */
    public static final String[] DOCUMENT_MIME_TYPES = new String[]{
            "application/msword",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/vnd.ms-excel",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "application/vnd.ms-powerpoint",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation",
            "application/pdf",
            "text/plain",
    };

    /**
     * Returns the wildcard type when the extension is empty or unknown.
     */
    public static String getMimeTypeFromExtension(String extension) {
        if (TextUtils.isEmpty(extension)) {
            return "*/*";
        }
        String ext = extension.toLowerCase(Locale.ROOT);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        if (type == null) {
            type = URLConnection.guessContentTypeFromName("file." + ext);
        }
        return type != null ? type : "*/*";
    }

    /**
     * Reads the type from the content: the resolver's type for a content Uri, otherwise a guess
     * from the file's first bytes. Returns "application/octet-stream" when nothing is known.
     */
    public static String getMimeTypeFromFile(Context context, String path) {
        String type = null;
        if (path.startsWith("content")) {
            type = context.getContentResolver().getType(Uri.parse(path));
        } else {
            try (InputStream in = new BufferedInputStream(new FileInputStream(path))) {
                type = URLConnection.guessContentTypeFromStream(in);
            } catch (IOException e) {
                // unreadable: treated as unknown
            }
        }
        return type != null ? type : "application/octet-stream";
    }
}
