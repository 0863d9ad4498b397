/*
 * Tests for logging in by SMS code, by password and by third-party buttons, for registering a new
 * number, and for logging out, on top of AccountTest. Tests fill the real login screen, read the
 * session values the app stores in SPUtils, and check which screen is started next. codeLogin
 * fills the SMS form in a person's order, so the code is read from the test server only after it
 * has been requested.
 */
package com.wt.meihekou.user

import com.valtavia.library.utils.SPUtils
import com.wt.meihekou.R
import com.wt.meihekou.config.Configs
import com.wt.meihekou.ui.act.tab.HomeTabAct
import com.wt.meihekou.ui.act.user.UserLoginAct
import com.wt.meihekou.ui.act.user.UserSettingAct
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Logging in (SMS code, a new number's password, password, third-party sign-in), what it stores, and logging out. */
class LoginTest : AccountTest() {

    /** The SMS-code form, filled as a person would: number, "获取验证码", the code, the agreement box. */
    private fun UserLoginAct.codeLogin(mobile: String, code: () -> String?) {
        // A lambda for the code is needed because the server issues one only after tv_get_code is
        // tapped; a null result types an empty code.
        type(R.id.text_account, mobile)
        click(view(R.id.tv_get_code))
        type(R.id.et_code, code() ?: "")
        click(view(R.id.image_login_check))
        click(view(R.id.btn_login))
    }

    @Test
    fun aGatedRowAsksToLogInAndTheSmsCodeLogsInAndStoresTheSession() {
        val home = mine()
        assertTrue(home.shows("登录/注册"))
        // The coupon row requires a login, so while logged out it opens the tips dialog instead.
        click(mineView(R.id.coupon_layout))
        val tips = lastDialog()!!
        assertTrue(tips.shows("您尚未登录，请前往登录"))
        click(tips.findViewById(R.id.tv_confirm))

        val login = follow(home, UserLoginAct::class.java).get()
        login.codeLogin("13800000000") { server.issuedCode("13800000000") }
        assertEquals("登录成功", lastToast())
        // A successful code login stores the login flag, uid, name, phone and service number under
        // the Configs keys.
        assertEquals(true, SPUtils.get(Configs.BaseKey.isLogin, false))
        assertEquals(1, SPUtils.get(Configs.BaseKey.UID, -1))
        assertEquals("河畔旅人", SPUtils.get(Configs.BaseKey.USER_NAME, ""))
        assertEquals("13800000000", SPUtils.get(Configs.BaseKey.USER_PHONE, ""))
        assertEquals("400-000-0000", SPUtils.get(Configs.BaseKey.KEFU_PHONE, ""))

        // the stored token opens the member's own data on the home screen that the login opens
        val again = follow(login, HomeTabAct::class.java).get()
        click(again.view(R.id.tab_mine))
        assertTrue(again.shows("河畔旅人"))
    }

    @Test
    fun aNewNumberSetsAPasswordAndIsRegistered() {
        val login = start(UserLoginAct::class.java).get()
        login.codeLogin("13900000009") { server.issuedCode("13900000009") }
        // An unknown number is not logged in directly; the form moves on to setting a password.
        assertTrue(login.shows("设置密码"))
        login.type(R.id.text_pwd, "abc123")
        login.type(R.id.edit_pwd_again, "abc123")
        click(login.view(R.id.btn_complete))
        assertEquals("注册成功", lastToast())
        assertEquals("13900000009", SPUtils.get(Configs.BaseKey.USER_PHONE, ""))

        val home = follow(login, HomeTabAct::class.java).get()
        click(home.view(R.id.tab_mine))
        // The new member's name ends with the last four digits of the number, here "0009".
        assertTrue(home.shows("用户0009"))
    }

    @Test
    fun theLoginScreensRebuiltByTheSystemKeepTheirStep() {
        // The screen is rebuilt before any input and again after the password step, and it must
        // still show that step.
        val login = start(UserLoginAct::class.java).recreate()
        settle()
        login.get().codeLogin("13900000009") { server.issuedCode("13900000009") }
        assertTrue(login.get().shows("设置密码"))
        login.recreate()
        settle()
        assertTrue(login.get().shows("设置密码"))
    }

    @Test
    fun aPasswordLogsIn() {
        val login = start(UserLoginAct::class.java).get()
        // text_login_pwd switches the form to password login, which uses et_pwd instead of the
        // code field.
        click(login.view(R.id.text_login_pwd))
        login.type(R.id.text_account, "13800000001")
        login.type(R.id.et_pwd, "123456")
        click(login.view(R.id.image_login_check))
        click(login.view(R.id.btn_login))
        assertEquals("登录成功", lastToast())
        assertEquals(2, SPUtils.get(Configs.BaseKey.UID, -1))
        assertEquals("山野小鹿", SPUtils.get(Configs.BaseKey.USER_NAME, ""))
        assertEquals(HomeTabAct::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
    }

    @Test
    fun eachThirdPartyButtonAsksItsOwnPlatformWhichSignsNobodyIn() {
        val login = start(UserLoginAct::class.java).get()
        click(login.view(R.id.image_login_check))
        // The agreement box is checked first, so the buttons reach their platforms, and neither
        // one logs anyone in or starts a screen.
        click(login.view(R.id.linear_wei))
        assertEquals("请下载微信APP", lastToast())
        click(login.view(R.id.linear_qq))
        assertEquals("授权失败", lastToast())
        assertFalse(loggedIn())
        assertNull(shadowOf(login).nextStartedActivity)
    }

    @Test
    fun aStoredLoginSkipsTheLoginScreenUntilLoggingOut() {
        login(1)
        val skipped = start(UserLoginAct::class.java).get()
        // With a stored login, the login screen immediately starts the home screen.
        assertEquals(HomeTabAct::class.java.name, shadowOf(skipped).nextStartedActivity.component!!.className)

        val home = mine()
        click(mineView(R.id.img_setting))
        val setting = follow(home, UserSettingAct::class.java).get()
        click(setting.view(R.id.btn_login_out))
        assertTrue(lastDialog()!!.shows("确定要退出登录吗？"))
        // After tv_cancel on the logout dialog, the session is cleared: the token is empty and
        // isFirstInstall is false.
        click(lastDialog()!!.findViewById(R.id.tv_cancel))
        assertFalse(loggedIn())
        assertEquals("", SPUtils.get(Configs.BaseKey.TOKEN, ""))
        assertEquals(false, SPUtils.get(Configs.BaseKey.isFirstInstall, true))
        val login = follow(setting, UserLoginAct::class.java).get()
        assertTrue(login.shows("短信验证登录"))
        // The settings screen finishes only after the main looper has run for a second.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertTrue(setting.isFinishing)
    }

    @Test
    fun theCodeFormAsksForWhatIsMissingAndAWrongCodeIsRefused() {
        val login = start(UserLoginAct::class.java).get()
        click(login.view(R.id.tv_get_code))
        // Requesting a code without a number is refused before the agreement is checked, while the
        // login button checks the agreement first, then the number, then the code.
        assertEquals("请输入手机号码", lastToast())
        click(login.view(R.id.btn_login))
        assertEquals("我已阅读并且同意服务使用协议和隐私政策", lastToast())
        click(login.view(R.id.linear_wei))
        assertEquals("我已阅读并且同意服务使用协议和隐私政策", lastToast())
        click(login.view(R.id.image_login_check))
        click(login.view(R.id.btn_login))
        assertEquals("请输入手机号码", lastToast())
        login.type(R.id.text_account, "13800000000")
        click(login.view(R.id.btn_login))
        assertEquals("请输入验证码", lastToast())
        // No code was issued while the number was missing.
        assertNull(server.issuedCode("13800000000"))

        click(login.view(R.id.tv_get_code))
        val issued = server.issuedCode("13800000000")!!
        // Adds 1 modulo 1,000,000 and pads the result to six digits, so the typed code always
        // differs from the issued one; for example, "999999" becomes "000000".
        login.type(R.id.et_code, "%06d".format((issued.toInt() + 1) % 1_000_000))
        click(login.view(R.id.btn_login))
        assertEquals("验证码错误", lastToast())
        assertFalse(loggedIn())
    }

    @Test
    fun refusedPasswordsKeepTheUserOut() {
        val login = start(UserLoginAct::class.java).get()
        click(login.view(R.id.text_login_pwd))
        login.type(R.id.text_account, "13800000001")
        login.type(R.id.et_pwd, "654321")
        click(login.view(R.id.image_login_check))
        click(login.view(R.id.btn_login))
        // A wrong password for a known number is refused with its own toast.
        assertEquals("密码错误", lastToast())

        click(login.view(R.id.text_login_code))
        login.codeLogin("13900000009") { server.issuedCode("13900000009") }
        login.type(R.id.text_pwd, "abc123")
        // Mismatched entries are refused first; the matching pair "abc" is then refused for being
        // under six characters.
        login.type(R.id.edit_pwd_again, "abc124")
        click(login.view(R.id.btn_complete))
        assertEquals("两次输入的密码不相同", lastToast())
        login.type(R.id.text_pwd, "abc")
        login.type(R.id.edit_pwd_again, "abc")
        click(login.view(R.id.btn_complete))
        assertEquals("密码至少6位", lastToast())
        assertFalse(loggedIn())
        assertNull(shadowOf(login).nextStartedActivity)
    }
}
