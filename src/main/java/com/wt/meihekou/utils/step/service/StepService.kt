package com.wt.meihekou.utils.step.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Binder
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.wt.meihekou.R
import com.wt.meihekou.utils.step.bean.StepEntity
import com.wt.meihekou.utils.step.db.StepDataDao
import com.wt.meihekou.utils.step.utils.TimeUtil

/**
 * Counts steps while it runs, as a foreground service, and stores each day's total through
 * StepDataDao under TimeUtil's date. It listens to the step counter sensor (cumulative since boot:
 * the difference between two readings is added) or, when there is none, to the step detector (one
 * event per step). Steps taken while the service is not running are not counted. Today's record is
 * there from the start (0 steps when none is stored), as the Flutter side's getStep reads it.
 */
class StepService : Service(), SensorEventListener {

    private lateinit var sensorManager: SensorManager
    private lateinit var stepDataDao: StepDataDao

    /** The last step counter reading; -1 until the first one arrives. */
    private var lastCounter = -1f
    private var curDate = ""
    private var curSteps = 0

    override fun onCreate() {
        super.onCreate()
        // Runs before anything else. buildNotification creates the channel it needs on Android 8
        // and later.
        startForeground(NOTIFICATION_ID, buildNotification())
        stepDataDao = StepDataDao(this)
        // Loads today's stored total into curSteps, or creates today's row with 0 steps.
        addSteps(0)
        sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // The step detector is used only when there is no step counter. With neither, no listener
        // is registered and today's total stays as stored.
        val sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER)
            ?: sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR)
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL)
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // After the system kills it, the service is recreated and onCreate runs again. lastCounter
        // starts from -1, so steps taken in the gap are lost.
        return START_STICKY
    }

    override fun onBind(intent: Intent): IBinder {
        // This plain Binder exposes no methods, so binding only keeps the service alive.
        return Binder()
    }

    override fun onSensorChanged(event: SensorEvent) {
        if (event.sensor.type == Sensor.TYPE_STEP_COUNTER) {
            val counter = event.values[0]
            // The first reading only sets the baseline. For example, readings of 5000 and then
            // 5012 add 12 steps.
            val added = if (lastCounter < 0) 0 else (counter - lastCounter).toInt()
            lastCounter = counter
            addSteps(added)
        } else {
            // Each detector event counts as exactly one step, and its values are ignored.
            addSteps(1)
        }
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
    }

    /**
     * Adds to today's total and stores it; on a new day the total starts from what is stored for it.
     */
    private fun addSteps(added: Int) {
        // The date is checked on every event, so the first step after midnight starts the new
        // day's row.
        val today = TimeUtil.getCurrentDate()
        val stored = stepDataDao.getCurDataByDate(today)
        // On the first call curDate is "", so this branch always runs once and loads what is
        // stored.
        if (today != curDate) {
            curDate = today
            // The stored text is always written from an Int here, so toInt can read it.
            curSteps = stored?.steps?.toInt() ?: 0
        }
        curSteps += added
        val entity = StepEntity(curDate, curSteps.toString())
        // Inserts only when no row exists, which keeps to the UNIQUE date column.
        if (stored == null) {
            stepDataDao.addNewData(entity)
        } else {
            stepDataDao.updateCurData(entity)
        }
    }

    override fun onDestroy() {
        sensorManager.unregisterListener(this)
        super.onDestroy()
    }

    private fun buildNotification(): android.app.Notification {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // IMPORTANCE_LOW shows the notification without sound. Creating an existing channel
            // again changes nothing.
            val channel = NotificationChannel(CHANNEL_ID, "计步", NotificationManager.IMPORTANCE_LOW)
            (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(channel)
        }
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.mipmap.icon)
            .setContentTitle(getString(R.string.app_name))
            .setContentText("正在计步")
            .setOngoing(true)
            .build()
    }

    companion object {
        private const val CHANNEL_ID = "step"
        /**
         * startForeground needs a non-zero id.
         */
        private const val NOTIFICATION_ID = 1001
    }
}
