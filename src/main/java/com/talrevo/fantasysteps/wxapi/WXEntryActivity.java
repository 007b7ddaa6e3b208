/*
 * Runs WeChat sign-in: EWeixinLogin stores the caller's WeiXinCode callback in a static field and
 * sends an auth request, and WeChat then opens this activity. Its onCreate hands the launching
 * intent to the shared API, which calls onResp. A successful response passes the auth code to the
 * callback, and every response finishes the activity.
 */
package com.talrevo.fantasysteps.wxapi;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    String APP_ID = "YOUR_WECHAT_APP_ID";

    String GameObjectName = "UILoginMenu(Clone)";
    String MethodName = "Weixincallback_loginSuccess";


    public interface WeiXinCode {
        void getResponse(String code);
    }

    //微信code接口
    public static WeiXinCode mWeiXinCode;

    public WeiXinCode getWeiXinCode() {
        return mWeiXinCode;
    }

    public void setWeiXinCode(WeiXinCode weiXinCode) {
        this.mWeiXinCode = weiXinCode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // MyApplication.onCreate must have set sApi before this runs; handleIntent dispatches the
        // result to onResp or onReq.
        MyApplication.sApi.handleIntent(getIntent(), this);

    }

    /**
     * 创建并注册IWXAPI对象
     */
    public static IWXAPI initWeixin(Context context, @NonNull String APP_ID) {


        // 用于创建和接收IWXAPIEventHandler事件回调。Activity must implement 接口IWXAPIEventHandler
        IWXAPI api = WXAPIFactory.createWXAPI(context, APP_ID, true);
        api.registerApp(APP_ID);
        return api;
    }

    public static void EWeixinLogin(Context context, IWXAPI mIWXAPI, WeiXinCode mWeiXinCode) {

        // Must be set before sendReq, as onResp hands the code to it.
        WXEntryActivity.mWeiXinCode = mWeiXinCode;

        // send oauth request
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";

        req.state = "app_wechat";//可选
        mIWXAPI.sendReq(req);
    }



    @Override
    public void onReq(BaseReq req) {
        // 用于接受第三方发过来的消息
    }

    @Override
    public void onResp(BaseResp resp) {

        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // The cast holds because the only request sent here is a SendAuth.Req.
                String wechatId = ((SendAuth.Resp) resp).code;
                // With no callback set, the code is dropped.
                if (mWeiXinCode != null) mWeiXinCode.getResponse(wechatId);
                finish();
                break;
            // Cancel, denial or any other error closes the activity without calling the callback.
            default:
                finish();
                break;
        }
    }

}
