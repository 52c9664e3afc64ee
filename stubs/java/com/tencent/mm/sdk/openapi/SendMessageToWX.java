// Stand-in for the old WeChat SDK (libammsdk) share request, a closed service that can't be had here.
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

	/** Shares a message to a chat (WXSceneSession) or to the moments (WXSceneTimeline). */
	public static class Req extends BaseReq {
		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;
	}
}
