/*
 * Fills the product rows on the order submission screen with the image, title, quantity and one
 * price. The price field is picked by the product's type_pro. Each whole row is registered as a
 * child click target for the adapter's item-child click listener.
 */
package com.wt.meihekou.adapter.shop.order

import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import com.valtavia.library.utils.image.ImageUtil
import com.wt.meihekou.R
import com.wt.meihekou.http.resp.ProductResp

class OrderSubmitAdapter(recyclerView: RecyclerView) : BGARecyclerViewAdapter<ProductResp>(recyclerView, R.layout.act_order_submit_item) {

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: ProductResp) {
        val image = helper.getImageView(R.id.img_product)

        val productResp = model
        ImageUtil.getInstance().loadImage(mContext, image, productResp.imgurl)

        helper.setText(R.id.text_title, productResp.title)

        // The quantity is shown as "x " followed by num, e.g. a num of 2 shows "x 2".
        helper.setText(R.id.text_num, "x " + productResp.num.toString())


        var price: String
        val type_pro = model.type_pro
        //    产品属性 1普通 2拼单 3秒杀
        if (type_pro == 2) {
            price = model.stringToFormat(model.spell_price.toString())
        } else if (type_pro == 3) {
            price = model.stringToFormat(model.spike_price.toString())
        } else {
            price = model.stringToFormat(model.new_price.toString())
        }

        helper.setText(R.id.text_price, price)
    }

    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        // The itemLayout view is the click target, so a tap anywhere on the row reaches the
        // item-child click listener.
        helper.setItemChildClickListener(R.id.itemLayout)
    }
}
