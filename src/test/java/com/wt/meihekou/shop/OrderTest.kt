/*
 * Reaches the order list through the Mine tab's order rows. It checks listing, paying, cancelling
 * and deleting, confirming receipt, details and logistics, and reviews. orders logs account 1 in,
 * opens the home screen and taps the row for a state. The extension helpers then act on rows of
 * that list. Rows are read again after each action, and some are found by their text, since the
 * server's answer decides what each tab holds.
 */
package com.wt.meihekou.shop

import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.androidkun.xtablayout.XTabLayout
import com.wt.meihekou.R
import com.wt.meihekou.ui.act.shop.order.OrderCommentAct
import com.wt.meihekou.ui.act.shop.order.OrderCommentAddAct
import com.wt.meihekou.ui.act.shop.order.OrderCommentAddSuccessAct
import com.wt.meihekou.ui.act.shop.order.OrderDetailsAct
import com.wt.meihekou.ui.act.shop.order.OrderListAct
import com.wt.meihekou.ui.act.shop.order.OrderLogisticsAct
import com.wt.meihekou.ui.act.shop.order.OrderPayAct
import com.wt.meihekou.ui.act.tab.HomeTabAct
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The shop orders, reached from the order rows of the Mine tab. */
class OrderTest : ShopScreens() {

    /**
     * Indexed by the state passed to orders: 0 all, 1 to pay, 2 to ship, 3 to receive, 4 to
     * review.
     */
    private val rows = listOf(R.id.all_order_layout, R.id.order_dfk_layout, R.id.order_dfh_layout, R.id.order_dsh_layout, R.id.order_dpj_layout)

    /** The order list that the Mine tab's row for [state] opens (0 all, 1 to pay, 2 to ship, 3 to receive, 4 to review). */
    private fun orders(state: Int): OrderListAct {
        login()
        val home = start(HomeTabAct::class.java).get()
        click(home.view(R.id.tab_mine))
        click(home.view(rows[state]))
        return follow(home, OrderListAct::class.java).get()
    }

    /**
     * Row i of the list as it stands now. Callers fetch it again after each change.
     */
    private fun OrderListAct.order(i: Int) = view<RecyclerView>(R.id.recyclerView).row(i)

    private fun OrderListAct.tap(i: Int, button: Int) = click(order(i).find(button))

    /** The details of the order at row [i], opened with the row's 申请售后 button. */
    private fun OrderListAct.details(i: Int): OrderDetailsAct {
        // Here the row's R.id.cancel_order button is what opens the details, which the list
        // starts.
        tap(i, R.id.cancel_order)
        return follow(this, OrderDetailsAct::class.java).get()
    }

    /**
     * Confirms in whichever dialog was shown last.
     */
    private fun confirm() = click(inDialog(R.id.tv_confirm))

    @Test
    fun listShowsTheOrdersOfEachState() {
        val list = orders(0)
        // Account 1 has 10 orders in all. Tab 3, to receive, narrows the same list to 2.
        assertEquals(10, list.view<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
        click(list.view<XTabLayout>(R.id.xTabLayout).tab(3))
        assertEquals(2, list.view<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
        // Row 1 of the to-receive tab shows logistics and receipt buttons but no pay button.
        val row = texts(list.order(1))
        assertTrue(row.toString(), "待收货" in row && "朝鲜族冷面礼盒" in row && "￥53.00" in row)
        assertTrue("查看物流" in row && "确认收货" in row && "去付款" !in row)
    }

    @Test
    fun anUnpaidOrderIsPaidFromTheListOrCancelledThenDeleted() {
        val list = orders(1)
        assertTrue(list.shows("长白山黑木耳250g") && list.shows("去付款"))
        // The pay button opens the pay screen for ¥47.00, and dataType must be 2; a missing extra
        // would read as 0.
        list.tap(0, R.id.pay)
        val pay = follow(list, OrderPayAct::class.java).get()
        assertTrue(pay.shows("47.00"))
        assertEquals(2, pay.intent.getIntExtra("dataType", 0))

        // The row's R.id.urgeShip button cancels the order once confirmed. The to-pay tab, now
        // empty, shows its empty text.
        list.tap(0, R.id.urgeShip)
        confirm()
        assertEquals("取消成功", lastToast())
        assertTrue(list.shows("您还没有待付款订单哦~"))

        // The cancelled order stays in the all tab as 交易关闭. It is found by its status and product
        // rather than by a fixed row.
        click(list.view<XTabLayout>(R.id.xTabLayout).tab(0))
        val all = list.view<RecyclerView>(R.id.recyclerView)
        val closed = (0 until all.adapter!!.itemCount).first { "交易关闭" in texts(list.order(it)) && "长白山黑木耳250g" in texts(list.order(it)) }
        // That row's R.id.reminder button deletes the order once confirmed, so the all tab goes
        // from 10 orders to 9.
        list.tap(closed, R.id.reminder)
        confirm()
        assertEquals("删除成功", lastToast())
        assertEquals(9, all.adapter!!.itemCount)
    }

    @Test
    fun confirmReceiptMovesTheOrderOn() {
        val list = orders(3)
        // Confirming receipt for row 1 removes that order from the to-receive tab.
        list.tap(1, R.id.confirm_receipt)
        confirm()
        assertEquals("确认收货成功", lastToast())
        assertFalse(list.shows("朝鲜族冷面礼盒"))
    }

    @Test
    fun detailsShowTheOrderAndTheLogistics() {
        val list = orders(3)
        val details = list.details(1)
        // Goods at ￥45.00 plus delivery at ￥8.00 give the ￥53.00 total. The last text is a
        // logistics step shown on the details.
        for (t in listOf("待收货", "河畔旅人  13800000000", "吉林省通化市梅河口市新华大街100号", "SO20240500003", "￥45.00", "￥8.00", "￥53.00", "【梅河口】快件已到达梅河口营业点，正在派送")) {
            assertTrue(t, details.shows(t))
        }
        // The details' logistics button and the list row's R.id.check_shipping button both open
        // the logistics screen.
        click(details.view(R.id.text_wuliu))
        val logistics = follow(details, OrderLogisticsAct::class.java).get()
        assertTrue(logistics.shows("顺风快递") && logistics.shows("SF0000000002") && logistics.shows("商家已发货"))

        list.tap(1, R.id.check_shipping)
        // started must name exactly one screen for the list, and that screen must be logistics.
        assertEquals(OrderLogisticsAct::class.java.name, started(list).single())
    }

    @Test
    fun aReviewWithAPictureIsKeptAndShown() {
        // Row 0 of the to-review tab. The product row's R.id.text_after_status button opens the
        // review form for that product.
        val details = orders(4).details(0)
        click(details.view<RecyclerView>(R.id.recyclerView).row(0).find(R.id.text_after_status))
        val add = follow(details, OrderCommentAddAct::class.java).get()
        assertTrue(add.shows("长白山黑木耳250g") && add.shows("x 2"))
        // addPhoto adds one temporary picture through the photo picker's result.
        addPhoto(add, add.view(R.id.snpl_photos))
        add.view<EditText>(R.id.edit_content).setText("木耳肉厚，泡发率高")
        click(add.view(R.id.text_submit))
        // Submitting asks for confirmation before the success screen opens.
        confirm()
        val success = follow(add, OrderCommentAddSuccessAct::class.java).get()
        click(success.view(R.id.text_query))
        val review = follow(success, OrderCommentAct::class.java).get()
        assertTrue(review.shows("木耳肉厚，泡发率高"))
        // The kept review shows its text and exactly the one picture added.
        assertEquals(1, review.view<RecyclerView>(R.id.rv_img).adapter!!.itemCount)
    }

    @Test
    fun aKeptReviewIsShownFromTheOrder() {
        val list = orders(0)
        // Takes the first 交易成功 row among the 10 orders of the all tab; that order already has a
        // review.
        val done = (0 until 10).first { "交易成功" in texts(list.order(it)) }
        val details = list.details(done)
        click(details.view<RecyclerView>(R.id.recyclerView).row(0).find(R.id.text_after_status))
        val review = follow(details, OrderCommentAct::class.java).get()
        assertTrue(review.shows("梅河大米5kg") && review.shows("包装结实，发货快"))
    }
}
