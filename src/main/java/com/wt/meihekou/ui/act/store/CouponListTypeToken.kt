/*
 * Gson type token that lets the coupon list response be parsed into a list of CouponResp objects.
 */
package com.wt.meihekou.ui.act.store

import com.google.gson.reflect.TypeToken
import com.wt.meihekou.http.resp.CouponResp

class CouponListTypeToken : TypeToken<List<CouponResp?>?>()
