/*
 * Drives MainAct as the Flutter side would. call delivers a method call on
 * FlutterPluginJumpToAct.CHANNEL through the engine's Dart executor, waits in settle and returns
 * what the Result was given; sentToFlutter lists what went back to Dart. Most tests check a
 * method's reply text and then follow the screen it started, to see data from the test server. The
 * step tests add a step detector through Robolectric's sensor shadow and grant permissions. They
 * create the StepService that MainAct asked to start and send detector events before reading
 * getStep's JSON.
 */
package com.wt.meihekou.flutter

import android.Manifest
import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.provider.Settings
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valtavia.library.utils.SPUtils
import com.wt.meihekou.MainAct
import com.wt.meihekou.R
import com.wt.meihekou.ScreenTest
import com.wt.meihekou.config.Configs
import com.wt.meihekou.plugin.FlutterPluginJumpToAct
import com.wt.meihekou.tie.ui.activity.TieAct
import com.wt.meihekou.ui.act.park.map.MapAct
import com.wt.meihekou.ui.act.tie.TieDetailsAct
import com.wt.meihekou.ui.act.tie.TiePersonalAct
import com.wt.meihekou.ui.act.tie.TieReleaseImageAct
import com.wt.meihekou.ui.act.tie.TieReleaseVideoAct
import com.wt.meihekou.utils.step.service.StepService
import com.wt.meihekou.utils.step.utils.TimeUtil
import io.flutter.plugin.common.MethodChannel
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

/** MainAct, the Flutter host: each channel method as the Dart side calls it, and a shop id sent back to Flutter. */
class MainActTest : ScreenTest() {

    private lateinit var main: MainAct

    /**
     * main is set only here, so every test opens MainAct before using call or sentToFlutter.
     */
    private fun openMain() {
        main = start(MainAct::class.java).get()
    }

    /** Calls [method] on the jump channel as the Dart side would; gives the reply, or null when none came. */
    private fun call(method: String, vararg args: Pair<String, String>): Any? {
        var reply: Any? = null
        main.flutterEngine.dartExecutor.deliverMethodCall(FlutterPluginJumpToAct.CHANNEL, method, mapOf(*args), object : MethodChannel.Result {
            override fun success(result: Any?) {
                reply = result
            }

            // notImplemented becomes the text "notImplemented", so a test can tell it apart from
            // no reply at all, which leaves reply null.
            override fun notImplemented() {
                reply = "notImplemented"
            }
        })
        // settle lets work that the handler posted and any requests it sent finish, so a reply
        // given from a server answer is also seen.
        settle()
        return reply
    }


    /**
     * Each entry pairs a channel name with the message text; an empty list means nothing was sent
     * to Flutter.
     */
    private fun sentToFlutter() = main.flutterEngine.dartExecutor.sentMessages.map { it.channel to it.message }

    @Test
    fun saveUidKeepsTheUserAndRemoveUidDropsIt() {
        openMain()
        assertEquals("saveUid Success", call("saveUid", "uid" to "2"))
        // The uid arrives as the text "2" and is read back as the Int 2, so it is kept as a
        // number.
        assertEquals(2, SPUtils.get(Configs.BaseKey.UID, -1))
        assertEquals("removeUid Success", call("removeUid"))
        assertEquals(-1, SPUtils.get(Configs.BaseKey.UID, -1))
    }

    @Test
    fun showFoundOpensTheFoundPosts() {
        openMain()
        assertEquals("showFound Success", call("showFound"))
        val found = follow(main, TieAct::class.java).get()
        assertTrue(found.shows("海龙湖划船"))
    }

    @Test
    fun showFoundDetailsOpensThePost() {
        openMain()
        assertEquals("showFoundDetails Success", call("showFoundDetails", "tieId" to "3"))
        val post = follow(main, TieDetailsAct::class.java).get()
        assertTrue(post.shows("湖面平静，适合带孩子来玩。"))
    }

    @Test
    fun showPersonalOpensTheUsersPage() {
        openMain()
        assertEquals("showPersonal Success", call("showPersonal", "userId" to "2"))
        val personal = follow(main, TiePersonalAct::class.java).get()
        assertTrue(personal.shows("山野小鹿"))
    }

    @Test
    fun releaseImageAndReleaseVideoOpenTheFormsWithTheShopFixed() {
        openMain()
        val shop = arrayOf("shopId" to "1", "imgUrl" to "${server.url()}/img/store_1.png", "shopTitle" to "山城老味道饭庄",
            "shopAddress" to "梅河口市新华大街18号", "commentScore" to "4.5")
        assertEquals("releaseImage Success", call("releaseImage", *shop))
        val image = follow(main, TieReleaseImageAct::class.java).get()
        assertEquals("山城老味道饭庄", image.view<TextView>(R.id.text_product_title).text.toString())
        // The form shows the score with 分 appended, so "4.5" reads "4.5分".
        assertEquals("4.5分", image.view<TextView>(R.id.text_score).text.toString())
        assertEquals("梅河口市新华大街18号", image.view<TextView>(R.id.text_shop_address).text.toString())

        assertEquals("releaseVideo Success", call("releaseVideo", *shop))
        val video = follow(main, TieReleaseVideoAct::class.java).get()
        assertEquals("山城老味道饭庄", video.view<TextView>(R.id.text_product_title).text.toString())
    }

    @Test
    fun showMapOpensTheMapOfPoints() {
        openMain()
        call("showMap")
        val map = follow(main, MapAct::class.java).get()
        assertTrue(map.shows("鸡冠山景区"))
    }

    @Test
    fun getLocationMsgGetsNoAnswerWhileAMapHasNoFix() {
        openMain()
        // While no location is known, the channel method never calls the Result, so call returns
        // its initial null.
        assertNull(call("getLocationMsg"))
    }

    @Test
    fun getStepAnswersTodaysStepsThatTheServiceCounted() {
        val app = RuntimeEnvironment.getApplication()
        val sensors = app.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // Only a step detector exists here, so StepService registers for it and adds one step per
        // event, whatever value the event carries.
        val detector = ShadowSensor.newInstance(Sensor.TYPE_STEP_DETECTOR)
        shadowOf(sensors).addSensor(detector)
        shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION, Manifest.permission.STATUS_BAR)
        openMain()
        val started = shadowOf(app).nextStartedService
        assertEquals(StepService::class.java.name, started.component!!.className)
        // Robolectric does not run a started service by itself, so StepService is created from the
        // intent MainAct sent; its onCreate stores today's record at 0 steps and registers the
        // listener.
        Robolectric.buildService(StepService::class.java, started).create()
        // Two detector events raise today's stored total from 0 to 2.
        repeat(2) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(detector).setValues(floatArrayOf(1f)).build())
        }

        val answer = JSONObject(call("getStep") as String)
        assertEquals(TimeUtil.getCurrentDate(), answer.getString("curtDate"))
        assertEquals("2", answer.getString("curtStep"))
    }

    @Test
    fun getStepAnswersTodayWithNoStepsBeforeTheFirstStep() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.getSystemService(Context.SENSOR_SERVICE) as SensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_DETECTOR))
        shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION, Manifest.permission.STATUS_BAR)
        openMain()
        // No event is sent: getStep still finds today's record, because StepService's onCreate
        // stored it with 0 steps.
        Robolectric.buildService(StepService::class.java, shadowOf(app).nextStartedService).create()

        val answer = JSONObject(call("getStep") as String)
        assertEquals(TimeUtil.getCurrentDate(), answer.getString("curtDate"))
        assertEquals("0", answer.getString("curtStep"))
    }

    @Test
    fun getStepAnswersNoStepsForADayWithoutARecord() {
        openMain()
        // The date is given and has no stored record, so the reply echoes that date with "0"
        // steps.
        val answer = JSONObject(call("getStep", "curtDate" to "2020-01-01") as String)
        assertEquals("2020-01-01", answer.getString("curtDate"))
        assertEquals("0", answer.getString("curtStep"))
    }

    @Test
    fun showPermissionsOpensTheAppsSettings() {
        openMain()
        assertEquals("showPermissions Success", call("showPermissions"))
        // The settings screen is opened for this app's own package, as the data URI below shows.
        val settings = shadowOf(main).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:${main.packageName}", settings.dataString)
    }

    @Test
    fun aShopIdThatAScreenReturnsIsSentToFlutter() {
        openMain()
        call("showPersonal", "userId" to "2")
        val personal = follow(main, TiePersonalAct::class.java).get()
        // Clicking the first post row starts TieDetailsAct for a result, which is taken from the
        // personal page below.
        click(personal.view<RecyclerView>(R.id.recyclerView).row(0).findViewById(R.id.itemLayout))
        val post = shadowOf(personal).nextStartedActivityForResult
        assertEquals(TieDetailsAct::class.java.name, post.intent.component!!.className)
        // No screen of this version answers 1001 by itself (the Flutter-era post screen did); the post answers it here.
        shadowOf(personal).receiveResult(post.intent, 1001, Intent().putExtra("shopId", 4))
        // Receiving 1001 with shopId 4 makes the personal page finish; its result code and intent
        // are then handed to MainAct, as the system would.
        assertTrue(personal.isFinishing)

        shadowOf(main).receiveResult(personal.intent, shadowOf(personal).resultCode, shadowOf(personal).resultIntent)
        // MainAct passes the shop id on as the JSON text {"shopId":4} on the plugin channel, and
        // sends nothing else.
        assertEquals(listOf("com.jzhu.counter/plugin" to "{\"shopId\":4}"), sentToFlutter())
    }

    @Test
    fun onlyAShopResultReachesFlutterAndAnUnknownCallIsNotImplemented() {
        openMain()
        call("showPersonal", "userId" to "2")
        val opened = shadowOf(main).nextStartedActivity
        // Neither an unknown result code nor a 1001 result without an intent sends anything to
        // Flutter.
        shadowOf(main).receiveResult(opened, 9999, Intent().putExtra("shopId", 4))
        shadowOf(main).receiveResult(opened, 1001, null)
        assertEquals(emptyList<Pair<String, Any>>(), sentToFlutter())

        // A method the channel does not handle gets notImplemented, which call turns into that
        // text.
        assertEquals("notImplemented", call("openCamera"))
    }
}
