package app.store;

import java.io.IOException;
import java.io.Reader;

import org.json.JSONException;
import org.json.JSONTokener;

/**
 * Reads JSON text value by value: JsonParser takes the values, peek tells what comes next.
 */
public class JsonStreamReader {
    private final JSONTokener tokener;

    public JsonStreamReader(Reader in) throws IOException {
        StringBuilder text = new StringBuilder();
        char[] buffer = new char[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            text.append(buffer, 0, n);
        }
        tokener = new JSONTokener(text.toString());
    }

    public JsonToken peek() throws JSONException {
        char c = tokener.nextClean();
        if (c == 0) {
            return JsonToken.END_DOCUMENT;
        }
        tokener.back();
        switch (c) {
            case '{':
                return JsonToken.BEGIN_OBJECT;
            case '[':
                return JsonToken.BEGIN_ARRAY;
            case '"':
            case '\'':
                return JsonToken.STRING;
            case 't':
            case 'f':
                return JsonToken.BOOLEAN;
            case 'n':
                return JsonToken.NULL;
            default:
                return JsonToken.NUMBER;
        }
    }

    /**
     * The next value as org.json gives it: JSONObject, JSONArray, String, Number, Boolean or
     * JSONObject.NULL.
     */
    Object nextValue() throws IOException {
        try {
            return tokener.nextValue();
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
