/*
 * Callback pair for asking for a refresh and for receiving a load outcome.
 */
package app.filelist2;

public interface PageLoadCallback {
    void refresh();

    void onLoadResult(LoadResult result);
}
