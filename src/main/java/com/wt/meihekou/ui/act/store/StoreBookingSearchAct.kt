/*
 * Searches one shop's menu by keyword, lists the matching foods, and lets the user change cart
 * amounts and go on to booking. initData, pull-to-refresh and the keyboard search key all call
 * onLoadFoodListAction. That method reads the shop from the storeInfo extra and the keyword from
 * the search box, posts them to STORE_MENU_LIST_URL, and either fills the adapter or swaps the
 * list for the empty layout. Amounts are held by the BaseStoreCartUtil singleton, and the adapter
 * is only told to redraw rows after each change. initRecyclerView must have run before a load
 * result arrives, because the success path uses mFoodAdapter.
 */
package com.wt.meihekou.ui.act.store

import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGADivider
import cn.bingoogolapple.baseadapter.BGAOnItemChildClickListener

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavia.library.weight.font.MediumEditView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.wt.meihekou.R
import com.wt.meihekou.adapter.store.StoreFoodChildAdapter
import com.wt.meihekou.app.Apps
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.FoodResp
import com.wt.meihekou.http.resp.StoreResp
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProAct
import com.wt.meihekou.utils.dialog.StoreBookingDialog
import com.wt.meihekou.utils.store.BaseStoreCartUtil

import org.json.JSONObject

class StoreBookingSearchAct : ProAct() {


    override fun getLayoutId(): Int {
        return R.layout.act_store_booking_search
    }

    override fun initView() {
        hideToolbar()

        findViewById<LinearLayout>(R.id.title_bar).apply {
            // With the toolbar hidden, the top padding keeps the title bar below the status bar.
            // The top adds a raw 20 px to that height, while the bottom is 10 dp converted to px.
            setPadding(0, getStatusBarHeight() + 20, 0, Apps.dp2px(10F))
        }

        initRefreshLayout()


        initRecyclerView()

        initEditView()

    }

    override fun initListener() {
        findViewById<ImageView>(R.id.iv_tie_back).setOnClickListener {
            finish()
        }
    }

    override fun initData() {
        showLoading("")
        onLoadFoodListAction()
    }

    fun initRefreshLayout() {
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).apply {
            //下拉刷新
            setOnRefreshListener {
                onLoadFoodListAction()
            }
        }

        findViewById<View>(R.id.search_empty_layout).findViewById<TextView>(com.valtavia.library.R.id.base_empty_text).text =
            "暂无数据"

    }


    /**
     * This is set in initRecyclerView. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mFoodAdapter: StoreFoodChildAdapter

    fun initRecyclerView() {

        findViewById<RecyclerView>(R.id.rvFood).addItemDecoration(
            BGADivider.newDrawableDivider(R.drawable.base_divider_line_1)
                .setStartSkipCount(1)
                .setMarginLeftResource(R.dimen.qb_px_14)
                .setMarginRightResource(R.dimen.qb_px_30)
        )

        findViewById<RecyclerView>(R.id.rvFood).layoutManager = LinearLayoutManager(context)
        mFoodAdapter = StoreFoodChildAdapter(findViewById<RecyclerView>(R.id.rvFood))
        findViewById<RecyclerView>(R.id.rvFood).adapter = mFoodAdapter

        findViewById<RecyclerView>(R.id.rvFood).itemAnimator= DefaultItemAnimator()

        // Plus and minus change the shared cart first, then redraw only that row. They pass the
        // "update-Amount" payload, so the row can be bound partially instead of fully.
        mFoodAdapter.setFunClickListener(object : StoreFoodChildAdapter.IFunClickListener {
            override fun onJiaClick(position: Int, item: FoodResp) {
                BaseStoreCartUtil.getInstance().addFood(item)

                mFoodAdapter.notifyItemChanged(position, "update-Amount");

            }

            override fun onJianClick(position: Int, item: FoodResp) {
                BaseStoreCartUtil.getInstance().removeFood(item)

                mFoodAdapter.notifyItemChanged(position, "update-Amount");

            }
        })

        //item 点击

        mFoodAdapter.setOnItemChildClickListener(object : BGAOnItemChildClickListener {
            override fun onItemChildClick(
                parent: ViewGroup?,
                childView: View,
                position: Int
            ) {
                // The food is looked up from the adapter data by its position at click time.
                var resp = mFoodAdapter.getData().get(position) as FoodResp
                if (childView.id == R.id.itemLayout) {
                    //点击跳加确定订单
                    val itemClickDialog = StoreBookingDialog(context, object : StoreBookingDialog.OnClick {
                        override fun click(view: View) {
                            // Plus and minus inside the dialog change the amount of the food whose
                            // row was clicked, so that row is redrawn at once.
                            when (view.id) {
                                R.id.img_jia, R.id.img_jian -> {
                                    mFoodAdapter.notifyItemChanged(position, "update-Amount");
                                }
                            }
                        }

                        override fun onSubmitAction() {
                            val bundle = Bundle()
                            // The same storeInfo extra this screen received is passed on to
                            // StoreSubmitBookingAct.
                            bundle.putSerializable("storeInfo", getStoreInfo())
                            onIntent(StoreSubmitBookingAct::class.java, bundle)
                        }

                    })

                    //dialog dismiss 监听
                    itemClickDialog.setOnDismissListener(object : DialogInterface.OnDismissListener {
                        override fun onDismiss(dialog: DialogInterface) {
                            // Every row is redrawn after the dialog closes, so the amounts shown
                            // match the cart whatever was changed in the dialog.
                            mFoodAdapter.notifyDataSetChanged()
                        }

                    })


                    itemClickDialog.show()
                    itemClickDialog.setFoodResp(resp)


                }
            }
        })
    }

    private fun initEditView() {
        findViewById<MediumEditView>(R.id.edit_search).setOnEditorActionListener(object : TextView.OnEditorActionListener {

            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the keyboard's search action starts a load. Returning false for other
                // actions leaves them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    showLoading("")
                    onLoadFoodListAction()
                    return true
                }
                return false
            }
        })
    }


    fun getStoreInfo(): StoreResp {
        // This requires a StoreResp under "storeInfo". The !! or the cast throws if the extras or
        // that value are missing.
        return intent.extras!!.getSerializable("storeInfo") as StoreResp
    }

    fun getKeyword(): String {
        return findViewById<MediumEditView>(R.id.edit_search).text.toString()
    }


    private fun onLoadFoodListAction() {
        // An id of -1 is rejected with a toast, and no request is sent.
        val storeId = getStoreInfo().id
        if (storeId == -1) {
            showToast("商家id有误")
            return
        }
        // The body has three fields: shop_id is the store id as text, type1 is always "0", and
        // keywords is the raw box text, so an empty box sends "".
        val map: MutableMap<String, String> = HashMap()
        map.put("shop_id", storeId.toString())
        map.put("type1", "0")
        map.put("keywords", getKeyword())
        onRequestAction(
            HttpUrls.STORE_MENU_LIST_URL,
            HttpUrls.getRequestBody(map),
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String, response: String) {
                    // The response must be a JSON object whose "data" value is read as a string
                    // and then parsed as a list. For example, {"data":"[...]"} or a data array
                    // read back as its string form.
                    val data = JSONObject(response).getString("data")
                    var list: MutableList<FoodResp>? = null
                    list = Gson().fromJson<MutableList<FoodResp>>(
                        data,
                        object : TypeToken<MutableList<FoodResp>>() {}.type
                    )
                    // Gson yields null when data is "null", so that case is treated as an empty
                    // list.
                    if (list == null) {
                        list = ArrayList()
                    }

                    // On an empty result only the visibility changes. The adapter keeps whatever
                    // rows it held before, but they are hidden behind the empty layout.
                    if (list.size == 0) {
                        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setVisibility(
                            View.GONE
                        )
                        findViewById<View>(R.id.search_empty_layout).setVisibility(
                            View.VISIBLE
                        )
                    } else {
                        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setVisibility(
                            View.VISIBLE
                        )
                        findViewById<View>(R.id.search_empty_layout).setVisibility(
                            View.GONE
                        )
                        mFoodAdapter.setData(list)
                    }
                }

                // This stops the loading dialog and the pull-to-refresh animation. It also marks
                // load-more as finished, since the whole menu comes back in one response.
                override fun onRequestFinish() {
                    hideLoading()
                    findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
                    findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMoreWithNoMoreData()
                }

                override fun onRequestError(response: String) {}
            })
    }


}
