/*
 * Binds user rows from a PersonalResp, showing avatar and name plus a follow button whose icon,
 * label and color follow follow_status. Taps on the row and on the follow button go out through
 * the base adapter's item-child click listener. The caller handles the tap and changes the data,
 * and the next bind redraws the button.
 */
package com.wt.meihekou.adapter.tie

import android.graphics.Color
import android.view.View
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.valtavia.library.utils.image.ImageUtil
import com.wt.meihekou.R
import com.wt.meihekou.http.resp.PersonalResp

class TabFansAdapter(recyclerView: RecyclerView?) :
    BGARecyclerViewAdapter<PersonalResp>(recyclerView, R.layout.act_tie_fans_item) {
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.run {
            setItemChildClickListener(R.id.itemLayout)
            setItemChildClickListener(R.id.follow_layout)
        }

    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: PersonalResp) {
        helper.setText(R.id.text_username, model.username)
        val imgHead = helper.getImageView(R.id.img_head)
        ImageUtil.getInstance().loadCircleImage(mContext, imgHead, model.headimg, 0)
        val follow = helper.getView(R.id.follow_layout) as LinearLayout
        val imgStatus = helper.getImageView(R.id.img_status)
        val textFollow = helper.getTextView(R.id.text_follow)
        // The current user's own row gets no follow button.
        if (model.is_self == 1) {
            follow.visibility = View.GONE
        } else {
            follow.visibility = View.VISIBLE
            // Status 1 is followed and 2 is not followed. Any other value, 0 included, falls
            // through to mutual follow. Each branch sets icon, text and color together so a
            // recycled row never mixes two states.
            when (model.follow_status) {
                //我已关注
                1 -> {
                    imgStatus.setImageResource(R.mipmap.pic_ok_icon)
                    textFollow.setText("已关注")
                    textFollow.setTextColor(Color.parseColor("#999999"))
                }
                //未关注
                2 -> {
                    imgStatus.setImageResource(R.mipmap.pic_add_theme_icon)
                    textFollow.setText("关注")
                    textFollow.setTextColor(ContextCompat.getColor(mContext, R.color.theme_color))
                }
                //相互关注
                else -> {
                    imgStatus.setImageResource(R.mipmap.pic_mutual_icon)
                    textFollow.setText("相互关注")
                    textFollow.setTextColor(Color.parseColor("#999999"))
                }
            }
        }


    }
}
