// Stand-in for Volley's toolbox.JsonRequest as it was in the Volley variant the app was built on, which
// can't be had here: the served com.mcxiaoke.volley 1.0.19 has no constructor taking a
// Response.FinishListener. This class comes first on the class path and shadows the jar's; it keeps
// the constructor the jar's JsonObjectRequest/JsonArrayRequest call.
package com.android.volley.toolbox;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;

import java.io.UnsupportedEncodingException;

/**
 * A request that sends a JSON text as its body and parses the reply into T. The finish listener runs
 * once on the main thread when the request is finished (Request.finish calls onFinish), whatever the
 * outcome.
 */
public abstract class JsonRequest<T> extends Request<T> {
	protected static final String PROTOCOL_CHARSET = "utf-8";

	private static final String PROTOCOL_CONTENT_TYPE = "application/json; charset=" + PROTOCOL_CHARSET;

	private Response.Listener<T> mListener;
	private Response.FinishListener mFinishListener;
	private final String mRequestBody;

	public JsonRequest(int method, String url, String requestBody, Response.Listener<T> listener,
			Response.ErrorListener errorListener) {
		this(method, url, requestBody, listener, errorListener, null);
	}

	public JsonRequest(int method, String url, String requestBody, Response.Listener<T> listener,
			Response.ErrorListener errorListener, Response.FinishListener finishListener) {
		super(method, url, errorListener);
		mListener = listener;
		mRequestBody = requestBody;
		mFinishListener = finishListener;
	}

	@Override
	protected void onFinish() {
		super.onFinish();
		mListener = null;
		final Response.FinishListener finishListener = mFinishListener;
		mFinishListener = null;
		if (finishListener == null) {
			return;
		}
		// A cancelled request is finished on a dispatcher thread; the listeners touch views.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			finishListener.onFinish();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					finishListener.onFinish();
				}
			});
		}
	}

	@Override
	protected void deliverResponse(T response) {
		if (mListener != null) {
			mListener.onResponse(response);
		}
	}

	@Override
	protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

	/**
	 * Volley's class also overrides the deprecated getPostBody and getPostBodyContentType to
	 * return getBody and getBodyContentType; this stub leaves them to Request.
	 */
	@Override
	public String getBodyContentType() {
		return PROTOCOL_CONTENT_TYPE;
	}

	@Override
	public byte[] getBody() {
		if (mRequestBody == null) {
			return null;
		}
		try {
			return mRequestBody.getBytes(PROTOCOL_CHARSET);
		} catch (UnsupportedEncodingException e) {
			VolleyLog.wtf("Cannot encode the request body %s as %s", mRequestBody, PROTOCOL_CHARSET);
			return null;
		}
	}
}
