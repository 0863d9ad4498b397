/*
 * Covers refunds: the list reached from the Mine tab, applying from an order's product, the refund
 * details, and the actions there. Those actions are applying again, cancelling and entering a
 * courier number, and the tests also check that incomplete forms are refused. apply walks Mine tab
 * → order list → order details → refund form. It keeps the list and the details in fields, so a
 * test can later hand the details' result back to the list with returnTo. pick drives the wheel
 * dialogs used for type, reason and courier company. submit confirms the form and follows to the
 * refund details, so fill must run first for the form's checks to pass.
 */
package com.wt.meihekou.shop

import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.androidkun.xtablayout.XTabLayout
import com.valtavia.library.weight.loading.LoadingDialog
import com.wt.meihekou.R
import com.wt.meihekou.ui.act.shop.order.OrderDetailsAct
import com.wt.meihekou.ui.act.shop.order.OrderListAct
import com.wt.meihekou.ui.act.shop.order.OrderRefundAct
import com.wt.meihekou.ui.act.shop.order.OrderRefundApplyAct
import com.wt.meihekou.ui.act.shop.order.OrderRefundCourierAct
import com.wt.meihekou.ui.act.shop.order.OrderRefundDetailsAct
import com.wt.meihekou.ui.act.tab.HomeTabAct
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Refunds: the list on the Mine tab, applying from an order's details, the details and what can be done there. */
class RefundTest : ShopScreens() {

    /**
     * Logs uid in, opens a new home screen and switches to its Mine tab. Every call starts another
     * home screen.
     */
    private fun mine(uid: Int = 1): HomeTabAct {
        login(uid)
        val home = start(HomeTabAct::class.java).get()
        click(home.view(R.id.tab_mine))
        return home
    }

    /** The refund list (Mine → 退款/售后). */
    private fun refunds(uid: Int = 1): OrderRefundAct {
        val home = mine(uid)
        click(home.view(R.id.order_tk_layout))
        return follow(home, OrderRefundAct::class.java).get()
    }

    /** The details of the refund at row [i] of the list. */
    private fun OrderRefundAct.details(i: Int): OrderRefundDetailsAct {
        click(view<RecyclerView>(R.id.recyclerView).row(i).find(R.id.text_after_status))
        return follow(this, OrderRefundDetailsAct::class.java).get()
    }

    /**
     * Set only by apply; reading either before apply throws UninitializedPropertyAccessException.
     */
    private lateinit var list: OrderListAct
    private lateinit var order: OrderDetailsAct

    /** The refund form of the first product of the order at row [row] of the Mine tab's list [state]. */
    private fun apply(state: Int, row: Int): OrderRefundApplyAct {
        val home = mine()
        // Indexed by state. Only 2 (to ship) and 3 (to receive) hold row ids, and the tests pass
        // only these.
        click(home.view(listOf(0, 0, R.id.order_dfh_layout, R.id.order_dsh_layout)[state]))
        list = follow(home, OrderListAct::class.java).get()
        // A row's R.id.cancel_order button opens that order's details.
        click(list.view<RecyclerView>(R.id.recyclerView).row(row).find(R.id.cancel_order))
        order = follow(list, OrderDetailsAct::class.java).get()
        // The first product row's R.id.text_after_status button opens the refund form for that
        // product.
        click(order.view<RecyclerView>(R.id.recyclerView).row(0).find(R.id.text_after_status))
        return follow(order, OrderRefundApplyAct::class.java).get()
    }

    /** Turns the wheel of the picker shown last to row [i] and taps 确定. */
    private fun pick(i: Int) {
        val root = lastDialog()!!.window!!.decorView
        // Flattens the view tree depth first, each parent before its children, so first returns
        // the outermost match.
        fun all(v: android.view.View): List<android.view.View> =
            listOf(v) + if (v is android.view.ViewGroup) (0 until v.childCount).flatMap { all(v.getChildAt(it)) } else emptyList()
        (all(root).first { it is NumberPicker } as NumberPicker).value = i
        // The confirm button is found by its text alone, so it must be a TextView reading exactly
        // 确定.
        click(all(root).first { it is TextView && it.text.toString() == "确定" })
    }

    /** Chooses reason [reason] and writes [text] (not an extension: the form has a click of its own). */
    private fun fill(form: OrderRefundApplyAct, reason: Int, text: String) {
        click(form.view(R.id.why_layout))
        // The reason indexes used by the tests show as 1 商品质量问题, 2 发货太慢 and 3 其他.
        pick(reason)
        form.view<EditText>(R.id.edit_remark).setText(text)
    }

    private fun submit(form: OrderRefundApplyAct): OrderRefundDetailsAct {
        click(form.view(R.id.text_submit_apply))
        // Submitting first asks for confirmation; R.id.tv_query is the confirming button.
        click(inDialog(R.id.tv_query))
        return follow(form, OrderRefundDetailsAct::class.java).get()
    }

    @Test
    fun refundListShowsTheApplicationsAndOpensTheirDetails() {
        val list = refunds()
        for (t in listOf("退款编号：TK20240502000003", "榛蘑干货礼盒", "松子仁礼盒", "蓝莓果干200g", "退款申请中")) {
            assertTrue(t, list.shows(t))
        }
        // Row 2 of account 1's list is a refund-only application that is still pending.
        val details = list.details(2)
        for (t in listOf("退款申请中", "您已提交退款申请，等待商家处理", "仅退款", "不想要了", "¥36.00", "拍错了规格", "TK20240517000001")) {
            assertTrue(t, details.shows(t))
        }
    }

    @Test
    fun aRefundOnlyWithReasonTextAndPictureIsKept() {
        // Row 2 of the to-ship tab is the ¥59.90 order. To-ship orders allow only refund-only, so
        // the type is left unchanged.
        val form = apply(state = 2, row = 2)
        assertTrue(form.shows("¥59.90"))
        fill(form, reason = 1, text = "买多了")
        addPhoto(form, form.view(R.id.snpl_photos))
        val details = submit(form)
        for (t in listOf("退款申请中", "仅退款", "商品质量问题", "买多了", "¥59.90")) {
            assertTrue(t, details.shows(t))
        }
        // The details' photo list holds exactly the one picture that was added.
        assertEquals(1, details.view<RecyclerView>(R.id.snpl_photos).adapter!!.itemCount)
    }

    @Test
    fun aRefundSentAgainAfterFailuresKeepsItsOnePicture() {
        val form = apply(state = 2, row = 2)
        fill(form, reason = 1, text = "买多了")
        addPhoto(form, form.view(R.id.snpl_photos))
        // The first submit loses its picture upload. The loading dialog must have been shown and
        // must not still be up.
        server.dropNext("/Upload/upload")
        click(form.view(R.id.text_submit_apply))
        assertTrue(lastDialog() is LoadingDialog)
        assertFalse(lastDialog()!!.isShowing)
        // The second submit loses the application request itself, and the third, made through
        // submit, goes through.
        server.dropNext("/Buyafter/add_apply")
        click(form.view(R.id.text_submit_apply))
        val details = submit(form)
        // After three submissions, the kept application must still hold one picture.
        assertEquals(1, details.view<RecyclerView>(R.id.snpl_photos).adapter!!.itemCount)
    }

    @Test
    fun aReturnAndRefundIsKeptAndHoldsBackConfirmingReceipt() {
        // Row 1 of the to-receive tab. Row 1 of the type wheel is 退货退款.
        val form = apply(state = 3, row = 1)
        click(form.view(R.id.type_layout))
        pick(1)
        fill(form, reason = 2, text = "与描述不符")
        val details = submit(form)
        assertTrue(details.shows("退货退款") && details.shows("发货太慢") && details.shows("与描述不符"))

        // returnTo hands the details' result back to the list. Receipt then cannot be confirmed
        // while the application is open.
        returnTo(list, order)
        click(list.view<RecyclerView>(R.id.recyclerView).row(1).find(R.id.confirm_receipt))
        assertEquals("您当前有商品在售后中，不能确认收货", lastToast())
    }

    @Test
    fun aRefusedApplicationIsEditedAndApplyingAgainIsKept() {
        // Account 3's first application was refused, and the details show the merchant's reason.
        val details = refunds(uid = 3).details(0)
        assertTrue(details.shows("商家拒绝了您的退款申请") && details.shows("商品已打包，请联系客服"))
        click(details.view(R.id.text_apply_again))
        val form = follow(details, OrderRefundApplyAct::class.java).get()
        fill(form, reason = 3, text = "联系过客服，仍需退款")
        val again = submit(form)
        assertTrue(again.shows("退款申请中") && again.shows("其他") && again.shows("联系过客服，仍需退款"))
        // After applying again, account 3's refund list still holds a single entry.
        assertEquals(1, refunds(uid = 3).view<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
    }

    @Test
    fun cancellingAnApplicationIsKept() {
        val details = refunds().details(2)
        // Cancelling needs confirmation. Afterwards the details offer 申请退款 again.
        click(details.view(R.id.text_fun_cancel_refund))
        click(inDialog(R.id.tv_confirm))
        assertEquals("撤销成功", lastToast())
        assertTrue(details.shows("已撤销申请") && details.shows("您已撤销退款申请，可重新发起退款申请") && details.shows("申请退款"))
    }

    @Test
    fun theCourierNumberOfAReturnIsKept() {
        // Row 1 is an application the merchant accepted, waiting for the goods to be sent back
        // within the time shown.
        val details = refunds().details(1)
        assertTrue(details.shows("商家已同意退款，请在07天00小时00分内寄回商品"))
        click(details.view(R.id.text_edit_code))
        val courier = follow(details, OrderRefundCourierAct::class.java).get()
        click(courier.view(R.id.text_company))
        // Picks the courier company at wheel row 2, then enters the number. A successful submit
        // closes the courier screen.
        pick(2)
        courier.view<EditText>(R.id.edit_code).setText("ZT123456789")
        click(courier.view(R.id.btn_submit))
        assertEquals("提交成功", lastToast())
        assertTrue(courier.isFinishing)
        // The details show the new number only after the courier screen's result has been handed
        // back.
        returnTo(details, courier)
        assertTrue(details.shows("商品已寄回") && details.shows("ZT123456789"))
    }

    @Test
    fun refundFormsRefuseWhatIsMissing() {
        val form = apply(state = 2, row = 2)
        // The form refuses in order: it fixes the type for to-ship orders, then asks for a reason,
        // then for a note.
        click(form.view(R.id.type_layout))
        assertEquals("待发货订单只能选择仅退款", lastToast())
        click(form.view(R.id.text_submit_apply))
        assertEquals("请选择退款原因", lastToast())
        click(form.view(R.id.why_layout))
        pick(0)
        click(form.view(R.id.text_submit_apply))
        assertEquals("请输入退款说明", lastToast())
        // No refusal may start a screen.
        assertEquals(emptyList<String>(), started(form))

        val details = refunds().details(1)
        click(details.view(R.id.text_edit_code))
        val courier = follow(details, OrderRefundCourierAct::class.java).get()
        // The courier form asks for a company first, then a number, and stays open while either is
        // missing.
        click(courier.view(R.id.btn_submit))
        assertEquals("请选择快递公司", lastToast())
        click(courier.view(R.id.text_company))
        pick(0)
        click(courier.view(R.id.btn_submit))
        assertEquals("请输入快递单号", lastToast())
        assertFalse(courier.isFinishing)
    }
}
