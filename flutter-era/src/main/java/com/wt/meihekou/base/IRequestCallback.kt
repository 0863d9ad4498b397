package com.wt.meihekou.base

import org.json.JSONException

/**
 * Callbacks for a request; onRequestSuccess may throw JSONException while parsing the response.
 */
interface IRequestCallback: IProCallback {

    /**
     * 请求的成功回调
     *  @param msg 返回的信息说明
     *  @param response 返回的数据
     */
    @Throws(JSONException::class)
    fun onRequestSuccess(msg: String,response: String)

    /**
     * 请求的错误信息
     * @param response 返回的错误内容
     */
    fun onRequestError(response: String)

    /**
     * 请求的结束回调
     */
    fun onRequestFinish()
}
