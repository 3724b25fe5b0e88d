// Stand-in for the old WeChat open SDK (libammsdk, com.tencent.mm.sdk; not served by any registry):
// a shared message: title, description, thumbnail bytes and one media object.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {

	public interface IMediaObject {
	}

	public String		title;
	public String		description;
	public byte[]		thumbData;
	public IMediaObject	mediaObject;

	public WXMediaMessage(IMediaObject object) {
		mediaObject = object;
	}
}
