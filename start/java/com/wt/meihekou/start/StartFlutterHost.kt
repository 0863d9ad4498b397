package com.wt.meihekou.start

import android.Manifest
import android.app.Activity
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import com.wt.meihekou.MainAct
import com.wt.meihekou.plugin.FlutterPluginJumpToAct
import com.wt.meihekou.utils.step.service.StepService
import io.flutter.plugin.common.MethodChannel
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowSensor
import standin.server.StandInServer

/**
 * The Flutter host's start: launches MainAct as the Flutter engine would and delivers on its channel, as the Dart
 * side would, getStep for today, showFound and showFoundDetails of a stand-in post. For each it prints the answer
 * sent back and the screen that the app opened, as StartApp prints one. Not part of the test run: the README's
 * Flutter start command runs it alone.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class StartFlutterHost {
    /**
     * A separate StartApp used only for settle and show; its counter starts at 1 again and it
     * writes to the same target/start folder.
     */
    private val screens = StartApp()

    @Test
    fun start() {
        StandInServer.start()
        val app = RuntimeEnvironment.getApplication()
        // The phone has a step sensor and the person allows step counting, so MainAct starts StepService.
        shadowOf(app.getSystemService(Context.SENSOR_SERVICE) as SensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_DETECTOR))
        shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION, Manifest.permission.STATUS_BAR)
        val main = Robolectric.buildActivity(MainAct::class.java).setup().get()
        // Robolectric only records startService, so the service is created here to make it run;
        // this is skipped if MainAct started none.
        shadowOf(app).nextStartedService?.let { Robolectric.buildService(StepService::class.java, it).create() }
        screens.settle()
        screens.show(main, null)
        call(main, "getStep")
        call(main, "showFound")
        call(main, "showFoundDetails", "tieId" to "3")
    }

    private fun call(main: MainAct, method: String, vararg args: Pair<String, String>) {
        println("-> $method ${mapOf(*args)}")
        // Delivered on the engine's dart executor, so the plugin receives the call as if it came
        // from Dart.
        main.flutterEngine.dartExecutor.deliverMethodCall(FlutterPluginJumpToAct.CHANNEL, method, mapOf(*args), object : MethodChannel.Result {
            override fun success(result: Any?) = println("   answer: $result")

            override fun notImplemented() = println("   answer: notImplemented")
        })
        screens.settle()
        // A call that opens no screen ends after its answer is printed.
        val next = shadowOf(main).nextStartedActivity ?: return
        val opened = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
        screens.settle()
        screens.show(opened, null)
    }
}
