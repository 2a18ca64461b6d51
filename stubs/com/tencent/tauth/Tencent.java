/*
 * Stand-in for the QQ open SDK's Tencent entry: the QQ service can't be had here. A share starts
 * the installed QQ app for a result; the result it hands back (extras "error_code",
 * "error_message" and "response") goes to the listener.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

public class Tencent {
	public static final String QQ_PACKAGE = "com.tencent.mobileqq";
	public static final int REQUEST_QQ_SHARE = 10103;
	private final String appId;
	private final Context context;

	private Tencent(String appId, Context context) {
		this.appId = appId;
		this.context = context;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId, context);
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		try {
			context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
		} catch (PackageManager.NameNotFoundException e) {
			listener.onError(new UiError(-1, "请先安装QQ", null));
			return;
		}
		Uri.Builder uri = new Uri.Builder().scheme("mqqapi").authority("share").path("to_fri")
				.appendQueryParameter("share_id", appId);
		for (String key : params.keySet()) {
			uri.appendQueryParameter(key, String.valueOf(params.get(key)));
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, uri.build()).setPackage(QQ_PACKAGE);
		activity.startActivityForResult(intent, REQUEST_QQ_SHARE);
	}

	/** Takes the share's result when it is canceled; a result of RESULT_OK goes to handleResultData. */
	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		if (requestCode != REQUEST_QQ_SHARE)
			return false;
		if (resultCode == Activity.RESULT_CANCELED)
			listener.onCancel();
		return true;
	}

	public static void handleResultData(Intent data, IUiListener listener) {
		if (data == null) {
			listener.onError(new UiError(-6, "onActivityResult intent data is null.", null));
			return;
		}
		int code = data.getIntExtra("error_code", 0);
		if (code != 0)
			listener.onError(new UiError(code, data.getStringExtra("error_message"), null));
		else
			listener.onComplete(String.valueOf(data.getStringExtra("response")));
	}
}
