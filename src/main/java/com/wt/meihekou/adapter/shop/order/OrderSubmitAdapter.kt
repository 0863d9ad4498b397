package com.wt.meihekou.adapter.shop.order

import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import com.valtavia.library.utils.image.ImageUtil
import com.wt.meihekou.R
import com.wt.meihekou.http.resp.ProductResp

class OrderSubmitAdapter(recyclerView: RecyclerView) : BGARecyclerViewAdapter<ProductResp>(recyclerView, R.layout.act_order_submit_item) {

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: ProductResp) {
        // A raw resource id is used here instead of an R.id constant, so it must match the
        // generated id for this layout's image view.
        val image = helper.getImageView(2131231197)

        val productResp = model
        ImageUtil.getInstance().loadImage(mContext, image, productResp.imgurl)

        helper.setText(R.id.text_title, productResp.title)

        // The count label is looked up by a raw numeric id, so regenerating resources can silently
        // point this at another view.
        helper.setText(2131231813, "x " + productResp.num.toString())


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
        helper.setItemChildClickListener(R.id.itemLayout)
    }
}
