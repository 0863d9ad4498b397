/*
 * Shows the user's shopping cart as a refreshable list and keeps a bottom bar in step with it: the
 * select-all icon, the running total and the buy, collect and delete buttons. Every change to an
 * item's selection or quantity goes back through isSelectAll, which recomputes the total and the
 * icon. Every successful delete or collect reloads the whole list from the cart endpoint. A reload
 * also puts the screen into the mode where isEditor is true, with the price layout shown. Quantity
 * changes are applied to the item first and then sent to the server, and the row is redrawn only
 * when that request succeeds.
 */
package com.wt.meihekou.ui.act.shop

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavia.library.weight.font.BoldTextView
import com.valtavia.library.weight.font.MediumTextView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.wt.meihekou.R
import com.wt.meihekou.adapter.shop.ShopCarAdapter
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.ShopCarBean
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProAct
import com.wt.meihekou.ui.act.shop.order.OrderSubmitAct
import com.wt.meihekou.utils.dialog.TipsDialog

import org.json.JSONObject

class ShopCarAct : ProAct() {

    /**
     * Created in initRecyclerView. Every use dereferences it with !!, so initView must have run
     * before any listener, load or selection method touches it.
     */
    var mCarAdapter: ShopCarAdapter? = null
    /**
     * When true, the price layout and "编辑" label are shown, and items with kc_status 1 or num
     * above stock cannot be selected. When false, the delete button is shown instead. The adapter
     * always receives the inverse of this flag.
     */
    var isEditor = false

    override fun getLayoutId(): Int {
        return R.layout.act_car
    }

    override fun initView() {
        setTitle("购物车")
        initRefreshLayout()
        initRecyclerView()
    }

    override fun initListener() {
        toolbarRightText.setOnClickListener {
            onCheckEditor()
        }

        // Toggles between selecting and clearing every item. Calling isSelectAll in the condition
        // already deselects unavailable items and refreshes the icon before the loop runs.
        findViewById<LinearLayout>(R.id.all_layout).setOnClickListener {
            if (!isSelectAll()) {
                for (bean in mCarAdapter!!.data) {
                    // This is the same availability rule isSelectAll applies, so unavailable items
                    // stay unselected even when everything else is selected.
                    if (isEditor && (bean.kc_status == 1 || bean.num > bean.stock)) {
                        bean.isSelect = false
                        continue
                    }
                    bean.isSelect = true
                }
            } else {
                // Both paths set isSelect to false, so every item ends up deselected.
                for (bean in mCarAdapter!!.data) {
                    if (isEditor && (bean.kc_status == 1 || bean.num > bean.stock)) {
                        bean.isSelect = false
                        continue
                    }
                    bean.isSelect = false
                }
            }
            mCarAdapter!!.notifyDataSetChanged()
            // Runs after the redraw so the icon and total reflect the new selections.
            isSelectAll()
        }

        findViewById<MediumTextView>(R.id.text_buy).setOnClickListener {
            if (getSelectCarIds().isEmpty()) {
                showToast("请选择想要购买的商品")
                return@setOnClickListener
            }
            // The selected ids travel as one comma-joined string, built by getSelectCarIds.
            val bundle = Bundle()
            bundle.putInt("buyType", 1)
            bundle.putInt("orderType", 2)
            bundle.putString("orderCarIds", getSelectCarIds())
            // Request code 9999 is shared with the product-details screen. Either one returning
            // triggers a full cart reload in onActivityResult.
            onIntentForResult(OrderSubmitAct::class.java, bundle, 9999)
        }

        findViewById<MediumTextView>(R.id.text_collect).setOnClickListener {
            if (getSelectCarIds().isEmpty()) {
                showToast("请选择想要收藏的商品")
                return@setOnClickListener
            }
            onAddCollectAction()
        }

        findViewById<MediumTextView>(R.id.text_delete).setOnClickListener {
            if (getSelectCarIds().isEmpty()) {
                showToast("请选择想要删除的商品")
                return@setOnClickListener
            }
            // Only the confirm button deletes. All currently selected ids are read again at the
            // moment of confirming.
            val dialog = TipsDialog(context, object : TipsDialog.OnClick {
                override fun click(view: View) {
                    if (view.id == R.id.tv_confirm) {
                        onDeleteCarAction(getSelectCarIds()) }
                }
            })
            dialog.show()
            dialog.setTips("确定要删除吗?")
            dialog.setCancelText("取消")
            dialog.setConfirmText("确定")
        }

        findViewById<MediumTextView>(R.id.text_shop).setOnClickListener {
            finish()
        }
    }

    override fun initData() {
        // Only this first load and result-driven reloads show the loading view. A pull-to-refresh
        // relies on the refresh header instead.
        showLoading("")
        onLoadCarAction()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result code is not checked, so a reload happens even when the other screen was
        // cancelled.
        if (requestCode == 9999) {
            showLoading("")
            onLoadCarAction()
        }
    }

    private fun initRefreshLayout() {
        // The cart loads as a single page, so only pull-to-refresh is enabled.
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableLoadMore(false)
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener(object :
            OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                onLoadCarAction()
            }
        })
    }

    private fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        mCarAdapter = ShopCarAdapter(findViewById(R.id.recyclerView))
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mCarAdapter
        findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = DefaultItemAnimator()
        // Dispatches on the clicked child view. The item is read by position before any branch
        // runs.
        mCarAdapter!!.setOnItemChildClickListener { group, view, position ->
            val item = mCarAdapter!!.data[position]
            if (view.id == R.id.itemLayout) {
                if (item.kc_status == 1) {
                    showToast("该商品已下架")
                    return@setOnItemChildClickListener
                }
                val bundle = Bundle()
                bundle.putInt("pId", item.id)
                onIntentForResult(ShopDetailsAct::class.java, bundle, 9999)
            } else if (view.id == R.id.img_status) {
                // Selection toggling is blocked for unavailable items only while isEditor is true.
                if (isEditor && (item.kc_status == 1 || item.num > item.stock)) {
                    return@setOnItemChildClickListener
                }
                item.isSelect = !item.isSelect
                mCarAdapter!!.notifyItemChanged(position)
                isSelectAll()
            } else if (view.id == R.id.shopReduce) {
                if (item.kc_status == 1) {
                    showToast("该商品已下架")
                    return@setOnItemChildClickListener
                }
                // The quantity floor is 1; removing an item goes through the delete button
                // instead.
                if (item.num == 1) {
                    showToast("数量不可再减少了")
                    return@setOnItemChildClickListener
                }
                // The local count changes before the request, so the redraw on success shows the
                // new value without a reload.
                item.num = item.num - 1
                onAddCarAction(position, item.id, 2)
            } else if (view.id == R.id.img_add) {
                if (item.kc_status == 1) {
                    showToast("该商品已下架")
                    return@setOnItemChildClickListener
                }
                // The ceiling is the item's stock; for example, with stock 5, num 5 stops here and
                // num 4 becomes 5.
                if (item.num >= item.stock) {
                    showToast("库存不足")
                    return@setOnItemChildClickListener
                }
                item.num = item.num + 1
                onAddCarAction(position, item.id, 1)
            } else if (view.id == R.id.del_layout) {
                val dialog = TipsDialog(context, object : TipsDialog.OnClick {
                    override fun click(view: View) {
                        if (view.id == R.id.tv_confirm) {
                            // The row is removed at once. The list is then reloaded when the
                            // server confirms the delete.
                            mCarAdapter!!.removeItem(item)
                            onDeleteCarAction(item.car_id.toString())
                        }
                    }
                })
                dialog.show()
                dialog.setTips("确定要删除吗?")
                dialog.setCancelText("取消")
                dialog.setConfirmText("确定")
            }
        }
    }

    private fun setProductList(list: List<ShopCarBean>) {
        if (list.isEmpty()) {
            // An empty result hides the toolbar action and shows the empty layout. The adapter
            // data is cleared as well.
            mCarAdapter!!.setData(list)
            isSelectAll()
            hidRightView()
            findViewById<LinearLayout>(R.id.car_empty_layout).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.car_empty_layout).visibility = View.GONE
            mCarAdapter!!.setData(list)
            isSelectAll()
        }
    }

    private fun setCarNums(num: Int) {
        // The count text is written and then immediately hidden, so the value is kept but not
        // shown.
        findViewById<MediumTextView>(R.id.text_count).text = "共" + num + "件商品"
        findViewById<MediumTextView>(R.id.text_count).visibility = View.GONE
    }

    private fun onCheckEditor() {
        // Flips the mode and updates the toolbar label, its color and which bottom controls are
        // visible, then recomputes the selection. This is needed because the availability rule
        // depends on the new mode.
        isEditor = !isEditor
        if (!isEditor) {
            setRightTextView("完成")
            setRightTextColor(ContextCompat.getColor(context, R.color.theme_color))
            findViewById<MediumTextView>(R.id.text_collect).visibility = View.GONE
            findViewById<MediumTextView>(R.id.text_delete).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.price_layout).visibility = View.GONE
        } else {
            setRightTextView("编辑")
            setRightTextColor(ContextCompat.getColor(context, R.color.black))
            findViewById<MediumTextView>(R.id.text_collect).visibility = View.GONE
            findViewById<MediumTextView>(R.id.text_delete).visibility = View.GONE
            findViewById<LinearLayout>(R.id.price_layout).visibility = View.VISIBLE
        }
        mCarAdapter!!.setCheckEditor(!isEditor)
        isSelectAll()
    }

    /**
     * Returns true only when every counted item is selected. It also sums new_price × num over
     * selected items; for example, 12.5 × 2 plus 3.0 × 1 gives 28.0. In the mode where isEditor is
     * true, unavailable items are forced to unselected and skipped. So with two items where one is
     * unavailable and the other selected, the result is true.
     */
    fun isSelectAll(): Boolean {
        var isSelectAll = true
        var total: Double = 0.0
        for (bean in mCarAdapter!!.data) {
            // Unavailable items are deselected and ignored, unless they are the only item
            if (isEditor && (bean.kc_status == 1 || bean.num > bean.stock)) {
                bean.isSelect = false
                if (mCarAdapter!!.data.size == 1) {
                    isSelectAll = false
                }
                continue
            }
            if (!bean.isSelect) {
                isSelectAll = false
            } else {
                total += bean.new_price * bean.num
            }
        }
        // With an empty list the loop never runs, so the icon shows as selected and the total is
        // 0.0.
        if (isSelectAll) {
            findViewById<ImageView>(R.id.img_all).setImageResource(R.mipmap.pic_shop_car_select)
        } else {
            findViewById<ImageView>(R.id.img_all).setImageResource(R.mipmap.pic_pay_normal)
        }
        findViewById<BoldTextView>(R.id.text_total).text = "￥" + stringToFormat(total.toString())
        return isSelectAll
    }

    /**
     * Joins car_id of selected items with commas and strips the trailing one; for example, ids 3
     * and 7 give "3,7". Callers treat an empty string as nothing selected.
     */
    fun getSelectCarIds(): String {
        var ids = ""
        for (bean in mCarAdapter!!.data) {
            if (bean.isSelect) {
                ids += bean.car_id.toString() + ","
            }
        }
        if (ids.isNotEmpty()) {
            ids = ids.substring(0, ids.length - 1)
        }
        return ids
    }

    private fun onLoadCarAction() {
        // onCheckEditor toggles the flag back before applying the mode
        isEditor = false
        onCheckEditor()
        val map: HashMap<String, String> = hashMapOf()
        map["uid"] = getUId().toString()
        onRequestAction(HttpUrls.CAR_LIST_URL, HttpUrls.getRequestBody(map), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                // Reads counts and product_list from the response's data object.
                val json = JSONObject(response).optJSONObject("data")
                val counts = json.optInt("counts")
                setCarNums(counts)
                val listJson = json.optString("product_list")
                val list: ArrayList<ShopCarBean>? = Gson().fromJson(
                    listJson,
                    object : TypeToken<List<ShopCarBean>>() {}.type
                )
                // A missing or empty product_list makes Gson return null, which is turned into an
                // empty list so the empty layout appears.
                setProductList(list ?: arrayListOf())
            }

            override fun onRequestError(response: String?) {
            }

            override fun onRequestFinish() {
                // Runs after success or error, so both the loading view and the refresh header
                // always close.
                hideLoading()
                findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
            }
        })
    }

    /**
     * Sends one change of a single unit for the product; addType is 1 when adding and 2 when
     * reducing. On success only the affected row and the totals are refreshed, not the whole list.
     */
    fun onAddCarAction(position: Int, pId: Int, addType: Int) {
        showLoading("")
        val map: HashMap<String, String> = hashMapOf()
        map["uid"] = getUId().toString()
        map["product_id"] = pId.toString()
        map["addtype"] = addType.toString()
        // The step is always one unit. The direction comes from addtype.
        map["num"] = "1"
        onRequestAction(HttpUrls.CAR_ADD_URL, HttpUrls.getRequestBody(map), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                mCarAdapter!!.notifyItemChanged(position)
                isSelectAll()
            }

            override fun onRequestError(response: String?) {
            }

            override fun onRequestFinish() {
                hideLoading()
            }
        })
    }

    /**
     * Accepts one car_id or a comma-joined list. A successful delete reloads the list, which also
     * resets selection and mode.
     */
    fun onDeleteCarAction(ids: String) {
        showLoading("")
        val map: HashMap<String, String> = hashMapOf()
        map["uid"] = getUId().toString()
        map["car_id"] = ids
        onRequestAction(HttpUrls.CAR_DEL_URL, HttpUrls.getRequestBody(map), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                showToast(msg)
                onLoadCarAction()
            }

            override fun onRequestError(response: String?) {
            }

            override fun onRequestFinish() {
                hideLoading()
            }
        })
    }

    /**
     * Sends the selected car ids to the collect endpoint, then reloads the cart after the server's
     * message is shown.
     */
    private fun onAddCollectAction() {
        showLoading("")
        val map: HashMap<String, String> = hashMapOf()
        map["uid"] = getUId().toString()
        map["car_id"] = getSelectCarIds()
        onRequestAction(HttpUrls.CAR_ADD_COLLECT_URL, HttpUrls.getRequestBody(map), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                showToast(msg)
                onLoadCarAction()
            }

            override fun onRequestError(response: String?) {
            }

            override fun onRequestFinish() {
                hideLoading()
            }
        })
    }

    fun showDeleteDialog() {}
}
