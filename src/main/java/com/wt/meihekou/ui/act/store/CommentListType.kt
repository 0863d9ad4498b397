/*
 * Gson type token for List<CommentResp>, keeping the element type when list JSON is parsed.
 */
package com.wt.meihekou.ui.act.store

import com.google.gson.reflect.TypeToken
import com.wt.meihekou.http.resp.CommentResp

class CommentListType : TypeToken<List<CommentResp>>()
