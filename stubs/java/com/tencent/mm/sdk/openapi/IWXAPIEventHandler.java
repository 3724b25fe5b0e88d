// Stand-in for the old WeChat open SDK (libammsdk, com.tencent.mm.sdk; not served by any registry):
// the callback that receives requests and responses from the WeChat app.
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {

	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
