package com.wt.meihekou.utils.step.utils

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager

class StepCountCheckUtil {
    companion object {
        /**
         * True when the device has a step counter, or a step detector that StepService falls back on.
         */
        fun isSupportStepCountSensor(context: Context): Boolean {
            val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
            // Either sensor is enough; this is false only when the device reports neither a step
            // counter nor a step detector.
            return sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER) != null ||
                    sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR) != null
        }
    }
}
