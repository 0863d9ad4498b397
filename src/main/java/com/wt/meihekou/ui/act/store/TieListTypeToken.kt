/*
 * Captures List<TieResp> so Gson can parse the post list's data array.
 */
package com.wt.meihekou.ui.act.store

import com.google.gson.reflect.TypeToken
import com.wt.meihekou.http.resp.TieResp

class TieListTypeToken internal constructor() : TypeToken<List<TieResp>>()
