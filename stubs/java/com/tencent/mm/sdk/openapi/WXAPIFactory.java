// Stand-in for the old WeChat SDK (libammsdk) factory, a closed service that can't be had here: the
// handle it makes says WeChat is installed and takes every request, keeping the sent
// requests in SENT (newest last) in place of handing them to the WeChat app.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {
	/** Every request sent through a handle, in order. */
	public static final List<BaseReq> SENT = new ArrayList<BaseReq>();

	public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			private String registeredId = appId;

			@Override
			public boolean registerApp(String id) {
				registeredId = id;
				return true;
			}

			@Override
			public void unregisterApp() {
				registeredId = null;
			}

			@Override
			public boolean isWXAppInstalled() {
				// Always true here; the SDK checks the device for the WeChat app.
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				synchronized (SENT) {
					SENT.add(req);
				}
				return true;
			}
		};
	}
}
