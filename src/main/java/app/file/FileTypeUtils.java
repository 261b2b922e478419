/*
 * Classifies files by extension and converts between category names and category objects for the
 * file list. The extension tables at the top feed fromExtension, which picks a FileException type
 * for one extension. They also feed docFromExtension and createFileCategory, which build a
 * FileCategory from a type name plus an extension, while getDocTypeName and getCategoryName turn a
 * category back into a name. The path helpers split on the last slash and the last dot, and
 * LocalFileQueryTask uses getFileExtension with fromExtension to type each row and uses the tables
 * to build its query. The remaining predicates recognise root and privacy folders by a parent id
 * of "0".
 */
package app.file;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import app.filelist.AuthException;
import app.filelist.CancelException;
import app.filelist.ConnectException;
import app.filelist.EmptyFilter;
import app.filelist.FileCategory;
import app.filelist.FileException;
import app.filelist.FileItem;
import app.filelist.FolderCategory;
import app.filelist.IoException;
import app.filelist.NetworkException;
import app.filelist.PageState;
import app.filelist.ParseException2;
import app.filelist.PathException;
import app.filelist.PrivacyStatus;
import app.filelist.ProtocolException;
import app.filelist.QuotaException;
import app.filelist.RetryException;
import app.filelist.ServerException;
import app.filelist.SslException;
import app.filelist.TimeoutException2;
import app.log.Logger;
import app.util.UriPathResolver;
import app.cloud.file.CloudFileMeta;

import java.io.File;
import java.util.Arrays;

public class FileTypeUtils {
    /**
     * Holds every entry of the doc, xls, pdf, ppt, txt, wps and text lists below, so
     * LocalFileQueryTask's broadest document query adds one LIKE clause per entry here.
     */
    public static final String[] allDocExtensions = new String[]{"doc", "docx", "xls", "xlsx", "pdf", "ppt", "pptx", "txt", "rtf", "htm", "html", "wpd", "pages", "key", "dot", "wps", "wpt", "docm", "dotm", "xlt", "et", "xltx", "csv", "xlsm", "xltm", "pptm", "ppsx", "ppsm", "pps", "potx", "potm", "dpt", "dps", "numbers"};
    public static final String[] docExtensions = new String[]{"doc", "docx"};
    public static final String[] xlsExtensions = new String[]{"xls", "xlsx"};
    public static final String[] pdfExtensions = new String[]{"pdf"};
    public static final String[] pptExtensions = new String[]{"ppt", "pptx"};
    public static final String[] txtExtensions = new String[]{"txt"};
    public static final String[] wpsExtensions = new String[]{"wps"};
    /**
     * Assigned in the static block below; buildWhereClause uses it as the LIKE list for a
     * TimeoutException2 file type.
     */
    public static final String[] textExtensions;
    /**
     * fromExtension checks the image, audio, video, archive and apk lists in that order after the
     * document lists, so an extension's first list wins.
     */
    public static final String[] imageExtensions = new String[]{"bmp", "wbmp", "pbm", "jpg", "jpeg", "jpe", "jpf", "jps", "png", "pnm", "gif", "tiff", "tif", "ief", "icon", "pcx", "svgz", "raw", "heif", "pxr", "sct", "tga", "heic", "dng", "pbmp", "webp"};
    public static final String[] audioExtensions = new String[]{"mp3", "wma", "wav", "wax", "au", "snd", "alc", "flac", "aac", "amr", "m4a", "m4r", "voc", "aif", "aiff", "dwd", "ogg", "ac3", "midi", "mid", "vqf", "cda", "cmf", "mod", "mpc", "ra", "rmx", "pcm", "alaw", "esps", "mus", "nist", "nwc", "rmi", "rmid", "sd", "sf", "syw", "swa", "txw", "v8", "m3u", "m3u8", "dls", "aiff", "niff", "iff", "smp", "mpga", "ape", "wv", "mmf", "mp2"};
    public static final String[] videoExtensions = new String[]{"avi", "mkv", "rm", "rmvb", "3gp", "mpeg", "mpg", "asf", "wmv", "flv", "mov", "mp4", "ogm", "3g2", "3gpp2", "vob", "f4v", "mpe", "m15", "asx", "wm", "wm3", "wvx", "3gpp", "m4v", "qt", "movie", "lsx", "imovieproj", "vod", "webm", "dv", "m4v", "modd"};
    public static final String[] archiveExtensions = new String[]{"zip", "rar"};
    public static final String[] apkExtensions = new String[]{"apk"};
    /**
     * Same array object as txtExtensions, not a copy; the public arrays are mutable, so changing
     * an element through either name changes both, and the same holds for the aliases set in the
     * static block.
     */
    public static final String[] txtCategoryExtensions = txtExtensions;
    public static final String[] docCategoryExtensions;
    public static final String[] pdfCategoryExtensions;
    public static final String[] pptCategoryExtensions;
    public static final String[] xlsCategoryExtensions;
    public static final String[] otherExtensions;

    static {
        textExtensions = new String[]{"txt", "wps", "rtf", "htm", "html", "wpd", "pages", "key", "dot", "wps", "wpt", "docm", "dotm", "xlt", "et", "xltx", "csv", "xlsm", "xltm", "pptm", "ppsx", "ppsm", "pps", "potx", "potm", "dpt", "dps", "numbers"};
        docCategoryExtensions = docExtensions;
        pdfCategoryExtensions = pdfExtensions;
        pptCategoryExtensions = pptExtensions;
        xlsCategoryExtensions = xlsExtensions;
        otherExtensions = new String[]{"other"};
    }

    /**
     * Takes the text after the last '/' and then the part after the last '.', keeping the original
     * case: "/a.b/file" gives "", "x/archive.tar.gz" gives "gz", ".hidden" gives "hidden". A null
     * path throws NullPointerException.
     */
    public static String getFileExtension(String path) {
        String name = path;
        int index = path.lastIndexOf(47);
        if (index != -1) {
            name = path.substring(index + 1);
        }

        index = name.lastIndexOf(46);
        return index >= 0 ? name.substring(index + 1) : "";
    }

    /**
     * With no '/' present lastIndexOf returns -1, so +1 yields the whole string; a trailing slash
     * yields "".
     */
    public static String getFileName(String path) {
        return path.substring(path.lastIndexOf(47) + 1);
    }

    /**
     * Returns null for a null uri, an empty path or a path with no File.separator; otherwise the
     * text after the last separator, e.g. "/docs/a.pdf" gives "a.pdf" and "/docs/" gives "".
     */
    public static String getUriFileName(Uri uri) {
        if (uri == null) {
            return null;
        } else {
            String path = uri.getPath();
            if (TextUtils.isEmpty(path)) {
                return null;
            } else {
                int index = path.lastIndexOf(File.separator);
                return index >= 0 && index <= path.length() - 1 ? path.substring(index + 1) : null;
            }
        }
    }

    /**
     * Cuts at the last '.' anywhere in the string, so "a.tar.gz" gives "a.tar", ".rc" gives "" and
     * "/dir.v2/file" gives "/dir"; null and empty input come back unchanged.
     */
    public static String removeExtension(String name) {
        if (TextUtils.isEmpty(name)) {
            return name;
        } else {
            int index = name.lastIndexOf(46);
            return index < 0 ? name : name.substring(0, index);
        }
    }

    /**
     * Lists are tested in a fixed order and List.contains compares with equals, so matching is
     * exact and case-sensitive: "pdf" gives SslException but "PDF" matches nothing and gets
     * ServerException.
     */
    public static FileException fromExtension(String extension) {
        if (Arrays.asList(docExtensions).contains(extension)) {
            return new RetryException(extension);
        } else if (Arrays.asList(xlsExtensions).contains(extension)) {
            return new CancelException(extension);
        } else if (Arrays.asList(pdfExtensions).contains(extension)) {
            return new SslException(extension);
        } else if (Arrays.asList(pptExtensions).contains(extension)) {
            return new ConnectException(extension);
        } else if (Arrays.asList(txtExtensions).contains(extension)) {
            return new ProtocolException(extension);
        } else if (Arrays.asList(wpsExtensions).contains(extension)) {
            return new IoException(extension);
        } else if (Arrays.asList(imageExtensions).contains(extension)) {
            return new EmptyFilter(extension);
        } else if (Arrays.asList(audioExtensions).contains(extension)) {
            return new ParseException2(extension);
        } else if (Arrays.asList(videoExtensions).contains(extension)) {
            return new QuotaException(extension);
        } else if (Arrays.asList(archiveExtensions).contains(extension)) {
            return new PathException(extension);
        } else {
            // Anything unmatched, including a null extension (contains(null) is simply false),
            // falls back to ServerException.
            return Arrays.asList(apkExtensions).contains(extension) ? new AuthException(extension) : new ServerException(extension);
        }
    }

    /**
     * Used only for the "doc" type name; the txt list is checked first, and an extension found in
     * none of the five lists becomes TimeoutException2.
     */
    private static FileCategory docFromExtension(String extension) {
        if (Arrays.asList(txtCategoryExtensions).contains(extension)) {
            return new ProtocolException(extension);
        } else if (Arrays.asList(docCategoryExtensions).contains(extension)) {
            return new RetryException(extension);
        } else if (Arrays.asList(pdfCategoryExtensions).contains(extension)) {
            return new SslException(extension);
        } else if (Arrays.asList(pptCategoryExtensions).contains(extension)) {
            return new ConnectException(extension);
        } else {
            return Arrays.asList(xlsCategoryExtensions).contains(extension) ? new CancelException(extension) : new TimeoutException2(extension);
        }
    }

    /**
     * A null type throws NullPointerException from the String switch; the extension is only read
     * for "doc", "pic", "audio", "other" and "video".
     */
    public static FileCategory createFileCategory(String type, String extension) {
        switch (type) {
            case "folder":
                return new FolderCategory();
            case "doc":
                return docFromExtension(extension);
            case "pic":
                return new EmptyFilter(extension);
            case "audio":
                return new ParseException2(extension);
            case "other":
                return new ServerException(extension);
            case "video":
                return new QuotaException(extension);
            default:
                throw new IllegalArgumentException("type is unknown");
        }
    }

    /**
     * Checks only the four document classes plus TimeoutException2; any other category, or null,
     * gives null.
     */
    public static String getDocTypeName(FileCategory category) {
        if (category instanceof RetryException) {
            return "doc";
        } else if (category instanceof CancelException) {
            return "xls";
        } else if (category instanceof SslException) {
            return "pdf";
        } else if (category instanceof ConnectException) {
            return "ppt";
        } else {
            return category instanceof TimeoutException2 ? "other" : null;
        }
    }

    /**
     * The instanceof tests run in order, so a category that is an instance of several checked
     * classes takes the first matching name; anything else, or null, gives null.
     */
    public static String getCategoryName(FileCategory category) {
        if (category instanceof FolderCategory) {
            return "folder";
        } else if (category instanceof EmptyFilter) {
            return "pic";
        } else if (category instanceof NetworkException) {
            return "doc";
        } else if (category instanceof QuotaException) {
            return "video";
        } else if (category instanceof ParseException2) {
            return "audio";
        } else {
            return category instanceof ServerException ? "other" : null;
        }
    }

    /**
     * Exact lowercase comparison: "a.gif" is true, "a.GIF" is false.
     */
    public static boolean isGifFile(String path) {
        return "gif".equals(getFileExtension(path));
    }

    /**
     * All three must hold: a FolderCategory type, parentId exactly "0" and the folder flag set.
     */
    public static boolean isRootFolder(FileItem item) {
        return item.type instanceof FolderCategory && "0".equals(item.parentId) && item.isFolder;
    }

    /**
     * A null parentState gives false before state is touched; once parentState qualifies, state
     * must be non-null.
     */
    public static boolean isPrivacyFolder(PageState state, PageState parentState) {
        return parentState != null && "0".equals(parentState.getPageId()) && state.getPrivacyStatus() == PrivacyStatus.PRIVACY;
    }

    public static boolean isRootFolderNode(CloudFileMeta meta) {
        return "folder".equals(meta.type) && "0".equals(meta.parentId) && meta.isPrivacy();
    }

    /**
     * Delegates to UriPathResolver and logs the outcome; the path is returned unchanged, whatever
     * it is.
     */
    public static String resolvePath(Context context, Uri uri) {
        String path = UriPathResolver.getPath(context, uri);
        Logger.info("resolvePath: path = " + path);
        return path;
    }
}
