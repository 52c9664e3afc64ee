// Stand-in for the old WeChat SDK (libammsdk) share handle, a closed service that can't be had here.
package com.tencent.mm.sdk.openapi;

/** The app's handle on WeChat: registers the app id and sends share requests. */
public interface IWXAPI {
	boolean registerApp(String appId);

	void unregisterApp();

	boolean isWXAppInstalled();

	boolean sendReq(BaseReq req);
}
