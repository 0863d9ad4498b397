/*
 * Walks the member-service screens, opened from Mine or started directly, against the test
 * server's seeded data. Each test logs in a seeded member when needed, opens a screen, acts on
 * list rows, dialogs and pickers, and checks texts, toasts, result codes and started intents.
 * Screens that report back through results are answered by hand with receiveResult and then
 * settle, because the launching screen reloads only when it gets that result. The recreate checks
 * rebuild a screen as the system would and expect its content to load again.
 */
package com.wt.meihekou.user

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.wt.meihekou.R
import com.wt.meihekou.http.resp.AddressResp
import com.wt.meihekou.ui.act.shop.ShopDetailsAct
import com.wt.meihekou.ui.act.shop.order.OrderSubmitAct
import com.wt.meihekou.ui.act.store.StoreBrandListAct
import com.wt.meihekou.ui.act.store.StoreDetailsAct
import com.wt.meihekou.ui.act.user.AddressListAct
import com.wt.meihekou.ui.act.user.AddressSettingAct
import com.wt.meihekou.ui.act.user.CouponListAct
import com.wt.meihekou.ui.act.user.UserAct
import com.wt.meihekou.ui.act.user.UserCollectionAct
import com.wt.meihekou.ui.act.user.UserFeedbackAct
import com.wt.meihekou.ui.act.user.UserFeedbackListAct
import com.wt.meihekou.ui.act.user.UserHelpAct
import com.wt.meihekou.ui.act.user.UserHelpDetailsAct
import com.wt.meihekou.ui.act.user.UserInstructionsAct
import com.wt.meihekou.ui.act.user.UserKefuBrandAct
import com.wt.meihekou.ui.act.user.UserKefuChildAct
import com.wt.meihekou.ui.act.user.UserSettingAct
import com.wt.meihekou.ui.act.user.UserWonderfulDetailsAct
import com.wt.meihekou.ui.act.user.UserWonderfulListAct
import com.wt.meihekou.ui.fragment.tab.TabHomeFragmentNew
import com.wt.meihekou.ui.fragment.user.UserCollectionShopFragment
import com.wt.meihekou.ui.fragment.user.UserInstructionsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Feedback, addresses, coupons, favourites, reviews, local services, customer service, articles, help, notes, security. */
class ServicesTest : AccountTest() {

    /**
     * Most of these screens keep their list under the same recyclerView id.
     */
    private fun list(a: Activity) = a.view<RecyclerView>(R.id.recyclerView)

    /**
     * Reads the HTML last handed to the screen's WebView through loadDataWithBaseURL.
     */
    private fun web(a: Activity) = shadowOf(a.view<WebView>(R.id.webView)).lastLoadDataWithBaseURL.data

    /**
     * Clicks a row on the Mine tab and returns the screen it started, typed as the caller expects.
     */
    private fun <T : Activity> openFromMine(row: Int, type: Class<T>): T {
        val home = mine()
        click(mineView(row))
        return follow(home, type).get()
    }

    /**
     * Addresses are reached through the profile screen, not from Mine directly.
     */
    private fun addresses(): AddressListAct {
        val profile = openFromMine(R.id.text_username, UserAct::class.java)
        click(profile.view(R.id.address_layout))
        return follow(profile, AddressListAct::class.java).get()
    }

    /** The address screen closes after saving; the list reloads when it gets its result. */
    private fun saved(list: AddressListAct, form: AddressSettingAct) {
        click(form.view(R.id.btn_save))
        assertEquals("保存成功", lastToast())
        // The form finishes one second after the save toast.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertTrue(form.isFinishing)
        // The list reloads even on RESULT_CANCELED, and this call relies on that.
        shadowOf(list).receiveResult(form.intent, Activity.RESULT_CANCELED, null)
        settle()
    }

    @Test
    fun feedbackIsSentAndShownInMyFeedback() {
        login(1)
        val setting = openFromMine(R.id.img_setting, UserSettingAct::class.java)
        click(setting.view(R.id.feedback_layout))
        val feedback = follow(setting, UserFeedbackAct::class.java).get()
        click(feedback.view(R.id.text_problem_type))
        // The problem-type picker has one column, so a single value selects the entry.
        pick(1)
        assertEquals("使用问题", feedback.text(R.id.text_problem_type))
        feedback.type(R.id.et_remark, "订单页面有时打不开")
        click(feedback.view(R.id.btn_submit))
        assertEquals("提交成功，感谢您的反馈", lastToast())
        // After submit the feedback screen starts the member's feedback list.
        val mine = follow(feedback, UserFeedbackListAct::class.java).get()
        // Filtering keeps only the three expected texts, in row order, so other texts in the row
        // do not affect the check.
        assertEquals(listOf("【使用问题】", "处理中", "订单页面有时打不开"),
            texts(list(mine).row(0)).filter { it in listOf("【使用问题】", "处理中", "订单页面有时打不开") })
        // The list also holds an entry seeded earlier.
        assertTrue(mine.shows("希望增加夜间模式"))
    }

    @Test
    fun addressesAreAddedMadeDefaultEditedAndDeleted() {
        login(1)
        val list = addresses()
        // Member 1 starts with two seeded addresses.
        assertEquals(2, list(list).adapter!!.itemCount)
        click(list.view(R.id.btn_add))
        val form = follow(list, AddressSettingAct::class.java).get()
        form.type(R.id.text_name, "张三")
        form.type(R.id.text_phone, "13600000000")
        click(form.view(R.id.text_zone))
        pick(0, 0, 1)
        form.type(R.id.text_address, "解放路1号")
        // img_defult marks the new address as default; it then appears third, with the default tag
        // in its text.
        click(form.view(R.id.img_defult))
        saved(list, form)
        // Index 2 of a row's texts is the address line.
        assertEquals(" 默认   吉林省 通化市 东昌区解放路1号", texts(list(list).row(2))[2])
        assertEquals("吉林省 通化市 梅河口市新华大街100号", texts(list(list).row(0))[2])

        // Editing the second address keeps its area and changes only the street.
        click(list(list).row(1).findViewById(R.id.img_edit))
        val edit = follow(list, AddressSettingAct::class.java).get()
        assertEquals("吉林省 长春市 南关区", edit.text(R.id.text_zone))
        edit.type(R.id.text_address, "人民大街201号")
        saved(list, edit)
        assertEquals("吉林省 长春市 南关区人民大街201号", texts(list(list).row(1))[2])

        click(list(list).row(0).findViewById(R.id.del_layout))
        click(lastDialog()!!.findViewById(R.id.tv_confirm))
        assertEquals("删除成功", lastToast())
        // Deleting the first row leaves two addresses, compared by the street part after the area.
        assertEquals(listOf("人民大街201号", "解放路1号"), (0..1).map { texts(list(list).row(it))[2].substringAfterLast("区") })
    }

    @Test
    fun anAddressIsPickedForAnOrder() {
        login(1)
        val bundle = Bundle().apply { putInt("buyType", 1); putInt("orderType", 1); putInt("pId", 1); putInt("num", 1) }
        // The order screen is started with these extras only and shows member 1's default address
        // before any pick.
        val order = start(OrderSubmitAct::class.java, bundle).get()
        assertEquals("吉林省通化市梅河口市新华大街100号", order.text(R.id.text_address))
        click(order.view(R.id.address_layout))
        val list = follow(order, AddressListAct::class.java).get()
        click(list(list).row(1))
        // Picking a row sets result code 8888, with the chosen AddressResp under address; the
        // order screen gets it only when the result is handed over.
        assertEquals(8888, shadowOf(list).resultCode)
        val chosen = shadowOf(list).resultIntent
        assertEquals(2, (chosen.getSerializableExtra("address") as AddressResp).id)
        shadowOf(order).receiveResult(list.intent, 8888, chosen)
        settle()
        assertEquals("吉林省长春市南关区人民大街200号", order.text(R.id.text_address))
    }

    @Test
    fun myCouponsListUnusedAndUsedAndUsingOneLeadsHome() {
        login(1)
        val home = mine()
        click(mineView(R.id.coupon_layout))
        val coupons = follow(home, UserAct::class.java).get()
        assertTrue(coupons.shows("商城无门槛5元"))
        assertTrue(coupons.shows("美食满100减20"))
        // The unused tab hides used coupons, and the used tab does the reverse.
        assertFalse(coupons.shows("商城满99减10"))
        coupons.tap("已使用")
        assertTrue(coupons.shows("商城满99减10"))
        assertFalse(coupons.shows("商城无门槛5元"))

        coupons.tap("未使用")
        tap(list(coupons).row(0), "去使用")
        // Using a coupon finishes with result 7777, and the home screen answers it by showing the
        // home tab fragment.
        assertEquals(7777, shadowOf(coupons).resultCode)
        assertTrue(coupons.isFinishing)
        shadowOf(home).receiveResult(coupons.intent, 7777, null)
        settle()
        assertTrue(home.supportFragmentManager.fragments.filterIsInstance<TabHomeFragmentNew>().single().isVisible)
    }

    @Test
    fun aCouponIsClaimedAndThenListedAsMine() {
        login(1)
        val coupons = openFromMine(R.id.coupon_layout, UserAct::class.java)
        coupons.tap("领券中心")
        val centre = follow(coupons, CouponListAct::class.java).get()
        tap(list(centre).row(0), "已领取")
        // Tapping the label of an already claimed coupon does nothing and shows no toast.
        assertEquals(null, lastToast())
        // Row 3 holds an unclaimed coupon, and its label changes in place once it is claimed.
        val row = list(centre).row(3)
        assertTrue(texts(row).contains("住宿立减50"))
        tap(row, "立即领取")
        assertEquals("领取成功", lastToast())
        assertTrue(texts(list(centre).row(3)).contains("已领取"))

        // showType 5 opens the member's own coupons, where the claimed one must now appear.
        val again = start(UserAct::class.java, Bundle().apply { putInt("showType", 5) }).get()
        assertTrue(again.shows("住宿立减50"))
    }

    @Test
    fun favouriteStoresAndProductsAreListedAndUnfavoured() {
        login(1)
        val favourites = openFromMine(R.id.collection_layout, UserCollectionAct::class.java)
        val stores = list(favourites)
        assertEquals(listOf("梅河假日酒店", "山城老味道饭庄"), (0..1).map { texts(stores.row(it))[0] })
        click(stores.row(0).findViewById(R.id.img_collect))
        assertEquals("取消收藏成功", lastToast())
        // Unfavouring removes the row at once, leaving one store.
        assertEquals(listOf("山城老味道饭庄"), (0 until stores.adapter!!.itemCount).map { texts(stores.row(it))[0] })

        favourites.tap("商品")
        // The products tab is its own fragment with its own recyclerView, so it is found through
        // the fragment manager.
        val products = favourites.supportFragmentManager.fragments.filterIsInstance<UserCollectionShopFragment>()
            .single().requireView().findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(1, products.adapter!!.itemCount)
        click(products.row(0))
        assertEquals(3, follow(favourites, ShopDetailsAct::class.java).get().intent.getIntExtra("pId", 0))

        // A fresh screen confirms the removal was kept.
        val later = start(UserCollectionAct::class.java).get()
        assertEquals(1, list(later).adapter!!.itemCount)
    }

    @Test
    fun myReviewIsShownWithItsStoreAndDeleted() {
        login(1)
        val reviews = openFromMine(R.id.comment_layout, UserAct::class.java)
        val row = list(reviews).row(0)
        assertTrue(texts(row).containsAll(listOf("锅包肉很正宗，服务热情", "山城老味道饭庄")))
        tap(row, "删除")
        assertTrue(lastDialog()!!.shows("确定要删除该评论吗？"))
        click(lastDialog()!!.findViewById(R.id.tv_confirm))
        assertEquals(0, list(reviews).adapter!!.itemCount)
        assertTrue(reviews.shows("暂无数据"))

        // showType 12 opens the reviews list; a fresh screen shows none, so the delete was kept.
        val later = start(UserAct::class.java, Bundle().apply { putInt("showType", 12) }).get()
        assertEquals(0, list(later).adapter!!.itemCount)
    }

    @Test
    fun localServicesListStoresByCategoryAndByTheme() {
        // Local services need no login.
        val serve = openFromMine(R.id.fuwu_layout, UserAct::class.java)
        assertTrue(texts(list(serve).row(0)).contains("山城老味道饭庄"))
        serve.tap("景区")
        assertEquals("鸡冠山景区", texts(list(serve).row(0))[0])
        click(list(serve).row(0))
        // Only a positive storeId is checked, because the id of this row comes from the seed data.
        assertTrue(follow(serve, StoreDetailsAct::class.java).get().intent.getIntExtra("storeId", 0) > 0)

        click(serve.view(R.id.new_layout))
        val theme = follow(serve, StoreBrandListAct::class.java).get()
        assertTrue(theme.shows("新店尝鲜"))
        assertTrue(theme.shows("山居小院民宿"))
    }

    @Test
    fun theCustomerServiceDirectoryDialsAService() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE)
        val kinds = openFromMine(R.id.kefu_layout, UserKefuBrandAct::class.java)
        assertTrue(kinds.shows("景区咨询"))
        click(list(kinds).row(0))
        val services = follow(kinds, UserKefuChildAct::class.java).get()
        assertEquals(2, list(services).adapter!!.itemCount)
        // img_call on the second service dials its own number through ACTION_DIAL.
        click(list(services).row(1).findViewById(R.id.img_call))
        val dial = shadowOf(services).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:0435-0000012", dial.dataString)
    }

    @Test
    fun wonderfulArticlesOpenTheirText() {
        val articles = openFromMine(R.id.jcfs_layout, UserWonderfulListAct::class.java)
        assertEquals(2, list(articles).adapter!!.itemCount)
        click(list(articles).row(1))
        val article = follow(articles, UserWonderfulDetailsAct::class.java).get()
        assertEquals("冷面的故事", article.text(R.id.text_title))
        // The article body is loaded into the WebView as HTML data.
        assertTrue(web(article).contains("冷面清爽筋道"))
    }

    @Test
    fun theHelpCentreListsTheAnswersOfATopic() {
        val help = openFromMine(R.id.help_layout, UserHelpAct::class.java)
        assertTrue(help.shows("订单与退款"))
        click(list(help).row(1))
        val answers = follow(help, UserHelpDetailsAct::class.java).get()
        assertTrue(answers.shows("如何申请退款？"))
        assertFalse(answers.shows("如何预约美食？"))
    }

    @Test
    fun theUsageNotesShowEachNoteInItsTab() {
        val notes = openFromMine(R.id.xuzhi_layout, UserInstructionsAct::class.java)
        // Each tab is a UserInstructionsFragment, and there must be two of them.
        val pages = (notes as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<UserInstructionsFragment>()
        // Null when that page's WebView has loaded nothing yet, hence the !! where it is used.
        fun page(i: Int) = shadowOf(pages[i].requireView().findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL?.data
        assertEquals(2, pages.size)
        assertTrue(page(0)!!.contains("请爱护景区环境"))
        // The second note is checked only after its tab is shown.
        notes.tap("预约须知")
        assertTrue(page(1)!!.contains("请按预约时间到店"))
    }

    @Test
    fun theUsageNotesRebuiltByTheSystemStillShowTheirText() {
        val home = mine()
        click(mineView(R.id.xuzhi_layout))
        val notes = follow(home, UserInstructionsAct::class.java).recreate()
        settle()
        // After the rebuild the first page must load its text again.
        val page = notes.get().supportFragmentManager.fragments.filterIsInstance<UserInstructionsFragment>().first()
        assertTrue(shadowOf(page.requireView().findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL!!.data.contains("请爱护景区环境"))
    }

    @Test
    fun theSecurityPageShowsItsText() {
        val security = openFromMine(R.id.anquan_layout, UserAct::class.java)
        assertTrue(web(security).contains("请勿向他人透露验证码"))
    }

    @Test
    fun theAddressFormSavesOnlyWhatIsFilledIn() {
        login(1)
        val list = start(AddressListAct::class.java).get()
        click(list.view(R.id.btn_add))
        val form = follow(list, AddressSettingAct::class.java).get()
        form.type(R.id.text_name, "张三")
        form.type(R.id.text_phone, "13600000000")
        form.type(R.id.text_address, "解放路1号")
        // Save stays unclickable until an area is chosen, even with every text field filled.
        assertFalse(form.view<android.view.View>(R.id.btn_save).isClickable)
        click(form.view(R.id.text_zone))
        pick(1, 0, 0)
        assertTrue(form.view<android.view.View>(R.id.btn_save).isClickable)
        // Blanks each required field with spaces in turn; spaces count as empty, so the field's
        // message appears, and the value is then restored for the next pass.
        for ((field, message) in listOf(R.id.text_name to "请输入收货人姓名", R.id.text_phone to "请输入收货人手机号码",
                R.id.text_address to "请输入街道、门牌号")) {
            val filled = form.text(field)
            form.type(field, "   ")
            click(form.view(R.id.btn_save))
            assertEquals(message, lastToast())
            form.type(field, filled)
        }
        // None of the refusals closed the form, and the list still has its two addresses after a
        // reload.
        assertFalse(form.isFinishing)
        shadowOf(list).receiveResult(form.intent, Activity.RESULT_CANCELED, null)
        settle()
        assertEquals(2, list(list).adapter!!.itemCount)
    }

    @Test
    fun feedbackNeedsATypeAndMoreThanFiveCharacters() {
        login(1)
        val feedback = start(UserFeedbackAct::class.java).get()
        feedback.type(R.id.et_remark, "订单页面有时打不开")
        click(feedback.view(R.id.btn_submit))
        assertEquals("请选择问题类型", lastToast())
        click(feedback.view(R.id.text_problem_type))
        pick(2)
        // With a type chosen, an empty description is refused and so is a five-character one, so
        // more than five characters are needed.
        feedback.type(R.id.et_remark, "")
        click(feedback.view(R.id.btn_submit))
        assertEquals("请输入问题描述", lastToast())
        feedback.type(R.id.et_remark, "打不开订单")
        click(feedback.view(R.id.btn_submit))
        assertEquals("请输入5字以上的问题描述", lastToast())

        // feedback_layout opens the member's own list, which holds one seeded entry.
        click(feedback.view(R.id.feedback_layout))
        assertEquals(1, list(follow(feedback, UserFeedbackListAct::class.java).get()).adapter!!.itemCount)
    }

    @Test
    fun aNewMembersListsShowTheirEmptyViews() {
        // Member 4 has no addresses, coupons, favourites, reviews or feedback, so each list must
        // show its empty view.
        login(4)
        val addresses = start(AddressListAct::class.java).get()
        assertTrue(addresses.view<android.view.View>(R.id.address_empty_layout).isShown)
        val coupons = start(UserAct::class.java, Bundle().apply { putInt("showType", 5) }).get()
        assertTrue(coupons.view<android.view.View>(R.id.coupon_mine_empty).isShown)
        assertTrue(start(UserCollectionAct::class.java).get().shows("您还没有关注商家哦"))
        assertTrue(start(UserAct::class.java, Bundle().apply { putInt("showType", 12) }).get().shows("暂无数据"))
        val feedback = start(UserFeedbackListAct::class.java).get()
        assertTrue(feedback.view<android.view.View>(R.id.feedback_empty).isShown)
    }
}
