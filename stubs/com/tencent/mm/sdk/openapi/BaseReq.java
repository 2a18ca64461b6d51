/* Stand-in for the WeChat SDK's request: the WeChat service can't be had here. */
package com.tencent.mm.sdk.openapi;

public class BaseReq {
	private final int type;

	public BaseReq(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
