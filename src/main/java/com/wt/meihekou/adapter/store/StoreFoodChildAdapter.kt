/*
 * Binds food rows with name, formatted price, description, sale count, image and plus/minus
 * controls, reading each row's quantity from the shared BaseStoreCartUtil cart. Plus and minus
 * taps are not handled here; they are forwarded, with the row position and item, to the
 * IFunClickListener set by the owner. A bind that carries a payload refreshes only the count text
 * and the visibility of the minus icon and count. That lets the owner redraw a quantity change
 * without reloading the image and other text.
 */
package com.wt.meihekou.adapter.store

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGARecyclerViewHolder
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.valtavia.library.utils.image.ImageUtil
import com.wt.meihekou.R
import com.wt.meihekou.http.resp.FoodResp
import com.wt.meihekou.utils.store.BaseStoreCartUtil

class StoreFoodChildAdapter(recyclerView: RecyclerView) : BGARecyclerViewAdapter<FoodResp>(recyclerView, R.layout.act_store_booking_food_item) {

    var mListener: IFunClickListener? = null

    fun setFunClickListener(l: IFunClickListener) {
        mListener = l
    }

    override fun setItemChildListener(holder: BGAViewHolderHelper, viewType: Int) {
        holder.setItemChildClickListener(R.id.itemLayout)
    }

    /**
     * Left empty because all binding is done in the onBindViewHolder overrides below.
     */
    public override fun fillData(helper: BGAViewHolderHelper, position: Int, item: FoodResp) {
    }

    override fun onBindViewHolder(holder: BGARecyclerViewHolder, position: Int, payloads: MutableList<Any>) {
        // An empty payload list means a full bind; any payload, whatever its content, takes the
        // short path below.
        if (payloads.isNullOrEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            val model = getItem(position)
            holder.viewHolderHelper.apply {
                setText(R.id.text_food_count, BaseStoreCartUtil.getInstance().getFoodAmount(model).toString())
                // An amount of 0 hides the minus icon and the count. Any other amount shows both,
                // so 3 shows the minus icon and the text 3.
                when (BaseStoreCartUtil.getInstance().getFoodAmount(model)) {
                    0 -> {
                        setVisibility(R.id.img_jian, View.GONE)
                        setVisibility(R.id.text_food_count, View.GONE)
                    }
                    else -> {
                        setVisibility(R.id.img_jian, View.VISIBLE)
                        setVisibility(R.id.text_food_count, View.VISIBLE)
                    }
                }
            }
        }
    }

    override fun onBindViewHolder(holder: BGARecyclerViewHolder, position: Int) {
        val model = getItem(position)
        holder.viewHolderHelper.apply {
            setText(R.id.text_name, model.title)
            setText(R.id.text_price, model.stringToFormat(model.new_price.toString()))
            setText(R.id.text_desc, model.bref)
            setText(R.id.text_sale_num, "精选 " + model.sale_num)

            getImageView(R.id.img_icon).apply {
                ImageUtil.getInstance().loadImage(mContext, this, model.imgurl)
            }

            var amount = BaseStoreCartUtil.getInstance().getFoodAmount(model)
            setText(R.id.text_food_count, amount.toString())
            val imgJia = getImageView(R.id.img_jia)
            val imgJian = getImageView(R.id.img_jian)
            when (amount) {
                0 -> {
                    imgJian.visibility = View.GONE
                    setVisibility(R.id.text_food_count, View.GONE)
                }
                else -> {
                    imgJian.visibility = View.VISIBLE
                    setVisibility(R.id.text_food_count, View.VISIBLE)
                }
            }
            // Listeners are reassigned on every bind, replacing those left from the view's
            // previous item. The position and model they pass are the ones captured at this bind.
            imgJia.setOnClickListener {
                // With no listener set, taps on plus or minus do nothing.
                if (mListener != null) {
                    mListener!!.onJiaClick(position, model)
                }
            }
            imgJian.setOnClickListener {
                if (mListener != null) {
                    mListener!!.onJianClick(position, model)
                }
            }
        }
    }

    interface IFunClickListener {
        fun onJiaClick(position: Int, item: FoodResp)
        fun onJianClick(position: Int, item: FoodResp)
    }
}
