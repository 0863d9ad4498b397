/*
 * Tests a store's details screen under Robolectric. Each test opens a store by name, sometimes
 * after login, then checks shown texts, row counts, and the intents, dialogs and toasts that
 * clicks produce. Follow-on screens are either read from the next started intent's extras or
 * entered with follow and checked in turn. Favouriting is checked across two instances of the
 * screen, so the state must come from the server and not only from the first screen's view. The
 * hotel test derives its night count and check-out date from today, so it holds on any day.
 */
package com.wt.meihekou.store

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.wt.meihekou.R
import com.wt.meihekou.http.resp.HotelRoomResp
import com.wt.meihekou.http.resp.ShopResp
import com.wt.meihekou.ui.act.store.StoreCommentListAct
import com.wt.meihekou.ui.act.store.StoreDetailsAct
import com.wt.meihekou.ui.act.store.StoreFoodDetailsAct
import com.wt.meihekou.ui.act.store.StoreRecommendFoodAct
import com.wt.meihekou.ui.act.store.StoreSignTieAct
import com.wt.meihekou.ui.act.store.StoreSubmitBookingHotelAct
import com.wt.meihekou.ui.act.tie.TieReleaseImageAct
import com.wt.meihekou.ui.act.user.UserAct
import com.wt.meihekou.utils.dialog.StoreHotelRoomDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.LocalDate
import java.time.temporal.ChronoUnit

/** A store's details and what a person does there, booking aside. */
class StoreDetailsTest : StoreScreens() {

    @Test
    fun detailsShowTheStoreWithItsDishesReviewsCheckInsAndSimilarStores() {
        val store = openStore("山城老味道饭庄")
        for (text in listOf("山城老味道饭庄", "地道东北菜，锅包肉一绝", "店铺地址  梅河口市新华大街18号", "营业时间  10:00-21:30",
                "人均消费：￥68", "人气榜:TOP1", "好评榜:TOP2", "商家推荐(3)", "锅包肉", "酸菜白肉锅",
                "锅包肉很正宗，服务热情", "环境干净，上菜快", "老街饭庄的锅包肉", "饭庄新菜上线", "去预约点餐")) {
            assertTrue(text, store.shows(text))
        }
        val similar = store.view<RecyclerView>(R.id.rvStore)
        // Only one similar store is listed, and the first text of its row is its name.
        assertEquals(listOf("河畔烧烤小馆"), (0 until similar.adapter!!.itemCount).map { texts(similar.row(it))[0] })
        click(similar.row(0).findViewById(R.id.itemLayout))
        assertEquals(2, store.next().opens(StoreDetailsAct::class.java).getIntExtra("storeId", 0))
    }

    @Test
    fun aStoreIsFavouritedAndUnfavouritedNavigatedToAndCalled() {
        login()
        val store = openStore("山城老味道饭庄")
        val star = store.view<ImageView>(R.id.img_collection)
        // createdFromResId gives the drawable resource Robolectric recorded, so the star's state
        // is read without comparing bitmaps; this store starts favourited for the logged-in user.
        assertEquals(R.mipmap.pic_store_collection_select, shadowOf(star.drawable).createdFromResId)
        click(star)
        assertEquals("取消收藏成功", lastToast())
        assertEquals(R.mipmap.pic_store_collection_normal, shadowOf(star.drawable).createdFromResId)
        // A second screen opened with the same extras loads the store again, so the unfavourited
        // state must have reached the server.
        val again = start(StoreDetailsAct::class.java, store.intent.extras).get()
        assertEquals(R.mipmap.pic_store_collection_normal, shadowOf(again.view<ImageView>(R.id.img_collection).drawable).createdFromResId)
        click(again.view(R.id.img_collection))
        assertEquals("收藏成功", lastToast())

        click(store.view(R.id.text_address))
        // No map app is installed in the test environment, so the address click ends in this toast
        // and starts no intent.
        assertEquals("未安装高德地图！", lastToast())
        // the store's number opens the dial screen, which needs no permission
        click(store.view(R.id.contact_layout))
        val dial = store.next()!!
        assertEquals(Intent.ACTION_DIAL, dial.action)
        // The tel: URI holds the store's number exactly as in its data.
        assertEquals("tel:0435-0000001", dial.data.toString())

        click(store.view<RecyclerView>(R.id.rvStore).row(0).findViewById(R.id.itemLayout))
        val noBooking = follow(store, StoreDetailsAct::class.java).get()
        assertTrue(noBooking.shows("河畔烧烤小馆"))
        // The similar store takes no bookings, so it shows a member-code prompt where the order
        // button would be; that prompt's button opens UserAct with showType 1.
        assertTrue(noBooking.shows("出示会员码"))
        click(noBooking.view(R.id.text_buy))
        assertEquals(1, noBooking.next().opens(UserAct::class.java).getIntExtra("showType", 0))
    }

    @Test
    fun hotelRoomsAreShownForTheChosenDates() {
        login()
        val hotel = openStore("梅河假日酒店")
        // A hotel lists rooms in place of the food ordering button, and its dates default to one
        // night.
        assertFalse(hotel.shows("去预约点餐"))
        assertTrue(hotel.shows("共1晚"))
        assertTrue(hotel.shows("豪华大床房"))
        assertTrue(hotel.shows("标准双床房"))

        click(hotel.view(R.id.text_start_date))
        // The expectations below assume the first pick falls on today and the second on the
        // following day one year later.
        pickDate()
        pickDate(yearsLater = 1)
        val inDay = LocalDate.now()
        val outDay = inDay.plusDays(1).plusYears(1)
        // Nights are counted with ChronoUnit, not written in: from today to a year and a day later
        // is 366 nights, or 367 when a 29 February lies between.
        assertTrue(hotel.shows("共${ChronoUnit.DAYS.between(inDay, outDay)}晚"))
        val rooms = hotel.view<RecyclerView>(R.id.rvHotel)
        assertEquals(2, rooms.adapter!!.itemCount)

        click(rooms.row(0).findViewById(R.id.text_specifications))
        val spec = lastDialog() as StoreHotelRoomDialog
        // The specification dialog draws the room's details in its own window, so its texts are
        // read from the decor view.
        assertTrue(texts(spec.window!!.decorView).any { it.contains("含双早") })
        spec.dismiss()
        click(rooms.row(0).findViewById(R.id.text_reserve))
        val room = hotel.next().opens(StoreSubmitBookingHotelAct::class.java).getSerializableExtra("roomInfo") as HotelRoomResp
        assertEquals("豪华大床房", room.title)
        // %tF prints yyyy-MM-dd, the same form as LocalDate.toString, so the room's check-out date
        // must be the day picked second.
        assertEquals(outDay.toString(), String.format("%tF", room.outDate))
    }

    @Test
    fun otherGoodsAndScenicTicketsAreListedByType() {
        val ktv = openStore("欢乐时光KTV")
        for (text in listOf("欢唱套餐", "小包欢唱3小时", "中包欢唱3小时", "酒水小食", "果盘", "立即预约")) {
            assertTrue(text, ktv.shows(text))
        }
        val park = openStore("鸡冠山景区")
        for (text in listOf("门票", "成人票", "儿童票", "观光车", "观光车票", "景区介绍", "预约门票")) {
            assertTrue(text, park.shows(text))
        }
        // The scenic screen must not carry over the previous store's goods.
        assertFalse(park.shows("小包欢唱3小时"))
    }

    @Test
    fun recommendedDishesOpenADishsDetails() {
        val store = openStore("山城老味道饭庄")
        click(store.view(R.id.text_recommend_all))
        val all = follow(store, StoreRecommendFoodAct::class.java).get()
        val list = all.view<RecyclerView>(R.id.recyclerView)
        // The full list holds three dishes, matching the "商家推荐(3)" count on the details screen.
        assertEquals(3, list.adapter!!.itemCount)
        assertTrue(all.shows("朝鲜族冷面"))
        tap(all, "朝鲜族冷面")
        val dish = follow(all, StoreFoodDetailsAct::class.java).get()
        assertTrue(dish.shows("朝鲜族冷面"))
        // The details screen still takes clicks after other screens were followed, so its own
        // recommendation row is clicked last.
        click(store.view<RecyclerView>(R.id.rvRecommend).row(0).findViewById(R.id.itemLayout))
        assertEquals("锅包肉", follow(store, StoreFoodDetailsAct::class.java).get().view<TextView>(R.id.text_title).text.toString())
    }

    @Test
    fun reviewsOfTheStoreAreListed() {
        login()
        val store = openStore("山城老味道饭庄")
        click(store.view(R.id.text_comment_all))
        val reviews = follow(store, StoreCommentListAct::class.java).get()
        assertTrue(reviews.shows("共2条评价信息"))
        // The expected order is fixed, so any change in how reviews are ordered fails this check.
        assertEquals(listOf("环境干净，上菜快", "锅包肉很正宗，服务热情"),
            (0 until 2).map { reviews.view<RecyclerView>(R.id.recyclerView).row(it).findViewById<TextView>(R.id.text_content).text.toString() })
    }

    @Test
    fun checkInPostsOfTheStoreAreListed() {
        val store = openStore("山城老味道饭庄")
        click(store.view(R.id.text_tie_all))
        val posts = follow(store, StoreSignTieAct::class.java).get()
        assertEquals(2, posts.view<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
        assertTrue(posts.shows("老街饭庄的锅包肉"))
        assertTrue(posts.shows("饭庄新菜上线"))
    }

    @Test
    fun aCheckInOpensTheReleaseScreenWithTheStore() {
        login()
        val store = openStore("山城老味道饭庄")
        click(store.view(R.id.sign_layout))
        // The check-in button first shows a dialog, and that dialog's image option opens the
        // release screen.
        click(lastDialog()!!.findViewById(R.id.img_layout))
        val release = follow(store, TieReleaseImageAct::class.java).get()
        // The store travels as a serialized ShopResp under selectShop; id 1 is the store opened
        // above.
        assertEquals(1, (release.intent.getSerializableExtra("selectShop") as ShopResp).id)
        assertTrue(release.shows("山城老味道饭庄"))
        assertTrue(release.shows("梅河口市新华大街18号"))
    }
}
