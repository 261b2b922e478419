// Stand-in for the gallery library's array pool glue (arraypool.ArrayPoolModule): rewinds decoded
// input streams with buffers from Glide's array pool, through Glide's InputStreamRewinder.
package arraypool;

import com.bumptech.glide.load.data.DataRewinder;
import com.bumptech.glide.load.data.InputStreamRewinder;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import java.io.InputStream;

public class ArrayPoolModule {

    public static class ArrayPoolFactory implements DataRewinder.Factory<InputStream> {
        private final InputStreamRewinder.Factory factory;

        public ArrayPoolFactory(ArrayPool arrayPool) {
            factory = new InputStreamRewinder.Factory(arrayPool);
        }

        @Override
        public DataRewinder<InputStream> build(InputStream data) {
            return factory.build(data);
        }

        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }
    }
}
