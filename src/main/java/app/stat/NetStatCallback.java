package app.stat;

/**
 * Receives the network event and success stats that StatManager forwards.
 */
public interface NetStatCallback {

    void onNetEvent(NetFailureStatParam event);

    void onNetSuccess(NetSuccessStatParam event);

}
