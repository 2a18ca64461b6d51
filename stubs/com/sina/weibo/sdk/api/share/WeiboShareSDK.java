/*
 * Stand-in for the Weibo SDK's share entry: the Weibo service can't be had here. It asks the
 * package manager for the Weibo app, hands a share to it as an ACTION_SEND intent, and reads a
 * response that comes back in an intent's extras "weibo_errcode" and "weibo_errmsg".
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.sina.weibo.sdk.api.WebpageObject;

public class WeiboShareSDK {
	public static final String WEIBO_PACKAGE = "com.sina.weibo";

	public static IWeiboShareAPI createWeiboAPI(final Context context, final String appKey) {
		return new IWeiboShareAPI() {
			@Override
			public boolean registerApp() {
				return isWeiboAppInstalled();
			}

			@Override
			public boolean isWeiboAppInstalled() {
				return getWeiboAppSupportAPI() > -1;
			}

			@Override
			public int getWeiboAppSupportAPI() {
				try {
					PackageInfo info = context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
					return info.versionCode;
				} catch (PackageManager.NameNotFoundException e) {
					return -1;
				}
			}

			@Override
			public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
				if (intent == null || !intent.hasExtra("weibo_errcode"))
					return false;
				BaseResponse resp = new BaseResponse();
				resp.errCode = intent.getIntExtra("weibo_errcode", 0);
				resp.errMsg = intent.getStringExtra("weibo_errmsg");
				handler.onResponse(resp);
				return true;
			}

			@Override
			public boolean sendRequest(Activity activity, SendMessageToWeiboRequest request) {
				WebpageObject page = request.message.mediaObject;
				Intent intent = new Intent(Intent.ACTION_SEND).setPackage(WEIBO_PACKAGE).setType("text/plain")
						.putExtra(Intent.EXTRA_SUBJECT, page.title)
						.putExtra(Intent.EXTRA_TEXT, page.defaultText + " " + page.actionUrl)
						.putExtra("thumb", page.thumbImage)
						.putExtra("app_key", appKey)
						.putExtra("transaction", request.transaction);
				activity.startActivity(intent);
				return true;
			}
		};
	}
}
