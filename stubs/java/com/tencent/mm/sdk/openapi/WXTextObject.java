// Stand-in for the old WeChat SDK (libammsdk) text content, a closed service that can't be had here.
package com.tencent.mm.sdk.openapi;

public class WXTextObject implements WXMediaMessage.IMediaObject {
	public String text;

	public WXTextObject(String text) {
		this.text = text;
	}
}
