/*
 * Stand-in for the Alipay SDK's PayTask: Alipay's payment service can't be had here. It answers
 * in Alipay's result form, and as a billing stand-in it answers unpaid; only a test's own call
 * to answerPaidForTest makes it answer paid.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.content.pm.PackageManager;

public class PayTask {
	static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";
	private static boolean paidForTest = false;
	private final Activity activity;

	public PayTask(Activity activity) {
		this.activity = activity;
	}

	/** For tests only: makes the next answers paid (true) or unpaid (false). */
	public static void answerPaidForTest(boolean paid) {
		paidForTest = paid;
	}

	/** Whether the Alipay app is installed. */
	public boolean checkAccountIfExist() {
		try {
			activity.getPackageManager().getPackageInfo(ALIPAY_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * This stub returns fixed text, whereas the Alipay SDK returns its own SDK version.
	 */
	public String getVersion() {
		return "stand-in";
	}

	/** Answers resultStatus={…};memo={…};result={…}: 9000 with the order when paid, else 4000. */
	public String pay(String payInfo) {
		if (paidForTest) {
			return "resultStatus={9000};memo={};result={" + payInfo + "&success=\"true\"}";
		}
		return "resultStatus={4000};memo={支付服务不可用};result={}";
	}
}
