// Stand-in for the gallery library's decoders (galleryloader.GalleryBitmapDecoders): decodes a
// GalleryImage's file, sampled down to the requested size.
package galleryloader;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;

import java.io.File;

import bitmapdecoder.DownsampledBitmapDecoder;

public class GalleryBitmapDecoders {

    public static class GalleryBitmapDecoder implements ResourceDecoder<GalleryImage, Bitmap> {
        private final DownsampledBitmapDecoder<File> fileDecoder = new DownsampledBitmapDecoder<>(new BitmapPoolAdapter());

        @Override
        public boolean handles(GalleryImage source, Options options) {
            return source.path != null && new File(source.path).isFile();
        }

        @Override
        public Resource<Bitmap> decode(GalleryImage source, int width, int height, Options options) throws java.io.IOException {
            return fileDecoder.decode(new File(source.path), width, height, options);
        }
    }
}
