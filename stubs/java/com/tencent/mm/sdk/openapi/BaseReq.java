// Stand-in for the old WeChat SDK (libammsdk) request base, a closed service that can't be had here.
package com.tencent.mm.sdk.openapi;

/** A request to WeChat; the transaction text tells the replies apart. */
public abstract class BaseReq {
	public String transaction;
}
