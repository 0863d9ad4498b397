/*
 * Checks the guards that the merchant jobs rest on: the login prompt, required form fields and a
 * refused upload, empty, unknown or used codes, past bookings, the spend form's amounts, and the
 * minimum length of a reply template. Each test asserts on the toast or dialog that a refused step
 * shows, and often that the screen stays open. The helpers mirror those of MerchantJobsTest: mine
 * opens the merchant entry with or without a login, orders reaches uid 3's order list, and
 * typeCode enters a code in the list's code dialog.
 */
package com.wt.meihekou.supplier

import android.Manifest
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.qrcode.zxing.ZXingView
import com.wt.meihekou.R
import com.wt.meihekou.ScreenTest
import com.wt.meihekou.ui.act.supplier.ScanAct
import com.wt.meihekou.ui.act.supplier.SupplierApplyAct
import com.wt.meihekou.ui.act.supplier.SupplierStateAct
import com.wt.meihekou.ui.act.supplier.order.SupplierConsumeEditAct
import com.wt.meihekou.ui.act.supplier.order.SupplierConsumeRecordAct
import com.wt.meihekou.ui.act.supplier.order.SupplierOrderConsumeDetailsAct
import com.wt.meihekou.ui.act.supplier.order.SupplierOrderConsumeListAct
import com.wt.meihekou.ui.act.supplier.order.SupplierOrderListAct
import com.wt.meihekou.ui.act.supplier.order.SupplierOrderReplyListAct
import com.wt.meihekou.ui.act.tab.HomeTabAct
import com.wt.meihekou.ui.act.user.UserLoginAct
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The rules and error paths that the merchant jobs rest on. */
class MerchantRulesTest : ScreenTest() {

    /**
     * A null uid skips login, so the entry is used as a visitor.
     */
    private fun mine(uid: Int?): HomeTabAct {
        if (uid != null) login(uid)
        val home = start(HomeTabAct::class.java).get()
        click(home.view(R.id.tab_mine))
        click(home.view(R.id.shop_layout))
        return home
    }

    private fun orders(): SupplierOrderListAct = follow(mine(3), SupplierOrderListAct::class.java).get()

    private fun rows(activity: android.app.Activity): RecyclerView = activity.view(R.id.recyclerView)

    /**
     * The details screen that this starts is left for the caller to follow.
     */
    private fun typeCode(list: SupplierOrderListAct, code: String) {
        click(list.view(R.id.edit_layout))
        lastDialog()!!.findViewById<EditText>(R.id.editView).setText(code)
        click(lastDialog()!!.findViewById(R.id.text_ok))
    }

    @Test
    fun logInFirstThenAnEmptyFieldOrAFailedUploadStopsTheApplication() {
        val out = mine(null)
        // Without a login, the merchant entry only shows a prompt, and confirming it starts
        // UserLoginAct.
        assertTrue(texts(lastDialog()!!.window!!.decorView).contains("您尚未登录，请前往登录"))
        click(lastDialog()!!.findViewById(R.id.tv_confirm))
        assertEquals(UserLoginAct::class.java.name, shadowOf(out).nextStartedActivity.component!!.className)

        val state = follow(mine(1), SupplierStateAct::class.java).get()
        click(state.view(R.id.btn_status))
        val apply = follow(state, SupplierApplyAct::class.java).get()
        // The form checks the name first, then the phone, and shows one toast per submit.
        click(apply.view(R.id.btn_submit))
        assertEquals("请输入您的姓名", lastToast())
        apply.view<EditText>(R.id.edit_username).setText("河畔旅人")
        click(apply.view(R.id.btn_submit))
        assertEquals("请输入您的电话", lastToast())
        apply.view<EditText>(R.id.edit_phone).setText("13800000000")

        // an empty photo: the server refuses the upload, its message shows and the picture counts as missing
        pickPhoto(apply, R.id.img_id_card_header, ByteArray(0))
        assertEquals("请选择要上传的文件", lastToast())
        // With the name and phone filled, submit now stops at the first empty picture slot, and
        // the form stays open.
        click(apply.view(R.id.btn_submit))
        assertEquals("请上传身份证人像面", lastToast())
        assertFalse(apply.isFinishing)
    }

    @Test
    fun anUnknownCodeOrAnAlreadyRedeemedBookingIsRefused() {
        val list = orders()
        click(list.view(R.id.edit_layout))
        // Confirming with no code typed only toasts, and the dialog stays up.
        click(lastDialog()!!.findViewById(R.id.text_ok))
        assertEquals("请输入核销码", lastToast())
        assertTrue(lastDialog()!!.isShowing)

        // An unknown code still opens the details screen, but it shows 核销码无效 and keeps its content
        // hidden (parent_layout GONE).
        typeCode(list, "12345678")
        val unknown = follow(list, SupplierOrderConsumeDetailsAct::class.java).get()
        assertEquals("核销码无效", lastToast())
        assertEquals(View.GONE, unknown.view<View>(R.id.parent_layout).visibility)

        // Code 80000004 opens, but its confirm is refused and the screen stays open.
        typeCode(list, "80000004")
        val redeemed = follow(list, SupplierOrderConsumeDetailsAct::class.java).get()
        click(redeemed.view(R.id.text_confirm))
        assertEquals("该预约不能核销", lastToast())
        assertFalse(redeemed.isFinishing)
    }

    @Test
    fun aScannedMembersPastBookingsCannotBeRedeemed() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val list = orders()
        click(list.view(R.id.scan_layout))
        val scan = follow(list, ScanAct::class.java).get()
        // This scan carries only uid 1. The member has 3 bookings: the first is 已过期 and the third
        // still shows 点击核销.
        scan.view<ZXingView>(R.id.zXingView).deliverScanResult("{\"uid\":1}")
        shadowOf(list).receiveResult(scan.intent, shadowOf(scan).resultCode, shadowOf(scan).resultIntent)
        settle()
        val bookings = follow(list, SupplierOrderConsumeListAct::class.java).get()
        assertEquals(3, rows(bookings).adapter!!.itemCount)
        assertTrue(texts(rows(bookings).row(2)).contains("点击核销"))
        val past = rows(bookings).row(0)
        assertTrue(texts(past).contains("已过期"))
        // The dialog record is cleared first, so assertNull proves that tapping a past booking
        // opens no confirm dialog.
        ShadowDialog.reset()
        click(past.findViewById(R.id.button_consume))
        assertNull(lastDialog())
    }

    @Test
    fun theSpendNeedsBothAmountsOrIsLeftForLater() {
        val list = orders()
        typeCode(list, "80000001")
        val details = follow(list, SupplierOrderConsumeDetailsAct::class.java).get()
        click(details.view(R.id.text_confirm))
        val edit = follow(details, SupplierConsumeEditAct::class.java).get()
        // Submit checks the total first, then the paid amount.
        click(edit.view(R.id.text_submit))
        assertEquals("请输入消费总额", lastToast())
        edit.view<EditText>(R.id.text_total_price).setText("100")
        // At 9.5折, a total of 100 shows 95.00.
        assertTrue(edit.shows("￥95.00"))
        click(edit.view(R.id.text_submit))
        assertEquals("请输入实付金额", lastToast())
        edit.view<EditText>(R.id.text_total_price).setText(".")
        // A lone "." or an empty total shows 0.00 rather than failing.
        assertEquals("￥0.00", edit.view<TextView>(R.id.text_discount_price).text.toString())
        edit.view<EditText>(R.id.text_total_price).setText("")
        assertTrue(edit.shows("￥0.00"))

        // text_wait_record closes the form with result code 9999 and no amounts, so the later
        // record shows "-" for each of the three.
        click(edit.view(R.id.text_wait_record))
        assertEquals(9999, shadowOf(edit).resultCode)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        tap(list.view(R.id.xTabLayout), "待评价")
        click(rows(list).row(0).findViewById(R.id.text_record))
        val record = follow(list, SupplierConsumeRecordAct::class.java).get()
        assertEquals(listOf("-", "-", "-"), amounts(rows(record).row(0)))
    }

    @Test
    fun aReplyTemplateNeedsFiveCharacters() {
        login(3)
        val replies = start(SupplierOrderReplyListAct::class.java, android.os.Bundle().apply { putInt("supplierId", 1) }).get()
        click(replies.view(R.id.btn_add))
        // An empty text is refused first.
        click(lastDialog()!!.findViewById(R.id.select_reply_confirm))
        assertEquals("请输入快捷回复内容", lastToast())
        lastDialog()!!.findViewById<EditText>(R.id.editView).setText("谢谢")
        click(lastDialog()!!.findViewById(R.id.select_reply_confirm))
        // 谢谢 is refused for being too short: the dialog stays up and the list keeps its 2
        // templates.
        assertEquals("快捷回复内容字数需大于5个", lastToast())
        assertTrue(lastDialog()!!.isShowing)
        assertEquals(2, rows(replies).adapter!!.itemCount)
    }
}
