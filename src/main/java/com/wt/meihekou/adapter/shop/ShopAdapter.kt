/*
 * Fills product cells from `ShopResp` with title, formatted current price, image and an optional
 * struck-through market price. Each image is sized to a square of half the screen width minus
 * padding, so two cells fit side by side.
 */
package com.wt.meihekou.adapter.shop

import android.graphics.Paint
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.valtavia.library.utils.image.ImageUtil
import com.wt.meihekou.R
import com.wt.meihekou.app.Apps
import com.wt.meihekou.http.resp.ShopResp

class ShopAdapter(recyclerView: RecyclerView?) : BGARecyclerViewAdapter<ShopResp>(recyclerView,R.layout.item_shop) {
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.itemLayout)
    }

    override fun fillData(
        helper: BGAViewHolderHelper,
        position: Int,
        model: ShopResp
    ) {
        helper.setText(R.id.text_title,model.title)
        // `new_price` is turned into text first and then passed through the model's own
        // `stringToFormat` for display.
        helper.setText(R.id.text_shop_price,model.stringToFormat(model.new_price.toString()))
        val img_shop = helper.getImageView(R.id.img_shop)
        ImageUtil.getInstance().loadImage(mContext,img_shop,model.imgurl)
        val show_price = model.show_price
        val item_price_market = helper.getTextView(R.id.item_price_market)
      // A `show_price` of exactly 0.0 means there is no market price, so that label is hidden
      // rather than showing a crossed-out zero.
      if(show_price==0.0){
          item_price_market.visibility=View.GONE
      }else{
          item_price_market.visibility=View.VISIBLE
          item_price_market.text="￥"+ model.stringToFormat(model.show_price.toString())
          //添加删除线
          item_price_market.paint.flags=  Paint.STRIKE_THRU_TEXT_FLAG
      }

        //宽度 = 高度 = (屏幕宽度 - padding总宽度) / 2
        val vi = (Apps.getPhoneWidth()- Apps.dp2px(23f))/2
        // Example: if `getPhoneWidth` returns 1080 and `dp2px(23f)` returns 69, the side is (1080
        // - 69) / 2 = 505 (integer division), giving a 505×505 image.
        val layoutParams: ViewGroup.LayoutParams = img_shop.layoutParams
        layoutParams.width=vi
        layoutParams.height=vi
        // Assigning the params back through the setter makes the view request a new layout with
        // the changed size.
        img_shop.layoutParams=layoutParams
    }
}
