/*
 * Exercises the page-to-app bridge calls end to end. Each test sends JSON through AppTest.call and
 * then inspects what the Robolectric shadows recorded: posted notifications, started intents,
 * broadcasts, download requests and the WebView's last loaded URL. start launches against HOME and
 * waits for it to load, so every test begins with the home page shown.
 */
package net.calvonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.Button;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import net.calvonia.mms.WeBrowser.ycjzcl.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

/** Jobs 12, 13, 17 and 19: the page's calls through the bridge. */
public class BridgeTest extends AppTest {
	@Before
	public void start() throws Exception {
		launch(HOME);
		waitFor(() -> HOME.equals(loaded()));
	}

	@Test
	public void notificationIsPostedWithLogoAndOpensItsUrl() throws Exception {
		File logo = new File(site.getRoot(), "ycjzcl/logo.png");
		// The logo is copied into the served site, so the notification's image fetch gets a real
		// PNG back over HTTP.
		Files.copy(new File("src/main/res/drawable/icon.png").toPath(), logo.toPath());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// With only a title and no d, u or l, the test expects nothing to be posted.
		call("{\"s\":\"showNotification\",\"t\":\"Hello\"}");
		assertEquals(0, shadowOf(nm).size());

		call("{\"s\":\"showNotification\",\"t\":\"Hello\",\"d\":\"News\",\"u\":\"" + HOME + "/news.html\",\"l\":\"" + HOME + "/logo.png\"}");
		assertEquals(1, shadowOf(nm).size());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Hello", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("News", n.extras.getString(Notification.EXTRA_TEXT));
		// A non-null large icon shows that the logo URL was fetched and decoded.
		assertNotNull(n.getLargeIcon());
		// Tapping the notification must reopen WeBrowser with the url extra set to u.
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(WeBrowser.class.getName(), tap.getComponent().getClassName());
		assertEquals(HOME + "/news.html", tap.getStringExtra("url"));
	}

	@Test
	public void shareByMailAndSmsShortcutAndDownload() {
		call("{\"s\":\"ShareMail\",\"t\":\"Title\",\"d\":\"Body\"}");
		Intent mail = shadowOf(app).getNextStartedActivity();
		// Mail goes out as a mailto: intent with d as its text, and SMS carries d as sms_body.
		assertEquals("mailto:", mail.getDataString());
		assertEquals("Body", mail.getStringExtra(Intent.EXTRA_TEXT));
		call("{\"s\":\"ShareSms\",\"d\":\"Body\"}");
		assertEquals("Body", shadowOf(app).getNextStartedActivity().getStringExtra("sms_body"));

		call("{\"s\":\"addShortcut\",\"t\":\"Shop\",\"u\":\"" + HOME + "\"}");
		List<Intent> broadcasts = shadowOf(app.getApplication()).getBroadcastIntents();
		// The shortcut is taken as the last broadcast, so any earlier broadcasts do not matter.
		Intent shortcut = broadcasts.get(broadcasts.size() - 1);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		assertEquals("Shop", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));

		call("{\"s\":\"fDownLoad\",\"path\":\"" + HOME + "/doc.pdf\"}");
		DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		// app.downloadId identifies the request that fDownLoad queued.
		ShadowDownloadManager.ShadowRequest request = Shadow.extract(shadowOf(dm).getRequest(app.downloadId));
		assertEquals(HOME + "/doc.pdf", request.getUri().toString());
		// While that download is pending, a link to an .apk is intercepted (true), and a toast
		// appears instead of a second download.
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, HOME + "/new.apk"));
		assertEquals("无法完成请求，请等待下载完成或重启App再试", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void scanResultComesBackToThePage() {
		// Registering a resolver for the SCAN intent lets Qread find a scanner and start it for a
		// result.
		Intent scan = new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT);
		ResolveInfo scanner = new ResolveInfo();
		scanner.activityInfo = new android.content.pm.ActivityInfo();
		scanner.activityInfo.packageName = "com.google.zxing.client.android";
		scanner.activityInfo.name = "CaptureActivity";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(scan, scanner);

		call("{\"s\":\"Qread\"}");
		ShadowActivity.IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
		assertEquals("com.google.zxing.client.android.SCAN", started.intent.getAction());
		shadowOf(app).receiveResult(started.intent, Activity.RESULT_OK,
				new Intent().putExtra("SCAN_RESULT", "a\"b").putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
		assertEquals("javascript:Qresult(\"a\\\"b\");", loaded());
	}

	@Test
	public void sendAllSnsOpensTheFirstShareWithThePage() {
		// SendAllSns both stores u and t for mixUrl and opens the first share target. The loaded
		// URL therefore carries them URL-encoded, with the page url's colon and slashes as %3A and
		// %2F.
		call("{\"s\":\"SendAllSns\",\"t\":\"Sale\",\"u\":\"" + HOME + "/sale\"}");
		assertEquals("http://service.weibo.com/share/share.php?url=http%3A%2F%2F127.0.0.1%3A2196%2Fycjzcl%2Fsale&title=Sale",
				loaded());
		// The back button's label ends in (1/2), marking the first of two targets.
		Button back = (Button) app.findViewById(R.id.backto_app);
		assertEquals("新浪微博分享(1/2)", back.getText().toString());
	}
}
