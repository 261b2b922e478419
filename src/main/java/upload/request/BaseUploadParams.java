/*
 * Base DataProvider that lets subclasses supply extra request fields and adds the encryption info
 * both requests share. fetchData starts from thumbnailExtras and createPayload from commitExtras.
 * Each replaces a null map with an empty one and adds an encryptInfo entry when one exists.
 */
package upload.request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

import app.transfer2.RequestUploadParameter;

import app.transfer2.UploadInfo;

import net.ellazo.DataProvider;

public abstract class BaseUploadParams implements DataProvider{

    public abstract Map<String, String> thumbnailExtras(int index, RequestUploadParameter parameter) throws JSONException;

    public abstract Map<String, String> commitExtras(int index, UploadInfo info) throws JSONException;

    @Override
    public Map<String, String> fetchData(int index, RequestUploadParameter parameter) throws JSONException {
        Map<String, String> map = thumbnailExtras(index, parameter);
        if (map == null) {
            map = new HashMap<>();
        }
        // This is added after the subclass extras, so it overwrites any encryptInfo key they
        // returned.
        String encryptInfo = parameter.getEncryptInfo();
        if (encryptInfo != null) {
            map.put("encryptInfo", encryptInfo);
        }
        return map;
    }

    @Override
    public Map<String, String> createPayload(int index, UploadInfo info) throws JSONException {
        Map<String, String> params = commitExtras(index, info);
        if (params == null) {
            params = new HashMap<>();
        }
        // Same rule as fetchData: when present, this value replaces any encryptInfo from
        // commitExtras.
        String encryptInfo = info.getEncryptInfoJson();
        if (encryptInfo != null) {
            params.put("encryptInfo", encryptInfo);
        }
        return params;
    }
}
