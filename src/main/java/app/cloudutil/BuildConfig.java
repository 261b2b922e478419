package app.cloudutil;

/**
 * Facts of this build of the app. This is the release build, not a preview build, so the cloud
 * pages are the production ones.
 */
public final class BuildConfig {
    public static final boolean isPreview = false;
}
