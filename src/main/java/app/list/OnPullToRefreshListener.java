package app.list;

/**
 * Told by SpringBackHelper when the list is pulled down to refresh or pulled up to load more.
 */
public interface OnPullToRefreshListener {
    void onRefresh();

    void onLoadMore();
}
