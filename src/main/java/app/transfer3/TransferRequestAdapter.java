/*
 * Adapts the generic thumbnail RequestAdapter to this client's requests by delegating each hook to
 * the request carried in the result's payload. Each hook casts the ResultBase to one kind:
 * SecondaryResult, built by the upload calls, or PrimaryResult, built by the download call. A
 * result of the other kind throws ClassCastException, and only getSessionId checks the type first.
 * The apply hooks wrap cloud and API errors as RequestFailure around a TransferException, and turn
 * cloud timeouts into TimeoutFailure; this is the shape FileTransferClient.runWithRetry unwraps
 * and retries.
 */
package app.transfer3;

import android.content.Context;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import cloud.selvarel.CryptoException;

import app.thumbnail.RequestAdapter;

import app.transfer2.RequestUploadParameter;
import app.transfer2.UploadInfo;

import app.util.error.ApiException;
import app.util.error.CloudException;
import app.util.error.CloudTimeoutException;

import net.ellazo.ApiRequestHandler;

import failure.RequestFailure;
import failure.TimeoutFailure;

import result.PrimaryResult;
import result.ResultBase;
import result.SecondaryResult;

import upload.request.ThumbnailUploadParams;

public class TransferRequestAdapter extends RequestAdapter<ResultBase>{

	public TransferRequestAdapter(Context context) {
		super(context);
	}

	@Override
	protected Map<String, String> getBaseParams(ResultBase result) {
		return ((SecondaryResult)result).payload.getFormFields();
	}

	@Override
	protected Map<String, String> buildParams(ResultBase result, UploadInfo uploadInfo) throws JSONException {
		// Starts from the payload's own map for this code and upload info, then adds encryptInfo
		// only when the upload info carries encryption JSON. With no encryption the key is absent
		// rather than empty.
		Map<String, String> params = ((SecondaryResult)result).payload.createPayload(((SecondaryResult)result).code , uploadInfo);

		String payload = uploadInfo.getEncryptInfoJson();
		if(payload != null){
			params.put("encryptInfo", payload);
		}
		return params;
	}

	@Override
	protected String buildUrl(ResultBase result, UploadInfo uploadInfo) {
		return ((SecondaryResult)result).payload.commitUrl(((SecondaryResult)result).code, uploadInfo);
	}

	@Override
	protected JSONObject transformJson(ResultBase result, JSONObject payload) throws JSONException {
		JSONObject resp = ((PrimaryResult)result).payload.processJson(payload);
		return resp;
	}

	@Override
	protected String getSessionId(ResultBase result) {
		// The only hook that accepts both result kinds; any other ResultBase subtype gets a null
		// session ID.
		if(result instanceof SecondaryResult){
			return ((SecondaryResult)result).payload.getTag();
		}else if (result instanceof PrimaryResult){
			return ((PrimaryResult)result).payload.getTag();
		}
		return null;
	}

	@Override
	protected Map<String, String> getHeaders(ResultBase result) {
		// Header values come from the request's getParams, while getFileParams below reads the
		// request's getHeaders for this code.
		return ((PrimaryResult)result).payload.getParams();
	}

	@Override
	protected Map<String, String> getFileParams(ResultBase result) {
		ApiRequestHandler payload = ((PrimaryResult)result).payload;
		return payload.getHeaders(((PrimaryResult)result).code);
	}

	@Override
	protected String getPath(ResultBase result) {
		return ((PrimaryResult)result).payload.getEndpoint();
	}

	@Override
	protected Map<String, String> getQueryParams(ResultBase result) {
		return ((SecondaryResult)result).payload.getCookies();
	}

	@Override
	protected Map<String, String> getUploadParams(ResultBase result,
			RequestUploadParameter uploadParam) throws IOException, JSONException, CryptoException {
		return ((SecondaryResult)result).payload.fetchData(((SecondaryResult)result).code, uploadParam);
	}

	@Override
	protected String getUploadUrl(ResultBase result, RequestUploadParameter uploadParam) {
		return ((SecondaryResult)result).payload.createUrl(((SecondaryResult)result).code, uploadParam);
	}

	@Override
	protected ThumbnailUploadParams getThumbnailUploadParams(ResultBase result) {
		return ((SecondaryResult)result).payload.getThumbnailParams();
	}

	/**
	 * Returns the same result object once checkCommitResponse accepts the response. A
	 * CloudTimeoutException becomes a TimeoutFailure carrying its timeoutMs, so the client
	 * retries. CloudException and ApiException are wrapped in TransferException so the client can
	 * unwrap them.
	 */
	@Override
	protected ResultBase applyUploadResult(ResultBase result,
			JSONObject payload) throws TimeoutFailure, RequestFailure {
		try{
			((SecondaryResult)result).payload.checkCommitResponse(((SecondaryResult)result).code, payload);
			return result;
		}catch(CloudException cloudException){
			throw new RequestFailure(TransferException.wrap(cloudException));
		}catch(CloudTimeoutException cte){
			throw new TimeoutFailure(cte, cte.getMessage(), cte.timeoutMs);
		}catch(ApiException apiException){
			throw new RequestFailure(TransferException.wrap(apiException));
		}
	}

	@Override
	protected boolean applyDownloadResult(ResultBase result, JSONObject payload)
			throws TimeoutFailure, RequestFailure {
		// Reports true whenever handleResponse returns normally; each rejection arrives as one of
		// the three exceptions and is mapped as in applyUploadResult.
		try{
			((PrimaryResult)result).payload.handleResponse(((PrimaryResult)result).code, payload);
			return true;
		}catch(CloudException cloudException){
			throw new RequestFailure(TransferException.wrap(cloudException));
		}catch(CloudTimeoutException cte){
			throw new TimeoutFailure(cte, cte.getMessage(), cte.timeoutMs);
		}catch(ApiException apiException){
			throw new RequestFailure(TransferException.wrap(apiException));
		}
	}

	@Override
	protected ResultBase applyResult(ResultBase result, JSONObject payload)
			throws TimeoutFailure, RequestFailure {
		boolean success;
		try{
			success =  ((SecondaryResult)result).payload.checkCreateResponse(((SecondaryResult)result).code, payload);
		}catch(CloudException cloudException){
			throw new RequestFailure(TransferException.wrap(cloudException));
		}catch(CloudTimeoutException cte){
			throw new TimeoutFailure(cte, cte.getMessage(), cte.timeoutMs);
		}catch(ApiException apiException){
			throw new RequestFailure(TransferException.wrap(apiException));
		}
		// A create response that checkCreateResponse reports as unsuccessful without throwing
		// yields null instead of a failure.
		if(success){
			return result;
		}
		return null;
	}

	@Override
	protected boolean isE2eeEnabled(ResultBase result) {
		return ((SecondaryResult)result).payload.isE2eeEnabled();
	}

	/**
	 * Both thumbnail flags are read from the upload request on every call, with nothing cached
	 * here.
	 */
	@Override
	protected boolean largeThumbnailPending(ResultBase result) {
		return ((SecondaryResult)result).payload.needsLargeThumbnail();
	}

	@Override
	protected boolean smallThumbnailPending(ResultBase result) {
		return ((SecondaryResult)result).payload.needsSmallThumbnail();
	}

}
