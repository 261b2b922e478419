// Stand-in for the gallery library's ByteBuffer decoder (bitmapdecoder.ByteBufferBitmapDecoder):
// decodes encoded image bytes at their full size into a pooled resource.
package bitmapdecoder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.util.ByteBufferUtil;

import java.nio.ByteBuffer;

public class ByteBufferBitmapDecoder implements ResourceDecoder<ByteBuffer, Bitmap> {
    private final BitmapPool bitmapPool;

    public ByteBufferBitmapDecoder(BitmapPool bitmapPool) {
        this.bitmapPool = bitmapPool;
    }

    @Override
    public boolean handles(ByteBuffer source, Options options) {
        return source.remaining() > 0;
    }

    @Override
    public Resource<Bitmap> decode(ByteBuffer source, int width, int height, Options options) {
        byte[] bytes = ByteBufferUtil.toBytes(source);
        return BitmapResource.obtain(BitmapFactory.decodeByteArray(bytes, 0, bytes.length), bitmapPool);
    }
}
