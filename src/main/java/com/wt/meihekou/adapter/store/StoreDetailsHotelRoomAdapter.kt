/*
 * Fills hotel room rows with an image, title, a summary line of room facts, a price and a reserve
 * button. The stock count decides whether an out-of-stock overlay and label appear and which
 * background the reserve button gets. Title, specifications and reserve taps are all passed to the
 * adapter's item-child click listener.
 */
package com.wt.meihekou.adapter.store

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import com.valtavia.library.utils.image.ImageUtil
import com.wt.meihekou.R
import com.wt.meihekou.http.resp.HotelRoomResp

class StoreDetailsHotelRoomAdapter(recyclerView: RecyclerView) : BGARecyclerViewAdapter<HotelRoomResp>(recyclerView, R.layout.act_store_details_hotel_item) {

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: HotelRoomResp) {
        val image = helper.getImageView(R.id.imgHead)
        ImageUtil.getInstance().loadImage(mContext, image, model.imgurl)
        // The " >" suffix is added to the title, and the title is one of the registered click
        // targets.
        helper.setText(R.id.text_title, model.title + " >")
        // The summary joins rooms (室), beds (床), people (人), area in m² and windowStr. For
        // example, room_type 2, bed 1, people 2 and area 30 give "2室/1床/2人    30m²   " followed by
        // windowStr.
        helper.setText(R.id.text_desc, model.room_type.toString() + "室/" + model.bed.toString() + "床/" + model.people.toString()
                + "人    " + model.area.toString() + "m²   " + model.windowStr)

        // The room price is turned into a string and formatted through stringToFormat.
        helper.setText(R.id.text_price, model.stringToFormat(model.price.toString()))

        val bt_buy = helper.getTextView(R.id.text_reserve)

        // A zero or negative lave_stock shows both out-of-stock views and grays the reserve
        // button. Both branches set every view, so a recycled row never keeps the previous room's
        // stock state.
        if (model.lave_stock <= 0) {
            helper.setVisibility(R.id.v_stock_null,View.VISIBLE)
            helper.setVisibility(R.id.text_stock_null,View.VISIBLE)
            bt_buy.setBackgroundResource(R.drawable.base_radius_gray_fill_5)
        } else {
            helper.setVisibility(R.id.v_stock_null,View.GONE)
            helper.setVisibility(R.id.text_stock_null,View.GONE)
            bt_buy.setBackgroundResource(R.drawable.base_radius_button_theme)
        }
    }

    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.text_title)
        // The specifications id is registered next to the title and reserve ids, so taps on it
        // are reported through the same listener.
        helper.setItemChildClickListener(R.id.text_specifications)
        // The reserve view is registered whatever the stock level, so taps on a grayed,
        // out-of-stock button still reach the listener.
        helper.setItemChildClickListener(R.id.text_reserve)
    }


}
