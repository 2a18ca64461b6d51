/* Stand-in for the QQ open SDK's share listener: the QQ service can't be had here. */
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
