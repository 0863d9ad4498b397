/*
 * Drives the merchant screens under Robolectric the way a person uses them. Each test logs in as a
 * seeded uid, opens Mine, taps the merchant entry, then follows each started activity and asserts
 * on the texts, toasts and dialogs it shows. The private helpers build on one another:
 * enterFromMine brings up the home screen, and orders follows it to uid 3's order list.
 * returnResult hands a closed child screen's result back to the screen that started it. The tests
 * expect these uid states: 1 has not applied, 2 is pending, 3 is approved with shop 1, and 4 was
 * rejected.
 */
package com.wt.meihekou.supplier

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.qrcode.zxing.ZXingView
import com.wt.meihekou.R
import com.wt.meihekou.ScreenTest
import com.wt.meihekou.ui.act.supplier.ScanAct
import com.wt.meihekou.ui.act.supplier.SupplierApplyAct
import com.wt.meihekou.ui.act.supplier.SupplierApplyDetailsAct
import com.wt.meihekou.ui.act.supplier.SupplierStateAct
import com.wt.meihekou.ui.act.supplier.order.SupplierConsumeEditAct
import com.wt.meihekou.ui.act.supplier.order.SupplierConsumeRecordAct
import com.wt.meihekou.ui.act.supplier.order.SupplierCouponListAct
import com.wt.meihekou.ui.act.supplier.order.SupplierOrderConsumeDetailsAct
import com.wt.meihekou.ui.act.supplier.order.SupplierOrderConsumeListAct
import com.wt.meihekou.ui.act.supplier.order.SupplierOrderDetailsAct
import com.wt.meihekou.ui.act.supplier.order.SupplierOrderListAct
import com.wt.meihekou.ui.act.supplier.order.SupplierOrderReplyListAct
import com.wt.meihekou.ui.act.supplier.order.SupplierOrderSearchAct
import com.wt.meihekou.ui.act.tab.HomeTabAct
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The merchant area's jobs, each from Mine (or the screen that the program opens it from) as a person does them. */
class MerchantJobsTest : ScreenTest() {

    /** Mine → 商家入驻 (shop_layout), logged in as [uid]. */
    private fun enterFromMine(uid: Int): HomeTabAct {
        // Login comes before start so that the home screen opens for that user. Without a login,
        // the merchant entry only asks the person to log in, as MerchantRulesTest checks.
        login(uid)
        val home = start(HomeTabAct::class.java).get()
        click(home.view(R.id.tab_mine))
        // Which screen this tap opens depends on the user's merchant state, so callers follow the
        // screen they expect.
        click(home.view(R.id.shop_layout))
        return home
    }

    /** The approved merchant (uid 3, shop 1) on its order list. */
    private fun orders(): SupplierOrderListAct = follow(enterFromMine(3), SupplierOrderListAct::class.java).get()

    /** Gives [from] the result of the screen [to] that it started for a result. */
    private fun returnResult(from: Activity, to: Activity) {
        // Robolectric does not deliver a finished activity's result by itself. receiveResult
        // passes the child's start intent, result code and result intent to [from], and settle
        // runs the reaction before the next assertion.
        shadowOf(from).receiveResult(to.intent, shadowOf(to).resultCode, shadowOf(to).resultIntent)
        settle()
    }

    /**
     * The !! fails the test at once if no dialog was shown.
     */
    private fun confirmTips() = click(lastDialog()!!.findViewById(R.id.tv_confirm))

    private fun rows(activity: Activity, id: Int = R.id.recyclerView): RecyclerView = activity.view(id)

    /**
     * Advances the main looper clock by one second, so that steps posted with a delay (such as a
     * form closing after its toast) run before the next check.
     */
    private fun later() = ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)

    @Test
    fun mineLeadsToTheStatePageOrToTheOrdersOfAnApprovedMerchant() {
        // Uid 1 has never applied, so the state page offers 申请入驻.
        val state = follow(enterFromMine(1), SupplierStateAct::class.java).get()
        assertEquals("申请入驻", state.view<TextView>(R.id.btn_status).text.toString())
        assertEquals(View.VISIBLE, state.view<View>(R.id.parent_layout).visibility)

        // Uid 3 is approved, so it skips the state page and lands on the orders of supplierId 1.
        val list = orders()
        assertEquals(1, list.intent.getIntExtra("supplierId", 0))
        assertTrue(list.shows("已预约"))
        assertTrue(list.shows("优惠券"))
    }

    @Test
    fun applyWithNamePhoneAndThreePictures() {
        val state = follow(enterFromMine(1), SupplierStateAct::class.java).get()
        click(state.view(R.id.btn_status))
        val apply = follow(state, SupplierApplyAct::class.java).get()
        apply.view<EditText>(R.id.edit_username).setText("河畔旅人")
        apply.view<EditText>(R.id.edit_phone).setText("13800000000")
        // Each of the three picture slots goes through the full album pick; the form refuses to
        // submit while a slot is still empty.
        pickPhoto(apply, R.id.img_id_card_header)
        pickPhoto(apply, R.id.img_id_card_emblem)
        pickPhoto(apply, R.id.img_license)
        click(apply.view(R.id.btn_submit))
        assertEquals("提交成功，请等待审核", lastToast())
        // The form closes a moment after its toast, so the clock is advanced before isFinishing is
        // read.
        later()
        assertTrue(apply.isFinishing)
        // The state page changes its button only after the form's result reaches it.
        returnResult(state, apply)
        assertEquals("查看入驻申请", state.view<TextView>(R.id.btn_status).text.toString())

        click(state.view(R.id.btn_status))
        val details = follow(state, SupplierApplyDetailsAct::class.java).get()
        assertTrue(details.shows("资料审核中"))
        assertTrue(details.shows("河畔旅人"))
        assertTrue(details.shows("13800000000"))
    }

    @Test
    fun aPendingApplicationShowsItsProgressAndCanBeWithdrawn() {
        // Uid 2 already has a pending application, so its button leads straight to the details.
        val state = follow(enterFromMine(2), SupplierStateAct::class.java).get()
        click(state.view(R.id.btn_status))
        val details = follow(state, SupplierApplyDetailsAct::class.java).get()
        assertTrue(details.shows("资料审核中"))
        assertTrue(details.shows("山野小鹿"))
        // Withdrawing first asks for confirmation in a tips dialog.
        click(details.view(R.id.btn_undo2))
        confirmTips()
        assertEquals("已撤销申请", lastToast())
        later()
        // The state page changes its button only after the details screen's result reaches it.
        returnResult(state, details)
        assertEquals("申请入驻", state.view<TextView>(R.id.btn_status).text.toString())
    }

    @Test
    fun aRejectedApplicationShowsTheReasonAndIsSentAgain() {
        // Uid 4's application was rejected, and its details show the reviewer's remark.
        val state = follow(enterFromMine(4), SupplierStateAct::class.java).get()
        click(state.view(R.id.btn_status))
        val details = follow(state, SupplierApplyDetailsAct::class.java).get()
        assertTrue(details.shows("资料审核未通过"))
        assertTrue(details.shows("备注：营业执照照片不清晰，请重新上传"))
        // Reapplying opens the form with the rejected name and phone already filled, but every
        // picture must be picked again.
        click(details.view(R.id.btn_reset))
        val apply = follow(details, SupplierApplyAct::class.java).get()
        assertEquals("林间清风", apply.view<EditText>(R.id.edit_username).text.toString())
        assertEquals("13800000003", apply.view<EditText>(R.id.edit_phone).text.toString())
        pickPhoto(apply, R.id.img_id_card_header)
        pickPhoto(apply, R.id.img_id_card_emblem)
        pickPhoto(apply, R.id.img_license)
        click(apply.view(R.id.btn_submit))
        assertEquals("提交成功，请等待审核", lastToast())
    }

    @Test
    fun theOrdersByTab() {
        val list = orders()
        // The first tab counts 2 orders, 山野小鹿's first, and that row is still 待核销.
        assertTrue(list.shows("共2条数据"))
        assertTrue(texts(rows(list).row(0)).contains("山野小鹿"))
        assertTrue(texts(rows(list).row(1)).contains("河畔旅人"))
        assertTrue(texts(rows(list).row(0)).contains("待核销"))
        // The tab is chosen by its shown text, and the list and count reload for it.
        tap(list.view(R.id.xTabLayout), "待评价")
        assertTrue(list.shows("共1条数据"))
        assertTrue(texts(rows(list).row(0)).contains("待评价"))
        tap(list.view(R.id.xTabLayout), "已关闭")
        // A tab with no orders shows 暂无数据 instead of a count.
        assertTrue(list.shows("暂无数据"))
    }

    @Test
    fun searchTheOrders() {
        val list = orders()
        click(list.view(R.id.toolbar_right_img))
        val search = follow(list, SupplierOrderSearchAct::class.java).get()
        // Before any text is typed, the search screen lists 4 orders, while the list's first tab
        // counted 2. After settling, typing 山野 narrows it to 1.
        assertEquals(4, rows(search).adapter!!.itemCount)
        search.view<EditText>(R.id.edit_search).setText("山野")
        settle()
        assertEquals(1, rows(search).adapter!!.itemCount)
        assertTrue(texts(rows(search).row(0)).contains("山野小鹿"))
    }

    @Test
    fun anOrdersDetailsAndACallToTheCustomer() {
        // The contact flow runs with CALL_PHONE already granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE)
        val list = orders()
        click(rows(list).row(0).findViewById(R.id.text_contact))
        // The contact dialog names the customer's number. Confirming it starts an ACTION_DIAL
        // intent with that number as a tel: URI.
        assertTrue(texts(lastDialog()!!.window!!.decorView).contains("13800000001"))
        confirmTips()
        val dial = shadowOf(list).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:13800000001", dial.dataString)

        click(rows(list).row(0).findViewById(R.id.text_details))
        val details = follow(list, SupplierOrderDetailsAct::class.java).get()
        assertTrue(details.shows("山野小鹿"))
        // The details show the booking time and the redemption code 80000008.
        assertTrue(details.shows("2030-06-02 12:00"))
        assertTrue(details.shows("80000008"))
        // On the details screen, text_call starts the dial intent at once, with no confirm dialog.
        click(details.view(R.id.text_call))
        assertEquals("tel:13800000001", shadowOf(details).nextStartedActivity.dataString)
    }

    @Test
    fun scanAMembersCodeAndRedeemTheirBooking() {
        // The scan screen runs with CAMERA already granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val list = orders()
        click(list.view(R.id.scan_layout))
        val scan = follow(list, ScanAct::class.java).get()
        // The scanned text is JSON that names the member, uid 2. The assertion needs
        // deliverScanResult to return true.
        assertTrue(scan.view<ZXingView>(R.id.zXingView).deliverScanResult("{\"uid\":2,\"time\":1717200000000}"))
        // The scan screen's result, handed to the list, makes the list open that member's
        // bookings.
        returnResult(list, scan)
        val bookings = follow(list, SupplierOrderConsumeListAct::class.java).get()
        assertEquals(1, rows(bookings).adapter!!.itemCount)
        val row = rows(bookings).row(0)
        assertTrue(texts(row).contains("山野小鹿"))
        // Redeeming asks for confirmation, toasts 核销成功 and then opens the spend form, which shows
        // the shop's 9.5折 discount.
        click(row.findViewById(R.id.button_consume))
        confirmTips()
        assertEquals("核销成功", lastToast())
        val edit = follow(bookings, SupplierConsumeEditAct::class.java).get()
        assertTrue(edit.shows("9.5折"))
        // Once the bookings' result reaches the list, it reloads and its first tab drops from 2
        // orders to 1.
        returnResult(list, bookings)
        assertTrue(list.shows("共1条数据"))
    }

    @Test
    fun redeemByATypedCode() {
        val list = orders()
        // edit_layout opens a dialog in which a redemption code is typed.
        click(list.view(R.id.edit_layout))
        val dialog = lastDialog()!!
        dialog.findViewById<EditText>(R.id.editView).setText("80000001")
        click(dialog.findViewById(R.id.text_ok))
        // Code 80000001 is 河畔旅人's booking, and its details list the ordered food in 2 rows.
        val details = follow(list, SupplierOrderConsumeDetailsAct::class.java).get()
        assertTrue(details.shows("河畔旅人"))
        assertTrue(details.shows("点餐信息"))
        assertEquals(2, rows(details).adapter!!.itemCount)
        click(details.view(R.id.text_confirm))
        assertEquals("核销成功", lastToast())
        // Only the start of the spend form is checked here; it is never built up.
        follow(details, SupplierConsumeEditAct::class.java)
        returnResult(list, details)
        assertTrue(list.shows("共1条数据"))
    }

    @Test
    fun recordTheAmountSpentAfterRedeeming() {
        val list = orders()
        click(list.view(R.id.edit_layout))
        lastDialog()!!.findViewById<EditText>(R.id.editView).setText("80000001")
        click(lastDialog()!!.findViewById(R.id.text_ok))
        val details = follow(list, SupplierOrderConsumeDetailsAct::class.java).get()
        click(details.view(R.id.text_confirm))
        val edit = follow(details, SupplierConsumeEditAct::class.java).get()
        // At 9.5折, a total of 200 shows 190.00 after the discount (200 × 0.95).
        edit.view<EditText>(R.id.text_total_price).setText("200")
        assertTrue(edit.shows("￥190.00"))
        edit.view<EditText>(R.id.text_pay_price).setText("180")
        click(edit.view(R.id.text_submit))
        assertEquals("提交成功", lastToast())
        // The form closes a moment after its 提交成功 toast, so the clock is advanced first.
        later()
        assertTrue(edit.isFinishing)

        // The redeemed order is now under 待评价, and its first row holds the spend record link.
        tap(list.view(R.id.xTabLayout), "待评价")
        click(rows(list).row(0).findViewById(R.id.text_record))
        val record = follow(list, SupplierConsumeRecordAct::class.java).get()
        // A record row lists total, discounted and paid amounts in that order: 200, then 200 ×
        // 0.95 = 190, then the 180 typed.
        assertEquals(listOf("￥200.00", "￥190.00", "￥180.00"), amounts(rows(record).row(0)))
    }

    @Test
    fun aMembersSpendRecord() {
        val list = orders()
        // The 已评价 order has 2 spend records. The first is 80 at 9.5折, so 76 after the discount,
        // and 76 was paid.
        tap(list.view(R.id.xTabLayout), "已评价")
        click(rows(list).row(0).findViewById(R.id.text_record))
        val record = follow(list, SupplierConsumeRecordAct::class.java).get()
        assertTrue(record.shows("共2条数据"))
        assertTrue(texts(rows(record).row(0)).containsAll(listOf("2024-05-09 19:00:00", "9.5折")))
        assertEquals(listOf("￥80.00", "￥76.00", "￥76.00"), amounts(rows(record).row(0)))
    }

    @Test
    fun theCouponReimbursementList() {
        val list = orders()
        // 优惠券 does not filter the list. Tapping it opens the coupon screen, and the list keeps its
        // count of 2.
        tap(list.view(R.id.xTabLayout), "优惠券")
        val coupons = follow(list, SupplierCouponListAct::class.java).get()
        assertTrue(coupons.shows("美食满100减20"))
        assertTrue(coupons.shows("￥20.00"))
        assertTrue(coupons.shows("已报销"))
        assertTrue(list.shows("共2条数据"))
    }

    @Test
    fun theReplyTemplatesAddEditAndDelete() {
        login(3)
        // The reply list is opened directly, with supplierId 1 in its extras, and starts with 2
        // seeded templates.
        val replies = start(SupplierOrderReplyListAct::class.java, android.os.Bundle().apply { putInt("supplierId", 1) }).get()
        assertEquals(2, rows(replies).adapter!!.itemCount)
        click(replies.view(R.id.btn_add))
        lastDialog()!!.findViewById<EditText>(R.id.editView).setText("今日菜品已售罄，请见谅")
        // Confirming the add dialog grows the list from 2 to 3.
        click(lastDialog()!!.findViewById(R.id.select_reply_confirm))
        assertEquals(3, rows(replies).adapter!!.itemCount)
        assertTrue(replies.shows("今日菜品已售罄，请见谅"))

        // Tapping a template's text opens a dialog. Its text_photo button leads to an edit dialog,
        // and its text_camera button deletes the template.
        click(rows(replies).row(0).findViewById(R.id.text_reply_msg))
        click(lastDialog()!!.findViewById(R.id.text_photo))
        lastDialog()!!.findViewById<EditText>(R.id.editView).setText("感谢光临，期待再次为您服务")
        click(lastDialog()!!.findViewById(R.id.select_reply_confirm))
        assertTrue(replies.shows("感谢光临，期待再次为您服务"))
        // The old text is gone, so editing replaces the template rather than adding one.
        assertFalse(replies.shows("感谢您的光临，欢迎再来！"))

        click(rows(replies).row(0).findViewById(R.id.text_reply_msg))
        click(lastDialog()!!.findViewById(R.id.text_camera))
        assertEquals("删除成功", lastToast())
        // Deleting brings the count from 3 back to 2.
        assertEquals(2, rows(replies).adapter!!.itemCount)
    }
}
