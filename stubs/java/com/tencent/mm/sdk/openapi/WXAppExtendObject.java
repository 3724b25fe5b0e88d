// Stand-in for the old WeChat open SDK (libammsdk, com.tencent.mm.sdk; not served by any registry):
// app data (extInfo) carried back to the app when a shared message is opened.
package com.tencent.mm.sdk.openapi;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {

	public String extInfo;
}
