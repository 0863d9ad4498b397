/*
 * Shows the shared cart from BaseStoreCartUtil as a bottom dialog where the user can change
 * quantities, clear the cart or confirm the order. showDiaog opens the dialog, refreshes the badge
 * and total, and loads the cart list into CartAdapter. Plus and minus taps in a row reach the
 * dialog through IFunClickListener. The dialog then changes the cart singleton, rebinds that row
 * with an "update-Amount" payload and recomputes the badge and total. Rows read their quantity
 * from the singleton, not from the model, so the singleton must be updated before any row refresh.
 */
package com.wt.meihekou.utils.dialog

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.badgeview.BGABadgeRelativeLayout
import cn.bingoogolapple.baseadapter.BGADivider
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGARecyclerViewHolder
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import com.valtavia.library.utils.image.ImageUtil
import com.valtavia.library.weight.font.BoldTextView
import com.valtavia.library.weight.font.MediumTextView
import com.wt.meihekou.R
import com.wt.meihekou.app.Apps
import com.wt.meihekou.http.resp.FoodResp
import com.wt.meihekou.pro.ProDialog
import com.wt.meihekou.utils.store.BaseStoreCartUtil

/**
 * 购物车
 */
class StoreCartDialog : ProDialog {
    /**
     * Receives the buy button's view when the user confirms, just before the dialog dismisses
     * itself.
     */
    interface OnClick {
        fun click(view: View?)
    }

    /**
     * 适配器
     */
    var mCartAdapter : CartAdapter? = null

    /**
     * 回调
     */
    private var onClick: OnClick? = null

    /**
     * With this constructor onClick stays null, so confirming only dismisses the dialog.
     */
    constructor(context: Context) : super(context)

    constructor(context: Context, onClick: OnClick) : super(context) {
        this.onClick = onClick
    }

    override fun initWindow() {
        // The height divides before it multiplies, so the result is truncated. For example, 1922 /
        // 5 = 384, and 384 * 4 = 1536.
        windowDeploy(-1, Apps.getPhoneHeight() / 5 * 4, Gravity.BOTTOM)
    }

    override fun setCanceledOnTouchOutside(canceledOnTouchOutside: Boolean) {
        super.setCanceledOnTouchOutside(canceledOnTouchOutside)
    }

    override fun initView() {
        // Both clicks are handled in onViewClick.
        setOnClickListener(R.id.clear_layout)//清空购物车
        setOnClickListener(R.id.dialog_text_buy)//添加到购物车
        initRecyclerView()
    }

    override fun initLayoutId(): Int {
        return R.layout.dialog_store_cart
    }

    /**
     * Nothing is loaded here; showDiaog reloads the list from the cart each time the dialog is
     * shown.
     */
    override fun initData() {

    }



    /****************************************************************************************************
     * 初始化购物车
     */



    fun showDiaog(){
        // Relies on mCartAdapter having been built by initRecyclerView; otherwise the !! below
        // throws.
        show()
        //刷新购物车角标
        updateCartNumAndTotal()

        //购物车列表数据
        var foodList : MutableList<FoodResp> = BaseStoreCartUtil.getInstance().getCartFoodList()
        //添加进列表
        mCartAdapter!!.setData(foodList)
    }

    /**
     * Creates mCartAdapter and wires the plus and minus callbacks, which keep the cart, the row
     * and the totals in step.
     */
    fun initRecyclerView() {
        //分割线
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(
            BGADivider.newDrawableDivider(R.drawable.base_divider_line_1)
                .setStartSkipCount(1)
                .setMarginLeftResource(R.dimen.qb_px_30)
                .setMarginRightResource(R.dimen.qb_px_30))
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        mCartAdapter = CartAdapter(findViewById<RecyclerView>(R.id.recyclerView))
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mCartAdapter
        findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = DefaultItemAnimator()
        //加减按钮
        mCartAdapter!!.setFunClickListener(object : CartAdapter.IFunClickListener{
            // The cart is changed first so that the payload rebind and updateCartNumAndTotal both
            // read the new count.
            override fun onJiaClick(position: Int, item: FoodResp) {
                //购物车中+1
                BaseStoreCartUtil.getInstance().addFood(item)
                //联系更新此条数据
                mCartAdapter!!.notifyItemChanged(position, "update-Amount")
                //刷新购物车数量
                updateCartNumAndTotal()
            }
            // If the count drops to 0 the row is removed; otherwise only its amount is rebound.
            // For example, a single remaining item at quantity 1 becomes 0, its row is removed,
            // getCartAmount returns 0 and the dialog closes.
            override fun onJianClick(position: Int, item: FoodResp) {
                //购物车中-1
                BaseStoreCartUtil.getInstance().removeFood(item)
                if (BaseStoreCartUtil.getInstance().getFoodAmount(item) <= 0) {
                    //刷新列表
                    mCartAdapter!!.removeItem(position)
                    // The delayed full refresh rebinds every row after the removal animation.
                    Handler().postDelayed({
                        // This runs 500 ms later on the looper of the thread that created the
                        // Handler.
                        mCartAdapter!!.notifyDataSetChanged()
                    }, 500)
                } else {
                    //联系更新此条数据
                    mCartAdapter!!.notifyItemChanged(position, "update-Amount")
                }
                //刷新购物车数量
                updateCartNumAndTotal()
                //没有商品时关闭窗口
                if (BaseStoreCartUtil.getInstance().getCartAmount() <= 0) {
                    dismiss()
                }
            }
        })
    }

    /**
     * 更新加入购物车按钮状态，是否可以点击计算
     */
    fun updateCartNumAndTotal() {
        // Total item count across the cart; it switches the badge, buy button, cart icon and price
        // colours between the active and empty styles.
        var cartCount: Int = BaseStoreCartUtil.getInstance().getCartAmount()
        if (cartCount > 0) {
            findViewById<BGABadgeRelativeLayout>(R.id.dialog_car_layout_num).showTextBadge(cartCount.toString())
            findViewById<MediumTextView>(R.id.dialog_text_buy).setBackgroundResource(R.drawable.base_circle_button_theme)
            findViewById<ImageView>(R.id.img_cart).setImageResource(R.mipmap.pic_store_booking_car_select)
            findViewById<BoldTextView>(R.id.dialog_text_total_price).setTextColor(Color.parseColor("#E75142"))
            findViewById<MediumTextView>(R.id.text_total_price_tag).setTextColor(Color.parseColor("#E75142"))
        } else {
            findViewById<BGABadgeRelativeLayout>(R.id.dialog_car_layout_num).hiddenBadge()
            findViewById<MediumTextView>(R.id.dialog_text_buy).setBackgroundResource(R.drawable.base_circle_gray)
            findViewById<ImageView>(R.id.img_cart).setImageResource(R.mipmap.pic_store_booking_car_normal)
            findViewById<BoldTextView>(R.id.dialog_text_total_price).setTextColor(Color.parseColor("#000000"))
            findViewById<MediumTextView>(R.id.text_total_price_tag).setTextColor(Color.parseColor("#000000"))
        }
        // The total is formatted with stringToFormat before it is shown; this happens in both
        // branches.
        var total = BaseStoreCartUtil.getInstance().getCartTotal()
        //总价
        findViewById<BoldTextView>(R.id.dialog_text_total_price).text = stringToFormat(total.toString())
    }

    override fun onViewClick(v: View) {
        when (v.id) {
            R.id.clear_layout-> {
                // Only the confirm button of the tips dialog acts; any other view id does nothing.
                var tipsDialog = TipsDialog(context, object : TipsDialog.OnClick{
                    override fun click(view: View?) {
                        when(view!!.id){
                            R.id.tv_confirm-> {
                                // The cart is emptied, the list is refreshed, the badge and total
                                // are reset, and then this dialog closes.
                                BaseStoreCartUtil.getInstance().clear()
                                mCartAdapter!!.notifyDataSetChanged()
                                updateCartNumAndTotal()
                                dismiss()
                            }
                        }
                    }
                })
                // The title and button texts are set after show().
                tipsDialog.show()
                tipsDialog.setTipsTitle("温馨提示")
                tipsDialog.setTips("是否清空点餐记录？")
                tipsDialog.setCancelText("取消")
                tipsDialog.setConfirmText("确定")
            }
            R.id.dialog_text_buy-> {
                // onClick is null when the one-argument constructor was used; the dialog still
                // dismisses.
                onClick?.click(v)
                dismiss()
            }
        }
    }

    /**
     * Binds cart rows itself in both onBindViewHolder overrides, so fillData is left empty.
     * Quantities are always looked up in BaseStoreCartUtil.
     */
    class CartAdapter(recyclerView: RecyclerView?) : BGARecyclerViewAdapter<FoodResp>(recyclerView, R.layout.dialog_store_cart_item) {

        /**
         * Set by the dialog in initRecyclerView. While it is null, plus and minus taps do nothing.
         */
        var mListener : IFunClickListener ?= null

        fun setFunClickListener(listener: IFunClickListener) {
            mListener = listener
        }

        override fun fillData(helper: BGAViewHolderHelper, position: Int, model: FoodResp) {

        }

        override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
            helper.setItemChildClickListener(R.id.itemLayout)
        }

        /**
         * 局部刷新数量
         */
        override fun onBindViewHolder(
            holder: BGARecyclerViewHolder,
            position: Int,
            payloads: MutableList<Any>
        ) {
            // An empty payload list means a full rebind; any payload, such as "update-Amount",
            // only refreshes the quantity views.
            if (payloads.isEmpty()) {
                //全部更新
                onBindViewHolder(holder, position)
                return
            }

            //局部更新
            var mModel: FoodResp = mData.get(position)
            var helper : BGAViewHolderHelper = holder.viewHolderHelper
            var num = BaseStoreCartUtil.getInstance().getFoodAmount(mModel)
            helper.setText(R.id.dialog_car_tv_amount, num.toString())
            // A count of 0 hides the minus button and the amount, leaving only the plus button.
            if (num == 0) {
                helper.setVisibility(R.id.img_jian, View.GONE)
                helper.setVisibility(R.id.dialog_car_tv_amount, View.GONE)
            } else {
                helper.setVisibility(R.id.img_jian, View.VISIBLE)
                helper.setVisibility(R.id.dialog_car_tv_amount, View.VISIBLE)
            }
        }

        /**
         * 此处绑定视图
         */
        override fun onBindViewHolder(holder: BGARecyclerViewHolder, position: Int) {
            // Full bind: text, price, image, quantity and fresh click listeners each time the row
            // is bound.
            var mModel: FoodResp = mData.get(position)
            var helper : BGAViewHolderHelper = holder.viewHolderHelper
            helper.setText(R.id.dialog_car_food_title, mModel.title)
            // The price is formatted through the model's own stringToFormat.
            helper.setText(R.id.dialog_car_food_price, mModel.stringToFormat(mModel.new_price.toString()))
            helper.setText(R.id.dialog_car_tv_tips, mModel.bref)
            var imga: ImageView = helper.getImageView(R.id.food_img)
            ImageUtil.getInstance().loadImage(mContext, imga, mModel.imgurl)
            var num = BaseStoreCartUtil.getInstance().getFoodAmount(mModel)
            helper.setText(R.id.dialog_car_tv_amount, num.toString())
            var img_jia: ImageView = helper.getImageView(R.id.img_jia)
            var img_jian: ImageView = helper.getImageView(R.id.img_jian)
            // Same visibility rule as the payload path: a count of 0 hides the minus button and
            // the amount.
            if (num == 0) {
                img_jian.visibility = View.GONE
                helper.setVisibility(R.id.dialog_car_tv_amount, View.GONE)
            } else {
                img_jian.visibility = View.VISIBLE
                helper.setVisibility(R.id.dialog_car_tv_amount, View.VISIBLE)
            }
            // The listener captures this bind's model and reads the holder's current position when
            // clicked.
            img_jia.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    // The position is read at click time rather than bind time, so it stays
                    // correct after earlier rows are removed.
                    val pos = holder.adapterPosition
                    // During removal animations the holder can be detached, and then the tap is
                    // ignored.
                    if (pos == RecyclerView.NO_POSITION) return
                    mListener?.onJiaClick(pos, mModel)
                }
            })
            img_jian.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    val pos = holder.adapterPosition
                    if (pos == RecyclerView.NO_POSITION) return
                    mListener?.onJianClick(pos, mModel)
                }
            })
        }

        /**
         * Both callbacks receive the row's current position and its model so the dialog can update
         * the cart and refresh that row.
         */
        interface IFunClickListener {
            /**
             * Called after a plus tap; the dialog adds one unit of item to the cart.
             */
            fun onJiaClick(position: Int, item: FoodResp)
            /**
             * Called after a minus tap; the dialog removes one unit and may drop the row or close
             * the dialog.
             */
            fun onJianClick(position: Int, item: FoodResp)
        }
    }

    /**
     * Only delegates to the base implementation.
     */
    override fun setOnCancelListener(listener: DialogInterface.OnCancelListener?) {
        super.setOnCancelListener(listener)
    }
}
