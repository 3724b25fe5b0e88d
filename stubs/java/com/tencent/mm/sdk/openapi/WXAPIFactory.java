// Stand-in for the old WeChat open SDK (libammsdk, com.tencent.mm.sdk; not served by any registry):
// creates the API. The WeChat app is not on the device, so the stand-in plays its part: it accepts
// registerApp and sendReq (keeping the last request, see getLastReq), reports a fixed API level that
// supports timeline sharing, and turns the extras of an incoming Intent into onReq/onResp. It never
// signs anyone in or pays.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

public class WXAPIFactory {

	/* Intent extras handleIntent reads: a shared message being opened, or the result of a request */
	private static final String EXTRA_EXT_INFO = "wxstub_ext_info";
	private static final String EXTRA_ERR_CODE = "wxstub_err_code";

	/* 0x21020001: the first level that shares to the timeline */
	private static final int SUPPORT_API = 0x21020001;

	private static BaseReq s_lastReq;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new WXApi(appId);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new WXApi(appId);
	}

	public static synchronized BaseReq getLastReq() {
		return s_lastReq;
	}

	private static class WXApi implements IWXAPI {

		private String mAppId;

		WXApi(String appId) {
			mAppId = appId;
		}

		@Override
		public boolean registerApp(String appId) {
			mAppId = appId;
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			synchronized (WXAPIFactory.class) {
				s_lastReq = req;
			}
			return true;
		}

		@Override
		public void handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent.hasExtra(EXTRA_EXT_INFO)) {
				WXAppExtendObject obj = new WXAppExtendObject();
				obj.extInfo = intent.getStringExtra(EXTRA_EXT_INFO);
				ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
				req.message = new WXMediaMessage(obj);
				handler.onReq(req);
			} else if (intent.hasExtra(EXTRA_ERR_CODE)) {
				BaseResp resp = new BaseResp();
				resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
				handler.onResp(resp);
			}
		}

		@Override
		public int getWXAppSupportAPI() {
			return SUPPORT_API;
		}
	}
}
