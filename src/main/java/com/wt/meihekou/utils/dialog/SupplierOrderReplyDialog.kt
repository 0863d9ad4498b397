/*
 * Shows a centered dialog that lists quick replies for one shop and reports the user's choice
 * through OnClick. The list is fetched by onLoadReplyListAction, which needs initView to have run,
 * because it uses mAdapter and the views that initRecyclerView sets up. The parsed replies go into
 * ItemAdapter. The dialog then shows either the list or the empty layout. Tapping a reply's text,
 * or the edit button, dismisses the dialog before the matching callback runs.
 */
package com.wt.meihekou.utils.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import com.google.gson.Gson
import com.valtavia.library.R.id.base_empty_text
import com.wt.meihekou.R
import com.wt.meihekou.app.Apps
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.SupplierReplyResp
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProDialog
import kotlinx.android.synthetic.main.dialog_supplier_order_reply.*
import org.json.JSONObject

/**
 * @function: 快捷回复 Dialog
 */
class SupplierOrderReplyDialog (context: Context?, click: OnClick): ProDialog(context) {

    /**
     * Both callbacks fire only after the dialog has dismissed itself.
     */
    interface OnClick{
        fun onEditClick()
        fun onSelectItemClick(item: SupplierReplyResp)
    }

    /**
     * Null until initRecyclerView creates it, so every later use relies on the view having been
     * set up.
     */
    var mAdapter : ItemAdapter?= null
    private val onClick = click

    override fun initLayoutId(): Int {
        return R.layout.dialog_supplier_order_reply
    }
    override fun initData() {

    }

    override fun initView() {
        setOnClickListener(R.id.edit_reply)
        initRecyclerView()
        // Sets the text shown by the empty layout when the loaded list has no items.
        reply_empty_layout.findViewById<TextView>(R.id.base_empty_text).text = "暂无数据"
    }

    private fun initRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(context)
        mAdapter = ItemAdapter(recyclerView)
        recyclerView.adapter = mAdapter
        recyclerView.itemAnimator = DefaultItemAnimator()
        // Only the content text view is registered as a child click target (see ItemAdapter), so
        // this handler resolves the tapped reply by its adapter position.
        mAdapter!!.setOnItemChildClickListener{ group, view, position ->
            val item = mAdapter!!.data[position]
            if (view!!.id == com.wt.meihekou.R.id.reply_item_content){
                if (onClick != null){
                    dismiss()
                    onClick!!.onSelectItemClick(item)
                }

            }
        }
    }

    /**
     * Binds each SupplierReplyResp's content into a row and makes that text view clickable.
     */
    class ItemAdapter(recyclerView: androidx.recyclerview.widget.RecyclerView?) :
        BGARecyclerViewAdapter<SupplierReplyResp>(recyclerView, R.layout.dialog_supplier_order_reply_item) {
        override fun setItemChildListener(
            helper: BGAViewHolderHelper,
            viewType: Int
        ) {
            helper.setItemChildClickListener(com.wt.meihekou.R.id.reply_item_content)
        }

        override fun fillData(
            helper: BGAViewHolderHelper,
            position: Int,
            model: SupplierReplyResp
        ) {
            helper.setText(com.wt.meihekou.R.id.reply_item_content, model.content)
        }
    }

    override fun onViewClick(v: View) {
        when(v.id){
            R.id.edit_reply ->{
                if (onClick != null) {
                    dismiss()
                    onClick!!.onEditClick()
                }
            }
        }
    }

    /**
     * Posts uid, token and shop_id to the reply list endpoint and replaces the adapter data with
     * the result.
     */
    fun onLoadReplyListAction(shopId:Int){
        val bodyMap = HashMap<String, String>()
        bodyMap["uid"] = getUId().toString()
        bodyMap["token"] = getToken()
        bodyMap["shop_id"] = shopId.toString()
        onRequestAction(HttpUrls.SUPPLIER_REPLY_LIST_URL, HttpUrls.getRequestBody(bodyMap),
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String?, response: String?) {
                    // The replies sit under the response's "data" key as a JSON array, so that key
                    // is pulled out as a string and parsed with Gson.
                    val jsonStr = JSONObject(response).optString("data")
                    var mList = Gson().fromJson<List<SupplierReplyResp>>(
                        jsonStr,
                        ReplyListTypeToken().type
                    )
                    // Gson returns null when "data" is missing, because optString then gives an
                    // empty string. An empty list is used instead, so the empty state shows.
                    if (mList == null ){
                        mList = ArrayList()
                    }
                    mAdapter!!.data = mList
                    // Exactly one of the two views is visible: the empty layout for zero items,
                    // otherwise the list.
                    if (mAdapter!!.data.size == 0) {
                        reply_empty_layout.visibility = View.VISIBLE
                        recyclerView.visibility = View.GONE
                    }else {
                        reply_empty_layout.visibility = View.GONE
                        recyclerView.visibility = View.VISIBLE
                    }
                }

                // On error, the previous data and visibility stay as they were.
                override fun onRequestError(msg: String?) {
                }
                override fun onRequestFinish() {
                }
            })
    }

    override fun initWindow() {
        val params = window!!.attributes
        // The integer division happens first. For example, 1080 / 4 * 3 = 810 pixels wide, and a
        // 1920 height gives 960.
        params.width = Apps.getPhoneWidth() / 4 * 3
        params.height =  Apps.getPhoneHeight() / 2
        window!!.attributes = params
        window!!.setGravity( Gravity.CENTER)
    }
}
