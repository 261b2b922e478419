/*
 * Receives a download timing and result report from LegacyStatManager.
 */
package app.stat;

@Deprecated
public interface LegacyStatCallback {

    void onDownloadStat(String url, long requestStartTime, long timeCost, int resultType, String exceptionClassName);

}
