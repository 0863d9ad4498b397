/*
 * Runs the cart screen against a cart the server keeps, of two goods, the second of them off the
 * shelf. cart() logs in and opens the shop tab once per test, then taps the cart button on every
 * call, so a second call opens a fresh ShopCarAct that shows what the server kept. Totals follow
 * from the rice row: 2 to start at 59.90 each, as the numbers below bear out.
 */
package com.wt.meihekou.shop

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.wt.meihekou.R
import com.wt.meihekou.ui.act.shop.ShopCarAct
import com.wt.meihekou.ui.act.shop.order.OrderSubmitAct
import com.wt.meihekou.ui.act.tab.HomeTabAct
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The cart, opened from the shop tab's cart button. */
class CartTest : ShopScreens() {

    /**
     * Holds the home screen and its shop tab view from the first cart() call in a test, so later
     * calls reuse that screen.
     */
    private lateinit var tab: Pair<HomeTabAct, View>

    private fun cart(): ShopCarAct {
        if (!::tab.isInitialized) {
            login()
            tab = shopTab()
        }
        // Each call taps the cart button again and follows to the newly started ShopCarAct.
        click(tab.second.find(R.id.car_layout))
        return follow(tab.first, ShopCarAct::class.java).get()
    }

    private fun ShopCarAct.row(i: Int) = view<RecyclerView>(R.id.recyclerView).row(i)

    private fun ShopCarAct.num(i: Int) = row(i).find<TextView>(R.id.text_goods_num).text.toString()

    private fun ShopCarAct.total() = view<TextView>(R.id.text_total).text.toString()

    @Test
    fun moreAndFewerChangeTheNumberTheServerKeeps() {
        val cart = cart()
        assertTrue(cart.shows("梅河大米5kg") && cart.shows("野生山核桃"))
        // Choosing all totals 119.80, which is 2 × 59.90 for the rice alone; the off-shelf walnut
        // row adds nothing.
        click(cart.view(R.id.all_layout))
        assertEquals("￥119.80", cart.total())
        // Two adds and one reduce take 2 to 3 and the total to 3 × 59.90 = 179.70; a fresh cart
        // still shows 3, so each change reached the server.
        click(cart.row(0).find(R.id.img_add))
        click(cart.row(0).find(R.id.img_add))
        click(cart.row(0).find(R.id.shopReduce))
        assertEquals("3", cart.num(0))
        assertEquals("￥179.70", cart.total())
        assertEquals("3", cart().num(0))
    }

    @Test
    fun deleteRemovesTheChosenRows() {
        val cart = cart()
        // The toolbar's right text switches the cart to editing, where delete is offered; deleting
        // the chosen row asks for confirmation, toasts success and removes it here and in a fresh
        // cart.
        click(cart.view(com.valtavia.library.R.id.toolbar_right_text))
        assertTrue(cart.shows("删除") && cart.shows("完成"))
        click(cart.row(1).find(R.id.img_status))
        click(cart.view(R.id.text_delete))
        click(inDialog(R.id.tv_confirm))
        assertEquals("删除成功", lastToast())
        assertFalse(cart.shows("野生山核桃"))
        val again = cart()
        assertTrue(again.shows("梅河大米5kg") && !again.shows("野生山核桃"))
    }

    @Test
    fun deletingEveryRowLeavesNothingToBuy() {
        val cart = cart()
        click(cart.view(com.valtavia.library.R.id.toolbar_right_text))
        // With every row chosen and deleted the list is empty, and buying then has nothing chosen.
        click(cart.view(R.id.all_layout))
        click(cart.view(R.id.text_delete))
        click(inDialog(R.id.tv_confirm))
        assertEquals("删除成功", lastToast())
        assertEquals(0, cart.view<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
        click(cart.view(R.id.text_buy))
        assertEquals("请选择想要购买的商品", lastToast())
    }

    @Test
    fun checkOutTakesTheChosenRowsToTheOrder() {
        val cart = cart()
        // Buying the chosen first row passes its cart id, 1, to OrderSubmitAct as orderCarIds.
        click(cart.row(0).find(R.id.img_status))
        click(cart.view(R.id.text_buy))
        val submit = follow(cart, OrderSubmitAct::class.java).get()
        assertEquals("1", submit.intent.getStringExtra("orderCarIds"))
        assertTrue(submit.shows("梅河大米5kg") && submit.shows("¥119.80") && !submit.shows("野生山核桃"))
    }

    @Test
    fun cartRulesRefuseWhatCannotBeDone() {
        val cart = cart()
        // Buying with nothing chosen, or with only the off-shelf row chosen, is refused with the
        // same toast; the off-shelf row also refuses opening and adding.
        click(cart.view(R.id.text_buy))
        assertEquals("请选择想要购买的商品", lastToast())
        click(cart.row(1).find(R.id.img_status))
        click(cart.view(R.id.text_buy))
        assertEquals("请选择想要购买的商品", lastToast())
        click(cart.row(1).find(R.id.itemLayout))
        assertEquals("该商品已下架", lastToast())
        click(cart.row(1).find(R.id.img_add))
        assertEquals("该商品已下架", lastToast())
        // From 2, one reduce reaches 1 and the next is refused, leaving 1.
        click(cart.row(0).find(R.id.shopReduce))
        click(cart.row(0).find(R.id.shopReduce))
        assertEquals("数量不可再减少了", lastToast())
        assertEquals("1", cart.num(0))
        // In editing mode, delete with nothing chosen is refused.
        click(cart.view(com.valtavia.library.R.id.toolbar_right_text))
        click(cart.view(R.id.text_delete))
        assertEquals("请选择想要删除的商品", lastToast())
    }
}
