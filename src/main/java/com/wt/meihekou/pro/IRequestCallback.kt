package com.wt.meihekou.pro

import org.json.JSONException

/**
 * 请求回调
 */

interface IRequestCallback : IProCallback {
    /**
     * Implementations may throw JSONException while parsing the response; the caller in ProAct
     * catches it, so the failure is only logged.
     */
    @Throws(JSONException::class)
    fun onRequestSuccess(msg: String, response: String)

    fun onRequestError(response: String)

    fun onRequestFinish()
}
