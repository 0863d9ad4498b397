package com.wt.meihekou.flutter

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.widget.TextView
import com.wt.meihekou.R
import com.wt.meihekou.ScreenTest
import com.wt.meihekou.ui.act.tab.HomeTabAct
import com.wt.meihekou.utils.step.service.StepService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

/** The step counter: HomeTabAct starts StepService where a step sensor exists; it keeps the day's steps, which Mine shows. */
class StepCounterTest : ScreenTest() {

    private val app get() = RuntimeEnvironment.getApplication()
    private val sensors get() = app.getSystemService(Context.SENSOR_SERVICE) as SensorManager

    private fun sensor(type: Int): Sensor {
        val sensor = ShadowSensor.newInstance(type)
        shadowOf(sensors).addSensor(sensor)
        return sensor
    }

    private fun event(sensor: Sensor, value: Float) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(floatArrayOf(value)).build())
    }

    /** Stands in for the system: the service that the app's bind creates, and its binder handed to the app. */
    private fun serviceForBind() {
        // Created before the screen starts, so its binder is ready when the screen binds.
        val service = Robolectric.buildService(StepService::class.java).create().get()
        // Without this, the screen's bindService gets no binder and its connection never receives
        // the service.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, StepService::class.java), service.onBind(Intent()))
    }


    @Test
    fun theServiceKeepsTodaysStepsFromTheCounterAndMineShowsThem() {
        val counter = sensor(Sensor.TYPE_STEP_COUNTER)
        serviceForBind()
        val home = start(HomeTabAct::class.java).get()
        assertEquals(StepService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        assertEquals(1, shadowOf(app).boundServiceConnections.size)
        // The counter gives the steps since the phone started: counting begins at the first reading.
        event(counter, 5000f)
        event(counter, 5030f)
        // 5042 minus the first reading of 5000 gives 42, the value that Mine shows.
        event(counter, 5042f)

        click(home.view(R.id.tab_mine))
        assertEquals("42", home.view<TextView>(R.id.text_step).text.toString())
    }

    @Test
    fun withoutAStepSensorNoServiceRuns() {
        start(HomeTabAct::class.java)
        // No step sensor is added in this test, so the device has neither type.
        assertNull(shadowOf(app).nextStartedService)
        assertTrue(shadowOf(app).boundServiceConnections.isEmpty())
    }
}
