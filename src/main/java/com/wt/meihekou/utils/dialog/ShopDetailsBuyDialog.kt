/*
 * A bottom sheet for choosing a purchase quantity and then buying or adding to the cart.
 * setProductInfo stores the ProductDetailsBean and a show type and fills the image, title, unit
 * price and stock. setBuyTotalAndNum then renders the count and total, and the plus and minus
 * buttons re-render after each change. Price, the one-item limit and the action type share one
 * rule: type_pro 3 uses spike terms, type_pro 2 uses spell terms only with show type 1 or 2,
 * otherwise the regular new price.
 */
package com.wt.meihekou.utils.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import com.valtavia.library.utils.image.ImageUtil
import com.valtavia.library.weight.font.BoldTextView
import com.valtavia.library.weight.font.MediumTextView
import com.valtavia.library.weight.font.RegularTextView
import com.wt.meihekou.R
import com.wt.meihekou.http.resp.ProductDetailsBean
import com.wt.meihekou.pro.ProDialog

class ShopDetailsBuyDialog(context: Context, click: OnClick) : ProDialog(context) {


    private val onClick: OnClick
    /**
     * Show type from setProductInfo; a value of 1 or 2 together with type_pro 2 switches pricing,
     * the quantity limit and the action type to the spell terms.
     */
    private var mShowType = 3
    /**
     * Starts at 1 and is changed only by the minus and plus handlers; setProductInfo does not
     * reset it.
     */
    private var mTotalNum = 1
    private var mDetails: ProductDetailsBean? = null
    var mType = 0  //显示类型 1只显示购物车  2 只显示立即购买 其他都展示


    init {
        onClick = click
    }

    override fun initLayoutId(): Int {
        return R.layout.dialog_shop_buy
    }

    override fun initWindow() {
        windowDeploy(-1, -2, Gravity.BOTTOM)
    }


    override fun setCanceledOnTouchOutside(cancel: Boolean) {
        super.setCanceledOnTouchOutside(cancel)
    }


    override fun initView() {
        setShowType(mType)
    }

    /**
     * Only the values 1 and 2 change visibility; any other value leaves both buttons as they
     * currently are.
     */
    fun setShowType(type: Int) {
        mType = type
        if (type == 1) {
            findViewById<MediumTextView>(R.id.text_buy).visibility = View.GONE
            findViewById<MediumTextView>(R.id.text_add_car).visibility = View.VISIBLE
        } else if (type == 2) {
            findViewById<MediumTextView>(R.id.text_buy).visibility = View.VISIBLE
            findViewById<MediumTextView>(R.id.text_add_car).visibility = View.GONE
        }
    }


    fun setProductInfo(details: ProductDetailsBean, showType: Int) {
        mDetails = details
        mShowType = showType
        ImageUtil.getInstance().loadImage(
            context,
            findViewById<ImageView>(R.id.img_product),
            mDetails!!.imgarr[0].imgurl
        )
        findViewById<RegularTextView>(R.id.text_title).text = mDetails!!.title
        val tPrice: String
        if (details.type_pro == 2) {
            tPrice = if (showType == 1 || showType == 2) {
                details.stringToFormat(details.spell_price.toString())
            } else {
                details.stringToFormat(details.new_price.toString())
            }
        } else if (details.type_pro == 3) {
            tPrice = details.stringToFormat(details.spike_price.toString())
        } else {
            tPrice = details.stringToFormat(details.new_price.toString())
        }
        findViewById<BoldTextView>(R.id.text_price).text = tPrice

        // A stock below 1000 shows as the number, e.g. 999, while 1000 or more shows "1000+".
        val tStock: String =
            if (details.stock < 1000) {
                details.stock.toString()
            } else {
                "1000+"
            }
        findViewById<MediumTextView>(R.id.text_stock).text = "库存：$tStock"
        setBuyTotalAndNum()
    }


    private fun setBuyTotalAndNum() {
        findViewById<MediumTextView>(R.id.text_num).text = mTotalNum.toString()
        // The total uses the same unit price that is shown. Example: 3 × 19.9 shows "￥59.70".
        val d = mDetails!!
        val unitPrice = when {
            d.type_pro == 3 -> d.spike_price
            d.type_pro == 2 && (mShowType == 1 || mShowType == 2) -> d.spell_price
            else -> d.new_price
        }
        val mTPrive = mTotalNum.toDouble() * unitPrice
        findViewById<BoldTextView>(R.id.text_total_price).text =
            "￥" + stringToFormat(mTPrive.toString())
    }


    override fun initData() {
        setOnClickListener(R.id.img_close)
        // The decrease button is registered by the same id that the when branch below matches.
        setOnClickListener(R.id.img_jian)
        setOnClickListener(R.id.img_add)
        setOnClickListener(R.id.text_buy)
        setOnClickListener(R.id.text_add_car)

    }

    override fun onViewClick(v: View) {
        when (v.id) {
            R.id.img_close -> run {
                dismiss()
            }
            R.id.img_jian -> run {
                //减少数量
                if (mTotalNum <= 1) {
                    mTotalNum = 1
                    showToast("数量不能再减少了")
                    return
                }
                mTotalNum--
                setBuyTotalAndNum()
            }
            R.id.img_add -> run {
                // Increases are refused for type_pro 3, and for type_pro 2 when the show type is 1
                // or 2, matching the one-item message.
                when (mDetails!!.type_pro) {
                    3 -> {
                        showToast("活动商品限购1个")
                        return
                    }
                    2 -> {
                        if(mShowType == 1 || mShowType == 2){
                            showToast("活动商品限购1个")
                            return
                        }
                    }
                }
                val mKc = mDetails!!.stock
                // Reaching the stock clamps the count to it: with stock 5 and a count of 5 the
                // count stays 5 and a toast explains why.
                if (mTotalNum >= mKc) {
                    mTotalNum = mKc
                    showToast("数量不能再增加了")
                    return
                } else {
                    mTotalNum++
                }
                setBuyTotalAndNum()
            }
            R.id.text_buy, R.id.text_add_car -> run {
                // 1 is the regular purchase; the pricing rule turns it into 3 for type_pro 3 or 2
                // for spell terms, while type_pro 2 with show type 3 keeps 1.
                var mActionType = 1
                when (mDetails!!.type_pro) {
                    3 -> {
                        mActionType = 3
                    }
                    2 -> {
                        if(mShowType == 1 || mShowType == 2){
                            mActionType = 2
                        }
                    }
                }
                // Buy and add-to-cart share this branch, so the receiver tells them apart by the
                // view's id.
                onClick?.click(v,mTotalNum,mActionType)
                dismiss()
            }
        }
    }

    interface OnClick {
        fun click(v: View, num: Int, buyType: Int)
    }
}
