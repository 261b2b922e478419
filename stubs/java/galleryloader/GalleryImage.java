// Stand-in for the gallery library's image model (galleryloader.GalleryImage): an image file on
// the device, named by its path.
package galleryloader;

public class GalleryImage {
    public final String path;

    public GalleryImage(String path) {
        this.path = path;
    }
}
