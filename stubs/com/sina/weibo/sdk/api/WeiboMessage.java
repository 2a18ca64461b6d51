/* Stand-in for the Weibo SDK's message: the Weibo service can't be had here. */
package com.sina.weibo.sdk.api;

public class WeiboMessage {
	public WebpageObject mediaObject;
}
