/*
 * Runs downloads and uploads through shared downloader and uploader instances that init must
 * create first, inside a retry loop that turns failures into API or network exceptions. Each
 * public transfer wraps one attempt in a PartCallback. runWithRetry checks the network, runs the
 * attempt with the remaining retry count, and then stops on success, retries after a timeout, or
 * rethrows. When the caller passes no CancelChecker, cancellation is probed through the request's
 * own network check.
 */
package app.transfer3;

import android.content.Context;

import java.io.File;

import org.json.JSONObject;

import app.state.AppState;

import app.thumbnail.ThumbnailDownloader;
import app.thumbnail.ThumbnailUploader;

import io.monitor.CancelChecker;

import app.upload.ParcelFileSource;

import app.util.error.ApiException;
import app.util.error.NetworkException;

import cloud.selvarel.CryptoException;

import net.ellazo.ApiRequestHandler;
import net.ellazo.DataProvider;
import net.ellazo.RequestBase;

import failure.AbortFailure;
import failure.NetworkFailure;
import failure.RequestFailure;
import failure.TimeoutFailure;

import result.PrimaryResult;
import result.ResultBase;
import result.SecondaryResult;

import retry.RetryDelays;
import retry.Retryer;

import app.download.OutputFile;

import upload.request.ThumbnailUploadParams;

public class FileTransferClient{
	/**
	 * initInternal assigns these together and every transfer reads them; volatile lets a transfer
	 * thread see the instances that init wrote on another thread.
	 */
	private static volatile TransferRequestAdapter adapter;
	private static volatile ThumbnailDownloader<ResultBase> downloader;
	private static volatile ThumbnailUploader<ResultBase> uploader;
	
	static ThumbnailDownloader getDownloader(){
		return downloader;
	}
	
	static ThumbnailUploader getUploader(){
		return uploader;
	}
	
	static app.transfer2.ProgressListener createProgressListener(ProgressListener listener, boolean isUpload){
		return createProgressCallback(listener, isUpload);
	}
	
	/**
	 * Throws IllegalStateException until init has assigned downloader and adapter; every public
	 * transfer method calls this first.
	 */
	private static void checkInitialized(){
		if(downloader == null || adapter == null){
			throw new IllegalStateException("SFSFileTransferClient not init yet.");
		}
	}
	
	public static <K>  void download(final K file, final ApiRequestHandler request, final ProgressListener listener){
		download(file, request, listener, null);
	}
	
	public static <K> void download(final K file, final ApiRequestHandler request, final ProgressListener listener, CancelChecker check){
		checkInitialized();
		// A caller-supplied checker is used as is and turns cancelable off, so runWithRetry then
		// reports a network failure as an ApiException rather than a NetworkException.
		final CancelChecker cancel = check == null ? createCancelCheck(request) : check;
		final boolean cancelable = check == null;
		runWithRetry(request, new PartCallback() {
			@Override
			public void onPart(int part) throws RequestFailure {
				// file must be a File or OutputFile. Anything else throws IllegalArgumentException,
				// which runWithRetry does not catch.
				if(file instanceof File){
					downloader.downloadFile(new PrimaryResult(part, request), (File)file,
							createProgressCallback(listener, false), cancel);
				}else if(file instanceof OutputFile){
					downloader.downloadFile(new PrimaryResult(part, request), (OutputFile)file,
							createProgressCallback(listener, false), cancel);
				}else{
					throw new IllegalArgumentException("download file must instanceof File or DownloadDescriptorFile");
				}
				
			}
		}, cancelable);
		
	}
	
	public static void init(Context context){
		initInternal(context, 3, 1, 10);
	}
	
	/**
	 * init passes a default retry count of 3 and a delay range of 1 to 10. The adapter is built
	 * first because both thumbnail classes take it in their constructors.
	 */
	private static void initInternal(Context context, int maxRet, long minMs, long maxMs){
		AppState.enabled = true;
		Retryer.setDefaultRetryCount(maxRet);
		RetryDelays.setRange(minMs, maxMs);
		adapter = new TransferRequestAdapter(context);
		downloader = new ThumbnailDownloader<ResultBase>(context, adapter);
		uploader = new ThumbnailUploader<ResultBase>(context, adapter);
	}
	
	// Forwards only the progress that matches the transfer direction.
	private static app.transfer2.ProgressListener createProgressCallback(final ProgressListener listener, final boolean isUpload){
		return new app.transfer2.ProgressListener(){
			@Override
			public void onProgress(long completed, long speed) {
				if(!isUpload){
					if(listener != null){
						listener.onProgress(completed, speed);
					}
				}
			}

			@Override
			public void onSpeedUpdate(long completed, long speed) {
				if(isUpload){
					if(listener != null){
						listener.onProgress(completed, speed);
					}
				}
			}
		};
	}
	
	private static CancelChecker createCancelCheck(final RequestBase payload){
		return new CancelChecker() {
			@Override
			public boolean isCancelled() {
				// checkNetwork() doubles as the cancel probe: a NetworkException from it counts as
				// cancelled.
				try{
					payload.checkNetwork();
					return false;
				}catch(NetworkException e){
					return true;
				}
			}

		};
	}
	
	/**
	 * Each pass checks the network before the attempt, so a lost connection throws from
	 * checkNetwork without starting it. done() after a clean attempt ends the loop. AbortFailure
	 * stops at once as an ApiException, while TimeoutFailure is recorded and retried after the
	 * failure's own delay.
	 */
	private static void runWithRetry(RequestBase payload, PartCallback callback, boolean cancelable){		
		Retryer retryer;
		for(retryer = new Retryer();retryer.shouldRetry();){			
			payload.checkNetwork();		
			try{
				callback.onPart(retryer.getRemainingRetries());
				retryer.done();
			}catch(AbortFailure failure){
				throw new ApiException(failure);
			}catch(TimeoutFailure timeoutFailure){
				ApiException cause = new ApiException(timeoutFailure);
				retryer.retry(cause, timeoutFailure.getDelay());
			}catch(RequestFailure requestFailure){
				// Unwraps to the real error: a TransferException from the adapter yields the
				// exception it wrapped, and a CryptoException stands for itself. For example, a
				// CloudException wrapped by applyUploadResult arrives as RequestFailure, then
				// TransferException, then CloudException, so origin becomes the CloudException.
				Throwable cause = requestFailure.getCause();
				Throwable origin;
				if(cause instanceof TransferException){
					origin = cause.getCause();
				}else if(cause instanceof CryptoException){
					origin = cause;
				}else{
					origin = requestFailure;
				}			
				// An ApiException origin is rethrown unchanged. A NetworkFailure directly under
				// origin becomes a NetworkException only when the default cancel check is in use.
				// Every other origin is wrapped in a new ApiException, which leaves the loop
				// without a retry.
				if(origin instanceof ApiException){
					throw (ApiException)origin;
				}else if(origin.getCause() instanceof NetworkFailure && cancelable){					
					throw new NetworkException(requestFailure);
				}else{
					throw new ApiException(origin);
				}
			}
		}
	}
	
	public static <K> void upload(final K file, final DataProvider request, final ProgressListener listener){
		upload(file, request, listener, null);
	}
	
	public static <K> void upload(final K file, final DataProvider request, final ProgressListener listener, CancelChecker check){
		checkInitialized();
		final CancelChecker cancel = check == null ? createCancelCheck(request) : check;
		final boolean cancelable = check == null;
		runWithRetry(request, new PartCallback(){

			@Override
			public void onPart(int part) throws RequestFailure {
				// Both branches go through the downloader's upload methods. An argument that is
				// neither a File nor a ParcelFileSource throws IllegalArgumentException, which
				// runWithRetry does not catch.
				if(file instanceof File){
					downloader.uploadFromFile(new SecondaryResult(part, request),
							(File)file, createProgressCallback(listener, true), cancel);
				}else if(file instanceof ParcelFileSource){
					downloader.uploadFile(new SecondaryResult(part, request),
							(ParcelFileSource)file, createProgressCallback(listener, true), cancel);
				}else{
					throw new IllegalArgumentException("upload file must instanceof File or UploadDescriptorFile");
				}
			}
			
		}, cancelable);
	}
	
	public static void uploadFile(final File file, final ThumbnailUploadParams request,
			final int resolution, final String sha1, final JSONObject encryptInfo){
		uploadFileWithListener(file, request, resolution, sha1, null, encryptInfo);
	}
	
	public static void uploadFileWithListener(final File file, final ThumbnailUploadParams params,
			final int resolution, final String sha1, CancelChecker check, final JSONObject encryptInfo){
		checkInitialized();
		final CancelChecker cancel = check == null ? createCancelCheck(params) : check;
		final boolean cancellable = check == null;
		runWithRetry(params, new PartCallback() {
			
			@Override
			public void onPart(int part){
				// The resolution is set on params again at the start of every attempt, before the
				// uploader reads them.
				params.setResolution(resolution);
				uploader.uploadFromFile(new SecondaryResult(part, params), file,
						cancel, resolution, sha1, encryptInfo);
			}
		}, cancellable);
	}
	
	/**
	 * Runs one transfer attempt; the argument is the retry count remaining when the attempt
	 * starts.
	 */
	private interface PartCallback{
		void onPart(int part) throws RequestFailure;
	}
}
