/*
 * Supplies Gson the generic list type for reply list parsing.
 */
package com.wt.meihekou.ui.act.supplier.order

import com.google.gson.reflect.TypeToken
import com.wt.meihekou.http.resp.SupplierReplyResp

class SupplierReplyListTypeToken : TypeToken<List<SupplierReplyResp>>()
