/* Stand-in for the Weibo SDK's handler: the Weibo service can't be had here. */
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {
	interface Response {
		void onResponse(BaseResponse baseResp);
	}
}
