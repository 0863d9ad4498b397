package com.valtavia.library.utils

import android.content.Context
import android.content.SharedPreferences
import com.valtavia.library.BaseApp

/**
 * The app's stored settings, in one SharedPreferences file of the running BaseApp. The type of the value
 * decides how it is kept (String, Int, Boolean, Float, Long; anything else as its text), and get's default
 * decides how it is read back.
 */
object SPUtils {
    private const val FILE_NAME = "share_data"

    /**
     * Looked up on each call; before BaseApp.onCreate has run, getApp is null and this throws.
     */
    private fun preferences(): SharedPreferences =
        BaseApp.getApp().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    @JvmStatic
    fun put(key: String, value: Any?) {
        val editor = preferences().edit()
        // A value of any other type is stored as its text, and null as a null string, which
        // removes the key.
        when (value) {
            is String -> editor.putString(key, value)
            is Int -> editor.putInt(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Float -> editor.putFloat(key, value)
            is Long -> editor.putLong(key, value)
            else -> editor.putString(key, value?.toString())
        }
        // commit writes the file before returning, on the calling thread.
        editor.commit()
    }

    @JvmStatic
    operator fun get(key: String, default: Any): Any {
        val preferences = preferences()
        // The default must have the type the key was stored with: after put("n", 5), get("n", 5L)
        // throws ClassCastException. Any other default reads the key as text, so get("x", 1.5)
        // returns a String.
        return when (default) {
            is String -> preferences.getString(key, default) ?: default
            is Int -> preferences.getInt(key, default)
            is Boolean -> preferences.getBoolean(key, default)
            is Float -> preferences.getFloat(key, default)
            is Long -> preferences.getLong(key, default)
            else -> preferences.getString(key, null) ?: default
        }
    }

    @JvmStatic
    fun remove(key: String) {
        preferences().edit().remove(key).commit()
    }

    @JvmStatic
    fun clear() {
        preferences().edit().clear().commit()
    }
}
