/*
 * Keeps the last background result and replays it on each start, reloading when content changed or
 * nothing is cached; results reach the base class only while started and never after reset.
 */
package app.util;

import android.content.Context;

import loader.BaseAsyncLoader;

public class DataLoader<D> extends BaseAsyncLoader<D> {
  private D cachedData;

  public DataLoader(Context context) {
    super(context);
  }

  @Override
  protected D onLoadInBackground() {
    // A null result leaves nothing cached, so each later start reloads.
    cachedData = super.onLoadInBackground();

    return cachedData;
  }

  @Override
  public void deliverResult(D data) {
    if (isReset()) {
      return;
    }

    if (isStarted()) {
      super.deliverResult(data);
    }
  }

  @Override
  protected void onStartLoading() {
    // deliver the cached result at once, reload when changed or nothing is cached yet
    if (cachedData != null) {
      deliverResult(cachedData);
    }

    if (takeContentChanged() || cachedData == null) {
      forceLoad();
    }
  }

  @Override
  protected void onStopLoading() {
    cancelLoad();
  }
}
