/*
 * Parses a page's JSON call and routes it, by its "s" field, to the matching WeBrowser method,
 * reading that method's arguments from the same object. Share calls also store the page's url and
 * title in static fields. mixUrl later puts those values into a share template, so a share call
 * has to come before mixUrl for its values to appear.
 */
package net.calvonia;

import android.content.Intent;
import android.net.Uri;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Carries a page's call, androidBridge.SendJson(json), to WeBrowser. The call's name is in "s";
 * its arguments use showNotification's short keys (t title, d description or content, u url,
 * l logo) and the method's parameter names otherwise. An unknown call does nothing; one that
 * lacks a key it needs throws JSONException, which SendJson drops.
 */
public class JsInterface {
	/**
	 * Static, so the last share's values outlive a single call and are seen by every WeBrowser
	 * instance; both stay empty until a share call supplies u or t.
	 */
	private static String shareUrl = "";
	private static String shareTitle = "";

	public static void process(WeBrowser wb, String json) throws JSONException {
		JSONObject jo = new JSONObject(json);
		String s = jo.getString("s");
		// Matches ShareMail, ShareSms, shareQQ, shareWeibo and SendAllSns. optString keeps the
		// earlier value when a key is absent, so a share without u reuses the last url.
		if (s.startsWith("share") || s.startsWith("Share") || s.equals("SendAllSns")) {
			shareUrl = jo.optString("u", shareUrl);
			shareTitle = jo.optString("t", shareTitle);
		}
		if (s.equals("showNotification")) {
			// Passes the raw JSON on, so showNotification reads its own keys.
			wb.showNotification(json);
		} else if (s.equals("ShareMail")) {
			wb.ShareMail(jo.getString("t"), jo.getString("d"));
		} else if (s.equals("ShareSms")) {
			wb.ShareSms(jo.getString("d"));
		} else if (s.equals("shareQQ")) {
			wb.shareQQ(wb, jo.optString("l"), jo.getString("t"), jo.getString("u"), jo.optString("d"), jo.optInt("flg"));
		} else if (s.equals("shareWeibo")) {
			// The logo is fetched only when l is non-empty, and the fetch blocks this call until
			// loadBitmap returns; with no l the image argument is null.
			String logo = jo.optString("l");
			wb.shareWeibo(wb, logo, jo.getString("t"), jo.getString("u"), jo.optString("d"), jo.optInt("flg"),
					logo.length() > 0 ? wb.downloader.loadBitmap(logo) : null, jo.optString("apikey", null));
		} else if (s.equals("MobilePay")) {
			wb.MobilePay(jo.getString("paystr"), jo.getString("returnurl"), jo.getString("orderid"));
		} else if (s.equals("Qread")) {
			wb.Qread();
		} else if (s.equals("requestLocationUpdates")) {
			wb.requestLocationUpdates();
		} else if (s.equals("addShortcut")) {
			wb.addShortcut(Intent.ShortcutIconResource.fromContext(wb, WeBrowser.IconId()), jo.getString("t"),
					Uri.parse(jo.getString("u")));
		} else if (s.equals("fDownLoad")) {
			wb.fDownLoad(jo.getString("path"));
		} else if (s.equals("SendAllSns")) {
			wb.SendAllSns();
		}
	}

	/** Fills an snsurl template's {url} and {title} with the page that the last share call named. */
	public static String mixUrl(String template) {
		try {
			String url = WeBrowser.StrReplace(template, "{url}", URLEncoder.encode(shareUrl, "UTF-8"));
			return WeBrowser.StrReplace(url, "{title}", URLEncoder.encode(shareTitle, "UTF-8"));
		} catch (java.io.UnsupportedEncodingException e) {
			// UTF-8 is always supported, so in practice this branch is not reached.
			return template;
		}
	}
}
