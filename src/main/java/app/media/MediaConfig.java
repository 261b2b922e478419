/*
 * Holds process-wide media settings that init sets: the application context, the maximum cache
 * size, and a lazily started background handler. init accepts only an Application instance and
 * otherwise throws RuntimeException. It also runs native library setup on the FfmpegLoader
 * singleton.
 */
package app.media;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

public class MediaConfig {
    private static Context appContext;
    /**
     * Defaults to 4 MiB until init replaces it.
     */
    private static volatile Integer maxCacheSize = Integer.valueOf(4 * 1024 * 1024);
    private static LazyValue<Void, Handler> handlerLazy = new LazyValue<Void, Handler>() {
        @Override
        protected Handler create(Void param) {
            // The thread starts on the first getTranscodeHandler call and is reused after that;
            // this class never quits its looper.
            HandlerThread handlerThread = new HandlerThread("media-transcode1");
            handlerThread.start();
            return new Handler(handlerThread.getLooper());
        }
    };
    private static boolean initialized = false;
    
    public static Context getAppContext() {
        return appContext;
    }

    public static int getMaxCacheSizeInt() {
        return getMaxCacheSizeValue();
    }

    public static Integer getMaxCacheSizeValue() {
        return maxCacheSize;
    }

    public static Handler getTranscodeHandler() {
        return handlerLazy.get(null);
    }

    public static void init(Context context, int size, String rootDir) {
        if (context instanceof Application) {
            AppLogger.info("GalleryffmpegManager", "init, maxsize is : " + size);
            appContext = context;
            maxCacheSize = Integer.valueOf(size);
            FfmpegLoader.getInstance().init(context, rootDir);
            return;
        }
        throw new RuntimeException("context must be application context");
    }
}
