/*
 * Gson type token that lets the date list response be parsed into a list of BookingDateResp
 * objects.
 */
package com.wt.meihekou.ui.act.store

import com.google.gson.reflect.TypeToken
import com.wt.meihekou.http.resp.BookingDateResp

class BookingDateListTypeToken : TypeToken<List<BookingDateResp?>?>()
