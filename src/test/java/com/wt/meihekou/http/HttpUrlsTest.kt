/*
 * Checks the JSON that HttpUrls.getRequestBody writes: the body is written into an okio Buffer,
 * read back as UTF-8 and parsed, so each key can be asserted.
 */
package com.wt.meihekou.http

import okio.Buffer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HttpUrlsTest {

    private fun json(map: Map<String, String>?): JSONObject {
        val buffer = Buffer()
        HttpUrls.getRequestBody(map).writeTo(buffer)
        return JSONObject(buffer.readUtf8())
    }

    @Test
    fun requestBodyAddsVersionAndPlatformToWhatItIsGiven() {
        val body = json(mapOf("uid" to "7", "page" to "1"))
        assertEquals("7", body.getString("uid"))
        assertEquals("1", body.getString("page"))
        assertEquals("20", body.getString("version_code"))
        assertEquals("1", body.getString("platform"))
        // The two given keys plus version_code and platform make four, so nothing else is added.
        assertEquals(4, body.length())

        // A null map still yields a body holding just the two added keys.
        val empty = json(null)
        assertEquals("20", empty.getString("version_code"))
        assertEquals(2, empty.length())
    }
}
