// Stand-in for the old WeChat open SDK (libammsdk, com.tencent.mm.sdk; not served by any registry):
// the request that shares a message into a WeChat chat (scene 0) or the timeline (scene 1).
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

	public static class Req extends BaseReq {

		public WXMediaMessage message;
		public int scene;

		@Override
		public int getType() {
			return 2;
		}
	}
}
