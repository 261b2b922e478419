/*
 * File-system helpers for clearing and deleting trees, detecting missing paths or content URIs,
 * and reading creation, photo and video timestamps. Clearing, deleting and path checks require
 * absolute paths and throw IllegalArgumentException otherwise. deleteRecursively builds on
 * clearDirectory and confirms the result with isPathMissing. isContentMissing and deleteFiles send
 * strings starting with "content" to the content resolver and everything else to the file helpers.
 */
package app.util;

import android.content.Context;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.system.ErrnoException;
import android.system.Os;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import app.log.Logger;

public class FileUtils {
    public static boolean isReadableFile(String path) {
        // A null or empty path gives false before the disk is touched.
        return !TextUtils.isEmpty(path) && new File(path).exists() && new File(path).canRead();
    }

    /**
     * Empties the directory but keeps it; every entry is attempted before a single IOException
     * reports any failure.
     */
    public static void clearDirectory(File directory) throws IOException {
        checkAbsolutePath(directory);

        File[] files = directory.listFiles();
        // Null means the directory could not be listed, for example because it is not a directory
        // or cannot be read.
        if (files == null) {
            throw new IOException("failed to list " + directory);
        }

        boolean failed = false;
        for (File file : files) {
            if (file.isDirectory()) {
                try {
                    clearDirectory(file);
                } catch (IOException ignored) {
                    //  a failure shows up when deleting below.
                }
            }

            if (!file.delete()) {
                failed = true;
            }
        }

        if (failed) {
            throw new IOException("failed to remove some files in " + directory);
        }
    }

    private static void checkAbsolutePath(File directory) {
        if (!directory.isAbsolute()) {
            throw new IllegalArgumentException("only accept absolute path");
        }
    }

    public static long getCreateTime(File file) throws IOException {
        // Directories and missing paths are rejected.
        if (!file.exists() || !file.isFile()) {
            throw new IOException(file.getName() + " file info error.");
        }
        Path path = file.toPath();
        BasicFileAttributes basicFileAttributes;
        try {
            basicFileAttributes = Files.readAttributes(path, BasicFileAttributes.class);
            FileTime createTime = basicFileAttributes.creationTime();
            Logger.info("create time:" + createTime.toMillis());
            return createTime.toMillis();
        } catch (IOException e) {
            Logger.info("getCreateTime", "Get file create time error");
            // If the attributes cannot be read, the last-modified time is returned instead of
            // failing.
            Long lastModified = file.lastModified();
            Logger.info("last modify time:" + lastModified);
            return lastModified;
        }
    }

    public static Date getExifDate(File file) {
        // Only runs on releases after Q; earlier releases always get null.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            if (file != null && file.exists() && file.isFile()) {
                try {
                    ExifInterface exif = new ExifInterface(file);
                    String dateTimeString = exif.getAttribute(ExifInterface.TAG_DATETIME);
                    if (dateTimeString != null) {
                        // EXIF stores no time zone, so the text is read in the default time zone.
                        SimpleDateFormat format = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.getDefault());
                        return format.parse(dateTimeString);
                    }
                } catch (ParseException e) {
                    Logger.debug("parse time fail:" + file.getAbsolutePath());
                } catch (IOException e) {
                    Logger.debug("io error:" + file.getAbsolutePath());
                }
            }
        }
        return null;
    }

    public static Date getVideoShootingTime(File file) {
        if (file != null && file.exists() && file.isFile()) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(file.getAbsolutePath());
                String dateString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE);
                if (dateString != null) {
                    SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.getDefault());
                    // Text left after the pattern is ignored by parse, while a string that does
                    // not match the pattern throws ParseException, which is logged.
                    return format.parse(dateString);
                }
            } catch (ParseException e) {
                Logger.debug("parse video time fail:" + file.getAbsolutePath());
            } catch (RuntimeException ex) {
                Logger.debug("getVideoShootingTime RuntimeException:" + ex.toString());
            } finally {
                try {
                    // Released on every path, including after errors.
                    retriever.release();
                } catch (Exception ex) {
                    Logger.debug("getVideoShootingTime release error:" + ex.toString());
                }
            }
        }
        return null;
    }

    public static boolean isContentMissing(Context context, String item) {
        boolean missing = true;
        // Any string starting with "content" is treated as a content URI.
        if (item.startsWith("content")) {
            try {
                final ParcelFileDescriptor fileDescriptor = context.getContentResolver().openFileDescriptor(Uri.parse(item), "r");
                // Set before close, so a close failure below still reports the content as present.
                missing = (fileDescriptor == null);
                if (fileDescriptor != null) {
                    fileDescriptor.close();
                }
            } catch (FileNotFoundException ex) {
                // A URI that cannot be opened leaves missing true.
                Logger.debug("file is not exist: " + item);
            } catch (IOException ex) {
                Logger.debug("close error: " + item);
            }
        } else {
            // Other strings must be absolute file paths, or isPathMissing throws
            // IllegalArgumentException.
            missing = isPathMissing(new File(item));
        }

        return missing;
    }

    /**
     * Returns true if the given {@code path} does not exist, or describes a broken symbolic link.
     */
    public static boolean isPathMissing(File path) {
        checkAbsolutePath(path);
        try {
            //  The difference between <b>stat</b> and <b>lstat</b> is that if <em>pathname</em>
            //  is a symbolic link, then it dereferences the link (gets info on the link target).
            Os.stat(path.getPath());
        } catch (ErrnoException errnoException) {
            // Any other errno, such as a permission error, counts as present.
            switch (errnoException.errno) {
                case 2:     //  ENOENT: path does not exist, or describes a broken symbolic link.
                case 20:    //  ENOTDIR: a component of path is not a directory.
                    return true;
            }
        }
        return false;
    }

    public static void deleteRecursively(File file) throws IOException {
        checkAbsolutePath(file);
        if (file.isDirectory()) {
            try {
                // Failures here are left to surface through the check after delete.
                clearDirectory(file);
            } catch (IOException ignored) {
                //  no need to check file.delete() when deleting below.
            }
        }

        file.delete();
        // Success is judged by absence, so a path that was already missing returns without error.
        if (isPathMissing(file)) {
            return;
        }
        throw new IOException("failed to remove " + file);
    }

    public static void deleteFiles(Context context, List<String> filePaths) {
        if (filePaths == null) {
            return;
        }

        for (String path : filePaths) {
            // Content URIs go to the resolver, and its result is not checked.
            if (path.startsWith("content")) {
                context.getContentResolver().delete(Uri.parse(path), null, null);
            } else {
                try {
                    FileUtils.deleteRecursively(new File(path));
                } catch (IOException e) {
                    // A failed path is logged, and the loop continues with the rest.
                    Logger.error(e);
                }
            }
        }
    }

    public static List<String> splitPath(String path) {
        if (path == null) {
            return new ArrayList<>();
        }
        if (path.startsWith("/")) {
            // Only one leading slash is dropped: "/a/b" gives [a, b], "a//b" gives [a, "", b], and
            // trailing slashes produce no empty items.
            path = path.substring(1);
        }

        // Arrays.asList returns a fixed-size list, unlike the empty list returned for null.
        return Arrays.asList(path.split("/"));
    }
}
