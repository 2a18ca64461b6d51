/*
 * Runs WeBrowser once outside the assertion tests and prints what it showed: the loaded URL, the
 * title, and any toast or dialog. It overrides serve to serve the stubs/site folder instead of a
 * temporary one. It reads server3g from a system property, defaulting to HOME.
 */
package net.calvonia;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import java.io.File;
import java.io.IOException;

import net.calvonia.standin.WebServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command (README), left out of the test run: launches WeBrowser from the manifest's
 * launcher intent under Robolectric, against the web server stand-in serving stubs/site on
 * 127.0.0.1:2196 (-Dserver3g=… sets shareDat's server3g), and prints what the app did.
 */
public class StartApp extends AppTest {
	@Override
	public void serve() throws IOException {
		server = new WebServer(new File("stubs/site"), 2196);
	}

	@Test
	public void start() throws Exception {
		launch(System.getProperty("server3g", HOME));
		System.out.println("WeBrowser started, server3g " + System.getProperty("server3g", HOME));
		// Reports the page as loaded successfully, so the page-finished work runs as on a device.
		shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
		// Joining cvt first means whatever that thread posts is already queued when the waitFor
		// loop idles the looper.
		app.cvt.join();
		// Stops on either a loaded page or a toast, since a failed start shows a toast and loads
		// nothing.
		waitFor(() -> loaded() != null || ShadowToast.getTextOfLatestToast() != null);
		System.out.println("WebView opened: " + loaded());
		System.out.println("Title: " + app.getTitle());
		if (ShadowToast.getTextOfLatestToast() != null)
			System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null)
			System.out.println("Dialog: " + shadowOf(dialog).getTitle() + " - " + shadowOf(dialog).getMessage());
	}
}
