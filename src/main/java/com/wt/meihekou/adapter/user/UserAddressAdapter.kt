/*
 * Binds saved addresses into rows, reporting child clicks on the whole row, the edit image and the
 * delete area. The adapter works in one of two modes. In normal mode each row shows an edit icon.
 * In choose mode the same image view becomes a check mark, visible only on items whose isSelect is
 * true. Default addresses get a coloured label in front of the address text.
 */
package com.wt.meihekou.adapter.user

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.wt.meihekou.R
import com.wt.meihekou.http.resp.AddressResp

class UserAddressAdapter(recyclerView: RecyclerView) : BGARecyclerViewAdapter<AddressResp>(recyclerView, R.layout.act_user_address_item) {

    /**
     * Set through isChooseAddress before binding, then read for every row in fillData.
     */
    var isChoose = false
    fun isChooseAddress(ischoose:Boolean){
        isChoose = ischoose
    }

    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.itemLayout)
        helper.setItemChildClickListener(R.id.img_edit)
        helper.setItemChildClickListener(R.id.del_layout)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: AddressResp) {
        helper.setText(R.id.text_user_name, model.username)
        helper.setText(R.id.text_user_phone, model.mobile)

        val addressTV = helper.getView(R.id.text_address) as TextView
        // The displayed address is pro_zone followed directly by address, with no separator
        // between them.
        val address = model.pro_zone+model.address
        if(model.is_default == 1){
            val addressStr = " 默认   $address"
            val ss = SpannableString(addressStr)
            // The range 0 to 4 covers the leading space, the two label characters and one
            // following space. Both spans therefore paint a white-on-blue "默认" badge while the
            // address itself stays plain.
            ss.setSpan(ForegroundColorSpan(Color.WHITE),0,4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            ss.setSpan(BackgroundColorSpan(Color.parseColor("#2B56D9")),0,4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            addressTV.text = ss
        } else {
            addressTV.text = address
        }

        val defaultIV = helper.getImageView(R.id.img_edit)
        // Visibility is set in both modes because a recycled row may still carry the visibility
        // from a previous item.
        if(!isChoose){
            defaultIV.visibility = View.VISIBLE
            defaultIV.setImageResource(R.mipmap.pic_address_edit)
        }else{
            defaultIV.setImageResource(R.mipmap.pic_true_theme)

            if(model.isSelect){
                defaultIV.visibility = View.VISIBLE
            }else{
                defaultIV.visibility = View.GONE
            }
        }
    }
}
