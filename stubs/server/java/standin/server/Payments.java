// Stand-in of the app's server (not the real one): the payment payloads the pay requests answer. The real
// payment services can't be reached here, so orders stay unpaid until a test calls StandInServer.markPaid.
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

final class Payments {

    private Payments() {
    }

    /** pay_type 1: an Alipay order string; pay_type 2: the WeChat pay request object. */
    static JsonElement payload(int payType, String orderNumber, double amount) {
        String total = String.format("%.2f", amount);
        long now = System.currentTimeMillis() / 1000;
        if (payType == 1) {
            // Fixed sign here; real Alipay order strings carry a computed RSA2 signature.
            return new JsonPrimitive("app_id=standin&method=alipay.trade.app.pay&charset=utf-8&sign_type=RSA2"
                    + "&timestamp=" + now + "&version=1.0&out_trade_no=" + orderNumber + "&total_amount=" + total
                    + "&subject=order&sign=standin");
        }
        if (payType == 2) {
            return Area.obj("appid", "standin-appid", "partnerid", "standin-partner", "prepayid", "wx" + orderNumber,
                    "package", "Sign=WXPay", "noncestr", Long.toHexString(Double.doubleToLongBits(amount) ^ now),
                    "timestamp", String.valueOf(now), "sign", "standin");
        }
        throw Res.refuse("请选择支付方式");
    }
}
