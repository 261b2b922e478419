/*
 * Upload session parameters bound to one account. They start UploadSessionService and serialize to
 * a JSON object with the account name and type. The nested Parser rebuilds them from that object,
 * and the UPLOAD transfer type is fixed by the class rather than stored.
 */
package app.session3;

import android.accounts.Account;
import android.content.Context;

import com.miui.newmidrive.session.service.UploadSessionService;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import app.log.Logger;
import app.filelist.FileTask;
import app.util.ServiceUtils;

public class UploadSessionParams extends SessionParams implements AccountProvider {

    public final Account account;
    /**
     * Fixed for this class and left out of toJson; parsed instances get it again from this
     * initializer.
     */
    public final FileTask.TaskType transferType = FileTask.TaskType.UPLOAD;

    public UploadSessionParams(Account account) {
        // A null account throws NullPointerException here, so account is non-null afterwards.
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
        // Starts UploadSessionService through ServiceUtils; this call does not hand over the
        // account.
        ServiceUtils.startService(context, UploadSessionService.class, null);
    }

    @Override
    public JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            // The key names are shared with Parser.fromJson, and a rename on one side breaks the
            // round trip.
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
        return "UploadSessionParams{" +
                "account=" + account +
                ", transferType=" + transferType +
                '}';
    }

    public static class Parser {
        public static UploadSessionParams fromJson(JSONObject json) throws JSONException {
            // A missing key raises JSONException instead of producing parameters with a partial
            // account.
            String name = json.getString("account_name");
            String type = json.getString("account_type");
            return new UploadSessionParams(new Account(name, type));
        }
    }

}
