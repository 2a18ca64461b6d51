/* Stand-in for the Weibo SDK's web page object: the Weibo service can't be had here. */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class WebpageObject {
	public String identify;
	public String title;
	public String description;
	public String actionUrl;
	public String defaultText;
	public Bitmap thumbImage;

	public void setThumbImage(Bitmap thumb) {
		thumbImage = thumb;
	}
}
