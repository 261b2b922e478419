// Stand-in for the gallery library's sampling decoder (bitmapdecoder.DownsampledBitmapDecoder):
// decodes an image from a stream, file descriptor, file or byte buffer, sampled down by powers of
// two while it stays at least the requested size.
package bitmapdecoder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.ParcelFileDescriptor;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.util.ByteBufferUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class DownsampledBitmapDecoder<T> implements ResourceDecoder<T, Bitmap> {
    private final BitmapPool bitmapPool;

    public DownsampledBitmapDecoder(BitmapPool bitmapPool) {
        this.bitmapPool = bitmapPool;
    }

    @Override
    public boolean handles(T source, Options options) {
        return source instanceof InputStream || source instanceof ParcelFileDescriptor
                || source instanceof File || source instanceof ByteBuffer;
    }

    @Override
    public Resource<Bitmap> decode(T source, int width, int height, Options options) throws IOException {
        if (source instanceof File) {
            String path = ((File) source).getAbsolutePath();
            BitmapFactory.Options opts = bounds();
            BitmapFactory.decodeFile(path, opts);
            sample(opts, width, height);
            return BitmapResource.obtain(BitmapFactory.decodeFile(path, opts), bitmapPool);
        }
        if (source instanceof ParcelFileDescriptor) {
            java.io.FileDescriptor fd = ((ParcelFileDescriptor) source).getFileDescriptor();
            BitmapFactory.Options opts = bounds();
            BitmapFactory.decodeFileDescriptor(fd, null, opts);
            sample(opts, width, height);
            return BitmapResource.obtain(BitmapFactory.decodeFileDescriptor(fd, null, opts), bitmapPool);
        }
        byte[] bytes = source instanceof ByteBuffer ? ByteBufferUtil.toBytes((ByteBuffer) source)
                : readAll((InputStream) source);
        BitmapFactory.Options opts = bounds();
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
        sample(opts, width, height);
        return BitmapResource.obtain(BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts), bitmapPool);
    }

    private static BitmapFactory.Options bounds() {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        return opts;
    }

    private static void sample(BitmapFactory.Options opts, int width, int height) {
        int sampleSize = 1;
        if (width != Target.SIZE_ORIGINAL && height != Target.SIZE_ORIGINAL && width > 0 && height > 0) {
            while (opts.outWidth / (sampleSize * 2) >= width && opts.outHeight / (sampleSize * 2) >= height) {
                sampleSize *= 2;
            }
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sampleSize;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[16 * 1024];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
