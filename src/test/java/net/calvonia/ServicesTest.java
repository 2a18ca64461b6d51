/*
 * Tests payment through PayTask, the shareQQ and shareWeibo calls, and how WXEntryActivity handles
 * a response and a request. PayTask's answer is switched with answerPaidForTest. unpaid resets it
 * after each test, so no test inherits a paid answer. Package installs go through the package
 * manager shadow, via install.
 */
package net.calvonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.util.Log;

import com.alipay.sdk.app.PayTask;

import net.calvonia.mms.WeBrowser.ycjzcl.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 14, 15, 16 and 20: Alipay, QQ, Weibo and WeChat through their stand-ins. */
public class ServicesTest extends AppTest {
	/**
	 * paystr holds an escaped, quoted order number, and returnurl holds an &amp; that must arrive
	 * decoded as & in the loaded URL.
	 */
	static final String PAY = "{\"s\":\"MobilePay\",\"paystr\":\"out_trade_no=\\\"7\\\"\",\"returnurl\":\"" + HOME
			+ "/paid?a=1&amp;b=2\",\"orderid\":\"7\"}";

	@Before
	public void start() throws Exception {
		launch(HOME);
		waitFor(() -> HOME.equals(loaded()));
	}

	@After
	public void unpaid() {
		PayTask.answerPaidForTest(false);
	}

	@Test
	public void alipayUnpaidThenPaidThenRefusedAgain() throws Exception {
		// Unpaid first: the toast must carry status 4000, and the return URL still opens with
		// &amp; decoded.
		call(PAY);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("支付结果:(4000)", ShadowToast.getTextOfLatestToast());
		assertEquals(HOME + "/paid?a=1&b=2", loaded());

		PayTask.answerPaidForTest(true);
		call(PAY);
		// The paid answer arrives asynchronously, so the test waits for the success toast.
		waitFor(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
		// A third call for the same order is refused at once with no wait, so the paid order id
		// has been remembered.
		call(PAY);
		assertEquals("请勿重复提交", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void payResultIsTakenApart() {
		// Traced through value: resultStatus={9000} gives 9000. result is the last pair, with no
		// "};" after it, so it ends at the final } and keeps its inner quotes and &.
		PayResult result = new PayResult("resultStatus={9000};memo={};result={a=\"1\"&success=\"true\"}");
		assertEquals("9000", result.getResultStatus());
		assertEquals("a=\"1\"&success=\"true\"", result.getResult());
	}

	@Test
	public void qqShareStartsQqAndItsResultReachesTheListener() {
		// Installs the package that the share intent is addressed to.
		install("com.tencent.mobileqq");
		call("{\"s\":\"shareQQ\",\"t\":\"Sale\",\"u\":\"" + HOME + "/sale\",\"d\":\"Cheap\"}");
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult share = shadowOf(app).getNextStartedActivityForResult();
		// The request code and package show the share was started for a result in that app, with u
		// carried as targetUrl.
		assertEquals(10103, share.requestCode);
		assertEquals("com.tencent.mobileqq", share.intent.getPackage());
		assertEquals(HOME + "/sale", share.intent.getData().getQueryParameter("targetUrl"));

		// A result fed back must reach the listener, which logs onComplete with the response JSON.
		shadowOf(app).receiveResult(share.intent, Activity.RESULT_OK, new Intent().putExtra("response", "{\"ret\":0}"));
		assertTrue(ShadowLog.getLogsForTag("WEBROWSER").stream()
				.anyMatch(l -> l.msg.equals("qqShareListener onComplete: {\"ret\":0}")));
	}

	@Test
	public void weiboShareAsksForTheAppThenSendsThePageToIt() {
		String share = "{\"s\":\"shareWeibo\",\"t\":\"Sale\",\"u\":\"" + HOME + "/sale\",\"d\":\"Cheap\"}";
		call(share);
		// With the target package absent, the call shows an install prompt and starts nothing.
		// After install, the text goes to that package as d, a space, then u.
		assertEquals("需要安装微博客户端,现在安装?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(null, shadowOf(app).getNextStartedActivity());

		install("com.sina.weibo");
		call(share);
		Intent sent = shadowOf(app).getNextStartedActivity();
		assertEquals("com.sina.weibo", sent.getPackage());
		assertEquals("Cheap " + HOME + "/sale", sent.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void weChatResponseAndRequestCloseTheCallbackActivity() {
		// A response with wx_errcode -2 must finish the activity and log WX:2; a request with
		// wx_command_type 4 must finish it too.
		WXEntryActivity resp = Robolectric.buildActivity(WXEntryActivity.class,
				new Intent().putExtra("wx_errcode", -2)).setup().get();
		assertTrue(resp.isFinishing());
		assertTrue(ShadowLog.getLogsForTag("WEBROWSER").stream().anyMatch(l -> l.msg.equals("WX:2")));
		WXEntryActivity req = Robolectric.buildActivity(WXEntryActivity.class,
				new Intent().putExtra("wx_command_type", 4)).setup().get();
		assertTrue(req.isFinishing());
	}

	void install(String packageName) {
		// A bare PackageInfo is enough for the shadow to report the package as installed.
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(app.getPackageManager()).installPackage(info);
	}
}
