/*
 * Tests launch and the browser shell. It covers where the first page comes from, splash hiding,
 * the version check with its download and install, and the menu, back key, fullscreen video and
 * loading bar. Each test calls launch itself with its own server3g. The version tests serve a
 * version answer file before launching.
 */
package net.calvonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.calvonia.mms.WeBrowser.ycjzcl.R;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1 to 4 and 7: the start, a deep link, the first page, the upgrade, the shell's controls. */
public class StartTest extends AppTest {
	@Test
	public void startOpensHomePageAndHidesSplashAfterIt() throws Exception {
		// A bare host as server3g must still open HOME, the ycjzcl path under it.
		launch(HOST);
		View splash = app.findViewById(R.id.splashscreen);
		assertEquals(View.VISIBLE, splash.getVisibility());
		waitFor(() -> HOME.equals(loaded()));
		shadowOf(webView).getWebViewClient().onPageFinished(webView, HOME);
		// The splash hides some time after the first page finishes; three seconds of looper time
		// cover that delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(View.GONE, splash.getVisibility());
	}

	@Test
	public void homePageThatIsNotThereGivesToast() throws Exception {
		launch("http://" + HOST + "/missing");
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// A 404 for the home page must end in a toast carrying the status, with no page loaded.
		assertEquals("网络错误(404)，请稍后再试", ShadowToast.getTextOfLatestToast());
		assertNull(loaded());
	}

	@Test
	public void extraUrlOpensThatPageInstead() throws Exception {
		file("ycjzcl/news.html", "news");
		// The url extra takes precedence over the server3g home.
		launch(HOST, "url", HOME + "/news.html");
		waitFor(() -> loaded() != null);
		assertEquals(HOME + "/news.html", loaded());
	}

	@Test
	public void newVersionIsOfferedAfterFirstPageDownloadedAndInstalled() throws Exception {
		// The answer {ver:2} must bring the upgrade dialog, while {ver:1} in
		// sameVersionOffersNothing brings none.
		firstPageAgainstVersion("{ver:2}");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("版本升级", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		ShadowDownloadManager.ShadowRequest request = Shadow.extract(shadowOf(dm).getRequest(app.downloadId));
		// The expected APK URL has the server's host without its port, and the file name carries
		// the host with its dots dropped.
		assertEquals("http://127.0.0.1/ycjzcl/images/cd/Webrowser-127001-ycjzcl.apk", request.getUri().toString());
		request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		// A successful status plus the completion broadcast must start the package installer on
		// the downloaded file.
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		shadowOf(Looper.getMainLooper()).idle();
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(request.getDestination().getPath(), install.getData().getPath());

		// A failed download of unknown size, and then a removed one, must each let the progress
		// thread end cleanly.
		request.setStatus(DownloadManager.STATUS_FAILED);
		request.setTotalSize(-1);
		progressEnds();
		dm.remove(app.downloadId);
		progressEnds();
	}

	/** The progress thread that queryDownloadStatus starts ends, without an error, once the download is over. */
	void progressEnds() throws Exception {
		List<Throwable> errors = new ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// A default handler collects exceptions thrown on the new thread, which would otherwise
		// not fail the test; the old handler is restored afterwards.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> errors.add(e));
		// Threads alive before the call are excluded, so only threads started during it are
		// joined.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		app.queryDownloadStatus(null);
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (!before.contains(t)) {
				// Each new thread gets up to three seconds; one still alive after that fails the
				// test.
				t.join(3000);
				assertFalse(t.isAlive());
			}
		Thread.setDefaultUncaughtExceptionHandler(handler);
		assertEquals(List.of(), errors);
	}

	@Test
	public void sameVersionOffersNothing() throws Exception {
		firstPageAgainstVersion("{ver:1}");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	void firstPageAgainstVersion(String answer) throws Exception {
		file("ycjzcl/webrowserapkver/WeBrowser", answer);
		launch(HOME);
		// app.cvt is joined before the page-finished callback, so its work is done when the
		// version check runs.
		app.cvt.join();
		waitFor(() -> HOME.equals(loaded()));
		shadowOf(webView).getWebViewClient().onPageFinished(webView, HOME);
	}

	@Test
	public void menuBackKeyFullscreenVideoAndLoadingBar() throws Exception {
		launch(HOME);
		waitFor(() -> HOME.equals(loaded()));
		RoboMenu menu = new RoboMenu(app);
		app.onPrepareOptionsMenu(menu);
		// Item 1 is the refresh entry, and selecting it must reload exactly once.
		assertEquals("刷新", menu.findItem(1).getTitle().toString());
		app.onOptionsItemSelected(menu.findItem(1));
		assertEquals(1, shadowOf(webView).getReloadInvocations());

		shadowOf(webView).setCanGoBack(true);
		// Back goes back in history when it can; otherwise it shows a press-again toast.
		app.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(webView).getGoBackInvocations());
		shadowOf(webView).setCanGoBack(false);
		app.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());

		ViewGroup frame = (ViewGroup) app.findViewById(R.id.framelayout);
		View video = new View(app);
		// Showing a custom view must swap it into the frame in place of the WebView; back then
		// restores the WebView and detaches the video.
		shadowOf(webView).getWebChromeClient().onShowCustomView(video, new WebChromeClient.CustomViewCallback() {
			@Override
			public void onCustomViewHidden() {
			}
		});
		assertEquals(-1, frame.indexOfChild(webView));
		assertSame(frame, video.getParent());
		app.onBackPressed();
		assertSame(frame, webView.getParent());
		assertNull(video.getParent());

		// Clicking the loading text must hide the loading bar.
		app.findViewById(R.id.wltext).performClick();
		assertEquals(View.GONE, app.findViewById(R.id.webloading).getVisibility());
	}
}
