/*
 * Binds shop rows from a ShopResp: image, a read-only star rating with its numeric score, the
 * address, and a title in which the current keyword is colored. setKeyWord stores the search text
 * that each later bind reads. Only taps on the whole row are reported through the base adapter's
 * item-child listener.
 */
package com.wt.meihekou.adapter.tie

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.RatingBar

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.valtavia.library.utils.image.ImageUtil
import com.wt.meihekou.R
import com.wt.meihekou.http.resp.ShopResp

class TieShopAdapter(recyclerView: RecyclerView?) :
    BGARecyclerViewAdapter<ShopResp>(recyclerView, R.layout.act_tie_shop_list_item) {
    var mKeyWords = ""
    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.itemLayout)
    }

    fun setKeyWord(keyword: String) {
        // Stores the keyword without refreshing; rows change when they are next bound.
        mKeyWords = keyword
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: ShopResp) {
        var itemImg = helper.getImageView(R.id.img_item)
        ImageUtil.getInstance().loadImage(mContext, itemImg, model.imgurl)
        var rbScore = helper.getView(R.id.item_rating_Bar) as RatingBar
        rbScore.rating = model.comment_score
        // Indicator mode makes the bar display-only, so touches cannot change the shown score.
        rbScore.setIsIndicator(true)
        // The score is followed by the points character; e.g. 4.5 becomes "4.5分".
        helper.setText(R.id.item_tv_score, "${model.comment_score}分")
        helper.setText(R.id.item_tv_address, model.address)
        var tvTitle = helper.getTextView(R.id.text_title)
        var str = model.title
        // An empty keyword leaves the title uncolored.
        if (!mKeyWords.isEmpty()) {
            if (str!!.contains(mKeyWords)) {
                // Matching is case-sensitive and only the first match is colored; e.g. title
                // "abcab" with keyword "ab" colors indices 0 to 2, and the second "ab" stays
                // plain.
                var first = str!!.indexOf(mKeyWords)
                var last = mKeyWords.length
                var spannableString: SpannableString = SpannableString(str)
                spannableString.setSpan(
                    ForegroundColorSpan(
                        ContextCompat.getColor(
                            mContext,
                            R.color.theme_color
                        )
                    ), first, first + last, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                tvTitle.text = spannableString
            } else {
                tvTitle.text = str
            }
        } else {
            tvTitle.text = str
        }
    }
}
