// Stand-in for the old WeChat open SDK (libammsdk, com.tencent.mm.sdk; not served by any registry):
// a web page link as a message's media object.
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

	public String webpageUrl;
}
