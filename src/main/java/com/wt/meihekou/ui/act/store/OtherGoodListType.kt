/*
 * Gson type token for List<FoodBrandResp>, keeping element types when parsing list JSON.
 */
package com.wt.meihekou.ui.act.store

import com.google.gson.reflect.TypeToken
import com.wt.meihekou.http.resp.FoodBrandResp

class OtherGoodListType : TypeToken<List<FoodBrandResp>>()
