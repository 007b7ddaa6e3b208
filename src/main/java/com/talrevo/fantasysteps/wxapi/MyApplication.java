/*
 * At startup, stores the application as mContext and a registered WeChat API in sApi, which
 * WXEntryActivity reads when handling intents.
 */
package com.talrevo.fantasysteps.wxapi;

import android.app.Application;
import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;

public class MyApplication extends Application {

	public static IWXAPI sApi;
	public static Context mContext;
    
	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		sApi = WXEntryActivity.initWeixin(this, "YOUR_WECHAT_APP_ID");
	}
}
