/*
 * Pages through a source listing thirty entries at a time using a cursor, with one
 * ParameterizedTask per request. refresh starts without a cursor, and loadMore continues from the
 * cached listing's cursor. Both calls are ignored while the state reports loading. onResult moves
 * the state to its done form, merges pages after a load-more, notifies the listener and then drops
 * the task.
 */
package app.filelist2;

import android.content.Context;

import app.cloud.file.SourceInfo;
import app.cloud.file.SourceListing;
import app.filelist.RefreshState;
import app.task.ParameterizedTask;
import app.transfer4.GenericAsyncTask;

import java.util.ArrayList;
import java.util.List;

public class LoadMoreController implements ParameterizedTask.Callback {
    private final int pageSize = 30;
    private final Context context;
    private Listener listener;
    private RefreshState state;
    private ParameterizedTask loadTask;
    private SourceListing cachedResult;

    public LoadMoreController(Context context) {
        this.context = context;
        this.state = RefreshState.IDLE;
    }

    private void startTask(String cursor) {
        this.loadTask = new ParameterizedTask(this.context, this.pageSize, cursor);
        this.loadTask.setCallback(this);
        this.loadTask.execute();
    }

    private String getNextCursor() {
        SourceListing result = this.cachedResult;
        // Null before any successful load, so a first loadMore starts from the beginning just as a
        // refresh does.
        return result != null ? result.nextCursor : null;
    }

    private SourceListing mergeResult(SourceListing result) {
        List<SourceInfo> savedSourceInfos = new ArrayList<SourceInfo>();
        // This runs after onResult has moved the state to its done form, so only a finished
        // load-more appends to the cached sources, and a refresh replaces them. Example: 30 cached
        // plus 30 new sources give a 60-entry listing that carries the new cursor and completion
        // flag.
        if (this.state == RefreshState.START_LOAD_MORE_DONE && this.cachedResult != null) {
            savedSourceInfos.addAll(this.cachedResult.sources);
        }

        savedSourceInfos.addAll(result.sources);
        return new SourceListing(result.isComplete, result.nextCursor, savedSourceInfos);
    }

    @Override
    public void onResult(GenericAsyncTask<Void, Void, Void>.GenericAsyncTaskSlot slot) {
        this.state = this.state.getDoneState();
        if (slot instanceof ParameterizedTask.SuccessResult) {
            this.cachedResult = this.mergeResult(((ParameterizedTask.SuccessResult) slot).result);
            // The listener receives the whole merged listing, not only the new page.
            this.listener.onDataLoaded(this.cachedResult);
        } else if (slot instanceof ParameterizedTask.ErrorResult) {
            this.listener.onError(((ParameterizedTask.ErrorResult) slot).error);
        }

        // Once a task has reported, it is canceled and dropped so that the next request starts
        // fresh.
        this.stopTask();
    }

    public void stopTask() {
        if (this.loadTask != null) {
            this.loadTask.cancelTask();
            this.loadTask = null;
        }

    }

    public RefreshState getState() {
        return this.state;
    }

    public boolean hasMore() {
        // False before the first successful load, and false once a listing reports that it is
        // complete.
        return this.cachedResult != null && !this.cachedResult.isComplete;
    }

    public void loadMore() {
        if (!this.state.isLoading()) {
            this.state = RefreshState.START_LOAD_MORE;
            this.startTask(this.getNextCursor());
        }
    }

    public void refresh() {
        if (!this.state.isLoading()) {
            this.state = RefreshState.START_REFRESH;
            this.startTask(null);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Detaches the listener before stopping, so any result still in flight is not delivered.
     */
    public void release() {
        this.setListener(null);
        this.stopTask();
    }

    public interface Listener {
        void onError(Throwable t);

        void onDataLoaded(SourceListing result);
    }
}
