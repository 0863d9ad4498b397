/*
 * Shows `ShopCarBean` cart entries with image, title, price, quantity, a stock badge and a
 * selection icon. Clicks on the row, selection icon, minus, plus and delete areas are forwarded as
 * item-child clicks. `isEditor`, changed through `setCheckEditor`, decides how sold-out and
 * short-stock items draw their selection icon. In normal mode they show a disabled icon; in edit
 * mode every item shows its `isSelect` state regardless of stock. The adapter only reads
 * `isSelect` and never changes it, so click handlers must update the flag and refresh.
 */
package com.wt.meihekou.adapter.shop

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.valtavia.library.utils.image.ImageUtil
import com.wt.meihekou.R
import com.wt.meihekou.http.resp.ShopCarBean

class ShopCarAdapter(recyclerView: RecyclerView?) : BGARecyclerViewAdapter<ShopCarBean>(recyclerView,R.layout.act_car_item) {

    /**
     * Public, but assigning it directly does not redraw the rows; `setCheckEditor` assigns it and
     * refreshes.
     */
    var isEditor=false

    fun setCheckEditor(isEdit: Boolean) {
        isEditor = isEdit
        // A full refresh is needed because every visible row's selection icon depends on this
        // flag.
        notifyDataSetChanged()
    }

    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.itemLayout)
        helper.setItemChildClickListener(R.id.img_status)
        helper.setItemChildClickListener(R.id.shopReduce)
        helper.setItemChildClickListener(R.id.img_add)
        helper.setItemChildClickListener(R.id.del_layout)
    }

    override fun fillData(
        helper: BGAViewHolderHelper,
        position: Int,
        model: ShopCarBean
    ) {

        val img_shop = helper.getImageView(R.id.img_goods)
        ImageUtil.getInstance().loadImage(mContext,img_shop,model.imgurl)

        helper.setText(R.id.text_title,model.title)
        helper.setText(R.id.text_shop_price,model.stringToFormat(model.new_price.toString()))
        helper.setText(R.id.text_goods_num,model.num.toString())

        val img_status = helper.getImageView(R.id.img_status)
        val img_stock = helper.getImageView(R.id.img_stock)
        val kc_status = model.kc_status

        // `kc_status` 1 shows the sold-out badge, 2 shows the not-enough-stock badge, and any
        // other value hides the badge so recycled rows drop an old one.
        if(kc_status==1){
            img_stock.visibility=View.VISIBLE
            img_stock.setImageResource(R.mipmap.pic_car_sold_out)
        }else if(kc_status==2){
            img_stock.visibility=View.VISIBLE
            img_stock.setImageResource(R.mipmap.pic_car_stock_no_enough)
        }else{
            img_stock.visibility=View.GONE
        }

        // Example: an item with `kc_status` 2 and `isSelect` true shows the selected icon in edit
        // mode but the disabled icon in normal mode.
        if (isEditor) {

            if(model.isSelect){
                img_status.setImageResource(R.mipmap.pic_shop_car_select)
            }else{
                img_status.setImageResource(R.mipmap.pic_pay_normal)
            }

        } else {
            // 售罄或库存不足时不可选
            if(kc_status==1||kc_status==2){
                // Here `isSelect` is ignored, so the icon stays disabled even when the item's flag
                // is true.
                img_status.setImageResource(R.mipmap.icon_pay_enable_false)
            }else{
                if(model.isSelect){
                    img_status.setImageResource(R.mipmap.pic_shop_car_select)
                }else{
                    img_status.setImageResource(R.mipmap.pic_pay_normal)
                }
            }

        }

    }

}
