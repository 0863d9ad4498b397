/*
 * Exercises the shop tab and product details against the server's catalogue. It covers the tab's
 * lists, flash-sale and group-buy lists, favourites, cart, buying and joining a group, reviews,
 * sharing, login prompts and the buy dialog's limits. shopTab opens the home screen on the Shop
 * tab, and details taps a row of one of that tab's lists. Where a test needs the home screen and
 * the tab together, it passes one shopTab result to details, so both belong to one home screen.
 * Screens that are only started are checked by class and int extra through assertStarted.
 */
package com.wt.meihekou.shop

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import cn.bingoogolapple.badgeview.BGABadgeRelativeLayout
import com.androidkun.xtablayout.XTabLayout
import com.stx.xhb.androidx.XBanner
import com.wt.meihekou.R
import com.wt.meihekou.ui.act.shop.ShopCarAct
import com.wt.meihekou.ui.act.shop.ShopCommentAct
import com.wt.meihekou.ui.act.shop.ShopDetailsAct
import com.wt.meihekou.ui.act.shop.ShopListAct
import com.wt.meihekou.ui.act.shop.order.OrderSubmitAct
import com.wt.meihekou.ui.act.user.UserCollectionAct
import com.wt.meihekou.utils.dialog.TipsDialog
import com.wt.meihekou.utils.dialog.TieShareDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The shop tab, its lists, a product's details and what can be done there. */
class ShopTest : ShopScreens() {

    @Test
    fun shopTabShowsTheBannerSalesGroupsCategoriesAndCartCount() {
        login()
        val (home, shop) = shopTab()
        val shown = texts(shop)
        for (t in listOf("松子仁礼盒", "榛蘑干货礼盒", "椴树蜂蜜500g", "蓝莓果干200g", "粮油米面", "山珍干货", "地方特产", "梅河大米5kg")) {
            assertTrue(t, t in shown)
        }
        // Logged in as account 1, the cart badge reads 2.
        assertEquals("2", shop.find<BGABadgeRelativeLayout>(R.id.car_layout).badgeViewHelper.badgeText)

        // Tab 1 narrows the grid to one category, which keeps two of the products and drops two
        // others.
        click(shop.find<XTabLayout>(R.id.xTabLayout).tab(1))
        val grid = texts(shop.find(R.id.recyclerView))
        assertTrue("长白山黑木耳250g" in grid && "榛蘑干货礼盒" in grid && "梅河大米5kg" !in grid && "野生山核桃" !in grid)
        click(shop.find<RecyclerView>(R.id.recyclerView).row(0).find(R.id.itemLayout))
        // The first row of that category starts the details of product 2.
        assertStarted(home, ShopDetailsAct::class.java, "pId", 2)

        val banner = shop.find<XBanner>(R.id.xbanner)
        assertEquals(2, banner.realCount)
        val pager = (0 until banner.childCount).map { banner.getChildAt(it) }.first { it is ViewPager } as ViewGroup
        // Measuring makes the ViewPager add its page views, and layout places them at 1080×500.
        // Child 0 then exists to be clicked, and it opens product 4.
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY))
        pager.layout(0, 0, 1080, 500)
        click(pager.getChildAt(0))
        assertStarted(home, ShopDetailsAct::class.java, "pId", 4)
    }

    @Test
    fun flashSaleAndGroupBuyListsShowTheirProducts() {
        // No login: both lists can be browsed while logged out.
        val (home, shop) = shopTab()
        click(shop.find(R.id.text_sales_more))
        val sales = follow(home, ShopListAct::class.java).get()
        assertTrue(sales.shows("限时秒杀") && sales.shows("松子仁礼盒") && sales.shows("榛蘑干货礼盒") && !sales.shows("椴树蜂蜜500g"))
        click(sales.view<RecyclerView>(R.id.recyclerView).row(1).find(R.id.itemLayout))
        // Row 1 of the flash-sale list opens product 4, the same pId as the first banner page.
        assertStarted(sales, ShopDetailsAct::class.java, "pId", 4)

        // The same tab then opens the group-buy list, which shows group products and no sale ones.
        click(shop.find(R.id.text_spell_more))
        val spell = follow(home, ShopListAct::class.java).get()
        assertTrue(spell.shows("拼团活动") && spell.shows("椴树蜂蜜500g") && spell.shows("蓝莓果干200g") && !spell.shows("松子仁礼盒"))
    }

    @Test
    fun detailsShowTheProductAndAFavouriteIsKeptInTheFavourites() {
        login()
        val (home, shop) = shopTab()
        // Passing home to shop keeps the details and, later, the favourites on the same home
        // screen.
        val details = details(R.id.recyclerView, tab = home to shop)
        // The rice details: price, stock and sales line, a count of 2 reviews and one review's
        // text.
        for (t in listOf("梅河大米5kg", "￥59.90", "库存：100  |  销量：61", "商品评价（2）", "煮粥特别好喝")) {
            assertTrue(t, details.shows(t))
        }
        click(details.view(R.id.collect_layout))
        assertEquals("收藏成功", lastToast())

        click(home.view(R.id.tab_mine))
        click(home.view(R.id.collection_layout))
        val favourites = follow(home, UserCollectionAct::class.java).get()
        click(favourites.view<XTabLayout>(R.id.xTabLayout).tab(1))
        // The favourites' product tab is read through the activity's mShopFragment.
        val products = favourites.mShopFragment!!.requireView().find<RecyclerView>(R.id.recyclerView)
        // The new favourite is listed before the honey that was already kept.
        assertEquals(listOf("梅河大米5kg", "椴树蜂蜜500g"), (0..1).map { products.row(it).find<TextView>(R.id.text_title).text.toString() })
        click(products.row(0).find(R.id.img_collect))
        assertEquals("取消收藏成功", lastToast())
        // Tapping the heart on row 0 removes that favourite, leaving 1 product.
        assertEquals(1, products.adapter!!.itemCount)
    }

    @Test
    fun addToCartKeepsTheChosenNumber() {
        login()
        val tab = shopTab()
        val details = details(R.id.recyclerView, tab = tab)
        click(details.view(R.id.text_add_car))
        // The plus button takes the dialog's count from 1 to 2.
        click(inDialog(R.id.img_add))
        assertEquals("2", inDialog<TextView>(R.id.text_num).text.toString())
        click(inDialog(R.id.text_add_car))
        assertEquals("加入购物车成功", lastToast())
        click(tab.second.find(R.id.car_layout))
        val cart = follow(tab.first, ShopCarAct::class.java).get()
        // The first cart row's count of 4 includes the 2 just added.
        assertEquals("4", cart.view<RecyclerView>(R.id.recyclerView).row(0).find<TextView>(R.id.text_goods_num).text.toString())
    }

    @Test
    fun buyNowAndJoiningAGroupOpenTheCheckout() {
        login()
        val tab = shopTab()
        val rice = details(R.id.recyclerView, tab = tab)
        click(rice.view(R.id.text_buy))
        click(inDialog(R.id.img_add))
        click(inDialog(R.id.text_buy))
        // The order form is read from the details' started intent rather than followed, so its
        // extras can be checked.
        val buy = shadowOf(rice).nextStartedActivity
        assertEquals(OrderSubmitAct::class.java.name, buy.component!!.className)
        // Buy now sends buyType 1, product 1 and the count 2 set by one plus tap. No group id is
        // sent, so the default -1 is read.
        assertEquals(listOf(1, 1, 2, -1), listOf("buyType", "pId", "num", "order_spell_id").map { buy.getIntExtra(it, -1) })

        val honey = details(R.id.rvGroup, tab = tab)
        assertTrue(honey.shows("拼团价") && honey.shows("￥49.00") && honey.shows("山野小鹿"))
        // Joining the first listed group opens the buy dialog, whose buy button sends buyType 2,
        // product 3, count 1 and group 1.
        click(honey.view<RecyclerView>(R.id.rvGroup).row(0).find(R.id.text_join))
        click(inDialog(R.id.text_buy))
        val join = shadowOf(honey).nextStartedActivity
        assertEquals(listOf(2, 3, 1, 1), listOf("buyType", "pId", "num", "order_spell_id").map { join.getIntExtra(it, -1) })
    }

    @Test
    fun reviewsListTheProductsComments() {
        login()
        val details = details(R.id.recyclerView)
        click(details.view(R.id.text_more_comment))
        val reviews = follow(details, ShopCommentAct::class.java).get()
        assertTrue(reviews.shows("米很香，煮粥特别好喝") && reviews.shows("包装结实，发货快"))
    }

    @Test
    fun shareOffersThreeAppsThatAreNotInstalledHere() {
        // Logged out, since sharing needs no account. Each app tap closes the share dialog and
        // leaves the details open.
        val details = details(R.id.rvSales)
        for (app in listOf(R.id.wx_layout, R.id.qq_layout, R.id.circle_layout)) {
            click(details.view(R.id.share_layout))
            val dialog = lastDialog() as TieShareDialog
            click(dialog.findViewById(app)!!)
            assertFalse(dialog.isShowing)
        }
        assertFalse(details.isFinishing)
    }

    @Test
    fun whatNeedsAnAccountAsksToLogInFirst() {
        // Logged out, the cart and each account-only button on the details show the 您尚未登录 tips
        // dialog.
        val (home, shop) = shopTab()
        click(shop.find(R.id.car_layout))
        assertTrue(lastDialog() is TipsDialog)
        val details = details(R.id.recyclerView, tab = home to shop)
        for (button in listOf(R.id.collect_layout, R.id.text_add_car, R.id.text_buy, R.id.text_more_comment)) {
            // The previous dialog is dismissed first, so isShowing proves that this button showed
            // it again.
            lastDialog()!!.dismiss()
            click(details.view(button))
            assertTrue(lastDialog() is TipsDialog && lastDialog()!!.isShowing)
            assertEquals("您尚未登录，请前往登录", inDialog<TextView>(R.id.tv_tips).text.toString())
        }
        // started empties both screens' queues: none of these taps may start a screen or show a
        // toast.
        assertEquals(emptyList<String>(), started(home) + started(details))
        assertEquals(null, lastToast())
    }

    @Test
    fun theBuyDialogsTotalUsesTheUnitPriceItShows() {
        login()
        val spike = details(R.id.rvSales)
        // The flash-sale buy dialog's total for the starting count of 1 is 1 × 88.00 = ￥88.00, the
        // same unit price it shows.
        click(spike.view(R.id.text_spike_buy))
        assertEquals("88.00", inDialog<TextView>(R.id.text_price).text.toString())
        assertEquals("￥88.00", inDialog<TextView>(R.id.text_total_price).text.toString())
    }

    @Test
    fun theBuyDialogKeepsToTheLimitsAndTheServerRefusesWhatIsOffSale() {
        login()
        val (home, shop) = shopTab()
        val rice = details(R.id.recyclerView, tab = home to shop)
        click(rice.view(R.id.text_add_car))
        // The minus button is refused at the starting count of 1.
        click(inDialog(R.id.img_jian))
        assertEquals("数量不能再减少了", lastToast())
        val spike = details(R.id.rvSales, tab = home to shop)
        click(spike.view(R.id.text_spike_buy))
        // The plus button on a flash-sale product is refused past its limit of 1.
        click(inDialog(R.id.img_add))
        assertEquals("活动商品限购1个", lastToast())

        // Product 8 is opened directly by pId. Buying is refused on the details, while adding to
        // the cart goes through the dialog and is refused with 商品已下架.
        val offSale = start(ShopDetailsAct::class.java, android.os.Bundle().apply { putInt("pId", 8) }).get()
        click(offSale.view(R.id.text_buy))
        assertEquals("该商品已卖完！", lastToast())
        click(offSale.view(R.id.text_add_car))
        click(inDialog(R.id.text_add_car))
        assertEquals("商品已下架", lastToast())
    }
}
