/*
 * Names the generic reply list type so Gson can deserialize it.
 */
package com.wt.meihekou.utils.dialog

import com.google.gson.reflect.TypeToken
import com.wt.meihekou.http.resp.SupplierReplyResp

class ReplyListTypeToken : TypeToken<List<SupplierReplyResp>>()
