/*
 * Turns the entries of one local directory into FileItem objects for LocalFileQueryTask2.
 * scanDirectory returns an empty list when the path is missing, is not a directory or lists
 * nothing. Otherwise each non-hidden entry that receives a FileCategory becomes one item, in
 * listFiles order.
 */
package app.file;

import app.filelist.FileCategory;
import app.filelist.FileItem;
import app.filelist.FolderCategory;
import app.log.Logger;
import app.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocalFileScanner {

    public static List<FileItem> scanDirectory(String dirPath, boolean showHidden) {
        List<FileItem> fileInfos = new ArrayList<>();
        File directory = new File(dirPath);
        if (directory.exists() && directory.isDirectory()) {
            File[] fileList = directory.listFiles();
            // listFiles returns null on an I/O error or when access is denied, so that case is
            // treated like an empty folder.
            if (fileList == null || fileList.length == 0) {
                // do nothing
            } else {
                for (File file : fileList) {
                    String parentDir = null;
                    // Hidden entries are skipped whatever the value of showHidden.
                    if (!file.isHidden()) {
                        FileCategory type = null;
                        boolean isDirectory = file.isDirectory();
                        // With showHidden true only directories get a type, so regular files keep
                        // a null type and are dropped by the null check below. With showHidden
                        // false, files are typed from their extension.
                        if (showHidden) {
                            if (isDirectory) {
                                type = new FolderCategory();
                            }
                        } else {
                            type = isDirectory ? new FolderCategory() : FileTypeUtils.fromExtension(FileTypeUtils.getFileExtension(file.getAbsolutePath()));
                        }

                        long createTime = 0;
                        try {
                            // If the creation time cannot be read, the error is logged, the time
                            // stays 0 and the item is still added.
                            createTime = FileUtils.getCreateTime(file);
                        } catch (IOException ignore) {
                            Logger.error(ignore);
                        }
                        if (type != null) {
                            File parentFile = file.getParentFile();
                            if (parentFile != null) {
                                parentDir = parentFile.getAbsolutePath();
                            }
                            // The creation time fills both creation slots and lastModified fills
                            // both modification slots, and the absolute path is passed twice. For
                            // a file with no parent, parentDir stays null.
                            FileItem fileInfo = new FileItem(
                                    type,
                                    file.getAbsolutePath(),
                                    parentDir,
                                    file.getName(),
                                    file.length(),
                                    createTime,
                                    file.lastModified(),
                                    createTime,
                                    file.lastModified(),
                                    file.getAbsolutePath(),
                                    null,
                                    true,
                                    null,
                                    false);
                            fileInfos.add(fileInfo);
                        }
                    }
                }
            }
        }
        return fileInfos;
    }
}
