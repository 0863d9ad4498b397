/*
 * Checks SPUtils on Robolectric's preferences. An Int, a String, a Boolean and a Double are each
 * read back through a default of the kind its getter expects. The same values are then found in
 * the kept share_data.xml file once it is reopened as new preferences. The second test covers
 * defaults for absent keys, remove dropping one key and leaving the others, and clear emptying the
 * file.
 */
package com.valtavia.library.utils

import android.content.Context
import android.content.SharedPreferences
import com.wt.meihekou.config.Configs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SPUtilsTest {

    /** What a restarted app reads: the kept file, copied and opened as preferences never read before. */
    private fun readAfterRestart(): SharedPreferences {
        val app = RuntimeEnvironment.getApplication()
        val dir = File(app.dataDir, "shared_prefs")
        // The copy under a new name forces a fresh load from disk, because preferences already
        // opened as share_data would answer from memory.
        File(dir, "share_data.xml").copyTo(File(dir, "after_restart.xml"), overwrite = true)
        return app.getSharedPreferences("after_restart", Context.MODE_PRIVATE)
    }

    @Test
    fun keepsEachValueAcrossARestartAndReadsItByTheDefaultsType() {
        SPUtils.put(Configs.UID, 7)
        SPUtils.put(Configs.TOKEN, "abc")
        SPUtils.put(Configs.isLogin, true)
        SPUtils.put(Configs.LONGITUDE, 125.93)

        assertEquals(7, SPUtils.get(Configs.UID, -1))
        assertEquals("abc", SPUtils[Configs.TOKEN, ""])
        assertEquals(true, SPUtils.get(Configs.isLogin, false))
        // The Double is read with a String default and compared as text; the restarted read below
        // shows that it is kept as the string 125.93.
        assertEquals("125.93", SPUtils.get(Configs.LONGITUDE, "0").toString())

        val restarted = readAfterRestart()
        assertEquals(7, restarted.getInt(Configs.UID, -1))
        assertEquals("abc", restarted.getString(Configs.TOKEN, null))
        assertTrue(restarted.getBoolean(Configs.isLogin, false))
        assertEquals("125.93", restarted.getString(Configs.LONGITUDE, null))
    }

    @Test
    fun givesTheDefaultWhenNothingIsKeptOrAfterRemoveAndClear() {
        assertEquals(-1, SPUtils.get(Configs.UID, -1))
        assertEquals("0", SPUtils.get(Configs.LATITUDE, "0"))
        assertEquals(true, SPUtils[Configs.isFirstInstall, true])

        SPUtils.put(Configs.UID, 7)
        SPUtils.put(Configs.TOKEN, "abc")
        SPUtils.remove(Configs.UID)
        assertEquals(-1, SPUtils.get(Configs.UID, -1))
        assertEquals("abc", SPUtils.get(Configs.TOKEN, ""))

        SPUtils.clear()
        assertEquals("", SPUtils.get(Configs.TOKEN, ""))
        assertTrue(readAfterRestart().all.isEmpty())
    }
}
