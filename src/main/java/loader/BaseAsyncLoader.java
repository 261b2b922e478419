package loader;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

/**
 * The app's base for loaders that load on a background thread; subclasses give loadInBackground.
 */
public class BaseAsyncLoader<D> extends AsyncTaskLoader<D> {

    public BaseAsyncLoader(Context context) {
        super(context);
    }

    /**
     * Loads nothing; the subclass's loadInBackground gives the data.
     */
    @Override
    public D loadInBackground() {
        return null;
    }

    /**
     * True once the running load has been cancelled, so loadInBackground can stop early.
     */
    public boolean isCanceled() {
        return isLoadInBackgroundCanceled();
    }
}
