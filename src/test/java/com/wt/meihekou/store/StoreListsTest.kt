/*
 * Tests the category store lists, the hotel list with its dates and keyword search, and the store
 * search with its history, all reached from the home screen. Screens are chained with follow. When
 * a search screen closes, its result is handed back through Robolectric's receiveResult, because
 * these activities run without a real task stack. Paging and refreshing are driven through
 * SmartRefreshLayout's auto methods, with the main looper idled so that the animations and
 * listeners run. Request parameters are read back with server.lastParams, and the search history
 * is checked both in SearchRecordHelper and in the shown record views.
 */
package com.wt.meihekou.store

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.stx.xhb.androidx.XBanner
import com.wt.meihekou.R
import com.wt.meihekou.config.Configs
import com.wt.meihekou.ui.act.store.StoreAct
import com.wt.meihekou.ui.act.store.StoreDetailsAct
import com.wt.meihekou.ui.act.store.StoreHotelSearchAct
import com.wt.meihekou.ui.act.store.StoreSearchAct
import com.wt.meihekou.ui.act.store.StoreSearchListAct
import com.wt.meihekou.ui.fragment.store.StoreHotelFragment
import com.wt.meihekou.ui.fragment.store.StoreListFragment
import com.wt.meihekou.ui.fragment.store.StoreScenicFragment
import com.wt.meihekou.utils.helper.SearchRecordHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import java.util.concurrent.TimeUnit

/** The store lists of a category, the hotel list with its search, and the store search with its history. */
class StoreListsTest : StoreScreens() {

    @Test
    fun aCategoryShowsItsStoresUnderItsBanner() {
        val home = openHome()
        tap(home, "特色美食")
        val food = follow(home, StoreAct::class.java).get()
        assertTrue(food.shows("特色美食"))
        assertTrue(food.shows("山城老味道饭庄"))
        assertTrue(food.shows("河畔烧烤小馆"))
        // Only stores of the chosen category appear; the KTV belongs to another category.
        assertFalse(food.shows("欢乐时光KTV"))
        assertEquals(2, food.view<XBanner>(R.id.xbanner).realCount)
        tap(food, "河畔烧烤小馆")
        assertEquals(2, food.next().opens(StoreDetailsAct::class.java).getIntExtra("storeId", 0))

        click(home.view(R.id.img_zhoubian))
        val scenic = follow(home, StoreAct::class.java).get()
        assertTrue(scenic.shows("鸡冠山景区"))
        assertTrue(scenic.shows("海龙湖景区"))
        assertEquals(2, scenic.view<XBanner>(R.id.xbanner).realCount)
    }

    @Test
    fun hotelListIsSearchedByKeywordAndShowsTheChosenDates() {
        val home = openHome()
        click(home.view(R.id.img_hotel))
        val hotels = follow(home, StoreAct::class.java).get()
        assertTrue(hotels.shows("梅河假日酒店"))
        // The homestay is left out of the hotel list.
        assertFalse(hotels.shows("山居小院民宿"))
        assertEquals("共1晚", hotels.view<android.widget.TextView>(R.id.text_evening_num).text.toString())

        click(hotels.view(R.id.start_layout))
        pickDate()
        pickDate(yearsLater = 1)
        val today = LocalDate.now()
        val nights = ChronoUnit.DAYS.between(today, today.plusDays(1).plusYears(1))
        // From today to a year and a day later is 366 nights, or 367 when a 29 February lies
        // between, so the label is computed, not fixed.
        assertEquals("共${nights}晚", hotels.view<android.widget.TextView>(R.id.text_evening_num).text.toString())

        val search = searchHotel(hotels)
        tap(search, "市中心")
        // The search screen returns its choice as a result, which only takes effect once it is
        // delivered back to the hotel list.
        back(hotels, search)
        assertTrue(hotels.shows("市中心"))
        assertTrue(hotels.shows("梅河假日酒店"))

        val again = searchHotel(hotels)
        again.view<EditText>(R.id.edit_search).setText("小院")
        click(again.view(R.id.text_search))
        back(hotels, again)
        assertFalse(hotels.shows("梅河假日酒店"))
        // A keyword that matches no hotel leaves the list showing its empty placeholder.
        assertTrue(hotels.shows("暂无数据"))
    }

    @Test
    fun aHotelPageThatFailedToLoadIsAskedForAgain() {
        val home = openHome()
        click(home.view(R.id.img_hotel))
        val refresh = follow(home, StoreAct::class.java).get().view<SmartRefreshLayout>(R.id.smartRefreshLayout)
        // Armed after the first page has loaded, so only the next load-more request is lost.
        server.dropNext("/shop/shop_list")
        for (k in 1..2) {
            // each pull runs the footer's animation before its listener
            refresh.autoLoadMore()
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
            settle()
            // The second idle lets the layout finish the first pull before the next one starts.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        }
        // The lost page must be asked for again. The first pull requests page 2 and is dropped,
        // and the second must request page 2 again; a counter advanced on failure would send 3.
        assertEquals("2", server.lastParams("/shop/shop_list")!!["page"])
    }

    @Test
    fun aCategoryRebuiltByTheSystemStillShowsItsStores() {
        val home = openHome()
        fun rebuilt(store: String) {
            // Follows the StoreAct most recently started from home, rebuilds it, and checks that
            // the given store still shows.
            val page = follow(home, StoreAct::class.java).recreate()
            settle()
            assertTrue(store, page.get().shows(store))
        }
        tap(home, "特色美食")
        rebuilt("山城老味道饭庄")
        click(home.view(R.id.img_zhoubian))
        rebuilt("鸡冠山景区")
        click(home.view(R.id.img_hotel))
        rebuilt("梅河假日酒店")
    }

    @Test
    fun aListWithoutACategoryEndsItsRefreshAndItsLoading() {
        // The host screen only provides a container; each fragment is then given a category id of
        // -1.
        val page = start(StoreAct::class.java, Bundle().apply { putInt("brandId", 73) }).get()
        // Kept in its own variable so its query button can be reached after the loop.
        val hotels = StoreHotelFragment(-1, "")
        for (list in listOf(StoreListFragment(-1), StoreScenicFragment(-1), hotels)) {
            page.replaceContainerFragement(R.id.content_container, list)
            settle()
            // Each fragment rejects the -1 category with this toast.
            assertEquals("商家分类id有误", lastToast())
            val refresh = list.requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
            refresh.autoRefresh()
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
            settle()
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
            // RefreshState.None means the refresh has ended; a pull left spinning fails here.
            assertEquals(RefreshState.None, refresh.state)
        }
        click(hotels.requireView().findViewById(R.id.text_query))
        // A hotel query without a category must not leave the loading indicator showing.
        assertFalse(loadingShown())
    }

    private fun searchHotel(hotels: StoreAct): StoreHotelSearchAct {
        // Tapping the keyword field opens the search screen and does not edit in place.
        click(hotels.view(R.id.text_hotel_keyword))
        val search = follow(hotels, StoreHotelSearchAct::class.java).get()
        assertTrue(search.shows("热门搜索"))
        return search
    }

    /** [screen] closed with its result, which [to] receives as the system would hand it back. */
    private fun back(to: Activity, screen: Activity) {
        assertTrue(screen.isFinishing)
        // receiveResult finds the waiting request by the intent that was started, so passing the
        // search screen's own intent delivers its result code and data to the screen that opened
        // it.
        shadowOf(to).receiveResult(screen.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        settle()
    }

    @Test
    fun storeSearchUsesHotWordsAndKeepsItsHistoryNewestFirstWithoutRepeats() {
        val home = openHome()
        click(home.view(R.id.search_layout))
        val search = follow(home, StoreSearchAct::class.java).get()
        val hot = search.view<View>(R.id.hot_flexbox)
        // The hot words are read from the flexbox in the order they are shown.
        assertEquals(listOf("饭庄", "景区", "酒店"), texts(hot))

        searchFor(search, "景区")
        val results = follow(search, StoreSearchListAct::class.java).get()
        assertTrue(results.shows("鸡冠山景区"))
        assertTrue(results.shows("海龙湖景区"))
        assertFalse(results.shows("山城老味道饭庄"))

        tap(hot, "饭庄")
        assertEquals("饭庄", search.next().opens(StoreSearchListAct::class.java).getStringExtra("keywords"))
        searchFor(search, "景区")
        // Takes this started intent off the queue so that later checks see only what comes after.
        search.next()
        // Returning to the search screen, even with a cancelled result, makes it show its updated
        // history.
        shadowOf(search).receiveResult(results.intent, Activity.RESULT_CANCELED, null)
        settle()
        // Searches ran for 景区, 饭庄 and 景区 again, so the repeat is moved to the front once: [景区,
        // 饭庄].
        assertEquals(listOf("景区", "饭庄"), texts(search.view(R.id.record_flexbox)))

        click(search.view(R.id.text_clear))
        assertEquals(emptyList<String>(), texts(search.view(R.id.record_flexbox)))
        // Clearing must empty the stored history as well as the shown one.
        assertTrue(SearchRecordHelper.getInstance().getResordList(Configs.BaseKey.STORE_SEARCH_RECORD).isEmpty())
    }

    private fun searchFor(search: StoreSearchAct, words: String) {
        val edit = search.view<EditText>(R.id.text_search_words)
        edit.setText(words)
        // Firing the editor's search action runs the same listener as the keyboard's search key;
        // settle then lets the search finish.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        settle()
    }
}
