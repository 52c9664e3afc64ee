/*
 * Wraps one shared OkHttpClient, with a disk cache and timeouts, that sends requests
 * asynchronously, parses successful bodies as JSON and hands results to an ApiResponseInterface on
 * the main thread through a main-looper Handler. Timeout failures are re-enqueued on a copy of the
 * client a limited number of times before onError is called. A synchronized set records tags
 * passed to cancelAll, and addRequest removes a request's tag from it so the tag can be used
 * again. The constructor assigns the static client and handler, and getOkHttpRequest creates the
 * instance once and reuses it afterwards.
 */
package com.cyleza.http;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.cyleza.utils.LogUtils;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class OkHttpRequest {
	
	/**
	 * Connect timeout of 10,000 ms; the read timeout is 10 s and the write timeout 30 s, set
	 * below.
	 */
	private static final int TIME_OUT = 10*1000;
	/**
	 * 10 × 1024 × 1024 = 10,485,760 bytes of response cache.
	 */
	private static final int CACHE_SIZE = 10 * 1024 * 1024;
	private static	 OkHttpClient okHttpClient;
	private static OkHttpRequest httpRequest;
	private static Handler handler;
	private static final Set<Object> canceledTags = Collections.synchronizedSet(new HashSet<Object>());
	
	public OkHttpRequest(Context context) {
  		okHttpClient = new OkHttpClient();
		try {
			 
			File file = context.getExternalCacheDir().getAbsoluteFile();
			if (null == file && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				String cechePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.cyleza/cache";
				file = new File(cechePath);
				if (!file.isDirectory()) {
					file.mkdirs();
				}	
			}
			
			// The cache is attached only when a directory was found; any exception during setup
			// leaves the client without a cache while timeouts are still set below.
			if(null !=file){
				Cache cache = new Cache(file, CACHE_SIZE);
				okHttpClient.setCache(cache);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		okHttpClient.setConnectTimeout(TIME_OUT, TimeUnit.MILLISECONDS);
		okHttpClient.setReadTimeout(10, TimeUnit.SECONDS);  
		okHttpClient.setWriteTimeout(30, TimeUnit.SECONDS); 
		
		// Posting through the main looper makes every callback run on the UI thread, whichever
		// worker thread OkHttp finished on.
		handler = new Handler(Looper.getMainLooper());
	}
	
	
	public static OkHttpRequest getOkHttpRequest(Context context){
		if (httpRequest == null) {
			httpRequest = new OkHttpRequest(context);
		}
		return httpRequest;
	}
	
	public void addRequest(Request request, ApiResponseInterface callback) {
		// Clearing an earlier cancel mark means checkIsCanceledByTag reports false for a tag that
		// is sent again.
		canceledTags.remove(request.tag());
		okHttpClient.newCall(request).enqueue(new MyCallback(callback));
	}
	
	private JSONObject getJsonObj(String txt) {
		JSONObject json = null;
		try {
			json = new JSONObject(txt);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	public void cancelAll(Object tag){	
		canceledTags.add(tag);
		// Cancels the calls whose request tag equals this one, as well as recording the tag.
		okHttpClient.cancel(tag);
	}
	
	public boolean checkIsCanceledByTag(Object tag){
		return canceledTags.contains(tag);
	}
	
	private class MyCallback implements Callback{
		
		private ApiResponseInterface Apiinterface;
		/**
		 * Each retry re-enqueues this same callback, so the count is shared: timeouts at 3, 2 and
		 * 1 retry, the fourth timeout at 0 calls onError, giving four attempts at most.
		 */
		private int connectTimeoutCount = 3;
		
		public MyCallback(ApiResponseInterface callback) {
			this.Apiinterface = callback;
		}

		@Override
		public void onFailure(final Request request, IOException e) {
			e.printStackTrace();
			if (e instanceof SocketTimeoutException) {
				OkHttpClient client =okHttpClient.clone();
				if ( connectTimeoutCount<=0) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (Apiinterface!=null) {
								Apiinterface.onError(request);
							}
						}
					});
				}else {
					client.newCall(request).enqueue(this);
					connectTimeoutCount -- ;
					LogUtils.d("okHttp","重复请求第"+connectTimeoutCount+"次");
				}
			}else {			
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (Apiinterface!=null) {
							Apiinterface.onError(request);
						}
					}
				});
			}
		}
		
		@Override
		public void onResponse(Response response) throws IOException {
			LogConfig.log("JsonRequest", "========@"+response.cacheResponse()+"@============");
			
			if (response.isSuccessful()) {
			 	ResponseBody body = response.body();	
				final String jsoni = body.string();
				LogConfig.log("JsonRequest", "========" + response.code()+ "============");
				LogConfig.log("JsonRequest", jsoni);
				LogConfig.log("JsonRequest", "====================================");
				// object is null when the body is not valid JSON, and that null is passed to
				// onResponse.
				final JSONObject object = getJsonObj(jsoni);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (Apiinterface!=null) {
							Apiinterface.onResponse(object);
						}
					}
				});
			} else {
				
				LogUtils.d("JsonRequest", "请求错误CODE : " + response.code());
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (Apiinterface!=null) {
							// A non-success status passes null, so onError callers cannot rely on
							// getting the request.
							Apiinterface.onError(null);
						}
					}
				});
			}
		}
		
	}
	
}
