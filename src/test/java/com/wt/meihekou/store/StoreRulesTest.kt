/*
 * Checks the refusals of the store and booking screens. Each missing field or choice gives its own
 * toast and opens no screen, and actions by a signed-out person lead to a login prompt. Refusals
 * such as a full room or a second review appear as toasts. Screen starts are read with next, which
 * skips permission requests, so assertNull(next()) means that no screen was opened.
 */
package com.wt.meihekou.store

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.wt.meihekou.R
import com.wt.meihekou.ui.act.store.StoreHotelSearchAct
import com.wt.meihekou.ui.act.store.StoreSearchAct
import com.wt.meihekou.ui.act.store.StoreSubmitBookingAct
import com.wt.meihekou.ui.act.store.StoreSubmitBookingHotelAct
import com.wt.meihekou.ui.act.store.order.StoreOrderCommentAddAct
import com.wt.meihekou.ui.act.store.order.StoreOrderCommentAddSuccessAct
import com.wt.meihekou.ui.act.store.order.StoreOrderDetailsAct
import com.wt.meihekou.ui.act.store.order.StoreOrderListAct
import com.wt.meihekou.ui.act.user.UserLoginAct
import com.wt.meihekou.utils.dialog.TipsDialog
import com.wt.meihekou.wxapi.WXPayEntryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules the store and booking jobs rest on: the checks before a request, the login gate, refusals. */
class StoreRulesTest : StoreScreens() {

    @Test
    fun aBookingAsksForContactTimeAndAPayTypeThatCanBeUsedBeforeItIsSent() {
        login()
        val menu = openMenu("山城老味道饭庄")
        // With an empty cart, the book button opens nothing.
        click(menu.view(R.id.text_buy))
        assertNull(menu.next())
        menu.view<RecyclerView>(R.id.rvFood).tapIn(0, R.id.img_jia)
        click(menu.view(R.id.text_buy))
        val submit = follow(menu, StoreSubmitBookingAct::class.java).get()
        click(submit.view(R.id.text_coupon))
        // One 锅包肉 alone has no usable coupon, so the coupon tap only shows a toast.
        assertEquals("无可用优惠券", lastToast())

        // The submit checks run in a fixed order (name, phone, time, then pay type), and each
        // toast names the first thing still missing.
        click(submit.view(R.id.text_submit))
        assertEquals("请输入联系人姓名", lastToast())
        // A name made only of spaces counts as empty.
        submit.view<EditText>(R.id.edit_username).setText("  ")
        click(submit.view(R.id.text_submit))
        assertEquals("请输入联系人姓名", lastToast())
        submit.view<EditText>(R.id.edit_username).setText("河畔旅人")
        click(submit.view(R.id.text_submit))
        assertEquals("请输入联系人电话", lastToast())
        submit.view<EditText>(R.id.edit_moblie).setText("13800000000")
        click(submit.view(R.id.text_submit))
        assertEquals("请选择预约时间", lastToast())
        pickTime(submit)
        click(submit.view(R.id.text_submit))
        val pay = lastDialog()!!
        click(pay.findViewById(R.id.text_yes))
        // Confirming without a pay type gives a toast and keeps the dialog open.
        assertEquals("请选择支付方式", lastToast())
        assertTrue(pay.isShowing)
        click(pay.findViewById(R.id.wx_layout))
        click(pay.findViewById(R.id.text_yes))
        // With no WeChat app on the device, choosing WeChat pay shows a dialog asking to install
        // it, and no screen is opened.
        assertTrue(texts(lastDialog()!!.window!!.decorView).contains("请先下载微信APP，才能使用微信支付"))
        assertNull(submit.next())
    }

    @Test
    fun bookingFavouritingCallingReviewsAndCheckInsAskToLogInFirst() {
        val store = openStore("山城老味道饭庄")
        // Each of the five controls, tapped while signed out, shows the login tips dialog and
        // opens nothing. The dialog is dismissed before the next control is tried.
        for (id in listOf(R.id.text_buy, R.id.img_collection, R.id.contact_layout, R.id.text_comment_all, R.id.sign_layout)) {
            click(store.view(id))
            val tips = lastDialog() as TipsDialog
            assertTrue(texts(tips.window!!.decorView).contains("您尚未登录，请前往登录"))
            assertNull(store.next())
            tips.dismiss()
        }
        click(store.view(R.id.text_buy))
        // Confirming the tips dialog opens the login screen.
        click(lastDialog()!!.findViewById(R.id.tv_confirm))
        store.next().opens(UserLoginAct::class.java)
    }

    @Test
    fun aSoldOutRoomIsNotBookedAndAnOverbookingIsRefusedWithTheServersMessage() {
        login()
        val inn = openStore("山居小院民宿")
        val rooms = inn.view<RecyclerView>(R.id.rvHotel)
        // Row 1 is the sold-out family suite, and reserving it opens nothing.
        assertTrue(texts(rooms.row(1)).containsAll(listOf("家庭套房 >", "已满房")))
        rooms.tapIn(1, R.id.text_reserve)
        assertNull(inn.next())

        rooms.tapIn(0, R.id.text_reserve)
        val first = follow(inn, StoreSubmitBookingHotelAct::class.java).get()
        // Two submit screens are opened for the same room before either one is sent.
        rooms.tapIn(0, R.id.text_reserve)
        val second = follow(inn, StoreSubmitBookingHotelAct::class.java).get()
        click(first.view(R.id.text_room_num))
        val num = lastDialog()!!
        // The first books 2 rooms and reaches the success screen.
        num.findViewById<RecyclerView>(R.id.recyclerView).tapIn(1, R.id.itemLayout)
        click(num.findViewById(R.id.text_submit))
        contactAndPayOffline(first)
        first.next().opens(WXPayEntryActivity::class.java)

        // The second, sent afterwards, is refused with 房间已订满 and opens nothing.
        contactAndPayOffline(second)
        assertEquals("房间已订满", lastToast())
        assertNull(second.next())
    }

    @Test
    fun aReviewNeedsItsTextAndASecondReviewOfABookingIsRefused() {
        login()
        val home = openHome()
        click(home.view(R.id.tab_mine))
        click(home.view(R.id.yuyue_layout))
        val bookings = follow(home, StoreOrderListAct::class.java).get()
        tap(bookings.view<View>(R.id.xTabLayout), "已完成")
        bookings.view<RecyclerView>(R.id.recyclerView).tapIn(1, R.id.text_details)
        val details = follow(bookings, StoreOrderDetailsAct::class.java).get()

        click(details.view(R.id.text_comment))
        val add = follow(details, StoreOrderCommentAddAct::class.java).get()
        click(add.view(R.id.text_submit))
        // An empty review is refused with a toast and opens nothing.
        assertEquals("请输入评价内容", lastToast())
        assertNull(add.next())
        add.view<EditText>(R.id.edit_content).setText("很好")
        click(add.view(R.id.text_submit))
        add.next().opens(StoreOrderCommentAddSuccessAct::class.java)

        // The details screen still offers review, but a second review of the same booking is
        // refused and opens nothing.
        click(details.view(R.id.text_comment))
        val again = follow(details, StoreOrderCommentAddAct::class.java).get()
        again.view<EditText>(R.id.edit_content).setText("再评一次")
        click(again.view(R.id.text_submit))
        assertEquals("该预约不能评价", lastToast())
        assertNull(again.next())
    }

    @Test
    fun theCartsDropADishAtNoneAndTicketsMustBeChosen() {
        login()
        val menu = openMenu("山城老味道饭庄")
        val dishes = menu.view<RecyclerView>(R.id.rvFood)
        dishes.tapIn(0, R.id.img_jia)
        dishes.tapIn(0, R.id.img_jia)
        // Two taps on 锅包肉 give 96.00, at 48.00 each.
        assertEquals("96.00", menu.text(R.id.text_price))
        click(menu.view(R.id.img_cart))
        val cart = lastDialog()!!
        val lines = cart.findViewById<RecyclerView>(R.id.recyclerView)
        lines.tapIn(0, R.id.img_jian)
        // Minus lowers the cart line from 2 to 1.
        assertEquals("1", lines.row(0).findViewById<android.widget.TextView>(R.id.dialog_car_tv_amount).text.toString())
        lines.tapIn(0, R.id.img_jian)
        // At zero the dish leaves the cart; the empty cart closes itself and the total drops to
        // 0.00.
        assertTrue(!cart.isShowing)
        assertEquals("0.00", menu.text(R.id.text_price))
        click(menu.view(R.id.img_cart))
        // Tapping the empty cart opens no new dialog, since the last dialog is still the closed
        // cart.
        assertTrue(lastDialog() === cart)

        val park = openStore("鸡冠山景区")
        click(park.view(R.id.text_buy2))
        // Booking at the scenic store without choosing a ticket is refused with a toast.
        assertEquals("请选择要预约的门票", lastToast())
        assertNull(park.next())
    }

    @Test
    fun twoDishesEmptiedOneAfterTheOtherInTheCartLeaveItEmpty() {
        login()
        val menu = openMenu("山城老味道饭庄")
        val dishes = menu.view<RecyclerView>(R.id.rvFood)
        dishes.tapIn(0, R.id.img_jia)
        dishes.tapIn(1, R.id.img_jia)
        click(menu.view(R.id.img_cart))
        val cart = lastDialog()!!
        val lines = cart.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(2, lines.adapter!!.itemCount)
        lines.tapIn(0, R.id.img_jian)
        lines.tapIn(0, R.id.img_jian)
        assertTrue(!cart.isShowing)
        assertEquals(0, lines.adapter!!.itemCount)
        assertEquals("0.00", menu.text(R.id.text_price))
    }

    @Test
    fun searchesIgnoreBlankWords() {
        val home = openHome()
        click(home.view(R.id.search_layout))
        val search = follow(home, StoreSearchAct::class.java).get()
        val edit = search.view<EditText>(R.id.text_search_words)
        edit.setText("   ")
        // A search of spaces only opens nothing and adds no history entry.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        settle()
        assertNull(search.next())
        assertEquals(emptyList<String>(), texts(search.view(R.id.record_flexbox)))

        click(home.view(R.id.img_hotel))
        val hotels = follow(home, com.wt.meihekou.ui.act.store.StoreAct::class.java).get()
        click(hotels.view(R.id.text_hotel_keyword))
        val hotelSearch = follow(hotels, StoreHotelSearchAct::class.java).get()
        // An empty hotel keyword is refused with a toast, and the search screen stays open.
        click(hotelSearch.view(R.id.text_search))
        assertEquals("请输入关键字", lastToast())
        assertTrue(!hotelSearch.isFinishing)
    }
}
