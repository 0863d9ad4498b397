/*
 * Checks that the cache size counts files in nested folders, and that clearing removes them but
 * keeps the cache directory itself.
 */
package com.wt.meihekou.utils.helper

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DataCleanHelperTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun sizeCountsTheCacheFilesAndClearingEmptiesTheCache() {
        // The cache is cleared first, so files left by earlier runs cannot change the size.
        DataCleanHelper.clearAllCache(context)
        assertEquals("0B", DataCleanHelper.getTotalCacheSize(context))

        File(context.cacheDir, "a.bin").writeBytes(ByteArray(2048))
        val sub = File(context.cacheDir, "images").apply { mkdirs() }
        File(sub, "b.bin").writeBytes(ByteArray(1024))
        // 2048 + 1024 = 3072 bytes, which reads as 3.00KB.
        assertEquals("3.00KB", DataCleanHelper.getTotalCacheSize(context))

        DataCleanHelper.clearAllCache(context)
        assertEquals("0B", DataCleanHelper.getTotalCacheSize(context))
        assertFalse(sub.exists())
        assertTrue(context.cacheDir.exists())
    }
}
