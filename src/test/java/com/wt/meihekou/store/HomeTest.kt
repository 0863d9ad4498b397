/*
 * Drives the home screen in Robolectric tests built on StoreScreens. Each test opens the home tab,
 * acts on views found by id or by the text they show, and then checks what is shown or which
 * intent is started next. Most navigation is checked from the started intent's extras, such as
 * keywords, brandId, tieId and storeId, without running the target screen. Where a test uses
 * follow, it continues into the next screen and checks that screen too. The expected texts, counts
 * and ids come from the data behind server.
 */
package com.wt.meihekou.store

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.stx.xhb.androidx.XBanner
import com.wt.meihekou.R
import com.wt.meihekou.config.Configs
import com.wt.meihekou.ui.act.WebViewAct
import com.wt.meihekou.ui.act.shop.ShopDetailsAct
import com.wt.meihekou.ui.act.store.StoreAct
import com.wt.meihekou.ui.act.store.StoreDetailsAct
import com.wt.meihekou.ui.act.store.StoreSearchListAct
import com.wt.meihekou.ui.act.store.StoreTopListAct
import com.wt.meihekou.ui.act.tab.HomeTabAct
import com.wt.meihekou.ui.act.tie.TieDetailsAct
import com.wt.meihekou.ui.act.user.UserWonderfulDetailsAct
import com.wt.meihekou.utils.helper.SearchRecordHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The home screen: its blocks, posts by category, the ranking lists and the banner's links. */
class HomeTest : StoreScreens() {

    @Test
    fun homeBlocksShowTheServersEntriesAndLeadToTheirScreens() {
        val home = openHome()
        // Every listed label must appear somewhere on the screen; the label is also the assertion
        // message, so a failure names the missing entry.
        for (text in listOf("饭庄", "景区", "停车场", "休闲娱乐", "天气", "领券中心")) {
            assertTrue(text, home.shows(text))
        }
        // realCount is the number of real banner items: four, one for each kind of target the
        // banner test expects.
        assertEquals(4, home.view<XBanner>(R.id.xbanner).realCount)
        assertEquals(View.VISIBLE, home.view<View>(R.id.catalog_layout3).visibility)
        assertEquals(View.VISIBLE, home.view<View>(R.id.hotel_layout).visibility)

        tap(home.view<View>(R.id.rvHotSearch), "饭庄")
        assertEquals("饭庄", home.next().opens(StoreSearchListAct::class.java).getStringExtra("keywords"))
        // The history must hold only this word, so the test depends on the store-search record
        // being empty when it starts.
        assertEquals(listOf("饭庄"), SearchRecordHelper.getInstance().getResordList(Configs.BaseKey.STORE_SEARCH_RECORD))

        tap(home, "休闲娱乐")
        // A block passes its category as brandId; the 0 default only appears when the extra is
        // missing, which then fails against 74.
        assertEquals(74, home.next().opens(StoreAct::class.java).getIntExtra("brandId", 0))
        click(home.view(R.id.img_homestay))
        assertEquals(77, home.next().opens(StoreAct::class.java).getIntExtra("brandId", 0))
    }

    @Test
    fun postsAreShownByTheCategoryChosen() {
        val home = openHome()
        val list = home.view<RecyclerView>(R.id.recyclerView)
        assertTrue(home.shows("海龙湖划船"))
        // Switching the category tab must replace the posts, not add to them, which the
        // assertFalse on the earlier post checks.
        tap(home.view<View>(R.id.xTabLayout), "美食")
        assertTrue(home.shows("老街饭庄的锅包肉"))
        assertTrue(home.shows("饭庄新菜上线"))
        assertFalse(home.shows("海龙湖划船"))
        click(list.row(0).findViewById(R.id.itemLayout))
        assertEquals(1, home.next().opens(TieDetailsAct::class.java).getIntExtra("tieId", 0))
    }

    @Test
    fun aLostCategoryRequestDoesNotLeaveTheHomeScreenLoading() {
        // Armed before openHome, because the category request is made while the home screen loads.
        server.dropNext("/Product/type_list")
        openHome()
        assertEquals("网络错误，请检查网络后重试", lastToast())
        // The failed request must close the loading indicator as well as show its toast.
        assertFalse(loadingShown())
    }

    @Test
    fun theHomeScreenRebuiltByTheSystemStillSwitchesTabs() {
        // recreate rebuilds the activity as after a configuration change, so the tab fragments
        // come back from saved state; the tab click must still show the fragment tagged "1".
        val screen = start(HomeTabAct::class.java).recreate()
        settle()
        click(screen.get().view(R.id.tab_shop))
        assertTrue(screen.get().supportFragmentManager.findFragmentByTag("1")!!.isVisible)
    }

    @Test
    fun aScoreEntryOpensItsRankingListAndAStoreFromIt() {
        val home = openHome()
        click(home.view(R.id.img_food_score))
        val top = follow(home, StoreTopListAct::class.java).get()
        assertTrue(top.shows("美食好评榜"))
        val rows = top.view<RecyclerView>(R.id.recyclerView)
        assertEquals(2, rows.adapter!!.itemCount)
        assertTrue(texts(rows.row(0)).contains("山城老味道饭庄"))
        click(rows.row(1).findViewById(R.id.itemLayout))
        assertEquals(2, top.next().opens(StoreDetailsAct::class.java).getIntExtra("storeId", 0))
    }

    @Test
    fun bannerOpensAProductAStoreAnArticleOrAWebPage() {
        val home = openHome()
        val opened = bannerPages(home.view(R.id.xbanner)).map { click(it); home.next()!! }
        // Each started intent is paired with its target class and the first non-null of pId,
        // storeId, id and content, e.g. a product page with pId 1 gives (ShopDetailsAct, "1"); an
        // intent with none of these keys makes first throw.
        val seen = opened.map { it.component!!.className to listOf("pId", "storeId", "id", "content").map { k -> it.extras!!.get(k) }.first { v -> v != null }.toString() }
        // Compared as sets, so page order and a target opened twice do not matter, but all four
        // targets must appear.
        assertEquals(setOf(ShopDetailsAct::class.java.name to "1", StoreDetailsAct::class.java.name to "1",
            UserWonderfulDetailsAct::class.java.name to "1", WebViewAct::class.java.name to "<p>梅河口旅游指南：老街、鸡冠山、海龙湖。</p>"),
            seen.toSet())
    }

    /** The banner's pages, each shown once as a person would swipe through them. */
    private fun bannerPages(banner: XBanner): Set<View> {
        // The banner's first child is taken as its ViewPager; any other layout makes the cast
        // fail.
        val pager = banner.getChildAt(0) as ViewPager
        val pages = linkedSetOf<View>()
        for (k in 0 until banner.realCount) {
            // Each real page is made current in turn, and all pager children are gathered after
            // settling. The pager can also hold neighbouring pages as children, so the linked set
            // drops repeats and keeps first-seen order.
            pager.currentItem = k
            settle()
            (0 until pager.childCount).forEach { pages.add(pager.getChildAt(it)) }
        }
        return pages
    }
}
