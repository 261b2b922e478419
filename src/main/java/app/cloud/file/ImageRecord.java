package app.cloud.file;

/**
 * One image of a recommendation, as the recommend detail answer lists it: id and seqNo identify
 * it, errorCode is 0 when the image is fine, imageUrl is its thumbnail, and width and height are
 * -1 when the server gives none.
 */
public class ImageRecord {
    public final String id;
    public final int seqNo;
    public final int errorCode;
    public final String imageUrl;
    public final int width;
    public final int height;

    public ImageRecord(String id, int seqNo, int errorCode, String imageUrl, int width, int height) {
        this.id = id;
        this.seqNo = seqNo;
        this.errorCode = errorCode;
        this.imageUrl = imageUrl;
        this.width = width;
        this.height = height;
    }
}
