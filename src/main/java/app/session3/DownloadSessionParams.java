/*
 * Download session parameters bound to one account. They start DownloadSessionService and
 * serialize to a two-field JSON object holding the account name and type. The nested Parser
 * rebuilds an equal set of parameters from that object, and the DOWNLOAD transfer type is fixed
 * rather than stored.
 */
package app.session3;

import android.accounts.Account;
import android.content.Context;

import com.miui.newmidrive.session.service.DownloadSessionService;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import app.log.Logger;
import app.filelist.FileTask;
import app.util.ServiceUtils;

public class DownloadSessionParams extends SessionParams implements AccountProvider {

    public final Account account;
    /**
     * Constant for this class and not written by toJson, so the parsed copy gets it again from
     * this initializer.
     */
    public final FileTask.TaskType transferType = FileTask.TaskType.DOWNLOAD;

    public DownloadSessionParams(Account account) {
        // A null account fails at construction with a NullPointerException, so account is non-null
        // afterwards.
        Objects.requireNonNull(account, "the account is null");
        this.account = account;
    }

    @Override
    public Account getAccount() {
        return account;
    }

    @Override
    public void startSession(Context context) {
        Logger.log("session start");
        // Starts the service through ServiceUtils without passing this object's account in the
        // call.
        ServiceUtils.startService(context, DownloadSessionService.class, null);
    }

    @Override
    public JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            // These keys must match the ones Parser.fromJson reads.
            json.put("account_name", account.name);
            json.put("account_type", account.type);
            return json;
        } catch (JSONException ex) {
            // may not happen
            throw new IllegalStateException(ex);
        }
    }

    @Override
    public String toString() {
        return "DownloadSessionParams{" +
                "account=" + account +
                ", transferType=" + transferType +
                '}';
    }

    public static class Parser {
        public static DownloadSessionParams fromJson(JSONObject json) throws JSONException {
            // getString throws JSONException when either key is missing, so a partial object is
            // not turned into parameters.
            String name = json.getString("account_name");
            String type = json.getString("account_type");
            return new DownloadSessionParams(new Account(name, type));
        }
    }

}
