/*
 * Drives the app's WebViewClient by hand under Robolectric to check three things: which links it
 * takes over, which requests it blocks with an empty response, and how it handles UnionPay
 * results. Each test starts from the app launched on HOST with HOME loaded. It then calls the
 * client's callbacks directly and reads what was started or loaded through the activity and
 * WebView shadows. A console message sent to the WebChromeClient changes what this client blocks,
 * so the allowed hosts are shared between the two clients.
 */
package net.calvonia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.ConsoleMessage;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Jobs 5, 6 and 10: the links a page follows, the domain whitelist, UnionPay's results. */
public class WebClientTest extends AppTest {
	WebViewClient client;

	@Before
	public void start() throws Exception {
		// The client is read only once HOME has loaded, so tests use the client that is in place
		// after the first page.
		launch(HOST);
		waitFor(() -> HOME.equals(loaded()));
		client = shadowOf(webView).getWebViewClient();
	}

	@Test
	public void mailAndTelLinksStartTheirAppsWhileHttpLinksStay() {
		// A true return means the client handled the link itself; each intent it started is then
		// taken in turn from the activity shadow.
		assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:a@example.com"));
		Intent mail = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] {"a@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertTrue(client.shouldOverrideUrlLoading(webView, "tel:10086"));
		Intent dial = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:10086", dial.getDataString());
		// A false return leaves a link under HOME to the WebView, and the null next activity shows
		// that nothing was started.
		assertFalse(client.shouldOverrideUrlLoading(webView, HOME + "/a.html"));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void requestsOffLimitDomainAreEmptyUntilThePageAllowsTheirHost() {
		// A null return lets the WebView fetch the resource itself, while a response with null
		// data blocks it.
		assertNull(client.shouldInterceptRequest(webView, HOME + "/app.js"));
		WebResourceResponse blocked = client.shouldInterceptRequest(webView, "http://cdn.example.org/x.js");
		assertNotNull(blocked);
		assertNull(blocked.getData());
		// Neither an IP address in the query nor a private address as the host gets a request past
		// the block.
		assertNotNull(client.shouldInterceptRequest(webView, "http://other.example.net/?127.0.0.1"));
		assertNotNull(client.shouldInterceptRequest(webView, "http://192.168.11.199/x.js"));

		// A NoLimitDomains: console line logged from HOME allows each host in its comma-separated
		// list.
		shadowOf(webView).getWebChromeClient().onConsoleMessage(
				new ConsoleMessage("NoLimitDomains:cdn.example.org,b.example", HOME + "/home", 1, ConsoleMessage.MessageLevel.LOG));
		assertNull(client.shouldInterceptRequest(webView, "http://cdn.example.org/x.js"));
		assertNotNull(client.shouldInterceptRequest(webView, "http://other.example.net/x.js"));
		// Only the host counts, so an allowed host that appears in another host's path stays
		// blocked.
		assertNotNull(client.shouldInterceptRequest(webView, "http://other.example.net/cdn.example.org/x.js"));
		client.onPageFinished(webView, HOME + "/home");
		assertEquals("javascript:okWebViewDomains()", loaded());
	}

	@Test
	public void unionPayResults() throws Exception {
		file("ycjzcl/SC_orderlist", "orders");
		assertTrue(client.shouldOverrideUrlLoading(webView, "uppay://pay?tn=1"));
		ShadowActivity.IntentForResult pay = shadowOf(app).getNextStartedActivityForResult();
		assertEquals(191, pay.requestCode);
		assertEquals("com.unionpay.uppay", pay.intent.getComponent().getPackageName());

		// The payment code is read from the pay_result extra rather than from the result code, so
		// RESULT_OK with -1 still shows the cancel toast.
		shadowOf(app).receiveResult(pay.intent, Activity.RESULT_OK, new Intent().putExtra("pay_result", "-1"));
		assertEquals("你已取消了本次订单的支付！", ShadowToast.getTextOfLatestToast());
		// A canceled result with no data sends the WebView to the order list under HOME, which is
		// awaited before checking.
		shadowOf(app).receiveResult(pay.intent, Activity.RESULT_CANCELED, null);
		waitFor(() -> loaded().endsWith("/SC_orderlist"));
		assertEquals(HOME + "/SC_orderlist", loaded());
	}
}
