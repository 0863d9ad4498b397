/*
 * Drives checkout as a person would and checks each screen against the server's data. checkout
 * logs an account in, opens the first product of the shop tab's main list and buys it through the
 * buy dialog, ending on the order form. pay carries on from that form to the pay screen.
 * weChatAnswers stands in for WeChat's reply: it builds the WeChat entry screen directly and hands
 * it a PayResp, and the pay and result screens react to that reply. Each test logs in again before
 * it starts.
 */
package com.wt.meihekou.shop

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tencent.mm.opensdk.modelpay.PayResp
import com.wt.meihekou.R
import com.wt.meihekou.http.resp.OrderPrepayResp
import com.wt.meihekou.ui.act.shop.order.OrderDetailsAct
import com.wt.meihekou.ui.act.shop.order.OrderPayAct
import com.wt.meihekou.ui.act.shop.order.OrderSubmitAct
import com.wt.meihekou.ui.act.user.AddressListAct
import com.wt.meihekou.wxapi.WXPayEntryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Checkout of a product bought from its details, and its payment. */
class CheckoutTest : ShopScreens() {

    /**
     * The details' buy button opens a dialog, and that dialog's own buy button starts the order
     * form. uid is 1 unless a test needs an account with no address or coupon.
     */
    private fun checkout(uid: Int = 1): OrderSubmitAct {
        login(uid)
        val details = details(R.id.recyclerView)
        click(details.view(R.id.text_buy))
        click(inDialog(R.id.text_buy))
        return follow(details, OrderSubmitAct::class.java).get()
    }

    /**
     * Always goes through a default checkout, so the pay screen belongs to account 1 and the order
     * totals ¥67.90 with no coupon.
     */
    private fun pay(): OrderPayAct {
        val submit = checkout()
        click(submit.view(R.id.btn_pay))
        return follow(submit, OrderPayAct::class.java).get()
    }

    private fun OrderSubmitAct.text(id: Int) = view<TextView>(id).text.toString()

    /** WeChat's answer to a payment, handed to the screen that WeChat opens. */
    private fun weChatAnswers(errCode: Int): WXPayEntryActivity {
        // The PayResp is delivered through onResp, and settle lets the screens react before the
        // caller checks them.
        val entry = Robolectric.buildActivity(WXPayEntryActivity::class.java).setup().get()
        entry.onResp(PayResp().apply { this.errCode = errCode })
        settle()
        return entry
    }

    @Test
    fun checkoutTakesAnAddressACouponAndTheDeliveryPriceAndKeepsTheOrder() {
        val submit = checkout()
        assertTrue(submit.shows("新华大街100号") && submit.shows("梅河大米5kg"))
        // Goods at ¥59.90 plus delivery at ¥8.00 give ¥67.90 to pay. Until a coupon is chosen, the
        // coupon line only counts the usable ones.
        assertEquals(listOf("¥59.90", "¥8.00", "¥67.90", "可用1张优惠券"),
            listOf(R.id.text_total_price, R.id.text_send_price, R.id.text_pay_price, R.id.text_coupon).map { submit.text(it) })

        // The second address is chosen on the address list, and returnTo hands that choice back to
        // the form.
        click(submit.view(R.id.address_layout))
        val addresses = follow(submit, AddressListAct::class.java).get()
        click(addresses.view<RecyclerView>(R.id.recyclerView).row(1).find(R.id.itemLayout))
        returnTo(submit, addresses)
        assertTrue(submit.shows("人民大街200号") && !submit.shows("新华大街100号"))
        // Delivery stays at ¥8.00 for the new address.
        assertEquals("¥8.00", submit.text(R.id.text_send_price))

        click(submit.view(R.id.text_coupon))
        // Picks the first coupon in the dialog's list and confirms it. The form then shows the
        // discount and 67.90 − 5.00 = 62.90 to pay.
        click(lastDialog()!!.findViewById<RecyclerView>(R.id.recyclerView)!!.row(0).find(R.id.itemLayout))
        click(inDialog(R.id.text_submit))
        assertEquals(listOf("-￥5.00", "¥62.90"), listOf(R.id.text_coupon, R.id.text_pay_price).map { submit.text(it) })

        // Submitting shows a success toast and opens the pay screen for the discounted amount.
        click(submit.view(R.id.btn_pay))
        assertEquals("下单成功", lastToast())
        val pay = follow(submit, OrderPayAct::class.java).get()
        assertTrue(pay.shows("62.90"))
        assertTrue(pay.shows("下单后请在24小时内付款"))
        // One second of main-looper time passes, yet the countdown must still read a full
        // 24:00:00.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals("支付剩余时间：24:00:00", pay.view<TextView>(R.id.text_end_time).text.toString())
    }

    @Test
    fun weChatNeedsItsAppAlipayCannotBeReachedAndWeChatsAnswerShowsTheResultPage() {
        val pay = pay()
        // With WeChat not installed, choosing it and paying shows a tips dialog instead of a
        // payment.
        click(pay.view(R.id.wx_layout))
        click(pay.view(R.id.btn_pay))
        assertEquals("请先下载微信APP，才能使用微信支付", lastDialog()!!.findViewById<TextView>(R.id.tv_tips)!!.text.toString())

        click(pay.view(R.id.zfb_layout))
        click(pay.view(R.id.btn_pay))
        // The Alipay reply comes back on another thread, so the looper runs until the toast
        // appears. waitFor returns silently after 10 s, so the assertion below is what fails on a
        // timeout.
        waitFor { lastToast() == "重复请求" }
        assertEquals("重复请求", lastToast())
        // The order number comes from the prepay order handed to the pay screen. The server marks
        // that order paid before WeChat's success code 0 is delivered.
        val order = pay.intent.getSerializableExtra("prepayOrder") as OrderPrepayResp

        assertTrue(server.markPaid(order.order_number))
        val result = weChatAnswers(0)
        // A success reply closes the pay screen, and the result screen lists only the ordered
        // product.
        assertTrue(pay.isFinishing)
        assertTrue(result.shows("梅河大米5kg") && !result.shows("长白山黑木耳250g"))
        click(result.view(R.id.text_order))
        val details = follow(result, OrderDetailsAct::class.java).get()
        // The details show the order waiting for shipment at the full ￥67.90, since pay applies no
        // coupon.
        assertTrue(details.shows("等待发货") && details.shows("￥67.90"))
    }

    @Test
    fun checkoutAndPaymentRefuseWhatIsMissing() {
        // Account 4 has no address and no usable coupon.
        val submit = checkout(uid = 4)
        assertTrue(submit.shows("请选择收货地址"))
        assertEquals("无可用优惠券", submit.text(R.id.text_coupon))
        click(submit.view(R.id.text_coupon))
        assertEquals("无可用优惠券", lastToast())
        click(submit.view(R.id.btn_pay))
        assertEquals("请选择地址", lastToast())
        // Neither refusal may start a screen.
        assertEquals(emptyList<String>(), started(submit))

        // pay logs account 1 in again, so this half runs with an address.
        val pay = pay()
        click(pay.view(R.id.btn_pay))
        assertEquals("请选择支付方式", lastToast())
        // In WeChat's PayResp, errCode -2 is a user cancel and -1 a general failure. Each reply
        // closes the entry screen with its own toast.
        for ((code, text) in listOf(-2 to "取消支付", -1 to "支付失败")) {
            val entry = weChatAnswers(code)
            assertEquals(text, lastToast())
            assertTrue(entry.isFinishing)
        }
        // Unlike a success reply, neither of these closes the pay screen.
        assertFalse(pay.isFinishing)
    }
}
