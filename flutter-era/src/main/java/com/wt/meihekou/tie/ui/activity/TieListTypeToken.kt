/*
 * Gives Gson the generic List<TieResp> type for parsing post lists.
 */
package com.wt.meihekou.tie.ui.activity

import com.google.gson.reflect.TypeToken
import com.wt.meihekou.http.resp.TieResp

class TieListTypeToken : TypeToken<List<TieResp>>()
