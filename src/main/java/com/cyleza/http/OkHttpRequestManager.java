/*
 * Static front for the single OkHttpRequest; init must be called with a Context first, because
 * until then addRequest drops requests without any callback, cancelAll does nothing and
 * checkIsCanceledByTag returns false.
 */
package com.cyleza.http;

import android.content.Context;

import com.squareup.okhttp.Request;

public class OkHttpRequestManager {
	
	private static OkHttpRequest httpRequest;
	
	public static void init(Context context){
		httpRequest = OkHttpRequest.getOkHttpRequest(context);
	}
	
	public static void addRequest(Request request,
			ApiResponseInterface responseInterface){
		// A null request is also dropped without any callback.
		if(request !=null && httpRequest!=null)
			httpRequest.addRequest(request, responseInterface);
	}
	
	public static void cancelAll(Object tag){
		if (httpRequest !=null) {
			httpRequest.cancelAll(tag);
		}
	}
	
	public static boolean checkIsCanceledByTag(Object tag){
		if (httpRequest == null) {
			return false;
		}else{
			return httpRequest.checkIsCanceledByTag(tag);
		}
	}
	
}
