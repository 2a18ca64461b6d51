/*
 * Base for the Robolectric tests. Each test gets a temporary site folder, served over HTTP on
 * loopback port 2196, and launches WeBrowser with a chosen server3g preference. It then drives the
 * app through the WebView shadow. serve runs before each test and stopServing after; launch must
 * come before loaded or call, since both read webView.
 */
package net.calvonia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import net.calvonia.mms.WeBrowser.ycjzcl.R;
import net.calvonia.standin.WebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts WeBrowser as a user does, against the web server stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	static final String HOST = "127.0.0.1:2196";
	static final String HOME = "http://" + HOST + "/ycjzcl";

	@Rule
	public TemporaryFolder site = new TemporaryFolder();
	WebServer server;
	WeBrowser app;
	WebView webView;

	@Before
	public void serve() throws IOException {
		// Every test gets a home page at HOME unless a subclass overrides serve.
		file("ycjzcl/index.html", "<html><title>home</title></html>");
		server = new WebServer(site.getRoot(), 2196);
	}

	@After
	public void stopServing() {
		server.stop();
	}

	File file(String path, String text) throws IOException {
		File f = new File(site.getRoot(), path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	/** Launches WeBrowser from the launcher intent, with server3g in shareDat and the given extras. */
	WeBrowser launch(String server3g, String... extras) {
		Context context = RuntimeEnvironment.getApplication();
		// commit writes synchronously, so the preference is stored before the activity is built
		// below.
		context.getSharedPreferences("shareDat", Context.MODE_PRIVATE).edit().putString("server3g", server3g).commit();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Extras come in name, value pairs.
		for (int i = 0; i < extras.length; i += 2)
			intent.putExtra(extras[i], extras[i + 1]);
		// setup takes the activity through create, start and resume before returning it.
		app = Robolectric.buildActivity(WeBrowser.class, intent).setup().get();
		webView = (WebView) app.findViewById(R.id.webView);
		return app;
	}

	String loaded() {
		return shadowOf(webView).getLastLoadedUrl();
	}

	/** Runs the main looper until done holds, for background threads that post to it. */
	static void waitFor(Callable<Boolean> done) throws Exception {
		// Polls up to 500 times with 10 ms pauses, about five seconds, idling the main looper each
		// round so posted callbacks get to run.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call())
				return;
			Thread.sleep(10);
		}
		// One last check, so a timeout fails with a message.
		assertTrue("timed out", done.call());
	}

	/** A page's call through the bridge object that WeBrowser registers. */
	void call(String json) {
		((WeBrowser.JavaScriptInterface) shadowOf(webView).getJavascriptInterface("androidBridge")).SendJson(json);
		// Idling afterwards runs anything the bridge posted to the main thread before the test
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
