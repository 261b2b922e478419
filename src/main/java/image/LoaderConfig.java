package image;

/**
 * Options handed to ImageCallbacks.initialize; ImageLoader.initialize passes null when the caller
 * gives none.
 */
public class LoaderConfig {
}
