/*
 * Binds `ExerciseResp` items into rows with a background image, title, opening period, address and
 * favorite icon. Clicks on `itemLayout` and `img_favorite` reach the adapter's item-child click
 * listener. A full bind runs through the two-argument `onBindViewHolder`. A bind carrying any
 * payload only re-reads `is_guanzhu` and swaps the favorite icon, so a caller can notify one
 * position with a payload after toggling the favorite without reloading the image. `fillData`
 * stays empty because all binding happens in `onBindViewHolder`.
 */
package com.wt.meihekou.adapter.park.exercise

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGARecyclerViewHolder
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.valtavia.library.utils.image.ImageUtil
import com.wt.meihekou.R
import com.wt.meihekou.http.resp.ExerciseResp

class ExerciseAdapter(recyclerView: RecyclerView?) : BGARecyclerViewAdapter<ExerciseResp>(recyclerView, R.layout.fragment_exercise_list_item) {
    override fun setItemChildListener(
        helper: BGAViewHolderHelper,
        viewType: Int
    ) {
        helper.setItemChildClickListener(R.id.itemLayout)
        helper.setItemChildClickListener(R.id.img_favorite)
    }

    override fun onBindViewHolder(
        holder: BGARecyclerViewHolder,
        position: Int,
        payloads: MutableList<Any?>
    ) {
        // An empty payload list means a normal full bind, and any non-empty list takes the
        // favorite-only branch whatever the payload objects are.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            // 局部刷新：只更新收藏状态
            val resp = mData[position]
            val img_favorite = holder.viewHolderHelper.getImageView(R.id.img_favorite)
            if (resp.is_guanzhu == 1) {
                img_favorite.setImageResource(R.mipmap.pic_collection_select)
            } else {
                img_favorite.setImageResource(R.mipmap.pic_collection_normal)
            }

        }
    }

    override fun onBindViewHolder(
        viewHolder: BGARecyclerViewHolder,
        position: Int
    ) {
        val resp = mData[position]
        val holder =viewHolder.viewHolderHelper
        val imageView = holder.getImageView(R.id.img_bg)
        ImageUtil.getInstance().loadImage(mContext, imageView, resp.imgurl)
        holder.setText(R.id.text_title, resp.title)
        var times =resp.times
        // Every "-" is replaced, not just the first; for example "08:00-17:00" becomes "08:00 至
        // 17:00" before " 开放" is appended.
        if(!times.isNullOrEmpty()){
            times=times.replace("-"," 至 ")
        }
            holder.setText(R.id.text_times,times+" 开放")
        holder.setText(R.id.text_address,resp.address)

        val img_favorite = holder.getImageView(R.id.img_favorite)
        // Only `is_guanzhu` equal to 1 counts as favorited, and any other value shows the normal
        // icon; this must match the same test in the payload branch so both bind paths agree.
        if(resp.is_guanzhu==1){
            img_favorite.setImageResource(R.mipmap.pic_collection_select)
        }else{
            img_favorite.setImageResource(R.mipmap.pic_collection_normal)
        }
    }

    /**
     * Left empty because the two `onBindViewHolder` overrides do all the binding.
     */
    override fun fillData(
        helper: BGAViewHolderHelper,
        position: Int,
        model: ExerciseResp
    ) {

    }
}
