/*
 * Shows a shop's manual reply texts in a pull-to-refresh list and lets the user add, edit or
 * delete them through dialogs. Every request sends uid, token and the shop id taken from the
 * "supplierId" intent extra, and a successful add or delete reloads the list. mSelectItem is the
 * shared state: tapping a row sets it, the add button clears it, and the edit dialog's callback
 * reads it to decide whether a reply_id is sent. Content stays hidden until the first successful
 * load, which then shows either the empty view or the list.
 */
package com.wt.meihekou.ui.act.supplier.order

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGAOnItemChildClickListener
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.google.gson.Gson
import com.valtavia.library.utils.dialog.PhotoDialog
import com.wt.meihekou.R
import com.wt.meihekou.app.Apps
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.SupplierReplyResp
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProAct
import com.wt.meihekou.utils.dialog.SupplierOrderReplyEditDialog
import com.wt.meihekou.utils.recyclerview.LinearSpacingItemDecoration

import java.util.ArrayList
import java.util.HashMap

import kotlinx.android.synthetic.main.act_supplier_order_reply_list.*

import org.json.JSONObject

/*
* 商家模块-订单-编辑人工回复内容
*
*/
class SupplierOrderReplyListAct : ProAct() {
    var mAdapter: ItemAdapter?=null
    var mPhotoDialog: PhotoDialog?=null
    var mEditDialog: SupplierOrderReplyEditDialog?=null
    /**
     * Row picked for editing or deleting; when null the edit callback passes -1, so the save
     * request carries no reply_id.
     */
    var mSelectItem:SupplierReplyResp?=null
    override fun getLayoutId(): Int {
        return R.layout.act_supplier_order_reply_list
    }
    override fun initView() {
        setTitle("编辑人工回复")

        initRefrashLayout()
        initOrderRecyclerView()

        reply_empty_layout.findViewById<TextView>(com.valtavia.library.R.id.base_empty_text).setText("暂无数据")
        // Stays hidden until a list response succeeds; onRequestError does nothing, so a failed
        // first load leaves it hidden.
        parent_layout.visibility = View.GONE
    }

    override fun initListener() {
        btn_add.setOnClickListener {
            // Clearing the selection before opening the dialog means the submit is sent without a
            // reply_id instead of reusing the last tapped row.
            mSelectItem=null
            showEditReplyDialog("")
        }
    }

    override fun initData() {
        showLoading("")

        onLoadReplyListAction()
    }

    fun initRefrashLayout() {
        smartRefreshLayout.setOnRefreshListener {
            onLoadReplyListAction()
        }
    }
    fun initOrderRecyclerView() {
        val spacing = Apps.dp2px(15f)
        val itemSpacing = Apps.dp2px(10f)
        recyclerView.addItemDecoration(LinearSpacingItemDecoration(spacing,spacing,itemSpacing,itemSpacing))
        recyclerView.layoutManager = LinearLayoutManager(context)
        mAdapter = ItemAdapter(recyclerView)

        recyclerView.adapter = mAdapter
        recyclerView.itemAnimator=DefaultItemAnimator()
        mAdapter!!.setOnItemChildClickListener(object : BGAOnItemChildClickListener {
            override fun onItemChildClick(parent: ViewGroup, childView: View, position: Int) {
                // The row is stored before the dialog opens because the delete and edit callbacks
                // read mSelectItem later, not the position.
                mSelectItem=mAdapter!!.data[position]
                when(childView.id){
                    R.id.text_reply_msg ->{
                        showChooseDialog()
                    }
                }
            }
        })
    }
    private fun showChooseDialog() {
        // The dialog is built and relabelled only on first use; later taps just show it again and
        // it keeps the relabelled buttons.
        if(mPhotoDialog==null){
            mPhotoDialog= PhotoDialog(context,object : PhotoDialog.OnClick{
                override fun click(v: View?) {
                    // The dialog's two buttons are repurposed: text_camera deletes the selected
                    // reply and text_photo edits it.
                    if (v!!.id == R.id.text_camera) { // 删除
                        mPhotoDialog!!.dismiss()
                        onDeleteAction(mSelectItem!!.id)
                    } else if (v.id == R.id.text_photo) { // 编辑
                        mPhotoDialog!!.dismiss()
                        showEditReplyDialog(mSelectItem!!.content)
                    }
                }
            })
            mPhotoDialog!!.show()
            mPhotoDialog!!.findViewById<TextView>(R.id.text_photo).text="编辑"
            mPhotoDialog!!.findViewById<TextView>(R.id.text_camera).text="删除"
        }else{
            mPhotoDialog!!.show()
        }
    }
    /**显示人工回复编辑框*/
    private fun showEditReplyDialog(defultMsg: String) {
        // Built once, so the callback reads mSelectItem at click time, for example the row tapped
        // last or null after the add button.
        if (mEditDialog == null) {
            mEditDialog = SupplierOrderReplyEditDialog(context, object : SupplierOrderReplyEditDialog.OnClick {
                override fun click(msg: String?) {
                    val id = if (mSelectItem != null) mSelectItem!!.id else -1
                    onAddAndEditAction(msg!!, id)
                }
            })
        }
        mEditDialog!!.show()
        // Prefills the text on every show: empty for a new reply, the row's content when editing.
        mEditDialog!!.setShowEditText(defultMsg)
    }

    private fun getSupplierId(): Int {
        // Every request goes through this; a missing extras bundle throws here.
        return intent.extras!!.getInt("supplierId")
    }

    /**查询人工回复列表*/
    fun onLoadReplyListAction() {
        val params = HashMap<String, String>()
        params["uid"] = getUId().toString()
        params["token"] = getToken()
        params["shop_id"] = getSupplierId().toString()
        onRequestAction(HttpUrls.SUPPLIER_REPLY_LIST_URL,
            HttpUrls.getRequestBody(params), object : IRequestCallback {
                override fun onRequestSuccess(msg: String?, response: String?) {
                    // optString gives an empty string when "data" is absent, which Gson turns into
                    // a null list.
                    val jsonData = JSONObject(response).optString("data")
                    parent_layout.visibility = View.VISIBLE
                    val list: List<SupplierReplyResp>? = Gson().fromJson(
                        jsonData,
                        SupplierReplyListTypeToken().type
                    )

                    // A null parse result is treated as an empty list, so the adapter never
                    // receives null.
                    val listData = list ?: ArrayList()
                    mAdapter!!.data = listData

                    // The whole list arrives in one response, so load-more is closed right away.
                    smartRefreshLayout.finishLoadMoreWithNoMoreData()
                    // For example 0 rows shows the empty layout and hides the refresh layout; 3
                    // rows does the reverse.
                    if (mAdapter!!.data.size == 0) {
                        reply_empty_layout.visibility = View.VISIBLE
                        smartRefreshLayout.visibility = View.GONE
                    } else {
                        reply_empty_layout.visibility = View.GONE
                        smartRefreshLayout.visibility = View.VISIBLE
                    }
                }
                // Called for success and failure alike, ending both the loading indicator and the
                // pull-to-refresh animation.
                override fun onRequestFinish() {
                    hideLoading()
                    smartRefreshLayout.finishRefresh()
                }

                override fun onRequestError(response: String?) {
                }
            })
    }

    fun onAddAndEditAction(content: String, replyId: Int) {
        val params = HashMap<String, String>()
        params["uid"] = getUId().toString()
        params["token"] = getToken()
        params["shop_id"] = getSupplierId().toString()
        params["content"] = content
        // -1 is the dialog callback's marker for a new reply; any other id sends reply_id to
        // change that reply.
        if (replyId != -1) {
            params["reply_id"] = replyId.toString()
        }
        onRequestAction(HttpUrls.SUPPLIER_ADD_URL,
            HttpUrls.getRequestBody(params), object : IRequestCallback {
                override fun onRequestSuccess(msg: String?, response: String?) {
                    JSONObject(response)
                    // The list is fetched again rather than patched locally, so the rows match the
                    // server after saving.
                    onLoadReplyListAction()
                }
                override fun onRequestFinish() {
                    hideLoading()
                }

                override fun onRequestError(response: String?) {
                }
            })
    }

    fun onDeleteAction(replyId: Int) {
        val params = HashMap<String, String>()
        params["uid"] = getUId().toString()
        params["token"] = getToken()
        params["shop_id"] = getSupplierId().toString()
        // The id comes from mSelectItem as set by the last row tap.
        params["reply_id"] = replyId.toString()
        onRequestAction(HttpUrls.SUPPLIER_DELETE_URL,
            HttpUrls.getRequestBody(params), object : IRequestCallback {
                override fun onRequestSuccess(msg: String?, response: String?) {
                    JSONObject(response)
                    showToast(msg)
                    // Reload removes the deleted row from the screen; the server's message is
                    // shown first.
                    onLoadReplyListAction()
                }
                override fun onRequestFinish() {
                    hideLoading()
                }

                override fun onRequestError(response: String?) {
                }
            })
    }

    /**
     * 内容适配器
     */
    class ItemAdapter : BGARecyclerViewAdapter<SupplierReplyResp> {

        constructor(recyclerView: RecyclerView?) : super(recyclerView, R.layout.act_supplier_order_reply_list_item)

        override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
            // Only the reply text reports clicks, which reach the listener set in
            // initOrderRecyclerView.
            helper.setItemChildClickListener(R.id.text_reply_msg)
        }

        override fun fillData(helper: BGAViewHolderHelper, position: Int, model: SupplierReplyResp) {
            // Each row shows just the reply content.
            helper.setText(R.id.text_reply_msg, model.content)
        }
    }
}
