/*
 * Handles WeChat SDK callbacks and builds payment requests. onCreate passes its launch intent to
 * the shared MyApplication.sApi, which calls back onReq or onResp; onResp closes the activity
 * whatever the result. EWeixinPay turns a JSON order into a PayReq and sends it through the given
 * API.
 */
package com.talrevo.fantasysteps.wxapi;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // MyApplication.sApi must be set before this activity starts.
        MyApplication.sApi.handleIntent(getIntent(), this);
    }

    /**
     * 微信支付：result是游戏服务器生成的订单(JSON)，转成PayReq发给微信
     */
    public static void EWeixinPay(Context context, IWXAPI mIWXAPI, String result) {
        try {
            // Every key is required: getString throws JSONException when one is missing or the
            // text is not JSON, and then nothing is sent, e.g. "not an order" is only logged.
            JSONObject json = new JSONObject(result);
            PayReq req = new PayReq();
            req.appId = json.getString("appid");
            req.partnerId = json.getString("partnerid");
            req.prepayId = json.getString("prepayid");
            // The JSON key package goes to packageValue because package is a Java keyword.
            req.packageValue = json.getString("package");
            req.nonceStr = json.getString("noncestr");
            req.timeStamp = json.getString("timestamp");
            req.sign = json.getString("sign");
            mIWXAPI.sendReq(req);
        } catch (JSONException e) {
            Log.e("WXPay", "not a WeChat order: " + result, e);
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // 支付结果页：收到结果后关闭
        finish();
    }
}
