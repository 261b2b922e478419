/*
 * Serializable snapshot of one file or folder entry. The type, ids, size, server and local
 * timestamps, hash and folder flag are fixed at construction, while title, file path, cover URL
 * and the local flag change through setters. Identity rests on fileId alone, because equals and
 * hashCode ignore every other field, so two items with the same fileId but different titles
 * compare equal and collapse to one in a HashSet.
 */
package app.filelist;

import java.io.Serializable;
import java.util.Objects;

public class FileItem implements Serializable {
    public final FileCategory type;
    public final String fileId;
    public final String parentId;
    public final long size;
    public final long createTime;
    public final long modifyTime;
    public final long localCreateTime;
    public final long localModifyTime;
    public final String sha1;
    public final boolean isFolder;
    /**
     * equals and hashCode never read the mutable fields below, so a setter call leaves an item's
     * hash bucket unchanged.
     */
    private String title;
    private String filePath;
    private String coverUrl;
    private boolean isLocal;


    public FileItem(FileCategory fileCategory, String fileId,
                    String parentId, String title,
                    long size, long createTime, long modifyTime,
                    long localCreateTime, long localModifyTime,
                    String filePath, String coverUrl, boolean isLocal, String sha1, boolean isFolder) {
        this.type = fileCategory;
        this.fileId = fileId;
        this.parentId = parentId;
        this.size = size;
        this.createTime = createTime;
        this.modifyTime = modifyTime;
        this.localCreateTime = localCreateTime;
        this.localModifyTime = localModifyTime;
        this.sha1 = sha1;
        this.isFolder = isFolder;
        this.title = title;
        this.filePath = filePath;
        this.coverUrl = coverUrl;
        this.isLocal = isLocal;
    }

    public boolean isLocal() {
        return this.isLocal;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public boolean isCoverLocal() {
        return coverUrl != null && !coverUrl.startsWith("http");
    }

    public String getFilePath() {
        return filePath;
    }

    public String getTitle() {
        return title;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setLocal(boolean b) {
        this.isLocal = b;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Comparing getClass instead of using instanceof means a subclass instance never equals a
        // plain FileItem; two null fileIds compare equal through Objects.equals.
        if (obj != null && getClass() == obj.getClass()) {
            return Objects.equals(this.fileId, ((FileItem) obj).fileId);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Objects.hash wraps the single fileId, so a null fileId hashes without throwing and stays
        // consistent with equals.
        return Objects.hash(this.fileId);
    }

    @Override
    public String toString() {
        return "FileItem{type=" + this.type + ", fileId='" + this.fileId + "', size=" + this.size + ", createTime=" + this.createTime + ", modifyTime=" + this.modifyTime + ", localCreateTime=" + this.localCreateTime + ", localModifyTime=" + this.localModifyTime + ", sha1='" + this.sha1 + "', parentId='" + this.parentId + "', mTitle='" + this.title + "', mCoverUrl='" + this.coverUrl + "', mIsLocal=" + this.isLocal + ", mFilePath='" + this.filePath + "'}";
    }
}
