package com.wt.meihekou.ui.act.store

import com.google.gson.reflect.TypeToken
import com.wt.meihekou.http.resp.ShopResp

/**
 * Gson type token that keeps the List element type for deserializing shop lists.
 */
class StoreListType : TypeToken<List<ShopResp>>()
