// Stand-in for Volley's Response as it was in the Volley variant the app was built on, which can't be
// had here: the served com.mcxiaoke.volley 1.0.19 lacks Response.FinishListener. This class comes first
// on the class path and shadows the jar's, so it keeps every member the jar's own classes use
// (success/error, result, cacheEntry, error, intermediate, isSuccess, Listener, ErrorListener).
package com.android.volley;

/**
 * The parsed result of a request (or its error), handed from the dispatchers to the delivery.
 */
public class Response<T> {

	/** Called with the parsed result when a request succeeds. */
	public interface Listener<T> {
		void onResponse(T response);
	}

	/** Called with the error when a request fails. */
	public interface ErrorListener {
		void onErrorResponse(VolleyError error);
	}

	/** Called once when a request is finished, after success, error or cancel. */
	public interface FinishListener {
		void onFinish();
	}

	public static <T> Response<T> success(T result, Cache.Entry cacheEntry) {
		return new Response<T>(result, cacheEntry, null);
	}

	public static <T> Response<T> error(VolleyError error) {
		return new Response<T>(null, null, error);
	}

	/** The parsed result, null on error. */
	public final T result;

	/** The cache entry to store, null when nothing is cached or on error. */
	public final Cache.Entry cacheEntry;

	/** The error, null on success. */
	public final VolleyError error;

	/** True when this is a soft-expired cache hit and a network reply is still to come. */
	public boolean intermediate = false;

	public boolean isSuccess() {
		return error == null;
	}

	private Response(T result, Cache.Entry cacheEntry, VolleyError error) {
		this.result = result;
		this.cacheEntry = cacheEntry;
		this.error = error;
	}
}
