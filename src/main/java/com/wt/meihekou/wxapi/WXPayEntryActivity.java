/*
 * Shows the result of a payment inside the pay_container layout. When payType is 1, initView picks
 * the result screen at once. Otherwise the WeChat SDK hands the intent to onResp. Both paths
 * switch on the shared order type from PayContact: 2 closes the order-pay screen and shows the
 * order success fragment, 3 closes the booking screens and shows the booking details fragment, and
 * 1 shows nothing. The public action methods leave the result by opening order details or closing
 * the shop screens.
 */
package com.wt.meihekou.wxapi;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.valtavia.library.utils.log.HHLog;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.wt.meihekou.R;
import com.wt.meihekou.pro.ProAct;
import com.wt.meihekou.ui.act.shop.ShopCarAct;
import com.wt.meihekou.ui.act.shop.ShopDetailsAct;
import com.wt.meihekou.ui.act.shop.order.OrderDetailsAct;
import com.wt.meihekou.ui.act.shop.order.OrderPayAct;
import com.wt.meihekou.ui.act.store.StoreBookingAct;
import com.wt.meihekou.ui.act.store.StoreSubmitBookingAct;
import com.wt.meihekou.ui.act.store.StoreSubmitBookingHotelAct;
import com.wt.meihekou.ui.act.store.StoreSubmitBookingScenicAct;
import com.wt.meihekou.ui.fragment.shop.order.OrderPaySuccssFragment;
import com.wt.meihekou.ui.fragment.store.order.StoreBookingOrderDetailsFragment;
import com.wt.meihekou.utils.pay.PayContact;

public class WXPayEntryActivity extends ProAct implements IWXAPIEventHandler {
    /**
     * Set only when getPayType returns 2, so it stays null on the payType 1 path.
     */
    private IWXAPI mWxapi;

    @Override
    protected int getLayoutId() {
        return R.layout.act_pay_entry;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the WeChat path registers this activity as the event handler, and handleIntent is
        // what leads to onResp being called.
        if (getPayType() == 2) {
            mWxapi = WXAPIFactory.createWXAPI(this, PayContact.Companion.getWEIXIN_APPID());
            mWxapi.handleIntent(getIntent(), this);
        }
    }

    @Override
    protected void initView() {
        setTitle("");
        // The payType 1 path gets no WeChat response, so the success screen is chosen here from
        // the order type alone; type 1 or an unlisted type leaves the container empty.
        if (getPayType() == 1)
            switch (PayContact.Companion.getORDER_TYPE()) {
                case 1:
                    break;
                case 2:
                    closeActivity(OrderPayAct.class);
                    addContainerFragement(R.id.pay_container, new OrderPaySuccssFragment());
                    break;
                case 3:
                    showStoreBookingSuccess();
                    break;
            }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {

    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    public void onQueryOrderAction() {
        Bundle bundle = new Bundle();
        bundle.putInt("afterType", 2);
        // The order id comes from PayContact's shared state rather than this activity's intent, so
        // it must have been set before the payment started.
        bundle.putInt("orderId", PayContact.Companion.getORDER_ID());
        onIntent(OrderDetailsAct.class, bundle);
        closeShopAct();
        // finish runs 500 ms after the order details screen is launched and the shop screens are
        // closed, instead of straight away.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                finish();
            }
        }.sendEmptyMessageDelayed(0, 500);
    }

    public void onBackShopAction() {
        closeShopAct();
        finish();
    }

    public void closeShopAct() {
        closeActivity(ShopCarAct.class);
        closeActivity(ShopDetailsAct.class);
    }

    //微信支付结果回调
    @Override
    public void onResp(BaseResp baseResp) {
        int code = baseResp.errCode;
        HHLog.w("微信支付结果：" + code);
        // Codes other than 0, -1 and -2 match no case, so the screen stays open with nothing
        // added.
        switch (code) {
            case 0://用户成功
                switch (PayContact.Companion.getORDER_TYPE()) {
                    case 1:
                        break;
                    case 2://商品成功

                        setTitle("");
                        closeActivity(OrderPayAct.class);
                        addContainerFragement(R.id.pay_container, new OrderPaySuccssFragment());

                        break;
                    case 3://预约成功
                        showStoreBookingSuccess();
                        break;
                }

                break;
            case -1://支付失败
                showToast("支付失败");
                finish();
                break;
            case -2://支付取消
                showToast("取消支付");
                finish();
                break;
        }

    }

    /**
     * A missing bundle, a missing payType or a payType of 0 all return 2, so WeChat is the
     * default; for example, payType 1 returns 1.
     */
    public int getPayType() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null)
            return 2;
        int type = bundle.getInt("payType", 0);
        if (type == 0)
            return 2;
        return type;
    }

    /**
     * All four booking submission screens are closed no matter which one started the booking.
     */
    public void showStoreBookingSuccess() {
        closeActivity(StoreSubmitBookingAct.class);
        closeActivity(StoreBookingAct.class);
        closeActivity(StoreSubmitBookingScenicAct.class);
        closeActivity(StoreSubmitBookingHotelAct.class);
        setTitle("预约成功");
        addContainerFragement(R.id.pay_container, new StoreBookingOrderDetailsFragment());
    }

    public void onBackWalletAction() {
    }
}
