/*
 * Handles taps on child views inside hotel room rows of a StoreDetailsAct. Every tap first copies
 * the activity's chosen check-in and check-out dates onto the tapped room. It then branches on the
 * tapped view's id. The tips icon opens a rule dialog showing the room's renotice text. The
 * reserve button opens the booking screen after login and stock checks. The specifications button
 * opens a room dialog whose submit action opens that same booking screen.
 */
package com.wt.meihekou.ui.act.store

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import cn.bingoogolapple.baseadapter.BGAOnItemChildClickListener
import com.wt.meihekou.R
import com.wt.meihekou.utils.dialog.StoreHotelRoomDialog
import com.wt.meihekou.utils.dialog.StoreOtherGoodsRuleDialog

internal class HotelRoomItemChildClickListener(private val activity: StoreDetailsAct) : BGAOnItemChildClickListener {

    override fun onItemChildClick(parent: ViewGroup?, childView: View?, position: Int) {
        val item = activity.mHotelRoomAdapter!!.data[position]
        // The dates are set before branching so that both booking paths pass a room with the
        // current date range; the !! asserts throw if the activity has no dates set.
        item.inDate = activity.mStartDate!!
        item.outDate = activity.mEndDate!!
        if (childView!!.id == R.id.iv_tips) {
            val dialog = StoreOtherGoodsRuleDialog(activity.mContext)
            dialog.show()
            dialog.setTipsTitle("退订须知")
            dialog.setContentMessage(item.renotice)
        } else if (childView.id == R.id.text_reserve) {
            // A failed login check or a remaining stock of zero or less ends the tap silently,
            // with no booking screen and no message.
            if (!activity.isValidaLogin()) {
                return
            }
            if (item.lave_stock <= 0) {
                return
            }
            //跳转：提交房间收货人
            val bundle = Bundle()
            bundle.putSerializable("storeInfo", activity.mDetails)
            bundle.putSerializable("roomInfo", item)
            activity.onIntent(StoreSubmitBookingHotelAct::class.java, bundle)
        } else if (childView.id == R.id.text_specifications) {
            // The submit action builds the same storeInfo and roomInfo bundle as the reserve
            // branch; the dialog gets the room only after show().
            val dialog = StoreHotelRoomDialog(activity.context, object : StoreHotelRoomDialog.OnClick {
                override fun onSubmitAction() {
                    //跳转：提交房间收货人
                    val bundle = Bundle()
                    bundle.putSerializable("storeInfo", activity.mDetails)
                    bundle.putSerializable("roomInfo", item)
                    activity.onIntent(StoreSubmitBookingHotelAct::class.java, bundle)
                }
            })
            dialog.show()
            dialog.setFoodResp(item)
        }
    }
}
