/*
 * Binds shop records into list rows: it loads the image, shows the score as a read-only rating bar
 * and as text with a "分" suffix, and shows the address. The title colors the first match of the
 * keyword held in adapter state, so rows bound after setKeyWord use the new keyword. Only taps on
 * the item layout are forwarded as child clicks.
 */
package com.wt.meihekou.tie.adapter

import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.widget.RatingBar

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.valtavia.library.utils.image.ImageUtil
import com.wt.meihekou.R
import com.wt.meihekou.http.resp.ShopResp

class TieShopAdapter(recyclerView: RecyclerView) : BGARecyclerViewAdapter<ShopResp>(recyclerView, R.layout.act_tie_shop_list_item) {

    /**
     * An empty value turns highlighting off.
     */
    var mKeyWords = ""

    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.itemLayout);
    }

    fun setKeyWord(keyword: String) {
        this.mKeyWords = keyword;
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: ShopResp) {
        var image = helper.getImageView(R.id.img_product);
        ImageUtil.getInstance().loadImage(this.mContext, image, model.imgurl);
        val ratingbar = helper.getView(R.id.ratingbar) as RatingBar
        ratingbar.rating = model.comment_score
        // Set to indicator so the user cannot drag the stars and change the shown score.
        ratingbar.isIndicator = true
        helper.setText(R.id.text_score, model.comment_score.toString() + "分");
        helper.setText(R.id.text_address, model.address);
        var title = helper.getTextView(R.id.title);
        var str = model.title;
        // Highlight the first occurrence of the search keyword in the title
        if (mKeyWords.length != 0 && str.contains(mKeyWords)) {
            // Case-sensitive like the contains check above, so the index is never -1; title "ABC
            // Shop" with keyword "Shop" gives index 4 and a span of 4 to 8.
            var index = str.indexOf(mKeyWords, 0, false)
            var ss = SpannableString(str)
            ss.setSpan(ForegroundColorSpan(ContextCompat.getColor(this.mContext, R.color.theme)), index, index + this.mKeyWords.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            title.text = ss
        } else {
            // Assigning the plain string also clears a colored span left by a recycled row.
            title.text = str;
        }
    }
}
