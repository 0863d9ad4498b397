/*
 * Binds PersonalResp entries into fan-list rows, showing the name, a circular avatar and a
 * follow-status control. The status control is hidden for the user's own entry. For other entries,
 * an icon, a label and a text colour are chosen from follow_status. Both the whole row and the
 * status control are registered for item-child clicks.
 */
package com.wt.meihekou.tie.adapter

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

/**
 * 粉丝列表适配器
 */
class TabFansAdapter(recyclerView: RecyclerView): BGARecyclerViewAdapter<PersonalResp>(recyclerView,R.layout.act_tie_fans_item) {
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.itemLayout)
        // Registering status_layout lets a click on the follow control be told apart from a click
        // on the whole row.
        helper.setItemChildClickListener(R.id.status_layout)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: PersonalResp) {
        // 填充名字
        helper.setText(R.id.text_name,model.username)
        // 填充头像
        val img_head = helper.getImageView(R.id.img_head)
        ImageUtil.getInstance().loadCircleImage(mContext, img_head, model.headimg, 0)
        // 填充状态
        val status_layout = helper.getView(R.id.status_layout) as LinearLayout
        val img_status = helper.getImageView(R.id.img_status)
        val text_status = helper.getTextView(R.id.text_status)
        // An entry flagged is_self == 1 gets no follow control at all, whatever its follow_status.
        if (model.is_self == 1){
            status_layout.visibility = View.GONE
        } else {
            status_layout.visibility = View.VISIBLE
            // 状态 1已关注 2关注 其他相互关注
            if (model.follow_status==1){
                img_status.setImageResource(R.mipmap.pic_ok_icon)
                text_status.text = "已关注"
                text_status.setTextColor(Color.parseColor("#999999"))
            } else if (model.follow_status==2){
                img_status.setImageResource(R.mipmap.pic_add_theme_icon)
                text_status.text = "关注"
                text_status.setTextColor(ContextCompat.getColor(mContext, R.color.theme))
            } else {
                img_status.setImageResource(R.mipmap.pic_mutual_icon)
                text_status.text = "相互关注"
                text_status.setTextColor(Color.parseColor("#999999"))
            }
        }

    }


}
