/*
 * Drives each kind of store booking through the screens a person uses, from a store's menu or
 * details to a submit screen and then the success page, checking the prices and texts shown on the
 * way. Every test signs in first and reaches its store through the StoreScreens helpers, then ends
 * the submit screen with contactAndPayOffline and success. Results from child screens are handed
 * back by hand with receiveResult, since Robolectric does not deliver them itself. settle follows
 * each hand-back so the parent screen has updated before it is checked.
 */
package com.wt.meihekou.store

import android.app.Activity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.wt.meihekou.R
import com.wt.meihekou.ui.act.store.StoreBookingSearchAct
import com.wt.meihekou.ui.act.store.StoreSubmitBookingAct
import com.wt.meihekou.ui.act.store.StoreSubmitBookingHotelAct
import com.wt.meihekou.ui.act.store.StoreSubmitBookingRemarkAct
import com.wt.meihekou.ui.act.store.StoreSubmitBookingScenicAct
import com.wt.meihekou.wxapi.WXPayEntryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.time.LocalDate
import java.util.concurrent.TimeUnit

/** Booking at a store: dishes before arriving, a package, a hotel room, scenic tickets, and the success page. */
class BookingTest : StoreScreens() {

    /** The success page that the booking leads to. */
    private fun success(submit: Activity): WXPayEntryActivity {
        val page = follow(submit, WXPayEntryActivity::class.java).get()
        assertTrue(page.shows("预约成功"))
        // The booking code must be exactly eight digits: 12345678 passes, while a seven-digit code
        // or one with a letter fails.
        assertTrue(page.text(R.id.text_booking_code).matches(Regex("\\d{8}")))
        return page
    }

    @Test
    fun dishesAreChosenFromTheMenuTheSearchAndTheCart() {
        login()
        val menu = openMenu("山城老味道饭庄")
        assertEquals(listOf("招牌菜", "凉菜", "主食"), texts(menu.view(R.id.rvBrand)))
        val dishes = menu.view<RecyclerView>(R.id.rvFood)
        assertTrue(texts(dishes.row(0)).contains("锅包肉"))
        // One 锅包肉 makes the total 48.00.
        dishes.tapIn(0, R.id.img_jia)
        assertEquals("48.00", menu.text(R.id.text_price))
        tap(menu.view<View>(R.id.rvBrand), "主食")
        assertTrue(texts(dishes.row(1)).contains("米饭"))
        // Two taps on 米饭 (row 1 once 主食 is chosen) raise the total from 48.00 to 52.00, so each
        // portion adds 2.00.
        dishes.tapIn(1, R.id.img_jia)
        dishes.tapIn(1, R.id.img_jia)
        assertEquals("52.00", menu.text(R.id.text_price))

        click(menu.view(R.id.search_layout))
        val search = follow(menu, StoreBookingSearchAct::class.java).get()
        val edit = search.view<EditText>(R.id.edit_search)
        edit.setText("白肉")
        // The search is started through the keyboard's search action, not a button, and settle
        // lets the result list fill.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        settle()
        val found = search.view<RecyclerView>(R.id.rvFood)
        assertEquals(1, found.adapter!!.itemCount)
        found.tapIn(0, R.id.img_jia)
        click(search.view(R.id.iv_tie_back))
        // The search screen ends with RESULT_CANCELED and no data, yet the menu total becomes
        // 120.00 = 52.00 + 68.00 for one 酸菜白肉锅. So the dish added there reaches the menu without
        // any result data.
        shadowOf(menu).receiveResult(search.intent, Activity.RESULT_CANCELED, null)
        settle()
        assertEquals("120.00", menu.text(R.id.text_price))

        click(menu.view(R.id.img_cart))
        val cart = lastDialog()!!
        // Three lines: 锅包肉, 米饭 and 酸菜白肉锅. 米饭 counts as one line even with a quantity of 2.
        assertEquals(3, cart.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
        click(cart.findViewById(R.id.dialog_text_buy))
        val submit = follow(menu, StoreSubmitBookingAct::class.java).get()
        for (text in listOf("锅包肉", "x 1", "米饭", "x 2", "酸菜白肉锅", "￥120.00")) {
            // Each text is also the assertion message, so a failure names the text that is
            // missing.
            assertTrue(text, submit.shows(text))
        }
    }

    @Test
    fun aBookingIsSubmittedWithRemarkTimePeopleAndCouponAndShownOnItsSuccessPage() {
        login()
        val menu = openMenu("山城老味道饭庄")
        val dishes = menu.view<RecyclerView>(R.id.rvFood)
        dishes.tapIn(0, R.id.img_jia)
        dishes.tapIn(1, R.id.img_jia)
        click(menu.view(R.id.text_buy))
        val submit = follow(menu, StoreSubmitBookingAct::class.java).get()
        // With one 锅包肉 alone, StoreRulesTest gets 无可用优惠券, so whether a coupon is offered depends
        // on the cart.
        assertEquals("可用1张优惠券", submit.text(R.id.text_coupon))

        val time = pickTime(submit)
        // pickTime chooses tomorrow's first slot, which is 10:00.
        assertEquals(LocalDate.now().plusDays(1).toString() + " 10:00", time)
        click(submit.view(R.id.amount_layout))
        val people = lastDialog()!!
        // Row 3, the fourth, gives 4人.
        people.findViewById<RecyclerView>(R.id.recyclerView).tapIn(3, R.id.itemLayout)
        click(people.findViewById(R.id.text_yes))
        assertEquals("4人", submit.text(R.id.text_amount))

        click(submit.view(R.id.text_remark))
        val remark = follow(submit, StoreSubmitBookingRemarkAct::class.java).get()
        tap(remark, "靠窗")
        tap(remark, "少辣")
        tap(remark, "完成")
        // The remark screen sets its own result code and intent. They are passed on unchanged, and
        // the submit screen then shows the chosen tags joined by a space.
        shadowOf(submit).receiveResult(remark.intent, shadowOf(remark).resultCode, shadowOf(remark).resultIntent)
        settle()
        assertEquals("靠窗 少辣", submit.text(R.id.text_remark))

        click(submit.view(R.id.text_coupon))
        val coupons = lastDialog()!!
        coupons.findViewById<RecyclerView>(R.id.recyclerView).tapIn(0, R.id.itemLayout)
        click(coupons.findViewById(R.id.text_submit))
        // Choosing the first coupon brings the payable amount to 96.00; the success page lists
        // 20.00 beside it.
        assertEquals("￥96.00", submit.text(R.id.text_pay_price))

        contactAndPayOffline(submit)
        val page = success(submit)
        // The contact name and phone are the ones contactAndPayOffline types in.
        for (text in listOf("山城老味道饭庄", "河畔旅人", "13800000000", time, "4人", "靠窗 少辣", "线下支付", "20.00", "96.00",
                "点餐信息", "锅包肉", "酸菜白肉锅")) {
            assertTrue(text, page.shows(text))
        }

        click(page.view(R.id.text_cancel))
        click(lastDialog()!!.findViewById(R.id.tv_confirm))
        assertEquals("取消成功", lastToast())
        // The page finishes only after a delay, so the main looper is advanced one second before
        // isFinishing is checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertTrue(page.isFinishing)
    }

    @Test
    fun aPackageIsBookedInTheAmountChosen() {
        login()
        val ktv = openStore("欢乐时光KTV")
        val goods = ktv.view<RecyclerView>(R.id.rvStoreGoods).row(0).findViewById<RecyclerView>(R.id.list_view)
        // Choosing the first package of the first goods group is what lets the book button open
        // the submit screen.
        goods.tapIn(0, R.id.img_status)
        click(ktv.view(R.id.text_buy))
        val submit = follow(ktv, StoreSubmitBookingAct::class.java).get()
        val lines = submit.view<RecyclerView>(R.id.rvOtherGoods)
        assertTrue(texts(lines.row(0)).contains("小包欢唱3小时"))
        // The package line starts at one. One plus makes x 2 at 98.00 each, which is 196.00.
        lines.tapIn(0, R.id.img_jia)
        assertEquals("￥196.00", submit.text(R.id.text_pay_price))
        pickTime(submit)
        contactAndPayOffline(submit)
        val page = success(submit)
        for (text in listOf("欢乐时光KTV", "套餐信息", "小包欢唱3小时", "x 2", "196.00")) {
            assertTrue(text, page.shows(text))
        }
    }

    @Test
    fun aHotelRoomIsBookedForTheRoomsChosen() {
        login()
        val hotel = openStore("梅河假日酒店")
        click(hotel.view(R.id.text_start_date))
        pickDate()
        // The first picker keeps today as check-in. The second, for check-out, has its year moved
        // on by one, so check-out becomes tomorrow's date a year later, as the success page shows.
        pickDate(yearsLater = 1)
        hotel.view<RecyclerView>(R.id.rvHotel).tapIn(0, R.id.text_reserve)
        val submit = follow(hotel, StoreSubmitBookingHotelAct::class.java).get()
        click(submit.view(R.id.text_room_num))
        val rooms = lastDialog()!!
        // Row 1 of the room dialog gives 2 rooms.
        rooms.findViewById<RecyclerView>(R.id.recyclerView).tapIn(1, R.id.itemLayout)
        click(rooms.findViewById(R.id.text_submit))
        assertEquals("2", submit.text(R.id.text_room_num))
        // The coupon list request carries the order amount as manzu, written as a Double (536.0),
        // while the screen shows ￥536.00.
        assertEquals("536.0", server.lastParams("/coupon/my_coupon_list")!!["manzu"])
        assertEquals("￥536.00", submit.text(R.id.text_pay_price))
        contactAndPayOffline(submit)
        val page = success(submit)
        val inDay = LocalDate.now()
        for (text in listOf("梅河假日酒店", "预订信息", inDay.toString(), inDay.plusDays(1).plusYears(1).toString(), "豪华大床房", "536.00")) {
            assertTrue(text, page.shows(text))
        }
        assertEquals("2", page.text(R.id.text_room_num))
    }

    @Test
    fun scenicTicketsAreBookedForTheDayChosen() {
        login()
        val park = openStore("鸡冠山景区")
        val tickets = park.view<RecyclerView>(R.id.rvStoreGoods).row(0).findViewById<RecyclerView>(R.id.list_view)
        tickets.tapIn(0, R.id.img_status)
        click(park.view(R.id.text_buy2))
        val submit = follow(park, StoreSubmitBookingScenicAct::class.java).get()
        val tomorrow = LocalDate.now().plusDays(1)
        // Day tabs are labelled MM-dd; for example, 2024-03-07 gives 03-07. Tomorrow's tab is
        // chosen here.
        tap(submit.view<View>(R.id.xTabLayout), String.format("%02d-%02d", tomorrow.monthValue, tomorrow.dayOfMonth))
        // Tickets start at one. One plus makes x 2 at 40.00 each, which is 80.00.
        submit.view<RecyclerView>(R.id.rvOtherGoods).tapIn(0, R.id.img_jia)
        assertEquals("￥80.00", submit.text(R.id.text_pay_price))
        contactAndPayOffline(submit)
        val page = success(submit)
        for (text in listOf("鸡冠山景区", "预订信息", tomorrow.toString(), "门票 成人票", "x 2", "80.00")) {
            assertTrue(text, page.shows(text))
        }
    }

    @Test
    fun aScenicBookingWhoseDaysDidNotLoadAsksForADay() {
        login()
        val park = openStore("鸡冠山景区")
        val tickets = park.view<RecyclerView>(R.id.rvStoreGoods).row(0).findViewById<RecyclerView>(R.id.list_view)
        tickets.tapIn(0, R.id.img_status)
        // The next reply for the play-day list is dropped, so there is no day tab to pick.
        server.dropNext("/shop/be_play_date")
        click(park.view(R.id.text_buy2))
        val submit = follow(park, StoreSubmitBookingScenicAct::class.java).get()
        // Submitting without a day is refused with a toast, and the submit screen stays open.
        click(submit.view(R.id.text_submit))
        assertEquals("请选择预定日期", lastToast())
        assertTrue(!submit.isFinishing)
    }
}
