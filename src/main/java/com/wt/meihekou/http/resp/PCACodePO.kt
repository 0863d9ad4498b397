/*
 * The top address level: an id, a title and its second-level CCodePO list.
 */
package com.wt.meihekou.http.resp

data class PCACodePO(val id: Int, val title: String, val two_list: List<CCodePO>)
