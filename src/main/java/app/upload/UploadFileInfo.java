/*
 * Plain holder for an upload's file size and path.
 */
package app.upload;

public class UploadFileInfo {
    public long size;
    public String path;
}
