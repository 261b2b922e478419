/*
 * Receives success and failure reports of network requests from StatManager.
 */
package app.stat;

public interface NetStatCallback {

    void onNetFailure(NetFailureStatParam event);

    void onNetSuccess(NetSuccessStatParam event);

}
