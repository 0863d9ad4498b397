/*
 * The middle address level: an id, a title and its third-level entries.
 */
package com.wt.meihekou.http.resp

data class CCodePO(val id: Int, val title: String, val three_list: List<AddressInfoPO>)
