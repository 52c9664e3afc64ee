// Stand-in for the old WeChat SDK (libammsdk) message, a closed service that can't be had here.
package com.tencent.mm.sdk.openapi;

/** The shared message: title, description and its content object (text or web page). */
public class WXMediaMessage {

	/** The content of a message. */
	public interface IMediaObject {
	}

	public String title;
	public String description;
	public IMediaObject mediaObject;

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
