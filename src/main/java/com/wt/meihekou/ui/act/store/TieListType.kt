package com.wt.meihekou.ui.act.store

import com.google.gson.reflect.TypeToken
import com.wt.meihekou.http.resp.TieResp

/**
 * Gson type token that keeps the List element type for deserializing tie lists.
 */
class TieListType : TypeToken<List<TieResp>>()
