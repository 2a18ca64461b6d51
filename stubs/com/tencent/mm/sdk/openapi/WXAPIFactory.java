/*
 * Stand-in for the WeChat SDK's factory: the WeChat service can't be had here. An intent from
 * WeChat carries a request as the extra "wx_command_type" or a response as "wx_errcode".
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent.hasExtra("wx_errcode")) {
					BaseResp resp = new BaseResp();
					resp.errCode = intent.getIntExtra("wx_errcode", 0);
					handler.onResp(resp);
				} else if (intent.hasExtra("wx_command_type")) {
					handler.onReq(new BaseReq(intent.getIntExtra("wx_command_type", 0)));
				} else {
					return false;
				}
				return true;
			}
		};
	}
}
