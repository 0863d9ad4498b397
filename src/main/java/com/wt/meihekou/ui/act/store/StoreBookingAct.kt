/*
 * Shows a store's menu as a brand list beside the foods of the selected brand, and builds a cart
 * held in the shared BaseStoreCartUtil singleton. initData loads the brands, selects the first one
 * and then requests its foods. Foods fetched for a brand are cached on that brand's FoodBrandResp,
 * so a brand whose cached list is non-empty is shown again without a new request. Every cart
 * change ends by rebinding the affected rows and calling updateCartNumAndTotal: the plus and minus
 * buttons, the food dialog, the cart dialog and the return from the search screen all do this. The
 * store comes from the launching Intent's "storeInfo" extra and is forwarded to the search and
 * submit screens.
 */
package com.wt.meihekou.ui.act.store

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGADivider
import cn.bingoogolapple.baseadapter.BGAOnItemChildClickListener

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.wt.meihekou.R
import com.wt.meihekou.adapter.store.StoreFoodBrandAdapter
import com.wt.meihekou.adapter.store.StoreFoodChildAdapter
import com.wt.meihekou.app.Apps
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.FoodBrandResp
import com.wt.meihekou.http.resp.FoodResp
import com.wt.meihekou.http.resp.StoreResp
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProAct
import com.wt.meihekou.utils.dialog.StoreBookingDialog
import com.wt.meihekou.utils.dialog.StoreCartDialog
import com.wt.meihekou.utils.store.BaseStoreCartUtil

import java.io.Serializable

import kotlinx.android.synthetic.main.act_store_booking.*

import org.json.JSONObject

class StoreBookingAct : ProAct() {

    var mBrandAdapter: StoreFoodBrandAdapter? = null
    var mFoodAdapter: StoreFoodChildAdapter? = null
    /**
     * Position in mBrandAdapter's data of the brand whose selected flag is set. It is reset to 0
     * whenever a new brand list arrives, and it is read to clear the old flag before a new brand
     * is marked.
     */
    var mSelectBrandIndex = 0

    override fun getLayoutId(): Int {
        return R.layout.act_store_booking
    }

    override fun initView() {
        hideToolbar()
        // The standard toolbar is hidden, so the custom title bar is padded to sit below the
        // status bar; the bottom padding is converted from 10 dp to pixels.
        title_bar.setPadding(0, statusBarHeight + 20, 0, Apps.dp2px(10f))
        // The shared cart is emptied on each entry so no items from an earlier visit remain; the
        // following update then draws the empty cart state.
        BaseStoreCartUtil.getInstance().clear()
        updateCartNumAndTotal()
        initRefreshLayout()
        initBrandRecyclerView()
        initRecyclerView()
    }

    override fun initListener() {
        iv_tie_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                finish()
            }
        })

        search_layout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val bundle = Bundle()
                // The store is forwarded so the search screen can use it. Request code 8888 is the
                // one onActivityResult checks to refresh quantities when the user comes back.
                bundle.putSerializable("storeInfo", storeInfo as Serializable)
                onIntentForResult(StoreBookingSearchAct::class.java, bundle, 8888)
            }
        })

        img_cart.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The cart dialog does not open while the cart is empty.
                if (BaseStoreCartUtil.getInstance().getCartAmount() <= 0) return
                val cartDialog = StoreCartDialog(context, object : StoreCartDialog.OnClick {
                    override fun click(view: View?) {
                        if (view!!.id == R.id.dialog_text_buy) {
                            onStartSubmitAction()
                        }
                    }
                })

                // The cart dialog can change the quantity of any item, so on dismiss the whole
                // food list is rebound instead of single rows.
                cartDialog.setOnDismissListener(object : DialogInterface.OnDismissListener {
                    override fun onDismiss(dialogInterface: DialogInterface?) {
                        mFoodAdapter!!.notifyDataSetChanged()
                        updateCartNumAndTotal()
                    }
                })
                cartDialog.showDiaog()
            }
        })

        text_buy.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                onStartSubmitAction()
            }
        })
    }

    override fun initData() {
        showLoading("")
        onLoadBrandAction()
    }

    fun initRefreshLayout() {
        smartRefreshLayout.setOnRefreshListener(object : OnRefreshListener {
            // Pull-to-refresh reloads nothing; it only closes the indicator at once.
            override fun onRefresh(refreshLayout: RefreshLayout) {
                smartRefreshLayout.finishRefresh()
            }
        })
    }

    fun initBrandRecyclerView() {
        rvBrand.layoutManager = LinearLayoutManager(context)
        mBrandAdapter = StoreFoodBrandAdapter(rvBrand)
        rvBrand.adapter = mBrandAdapter
        mBrandAdapter!!.setOnItemChildClickListener(object : BGAOnItemChildClickListener {
            override fun onItemChildClick(viewGroup: ViewGroup, childView: View, position: Int) {
                when (childView.id) {
                    R.id.itemLayout -> {
                        // Tapping the brand that is already selected does nothing; otherwise the
                        // old row's flag is cleared and both rows are rebound.
                        if (mSelectBrandIndex == position) return
                        mBrandAdapter!!.getItem(mSelectBrandIndex).selected = false
                        mBrandAdapter!!.notifyItemChanged(mSelectBrandIndex)
                        mSelectBrandIndex = position
                        val item = mBrandAdapter!!.data[position]
                        item.selected = true
                        mBrandAdapter!!.notifyItemChanged(mSelectBrandIndex)
                        setBrandTitle(item.title)
                        // A brand whose cached list is non-empty is shown at once. For example, a
                        // brand fetched earlier with 5 foods needs no request, but a brand fetched
                        // with 0 foods is requested again.
                        val foodList = item.getFoodList()
                        if (foodList.size > 0) {
                            mFoodAdapter!!.data = foodList
                            rvFood.smoothScrollToPosition(0)
                        } else {
                            onLoadFoodListAction(item.id)
                        }
                    }
                }
            }
        })
    }

    fun initRecyclerView() {
        // 条目之间的分割线
        rvFood.addItemDecoration(
            BGADivider.newDrawableDivider(R.drawable.base_divider_line_1)
                .setStartSkipCount(1).setMarginLeftResource(R.dimen.qb_px_14).setMarginRightResource(
                    R.dimen.qb_px_30
                ) as RecyclerView.ItemDecoration
        )


        // 设置布局管理器
        rvFood.layoutManager = LinearLayoutManager(context)
        // 设置适配器
        mFoodAdapter = StoreFoodChildAdapter(rvFood)
        rvFood.adapter = mFoodAdapter
        rvFood.itemAnimator = DefaultItemAnimator()
        // Plus and minus change the shared cart directly. They rebind only that row with the
        // "update-Amount" payload, so RecyclerView hands the payload to the adapter's partial bind
        // instead of doing a full rebind.
        mFoodAdapter!!.setFunClickListener(object : StoreFoodChildAdapter.IFunClickListener {
            override fun onJiaClick(position: Int, item: FoodResp) {
                BaseStoreCartUtil.getInstance().addFood(item)
                mFoodAdapter!!.notifyItemChanged(position, "update-Amount")

                updateCartNumAndTotal()
            }

            override fun onJianClick(position: Int, item: FoodResp) {
                BaseStoreCartUtil.getInstance().removeFood(item)
                mFoodAdapter!!.notifyItemChanged(position, "update-Amount")

                updateCartNumAndTotal()
            }
        })

        mFoodAdapter!!.setOnItemChildClickListener(object : BGAOnItemChildClickListener {
            override fun onItemChildClick(viewGroup: ViewGroup, childView: View, position: Int) {
                // The tapped food is read before the dialog is built, so the dialog and its
                // callbacks all work on the same item.
                val item: FoodResp = mFoodAdapter!!.data[position]
                when (childView.id) {
                    R.id.itemLayout -> {
                        val dialog =
                            StoreBookingDialog(context, object : StoreBookingDialog.OnClick {
                                override fun click(view: View) {
                                    when (view!!.id) {
                                        // This callback does not change the cart itself; it only
                                        // rebinds the row and the cart bar after the dialog's plus
                                        // or minus button is used.
                                        R.id.img_jia, R.id.img_jian -> {
                                            mFoodAdapter!!.notifyItemChanged(
                                                position,
                                                "update-Amount"
                                            )
                                            updateCartNumAndTotal()
                                        }
                                    }
                                }

                                override fun onSubmitAction() {
                                    onStartSubmitAction()
                                }
                            })

                        // The dialog may have changed quantities, so every row is rebound when it
                        // closes.
                        dialog.setOnDismissListener(object : DialogInterface.OnDismissListener {
                            override fun onDismiss(dialogInterface: DialogInterface?) {
                                mFoodAdapter!!.notifyDataSetChanged()
                                updateCartNumAndTotal()
                            }
                        })

                        dialog.show()
                        dialog.setFoodResp(item)
                    }
                }
            }
        })
    }

    /**
     * The buy button and both dialogs go through here. Submitting is ignored while the cart is
     * empty; otherwise the store is handed to the submit screen.
     */
    fun onStartSubmitAction() {
        if (BaseStoreCartUtil.getInstance().getCartAmount() <= 0) return
        val bundle = Bundle()
        bundle.putSerializable("storeInfo", storeInfo as Serializable)
        onIntent(StoreSubmitBookingAct::class.java, bundle)
    }

    fun setBrandTitle(brandTitle: String) {
        text_brand_title.text = brandTitle
    }

    /**
     * Chooses between two looks from the cart amount. With an amount of 3, the badge shows "3",
     * the buy button gets the theme background and the price turns red. With 0, the badge is
     * hidden, the button is gray and the text is black. In both cases the total is passed through
     * stringToFormat.
     */
    fun updateCartNumAndTotal() {
        val cartAmount = BaseStoreCartUtil.getInstance().getCartAmount()
        if (cartAmount > 0) {
            car_layout_num.showTextBadge(cartAmount.toString())
            text_buy.setBackgroundResource(R.drawable.base_circle_button_theme)
            img_cart.setImageResource(R.mipmap.pic_store_booking_car_select)
            text_total_price_tag.setTextColor(Color.parseColor("#E75142"))
            text_price.setTextColor(Color.parseColor("#E75142"))
        } else {
            car_layout_num.hiddenBadge()
            text_buy.setBackgroundResource(R.drawable.base_circle_gray)
            img_cart.setImageResource(R.mipmap.pic_store_booking_car_normal)
            text_total_price_tag.setTextColor(Color.parseColor("#000000"))
            text_price.setTextColor(Color.parseColor("#000000"))
        }

        val cartTotal = BaseStoreCartUtil.getInstance().getCartTotal()
        text_price.text = stringToFormat(cartTotal.toString())
    }

    /**
     * The getter reads the Intent extras again on each access. It requires a StoreResp under
     * "storeInfo"; otherwise the !! or the cast throws.
     */
    val storeInfo: StoreResp
        get() {
            val bundle = intent.extras!!
            return bundle.getSerializable("storeInfo") as StoreResp
        }

    private fun onLoadBrandAction() {
        val shopId = storeInfo.id
        // An id of -1 is treated as invalid: a toast is shown, loading stops and no request is
        // sent.
        if (shopId == -1) {
            showToast("商家id有误")
            hideLoading()
            return
        }
        val params: MutableMap<String, String> = HashMap()
        // Parameters are sent as strings, so the numeric id is converted.
        params["shop_id"] = shopId.toString() + ""
        onRequestAction(
            HttpUrls.STORE_BRAND_LIST_URL,
            HttpUrls.getRequestBody(params),
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String, response: String) {
                    // The brand array is taken from the response's "data" field. Gson returns null
                    // for a JSON null, and that case is replaced with an empty list so the code
                    // below can read size.
                    val jsonObject = JSONObject(response)
                    val data = jsonObject.getString("data")
                    var brandList = Gson().fromJson<List<FoodBrandResp>>(
                        data,
                        object : TypeToken<List<FoodBrandResp>>() {}.type
                    )
                    if (brandList == null) {
                        brandList = ArrayList()
                    }

                    // Selection always restarts at the first brand. When the list is non-empty,
                    // that brand is flagged, titled and has its foods requested. The adapter gets
                    // the list after the flag is set, so the first row is drawn as selected.
                    mSelectBrandIndex = 0
                    if (brandList.size > 0) {
                        val item = brandList[mSelectBrandIndex]
                        item.selected = true
                        setBrandTitle(item.title)
                        onLoadFoodListAction(item.id)
                    }
                    mBrandAdapter!!.data = brandList
                }

                override fun onRequestError(response: String) {}
                override fun onRequestFinish() {}
            })
    }

    private fun onLoadFoodListAction(brandId: Int) {
        val shopId = storeInfo.id
        if (shopId == -1) {
            showToast("商家id有误")
            return
        }
        val params: MutableMap<String, String> = HashMap()
        params["shop_id"] = shopId.toString() + ""
        // The brand id is sent under the "type1" key.
        params["type1"] = brandId.toString() + ""
        onRequestAction(
            HttpUrls.STORE_MENU_LIST_URL,
            HttpUrls.getRequestBody(params),
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String, response: String) {
                    val jsonObject = JSONObject(response)
                    val data = jsonObject.getString("data")
                    var foodList = Gson().fromJson<List<FoodResp>>(
                        data,
                        object : TypeToken<List<FoodResp>>() {}.type
                    )
                    if (foodList == null) {
                        foodList = ArrayList()
                    }

                    // An empty result shows a toast, but it is still cached and shown, which
                    // clears the food list.
                    if (foodList.size == 0) {
                        showToast("该分类暂无菜单")
                    }

                    //存入内存
                    val foodBrandList = mBrandAdapter!!.data
                    // The foods are stored on every brand in the current adapter data whose id
                    // matches the requested one. If the brand list was replaced in the meantime,
                    // nothing matches and nothing is cached.
                    for (foodBrandResp in foodBrandList) {
                        if (foodBrandResp.id == brandId) {
                            foodBrandResp.foodList = foodList
                        }
                    }
                    mFoodAdapter!!.data = foodList
                    // The list scrolls back to the top so that a new brand's foods start at the
                    // first item.
                    rvFood.smoothScrollToPosition(0)
                }

                override fun onRequestError(response: String) {}
                // This runs on success and on error, so the loading and the refresh indicators
                // always stop.
                override fun onRequestFinish() {
                    hideLoading()
                    smartRefreshLayout.finishRefresh()
                    smartRefreshLayout.finishLoadMoreWithNoMoreData()
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the search screen's request code is handled, and resultCode is not checked. Any
        // return from search therefore rebinds all rows and the cart bar, because quantities may
        // have changed there.
        if (requestCode == 8888) {
            mFoodAdapter!!.notifyDataSetChanged()
            updateCartNumAndTotal()
        }
    }
}
