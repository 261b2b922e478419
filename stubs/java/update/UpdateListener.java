// Stand-in for the app store's update service callback (update.UpdateListener).
package update;

public interface UpdateListener {
    /**
     * status: 0 a newer version is offered (see the response), 1 no update, 3 no network, 4 the
     * check failed, 5 the store has no record of the app.
     */
    void onUpdateResult(int status, UpdateResponse updateResponse);
}
