/*
 * Bottom sheet showing one food item, with plus and minus controls that edit the shared cart held
 * by BaseStoreCartUtil.getInstance(). setFoodResp fills the item views and remembers the food.
 * Every later cart change runs updateCartNumAndTotal, which refreshes this item's count and then
 * the cart-wide badge, colors and total. Submitting and opening the cart list are both ignored
 * while the cart is empty. The cart list opens as a StoreCartDialog, and when it closes this sheet
 * recomputes its views. The caller hears about plus and minus taps through click and about
 * checkout through onSubmitAction.
 */
package com.wt.meihekou.utils.dialog

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.ImageView

import cn.bingoogolapple.badgeview.BGABadgeRelativeLayout
import cn.bingoogolapple.photopicker.widget.BGAImageView

import com.valtavia.library.utils.image.ImageUtil
import com.valtavia.library.weight.font.BoldTextView
import com.valtavia.library.weight.font.MediumTextView
import com.wt.meihekou.R
import com.wt.meihekou.app.Apps
import com.wt.meihekou.http.resp.FoodResp
import com.wt.meihekou.pro.ProDialog
import com.wt.meihekou.utils.store.BaseStoreCartUtil

class StoreBookingDialog : ProDialog {

    /**
     * Optional; every use of it goes through a null check.
     */
    private var onClick: OnClick? = null

    constructor(context: Context) : super(context){}

    constructor(context: Context, click: OnClick) : super(context) {
        onClick = click
    }

    override fun initWindow() {
        val h = Apps.getPhoneHeight() / 3;
        windowDeploy(-1, -2, Gravity.BOTTOM);
    }

    override fun setCanceledOnTouchOutside(cancel: Boolean) {
        super.setCanceledOnTouchOutside(cancel)
    }

    /**
     * This only registers clicks; the item data arrives later through setFoodResp.
     */
    override fun initView() {
        setOnClickListener(R.id.img_close);
        setOnClickListener(R.id.dialog_text_submit);
        setOnClickListener(R.id.img_jia);
        setOnClickListener(R.id.img_jian);
        setOnClickListener(R.id.dialog_text_buy);
    }

    /**
     * The food that the plus and minus buttons act on; it is null until setFoodResp runs.
     */
    var mFood: FoodResp? = null

    /**
     * Call this only after the views exist. mFood is set before updateCartNumAndTotal so that the
     * per-item count is read for this food rather than the previous one.
     */
    fun setFoodResp(foodResp: FoodResp) {
        mFood = foodResp
        ImageUtil.getInstance()
            .loadImage(context, findViewById<BGAImageView>(R.id.img_goods), foodResp.imgurl)
        findViewById<BoldTextView>(R.id.text_title).text = foodResp.title
        findViewById<MediumTextView>(R.id.text_sale_num).text = "精选 ${foodResp.sale_num}"
        findViewById<BoldTextView>(R.id.text_price).text = stringToFormat(foodResp.new_price.toString())
        findViewById<MediumTextView>(R.id.text_msg).text = foodResp.bref
        updateCartNumAndTotal()
    }

    /**
     * Runs the per-item refresh first, then reads the count and the total fresh from the shared
     * cart, so the sheet mirrors the cart even after changes made in other screens.
     */
    fun updateCartNumAndTotal() {
        updateAmountViews()

        val cartAmount = BaseStoreCartUtil.getInstance().getCartAmount()
        // With at least one item, the badge shows the count, the buy button uses the theme
        // background and the total switches to the highlight color. At zero, the badge is hidden,
        // the button turns gray and the text goes back to black.
        if (cartAmount > 0) {
            findViewById<BGABadgeRelativeLayout>(R.id.dialog_car_layout_num)
                .showTextBadge("$cartAmount");
            findViewById<MediumTextView>(R.id.dialog_text_buy)
                .setBackgroundResource(R.drawable.base_circle_button_theme);
            findViewById<ImageView>(R.id.img_cart).setImageResource(R.mipmap.pic_store_booking_car_select);
            findViewById<BoldTextView>(R.id.dialog_text_total_price).setTextColor(
                Color.parseColor(
                    "#E75142"
                )
            );
            findViewById<MediumTextView>(R.id.text_total_price_tag).setTextColor(
                Color.parseColor(
                    "#E75142"
                )
            );
        } else {
            findViewById<BGABadgeRelativeLayout>(R.id.dialog_car_layout_num)
                .hiddenBadge();
            findViewById<MediumTextView>(R.id.dialog_text_buy)
                .setBackgroundResource(R.drawable.base_circle_gray);
            findViewById<ImageView>(R.id.img_cart).setImageResource(R.mipmap.pic_store_booking_car_normal);
            findViewById<BoldTextView>(R.id.dialog_text_total_price).setTextColor(Color.parseColor("#000000"));
            findViewById<MediumTextView>(R.id.text_total_price_tag).setTextColor(
                Color.parseColor(
                    "#000000"
                )
            );
        }
        // The total is set outside both branches, so a zero total is still written.
        val cartTotal = BaseStoreCartUtil.getInstance().getCartTotal()
        findViewById<BoldTextView>(R.id.dialog_text_total_price).text =
            stringToFormat(cartTotal.toString())
    }

    /**
     * The minus button and the count are shown only while this food has a positive amount in the
     * cart, so minus can be tapped only when there is something of this food to remove.
     */
    fun updateAmountViews() {
        val foodAmount = BaseStoreCartUtil.getInstance().getFoodAmount(mFood)
        if (foodAmount > 0) {
            findViewById<ImageView>(R.id.img_jian).visibility = View.VISIBLE
            findViewById<MediumTextView>(R.id.text_num).visibility = View.VISIBLE
            findViewById<MediumTextView>(R.id.text_num).text = "$foodAmount"
        } else {
            findViewById<ImageView>(R.id.img_jian).visibility = View.GONE
            findViewById<MediumTextView>(R.id.text_num).visibility = View.GONE
        }
    }

    override fun onViewClick(v: View) {
        when (v.id) {
            R.id.img_close -> {
                dismiss()
            }
            R.id.img_jia -> {
                // The cart changes first, then the views, then the listener, so the caller sees
                // the updated cart.
                BaseStoreCartUtil.getInstance().addFood(mFood)
                updateCartNumAndTotal()
                onClick?.click(v)
            }
            R.id.img_jian -> {
                BaseStoreCartUtil.getInstance().removeFood(mFood)
                updateCartNumAndTotal()
                onClick?.click(v)
            }
            R.id.dialog_text_submit -> {
                // With an empty cart the tap is ignored and the sheet stays open.
                if (BaseStoreCartUtil.getInstance().getCartAmount() <= 0) {
                    return
                }
                onClick?.onSubmitAction()
                dismiss()
            }
            R.id.dialog_text_buy -> {
                if (BaseStoreCartUtil.getInstance().getCartAmount() <= 0) {
                    return
                }
                // The nested listener checks the cart again because items can be removed inside
                // the cart list before buy is tapped there.
                val storeCartDialog = StoreCartDialog(
                    context,
                    object : StoreCartDialog.OnClick {
                        override fun click(view: View?) {
                            if (view!!.id == R.id.dialog_text_buy) {
                                if (BaseStoreCartUtil.getInstance().getCartAmount() <= 0) {
                                    return;
                                }
                                if (onClick != null) {
                                    onClick!!.onSubmitAction()
                                }
                            }
                        }
                    })
                // Refreshes this sheet after the cart list closes, since that dialog edits the
                // same shared cart.
                storeCartDialog.setOnDismissListener(object :
                    DialogInterface.OnDismissListener {
                    override fun onDismiss(di: DialogInterface?) {
                        updateCartNumAndTotal()
                    }
                })
                storeCartDialog.showDiaog()
            }
        }
    }

    override fun setOnCancelListener(listener: DialogInterface.OnCancelListener?) {
        super.setOnCancelListener(listener)
    }

    override fun initData() {
    }

    override fun initLayoutId(): Int {
        return R.layout.dialog_store_booking
    }

    interface OnClick {
        /**
         * Receives the tapped plus or minus view after the cart has already changed.
         */
        fun click(view: View);
        /**
         * Called only when the cart holds at least one item.
         */
        fun onSubmitAction()
    }


}
