/*
 * Turns a JSONObject into a plain Map by serializing it and reparsing the text with a streaming
 * reader. It rejects trailing tokens after the first value and a null or empty result. IO and JSON
 * errors are wrapped into KssException with the request attached.
 */
package json;

import app.store.JsonParser;
import app.store.JsonStreamReader;
import app.store.JsonToken;

import java.io.IOException;
import java.io.StringReader;
import java.util.Map;

import error.KssException;

import org.json.JSONException;
import org.json.JSONObject;

import request.RequestInfo;

public class JsonMapper {
	public static Map<String, Object> parse(JSONObject joRes, RequestInfo req) throws KssException {
		try {
			JsonStreamReader reader = new JsonStreamReader(new StringReader(joRes.toString()));
			Map<String, Object> content = (Map<String, Object>) JsonParser.parse(reader);

			JsonToken token = reader.peek();
			if (token != JsonToken.END_DOCUMENT) {
				throw new JSONException("Document not end of EOF");
			}

			if(content == null || content.isEmpty()){
				throw new KssException(501003, joRes.toString(), req);
			}
			return content;
		} catch (IOException e){
			throw KssException.wrap(e, "contentKssJsonToMap failed.", req);
		}catch (JSONException e){
			throw KssException.wrap(e, "contentKssJsonToMap failed.", req);
		}
	}
}
