/*
 * Captures List<ShopResp> so Gson can parse the store search data array.
 */
package com.wt.meihekou.ui.act.store

import com.google.gson.reflect.TypeToken
import com.wt.meihekou.http.resp.ShopResp

class StoreSearchListTypeToken internal constructor() : TypeToken<List<ShopResp>>()
