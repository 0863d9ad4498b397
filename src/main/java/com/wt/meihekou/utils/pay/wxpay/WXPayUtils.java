/*
 * Builds a WeChat open SDK PayReq from the JSON text of a pay answer and hands it to WeChat
 * through an IWXAPI created for that answer's appid. The API is registered under the same appid
 * just before sendReq. Text that is not valid JSON only prints a stack trace, so nothing is sent
 * and the caller is not told.
 */
package com.wt.meihekou.utils.pay.wxpay;

import android.content.Context;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Starts a WeChat payment from the pay answer's data; WeChat reports the outcome to
 * wxapi.WXPayEntryActivity.
 */
public class WXPayUtils {

    private final Context mContext;

    public WXPayUtils(Context context) {
        this.mContext = context;
    }

    /**
     * @param orderInfo the pay answer's data as JSON text:
     *                  {"appid","partnerid","prepayid","package","noncestr","timestamp","sign"}
     */
    public void onWXPayAction(String orderInfo) {
        try {
            PayReq req = buildPayReq(new JSONObject(orderInfo));
            IWXAPI api = WXAPIFactory.createWXAPI(mContext, req.appId);
            api.registerApp(req.appId);
            api.sendReq(req);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * optString gives an empty string for a missing key, so an absent field reaches WeChat as
     * empty text instead of failing here.
     */
    private static PayReq buildPayReq(JSONObject data) {
        PayReq req = new PayReq();
        req.appId = data.optString("appid");
        req.partnerId = data.optString("partnerid");
        req.prepayId = data.optString("prepayid");
        req.packageValue = data.optString("package");
        req.nonceStr = data.optString("noncestr");
        req.timeStamp = data.optString("timestamp");
        req.sign = data.optString("sign");
        return req;
    }
}
