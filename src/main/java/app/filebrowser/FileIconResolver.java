/*
 * Resolves drawable resource ids for icons from two static lookup tables that the static
 * initializer fills once. One table is keyed by lower-cased file extension and the other by the
 * exact runtime class of a category object. Extension lookups fall back to a default grid drawable
 * and class lookups to a generic "other" drawable, so callers always get a resource id back.
 * Folder and task lookups both go through the class table, except that root folders are sent
 * straight to a separate drawable.
 */
package app.filebrowser;

import com.miui.newmidrive.R;

import app.config.FeatureFlags;
import app.file.FileTypeUtils;
import app.filelist.AuthException;
import app.filelist.CancelException;
import app.filelist.ConnectException;
import app.filelist.EmptyFilter;
import app.filelist.FileCategory;
import app.filelist.FileItem;
import app.filelist.FileTask;
import app.filelist.FolderCategory;
import app.filelist.IoException;
import app.filelist.ParseException2;
import app.filelist.PathException;
import app.filelist.ProtocolException;
import app.filelist.QuotaException;
import app.filelist.RetryException;
import app.filelist.ServerException;
import app.filelist.SslException;

import java.util.HashMap;

public class FileIconResolver {
    /**
     * Keys are stored lower-case and getIconForExtension lower-cases its argument, so "PDF" and
     * "pdf" hit the same entry.
     */
    private static HashMap<String, Integer> extensionIcons = new HashMap();
    /**
     * Keyed by exact Class rather than by instanceof, so a subclass of a registered type misses
     * the table and gets the fallback drawable.
     */
    private static HashMap<Class, Integer> classIcons = new HashMap();

    private static void registerExtensionIcon(String extension, int res) {
        extensionIcons.put(extension, res);
    }

    private static void registerClassIcon(Class clazz, int res) {
        classIcons.put(clazz, res);
    }

    public static int getIconForExtension(String extension) {
        // A null extension throws NullPointerException here; toLowerCase uses the default locale.
        Integer icon = (Integer) extensionIcons.get(extension.toLowerCase());
        return icon != null ? icon : R.drawable.doc_icon_grid_default;
    }

    public static int getIconForFileType(FileCategory type) {
        // type.getClass() throws NullPointerException on a null category.
        Integer common = classIcons.get(type.getClass());
        return common != null ? common : R.drawable.ic_file_other;
    }

    public static int getIconForFolder(FileItem folder) {
        // The root check runs first, so a root folder never consults the class table.
        return FileTypeUtils.isRootFolder(folder)
                ? R.drawable.ic_private_folder
                : getIconForFileType(folder.type);
    }

    public static int getIconForEntry(FileTask entry) {
        // The task's failure object is the lookup key; a null failure throws inside
        // getIconForFileType.
        return getIconForFileType(entry.failure);
    }

    static {
        registerExtensionIcon("doc", R.drawable.doc_icon_grid_doc);
        registerExtensionIcon("docx", R.drawable.doc_icon_grid_docx);
        registerExtensionIcon("xls", R.drawable.doc_icon_grid_xls);
        registerExtensionIcon("xlsx", R.drawable.doc_icon_grid_xlsx);
        registerExtensionIcon("ppt", R.drawable.doc_icon_grid_ppt);
        registerExtensionIcon("pptx", R.drawable.doc_icon_grid_pptx);
        registerExtensionIcon("pdf", R.drawable.doc_icon_grid_pdf);
        registerExtensionIcon("txt", R.drawable.doc_icon_grid_txt);
        registerExtensionIcon("wps", R.drawable.doc_icon_grid_wps);

        registerClassIcon(IoException.class, R.drawable.ic_file_wps);
        registerClassIcon(EmptyFilter.class, R.drawable.ic_file_image);
        registerClassIcon(ConnectException.class, R.drawable.ic_file_ppt);
        registerClassIcon(SslException.class, R.drawable.ic_file_pdf);
        registerClassIcon(RetryException.class, R.drawable.ic_file_word);
        registerClassIcon(CancelException.class, R.drawable.ic_file_xsl);
        registerClassIcon(ProtocolException.class, R.drawable.ic_file_txt);
        registerClassIcon(ParseException2.class, R.drawable.ic_file_music);
        registerClassIcon(PathException.class, R.drawable.ic_file_zip);
        registerClassIcon(AuthException.class, R.drawable.ic_file_apk);
        registerClassIcon(QuotaException.class, R.drawable.ic_file_video);
        // The folder drawable is picked once, at class load, from the build flag; later changes to
        // the flag are not seen.
        registerClassIcon(FolderCategory.class,
                FeatureFlags.isBetaBuild ? R.drawable.pad_ic_file_folder : R.drawable.ic_file_folder);
        registerClassIcon(ServerException.class, R.drawable.ic_file_other);
    }
}
