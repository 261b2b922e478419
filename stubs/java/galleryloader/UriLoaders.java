// Stand-in for the gallery library's Uri loaders (galleryloader.UriLoaders): streams and file
// descriptors of content and file URIs through the app's ContentResolver, on Glide's Uri loaders.
package galleryloader;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.model.UriLoader;

public class UriLoaders {

    public static class StreamFactory extends UriLoader.StreamFactory {
        public StreamFactory(Context context) {
            super(context.getContentResolver());
        }
    }

    public static class FileDescriptorFactory implements ModelLoaderFactory<Uri, AssetFileDescriptor> {
        private final UriLoader.AssetFileDescriptorFactory factory;

        public FileDescriptorFactory(Context context) {
            factory = new UriLoader.AssetFileDescriptorFactory(context.getContentResolver());
        }

        @Override
        public ModelLoader<Uri, AssetFileDescriptor> build(MultiModelLoaderFactory multiFactory) {
            return factory.build(multiFactory);
        }

        @Override
        public void teardown() {
            factory.teardown();
        }
    }
}
