/*
 * Checks the booking list reached from the Mine tab: its state tabs, cancelling and deleting from
 * the list and from the details screen, booking a store again, and writing, viewing and deleting a
 * review. Each test opens the list through openBookings, which signs in first. Where a child
 * screen changes a booking, its result is handed to the list with receiveResult and settle, so the
 * list reloads before its rows are read.
 */
package com.wt.meihekou.store

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.wt.meihekou.R
import com.wt.meihekou.ui.act.store.StoreDetailsAct
import com.wt.meihekou.ui.act.store.order.StoreOrderCommentAct
import com.wt.meihekou.ui.act.store.order.StoreOrderCommentAddAct
import com.wt.meihekou.ui.act.store.order.StoreOrderCommentAddSuccessAct
import com.wt.meihekou.ui.act.store.order.StoreOrderDetailsAct
import com.wt.meihekou.ui.act.store.order.StoreOrderListAct
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** My bookings: by state, cancel, delete, details, book again, and the review of a store after a booking. */
class MyBookingsTest : StoreScreens() {

    /** Mine → 我的预约, as a signed-in person opens it. */
    private fun openBookings(): StoreOrderListAct {
        login()
        val home = openHome()
        click(home.view(R.id.tab_mine))
        click(home.view(R.id.yuyue_layout))
        return follow(home, StoreOrderListAct::class.java).get()
    }

    /**
     * Reads each row's store title in adapter order. While the refresh layout is hidden, the list
     * counts as empty whatever the adapter still holds, so a tab without bookings gives an empty
     * list.
     */
    private fun StoreOrderListAct.rows(): List<String> {
        val list = view<RecyclerView>(R.id.recyclerView)
        if (view<View>(R.id.smartRefreshLayout).visibility != View.VISIBLE) return emptyList()
        return (0 until list.adapter!!.itemCount).map { list.row(it).findViewById<TextView>(R.id.text_store_title).text.toString() }
    }

    /**
     * Taps the view with the given id inside the row at position.
     */
    private fun StoreOrderListAct.tapRow(position: Int, id: Int) =
        click(view<RecyclerView>(R.id.recyclerView).row(position).findViewById(id))

    @Test
    fun bookingsAreListedByStateCancelledAndDeleted() {
        val bookings = openBookings()
        assertEquals(listOf("河畔烧烤小馆", "欢乐时光KTV", "山城老味道饭庄", "山城老味道饭庄", "鸡冠山景区", "梅河假日酒店", "山城老味道饭庄"),
            bookings.rows())
        tap(bookings.view<View>(R.id.xTabLayout), "已完成")
        assertEquals(2, bookings.rows().size)
        tap(bookings.view<View>(R.id.xTabLayout), "已预约")
        assertEquals(listOf("梅河假日酒店", "山城老味道饭庄"), bookings.rows())

        // Row 1 of 已预约 is the 山城老味道饭庄 booking; after the confirmed cancel it is gone from that
        // tab.
        bookings.tapRow(1, R.id.text_cancel)
        click(lastDialog()!!.findViewById(R.id.tv_confirm))
        assertEquals("取消成功", lastToast())
        assertEquals(listOf("梅河假日酒店"), bookings.rows())

        tap(bookings.view<View>(R.id.xTabLayout), "已关闭")
        assertEquals(listOf("河畔烧烤小馆", "欢乐时光KTV", "山城老味道饭庄"), bookings.rows())
        // Deleting 河畔烧烤小馆 removes it from 已关闭 and from 全部 alike.
        bookings.tapRow(0, R.id.text_delete)
        click(lastDialog()!!.findViewById(R.id.tv_confirm))
        assertEquals("删除成功", lastToast())
        assertEquals(listOf("欢乐时光KTV", "山城老味道饭庄"), bookings.rows())
        tap(bookings.view<View>(R.id.xTabLayout), "全部")
        assertFalse(bookings.rows().contains("河畔烧烤小馆"))
    }

    @Test
    fun aBookingsDetailsAreShownThenItIsBookedAgainAndDeleted() {
        val bookings = openBookings()
        tap(bookings.view<View>(R.id.xTabLayout), "已关闭")
        bookings.tapRow(0, R.id.text_details)
        val details = follow(bookings, StoreOrderDetailsAct::class.java).get()
        for (text in listOf("河畔烧烤小馆", "预约已过期，如需使用，请重新预约", "河畔旅人", "2024-04-01 19:00", "烤串拼盘", "58.00")) {
            assertTrue(text, details.shows(text))
        }
        click(details.view(R.id.text_reset))
        // Book again opens the store's details with the storeId of the booking, 2 here.
        assertEquals(2, details.next().opens(StoreDetailsAct::class.java).getIntExtra("storeId", 0))

        click(details.view(R.id.text_delete))
        click(lastDialog()!!.findViewById(R.id.tv_confirm))
        assertEquals("删除成功", lastToast())
        // The details screen finishes only after a delay, so the looper is advanced one second
        // first.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertTrue(details.isFinishing)
        // The details screen's result code goes back to the list with no data. The reloaded 已关闭
        // tab then holds only 欢乐时光KTV.
        shadowOf(bookings).receiveResult(details.intent, shadowOf(details).resultCode, null)
        settle()
        assertEquals(listOf("欢乐时光KTV"), bookings.rows())
    }

    @Test
    fun aStoreIsReviewedAfterABookingAndTheReviewViewedAndDeleted() {
        val bookings = openBookings()
        tap(bookings.view<View>(R.id.xTabLayout), "已完成")
        // Row 1 of 已完成 is a 山城老味道饭庄 booking.
        bookings.tapRow(1, R.id.text_comment)
        val add = follow(bookings, StoreOrderCommentAddAct::class.java).get()
        assertTrue(add.shows("山城老味道饭庄"))
        add.view<EditText>(R.id.edit_content).setText("锅包肉外酥里嫩，下次还来")
        click(add.view(R.id.text_submit))
        val done = follow(add, StoreOrderCommentAddSuccessAct::class.java).get()
        assertTrue(done.shows("评价成功"))
        click(done.view(R.id.text_query))
        val review = follow(done, StoreOrderCommentAct::class.java).get()
        for (text in listOf("锅包肉外酥里嫩，下次还来", "河畔旅人", "山城老味道饭庄", "梅河口市新华大街18号")) {
            assertTrue(text, review.shows(text))
        }

        // The looper is advanced one second for the delayed work after submitting. Then the add
        // screen's result reaches the list, whose row 1 now shows the view-review button.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        shadowOf(bookings).receiveResult(add.intent, shadowOf(add).resultCode, null)
        settle()
        assertEquals(View.VISIBLE, bookings.view<RecyclerView>(R.id.recyclerView).row(1).findViewById<View>(R.id.text_query_comment).visibility)

        click(review.view(R.id.text_delete))
        click(lastDialog()!!.findViewById(R.id.tv_confirm))
        assertEquals("删除成功", lastToast())
        assertTrue(review.shows("暂无评价"))
        // A fresh review screen with the same extras still shows 暂无评价, so the deletion holds
        // beyond the screen that made it.
        val again = start(StoreOrderCommentAct::class.java, review.intent.extras).get()
        assertTrue(again.shows("暂无评价"))
    }
}
