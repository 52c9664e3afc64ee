package com.cyleza.shared;

import android.content.Context;
import android.widget.Toast;

import com.cyleza.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

/**
 * 微信分享: sends a text or a web page to WeChat, to the moments (toTimeline true) or to a
 * friend's chat (false). Callers check isWXAppInstalled() first.
 */
public class WeiXinShareUtil {

	/** 分享文字 */
	public static void share(Context context, IWXAPI api, boolean toTimeline, String text) {
		WXMediaMessage msg = new WXMediaMessage(new WXTextObject(text));
		msg.description = text;
		send(context, api, toTimeline, "text", msg);
	}

	/** 分享网页: the page at url, shown with title and content. */
	public static void share(Context context, IWXAPI api, boolean toTimeline, String content, String title,
			String url) {
		WXMediaMessage msg = new WXMediaMessage(new WXWebpageObject(url));
		msg.title = title;
		msg.description = content;
		send(context, api, toTimeline, "webpage", msg);
	}

	private static void send(Context context, IWXAPI api, boolean toTimeline, String type, WXMediaMessage msg) {
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Type plus the current milliseconds, so two sends of one type in the same millisecond
		// share an id.
		req.transaction = type + System.currentTimeMillis();
		req.message = msg;
		req.scene = toTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		// Only a failed hand-off is reported; nothing is shown on success.
		if (!api.sendReq(req)) {
			Toast.makeText(context, R.string.share_fail, Toast.LENGTH_SHORT).show();
		}
	}
}
