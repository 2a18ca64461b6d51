/*
 * Fetches an image over HTTP and decodes it into a Bitmap, blocking the caller until a worker
 * thread is done. loadBitmap is the only path: it starts the thread, joins it, and returns what
 * the thread left in a one-element array.
 */
package net.calvonia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads images for notifications and shares. Its callers run on the main thread, so the fetch
 * runs on a thread of its own and is waited for.
 */
public class HttpUtils {
	Context mContext;

	public HttpUtils(Context c) {
		mContext = c;
	}

	/** The image at url, or null when there is none. */
	public Bitmap loadBitmap(final String url) {
		// A one-slot array because the anonymous Runnable can only capture final locals; the
		// thread writes slot 0 and the caller reads it after join.
		final Bitmap[] bitmap = new Bitmap[1];
		Thread fetch = new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(5000);
					conn.setReadTimeout(5000);
					// Any status other than 200 leaves the slot null, and so does a stream that
					// BitmapFactory cannot decode.
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream is = conn.getInputStream();
						bitmap[0] = BitmapFactory.decodeStream(is);
						is.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (conn != null)
						conn.disconnect();
				}
			}
		});
		fetch.start();
		try {
			fetch.join();
		} catch (InterruptedException e) {
			// Restores the interrupt flag; the method then returns whatever the slot holds, which
			// may still be null.
			Thread.currentThread().interrupt();
		}
		return bitmap[0];
	}
}
