package com.wt.meihekou.utils.pay.alipay;

/**
 * The outcome of an Alipay payment, delivered on the main thread.
 */
public interface IAliPayCallback {
    /** resultStatus was "9000". */
    void aliPaySuccess();

    /** Any other resultStatus; result.getMemo() holds the SDK's message. */
    void aliPayFail(AliPayResult result);
}
