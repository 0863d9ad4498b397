/*
 * Holds the List<ShopResp> type so Gson can parse product lists.
 */
package com.wt.meihekou.ui.fragment.shop

import com.google.gson.reflect.TypeToken
import com.wt.meihekou.http.resp.ShopResp

internal class ShopSpellListTypeToken : TypeToken<List<ShopResp>>()
