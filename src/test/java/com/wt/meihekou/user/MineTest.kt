/*
 * Drives the Mine tab and the account screens it opens against the test server. Each test logs in
 * a seeded member when it needs one, then clicks through views, dialogs and pickers and checks
 * texts, toasts and started intents, and uses memberOnServer to check what the server stored. The
 * helpers run in a fixed order: setting opens settings from Mine, and verified then passes the
 * current-number check with the code the server issued, so the next steps start on the screen
 * after a successful check. Background work is flushed with settle, or by idling the main looper
 * for the delays the screens wait, before any result is read.
 */
package com.wt.meihekou.user

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.badgeview.BGABadgeRelativeLayout
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.NotFoundException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.valtavia.library.utils.SPUtils
import com.wt.meihekou.R
import com.wt.meihekou.config.Configs
import com.wt.meihekou.ui.act.store.StoreDetailsAct
import com.wt.meihekou.ui.act.user.UserAct
import com.wt.meihekou.ui.act.user.UserKefuBrandAct
import com.wt.meihekou.ui.act.user.UserLoginAct
import com.wt.meihekou.ui.act.user.UserSettingAct
import com.wt.meihekou.utils.step.bean.StepEntity
import com.wt.meihekou.utils.step.db.StepDataDao
import com.wt.meihekou.utils.step.utils.TimeUtil
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

/** The Mine tab, the member code, the profile, password, phone, platforms, service phone and cache. */
class MineTest : AccountTest() {

    /**
     * Returns the badge text only while the helper shows the badge, so a hidden badge reads as
     * null whatever text it still holds; the guest test relies on that.
     */
    private fun badge(id: Int): String? =
        mineView<BGABadgeRelativeLayout>(id).badgeViewHelper.let { if (it.isShowBadge) it.badgeText else null }

    /** What the server now holds for the logged-in member (Member/index, as the app asks it). */
    private fun memberOnServer(): JSONObject {
        // Sends the uid and token the app saved at login; with no login the uid falls back to -1.
        val body = JSONObject().put("uid", SPUtils.get(Configs.BaseKey.UID, -1).toString())
            .put("token", SPUtils.get(Configs.BaseKey.TOKEN, "")).toString()
        // Uses a separate OkHttpClient call so the answer is the server's stored state, not
        // anything a screen displays.
        val request = Request.Builder().url(server.url() + "/app/Member/index")
            .post(RequestBody.create(MediaType.parse("application/json"), body)).build()
        // use closes the response even when parsing throws; a missing data or userinfo object
        // throws JSONException and fails the test.
        OkHttpClient().newCall(request).execute().use {
            return JSONObject(it.body()!!.string()).getJSONObject("data").getJSONObject("userinfo")
        }
    }

    /**
     * follow takes home as the launching activity, so the settings screen returned is the one
     * started from this click.
     */
    private fun setting(home: Activity): UserSettingAct {
        click(mineView(R.id.img_setting))
        return follow(home, UserSettingAct::class.java).get()
    }

    /** Settings → a row that opens the check of the current number, done with the code that was sent. */
    private fun verified(setting: UserSettingAct, row: Int, mobile: String): UserAct {
        // The password row and the phone row both start UserAct with the current number already in
        // text_account, which is checked before going on.
        click(setting.view(row))
        val verify = follow(setting, UserAct::class.java).get()
        assertEquals(mobile, verify.text(R.id.text_account))
        click(verify.view(R.id.tv_get_code))
        // The code typed is the one the server recorded for this number after tv_get_code, so the
        // request must come first or issuedCode returns null and the !! throws.
        verify.type(R.id.et_code, server.issuedCode(mobile)!!)
        click(verify.view(R.id.btn_next))
        // Returns the same screen, now past the check, so callers go on to type the new password
        // or number into it.
        return verify
    }

    @Test
    fun mineShowsTheMemberTheBadgesTodaysStepsAndRecommendedStores() {
        // Seeds today's step count in the local step database before login, so the Mine header can
        // read it when it first draws.
        StepDataDao(RuntimeEnvironment.getApplication()).addNewData(StepEntity(TimeUtil.getCurrentDate(), "2345"))
        login(1)
        val home = mine()
        assertTrue(home.shows("河畔旅人"))
        assertEquals("2345", mineView<android.widget.TextView>(R.id.text_step).text.toString())
        // The expected counts follow the order of the id list, one badge per order row; a hidden
        // badge would appear as null in the list.
        assertEquals(listOf("1", "2", "2", "1", "2", "2"),
            listOf(R.id.dfk_layout, R.id.dfh_layout, R.id.dsh_layout, R.id.dpj_layout, R.id.tk_layout, R.id.yuyue_layout_num)
                .map { badge(it) })
        val stores = mineView<RecyclerView>(R.id.recyclerView)
        assertTrue(texts(stores.row(0)).contains("山城老味道饭庄"))
        click(stores.row(0))
        // 0 is the default when the extra is missing, so storeId 1 can only come from the tapped
        // first row.
        assertEquals(1, follow(home, StoreDetailsAct::class.java).get().intent.getIntExtra("storeId", 0))
    }

    @Test
    fun theMemberCodeCarriesTheUidAndIsRefreshedAfterAPause() {
        login(1)
        val home = mine()
        click(mineView(R.id.img_qecode))
        val code = follow(home, UserAct::class.java).get()
        // The code's payload is JSON and its uid must be the logged-in member 1.
        assertEquals(1, JSONObject(shownCode(code.view(R.id.img_qrcode))).getInt("uid"))

        click(code.view(R.id.btn_refresh))
        // After a refresh the button is locked with a countdown label; idling five seconds of
        // main-looper time must bring the original label back.
        assertEquals("请5秒后再次刷新", code.text(R.id.btn_refresh))
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        assertEquals("刷新二维码", code.text(R.id.btn_refresh))
    }

    /** The text of the code that the view shows, once the thread that draws it has handed it over. */
    private fun shownCode(view: ImageView): String {
        // Polls up to 100 times, about 5 seconds in all (100 × 50 ms), because the code is drawn
        // on another thread; each pass idles the main looper first, so work handed back to it runs
        // before the drawable is read.
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            val bitmap = (view.drawable as? BitmapDrawable)?.bitmap
            if (bitmap != null) {
                try {
                    // A bitmap that is present but not yet readable as a code raises
                    // NotFoundException, which is swallowed so the loop tries again.
                    return decode(bitmap)
                } catch (e: NotFoundException) {
                }
            }
            Thread.sleep(50)
        }
        // Reached only when no pass produced a readable code.
        throw AssertionError("no code shown")
    }

    private fun decode(bitmap: Bitmap): String {
        // Copies every pixel row by row (stride equal to the width); a 300×300 bitmap gives a 90
        // 000-int array.
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val image = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))
        // PURE_BARCODE tells the reader that the image holds only the code with nothing around it,
        // which fits a generated bitmap.
        return QRCodeReader().decode(image, mapOf(DecodeHintType.PURE_BARCODE to true)).text
    }

    @Test
    fun profileChangesAreKeptAndShown() {
        login(1)
        val home = mine()
        click(mineView(R.id.text_username))
        val profile = follow(home, UserAct::class.java).get()
        // Member 1 is seeded with this birthday, so the profile proves it loaded the member.
        assertTrue(profile.shows("1990年05月01日"))

        click(profile.view(R.id.text_name))
        // lastDialog is read again after each click because every row opens its own dialog.
        lastDialog()!!.findViewById<android.widget.EditText>(R.id.et_userNickName_content).setText("湖边散步")
        click(lastDialog()!!.findViewById(R.id.tv_confirm))
        click(profile.view(R.id.text_sex))
        click(lastDialog()!!.findViewById(R.id.girl_layout))
        click(lastDialog()!!.findViewById(R.id.tv_confirm))
        click(profile.view(R.id.text_birthday))
        // The date picker takes year, month and day, and the label shows them with the month and
        // day zero-padded.
        pick(1992, 3, 4)
        click(profile.view(R.id.text_city))
        // The three values choose the province, city and district columns of the area picker; the
        // expected label below shows the result.
        pick(0, 1, 1)
        assertEquals(listOf("湖边散步", "女", "1992年03月04日", "吉林省 长春市 朝阳区"),
            listOf(R.id.text_name, R.id.text_sex, R.id.text_birthday, R.id.text_city).map { profile.text(it) })

        // back on Mine, the header shows what the server now holds
        profile.finish()
        // The Mine header is checked against the new nickname, so returning to Mine must reload
        // the member.
        backToMine()
        assertTrue(home.shows("湖边散步"))
    }

    @Test
    fun aNewAvatarIsUploadedAndKept() {
        // Grants the permissions the photo flow may ask for, so it does not stop at a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        login(1)
        val home = mine()
        click(mineView(R.id.text_username))
        val profile = follow(home, UserAct::class.java).get()
        click(profile.view(R.id.img_header))
        click(lastDialog()!!.findViewById(R.id.text_photo))

        // the album returns one photo
        val photo = File(RuntimeEnvironment.getApplication().filesDir, "me.png")
        photo.writeBytes(byteArrayOf(-119, 80, 78, 71, 1, 2, 3, 4))
        // The album launch is answered with its own intent, so the result reaches the request code
        // the profile used.
        val album = shadowOf(profile).nextStartedActivityForResult
        val picked = Intent().putStringArrayListExtra("EXTRA_SELECTED_PHOTOS", arrayListOf(photo.path))
        shadowOf(profile).receiveResult(album.intent, Activity.RESULT_OK, picked)
        // settle lets the upload finish before the server is asked.
        settle()

        val headUrl = memberOnServer().getString("head_img")
        // The URL is also the failure message, so a wrong head_img is shown in the report.
        assertTrue(headUrl, headUrl.endsWith("/me.png"))
        // Downloading the stored URL checks that the server kept exactly the bytes written above.
        OkHttpClient().newCall(Request.Builder().url(headUrl).build()).execute().use {
            assertArrayEquals(photo.readBytes(), it.body()!!.bytes())
        }
    }

    @Test
    fun theAccountScreensRebuiltByTheSystemKeepTheMember() {
        login(1)
        val home = mine()
        click(mineView(R.id.text_username))
        // recreate rebuilds the screen as the system would, so the profile must load the member
        // again in its new instance.
        val profile = follow(home, UserAct::class.java).recreate()
        settle()
        assertTrue(profile.get().shows("1990年05月01日"))

        val setting = setting(home)
        // Both rows lead through the same check; each pass recreates the screen once before the
        // code step and once after it.
        for (row in listOf(R.id.pwd_layout, R.id.mobile_layout)) {
            click(setting.view(row))
            val verify = follow(setting, UserAct::class.java).recreate()
            settle()
            assertEquals("13800000000", verify.get().text(R.id.text_account))
            click(verify.get().view(R.id.tv_get_code))
            verify.get().type(R.id.et_code, server.issuedCode("13800000000")!!)
            click(verify.get().view(R.id.btn_next))
            assertEquals("验证成功", lastToast())
            // A rebuild after a successful check must keep the completion step, which shows as
            // btn_complete being visible.
            verify.recreate()
            settle()
            assertTrue(verify.get().findViewById<View>(R.id.btn_complete).isShown)
        }
    }

    @Test
    fun aNewPasswordIsSetAfterTheCodeOfTheCurrentNumber() {
        login(1)
        val setting = setting(mine())
        val verify = verified(setting, R.id.pwd_layout, "13800000000")
        assertEquals("验证成功", lastToast())
        verify.type(R.id.text_pwd, "654321")
        verify.type(R.id.edit_pwd_again, "654321")
        click(verify.view(R.id.btn_complete))
        assertEquals("密码设置成功", lastToast())
        // Two seconds of idle cover the delay before the screen finishes after success.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertTrue(verify.isFinishing)

        // the new password logs in
        SPUtils.clear()
        val login = start(UserLoginAct::class.java).get()
        click(login.view(R.id.text_login_pwd))
        login.type(R.id.text_account, "13800000000")
        login.type(R.id.et_pwd, "654321")
        click(login.view(R.id.image_login_check))
        click(login.view(R.id.btn_login))
        assertEquals("登录成功", lastToast())
    }

    @Test
    fun aNewPhoneNumberReplacesTheOld() {
        login(1)
        val setting = setting(mine())
        val change = verified(setting, R.id.mobile_layout, "13800000000")
        // Still on the same screen, now past the check, text_account takes the new number and a
        // second code is requested for it.
        change.type(R.id.text_account, "13700000007")
        click(change.view(R.id.tv_get_code))
        change.type(R.id.et_code, server.issuedCode("13700000007")!!)
        click(change.view(R.id.btn_complete))
        assertEquals("手机号修改成功", lastToast())

        // settings reload the member when that screen closes: the next check is of the new number
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        // The finished screen's result is handed to settings by hand; its reload means the next
        // password check shows the new number.
        shadowOf(setting).receiveResult(change.intent, Activity.RESULT_CANCELED, null)
        settle()
        click(setting.view(R.id.pwd_layout))
        assertEquals("13700000007", follow(setting, UserAct::class.java).get().text(R.id.text_account))
    }

    @Test
    fun aBoundPlatformIsUnboundAndBindingNeedsItsApp() {
        // Member 5 is seeded with two of the three platforms bound, as the first assertion shows.
        login(5)
        val setting = setting(mine())
        assertEquals(listOf("已绑定", "未绑定", "已绑定"),
            listOf(R.id.text_bind_wx, R.id.text_bind_wb, R.id.text_bind_qq).map { setting.text(it) })
        click(setting.view(R.id.bind_wx_layout))
        assertTrue(lastDialog()!!.shows("确定要解除绑定吗？"))
        click(lastDialog()!!.findViewById(R.id.tv_confirm))
        assertEquals("未绑定", setting.text(R.id.text_bind_wx))
        // Unbinding must also leave the server's wx_openid empty.
        assertEquals("", memberOnServer().getString("wx_openid"))

        // With no platform app installed, binding stops at a toast and starts nothing.
        click(setting.view(R.id.bind_wx_layout))
        assertEquals("请下载微信APP", lastToast())
        click(setting.view(R.id.bind_wb_layout))
        assertEquals("请下载微博APP", lastToast())
        assertEquals("已绑定", setting.text(R.id.text_bind_qq))
    }

    @Test
    fun theSettingsRowsWaitForTheMembersInfo() {
        login(1)
        // The server drops the next Member/index answer, so settings open without the member's
        // info.
        server.dropNext("/Member/index")
        val setting = start(UserSettingAct::class.java).get()
        for (row in listOf(R.id.pwd_layout, R.id.mobile_layout, R.id.bind_wx_layout, R.id.bind_wb_layout, R.id.bind_qq_layout)) {
            click(setting.view(row))
        }
        // None of the five rows may start a screen while that info is missing.
        assertEquals(null, shadowOf(setting).nextStartedActivity)
    }

    @Test
    fun theServicePhoneIsDialledAndTheCacheIsCleared() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE)
        val cached = File(RuntimeEnvironment.getApplication().cacheDir, "pictures.tmp")
        // A 2048-byte file in the cache dir gives the size label something in KB to show before
        // clearing.
        cached.writeBytes(ByteArray(2048))
        login(1)
        val setting = setting(mine())
        assertEquals("400-000-0000", setting.text(R.id.text_kefu_moblie))
        click(setting.view(R.id.text_kefu_moblie))
        assertTrue(lastDialog()!!.shows("客服热线"))
        click(lastDialog()!!.findViewById(R.id.tv_confirm))
        val dial = shadowOf(setting).nextStartedActivity
        // The number goes out through ACTION_DIAL, which opens the dialler without placing the
        // call.
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:400-000-0000", dial.dataString)

        assertTrue(setting.text(R.id.text_cache).endsWith("KB"))
        click(setting.view(R.id.text_cache))
        // One second of idle lets the clearing and its toast run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals("清除完成", lastToast())
        assertEquals("0B", setting.text(R.id.text_cache))
        assertFalse(cached.exists())
    }

    @Test
    fun withoutALoginMineShowsAGuestAndItsMemberRowsAskToLogIn() {
        val home = mine()
        assertTrue(home.shows("登录/注册"))
        assertEquals(null, badge(R.id.dfk_layout))
        // Empties the started-activity queue, so each null check below sees only what that row
        // started.
        while (shadowOf(home).nextStartedActivity != null) {
            // the location permission that the home screen asked for
        }
        // Each of these twelve rows must ask the guest to log in and, once cancelled, start
        // nothing.
        for (row in listOf(R.id.img_qecode, R.id.img_setting, R.id.text_username, R.id.collection_layout, R.id.yuyue_layout,
                R.id.comment_layout, R.id.homepage_layout, R.id.coupon_layout, R.id.all_order_layout, R.id.order_dfk_layout,
                R.id.order_tk_layout, R.id.shop_layout)) {
            click(mineView(row))
            assertTrue(lastDialog()!!.shows("您尚未登录，请前往登录"))
            click(lastDialog()!!.findViewById(R.id.tv_cancel))
            assertEquals(null, shadowOf(home).nextStartedActivity)
        }
        // The customer service row is open to guests and starts its screen directly.
        click(mineView(R.id.kefu_layout))
        assertEquals(UserKefuBrandAct::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }

    @Test
    fun theProfileDialogsRefuseEmptyAnswers() {
        login(1)
        val home = mine()
        click(mineView(R.id.text_username))
        val profile = follow(home, UserAct::class.java).get()
        click(profile.view(R.id.text_name))
        val nickname = lastDialog()!!
        // Confirming with no nickname shows a toast and keeps the dialog open.
        click(nickname.findViewById(R.id.tv_confirm))
        assertEquals("请输入内容", lastToast())
        assertTrue(nickname.isShowing)
        click(profile.view(R.id.text_sex))
        click(lastDialog()!!.findViewById(R.id.tv_confirm))
        assertEquals("请选择性别", lastToast())
        assertTrue(lastDialog()!!.isShowing)
        // The server still holds the seeded name and sex, so neither refusal sent an update.
        assertEquals(listOf("河畔旅人", "男"), listOf(memberOnServer().getString("username"), memberOnServer().getString("sex")))
    }

    @Test
    fun theNumberChecksAskForWhatIsMissingAndRefuseWrongCodesAndUsedNumbers() {
        login(1)
        val setting = setting(mine())
        click(setting.view(R.id.mobile_layout))
        val verify = follow(setting, UserAct::class.java).get()
        // Next with no code is refused before any code has been requested.
        click(verify.view(R.id.btn_next))
        assertEquals("请输入验证码", lastToast())
        click(verify.view(R.id.tv_get_code))
        // Types the issued code plus one, wrapped to six digits, so it always differs: 123456
        // becomes 123457 and 999999 becomes 000000.
        verify.type(R.id.et_code, "%06d".format((server.issuedCode("13800000000")!!.toInt() + 1) % 1_000_000))
        click(verify.view(R.id.btn_next))
        assertEquals("验证码错误", lastToast())
        // A wrong code leaves the screen on the current-number step.
        assertTrue(verify.shows("验证当前手机号"))

        verify.type(R.id.et_code, server.issuedCode("13800000000")!!)
        click(verify.view(R.id.btn_next))
        // Past the check, asking for a code with no new number typed is refused.
        click(verify.view(R.id.tv_get_code))
        assertEquals("请输入新手机号", lastToast())
        verify.type(R.id.text_account, "13800000001")
        click(verify.view(R.id.tv_get_code))
        // A number already taken is refused, and the server issues no code for it.
        assertEquals("该手机号已被使用", lastToast())
        assertEquals(null, server.issuedCode("13800000001"))
        verify.type(R.id.text_account, "13700000007")
        // Completing with no code for the new number is refused, and the server keeps the old
        // mobile.
        click(verify.view(R.id.btn_complete))
        assertEquals("请输入验证码", lastToast())
        assertEquals("13800000000", memberOnServer().getString("mobile"))
    }
}
