// Stand-in for the app store's update service answer (update.UpdateResponse).
package update;

public class UpdateResponse {
    public final String versionName;
    public final String updateLog;

    public UpdateResponse(String versionName, String updateLog) {
        this.versionName = versionName;
        this.updateLog = updateLog;
    }

    @Override
    public String toString() {
        return "UpdateResponse{versionName='" + versionName + "', updateLog='" + updateLog + "'}";
    }
}
