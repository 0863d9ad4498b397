/*
 * Shows one toilet's title, address, a "position / size" page marker and a row of label chips, all
 * read from the fragment's arguments. Its values are written once by the three-argument
 * constructor. initData reads them back through the getters and then builds the chips in
 * setRecordList.
 */
package com.wt.meihekou.ui.fragment.park.toilet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.google.android.flexbox.FlexboxLayout
import com.valtavia.library.weight.font.HeavyTextView
import com.valtavia.library.weight.font.MediumTextView
import com.wt.meihekou.R
import com.wt.meihekou.http.resp.ToiletBean
import com.wt.meihekou.pro.ProFragment

/**
 * The constructor's values are kept in the fragment's arguments Bundle, so that a fragment that
 * the system makes again keeps them.
 */
class ToiletInfoFragment() : ProFragment() {
    /**
     * The Int and Serializable values go under fixed keys; the getters below must read the same
     * three keys.
     */
    constructor(position: Int, size: Int, toiletInfo: ToiletBean) : this() {
        arguments = Bundle().apply {
            putInt("position", position)
            putInt("size", size)
            putSerializable("toiletInfo", toiletInfo)
        }
    }

    /**
     * Each getter reads the Bundle again on every access, and requireArguments throws if the
     * fragment was built without one.
     */
    val mPosition get() = requireArguments().getInt("position")
    val mPageSize get() = requireArguments().getInt("size")
    val mToiletInfo get() = requireArguments().getSerializable("toiletInfo") as ToiletBean

    override fun getRootLayoutResID(): Int {
        return R.layout.fragment_toilet_info
    }

    override fun processLogic(savedInstanceState: Bundle?) {

    }

    override fun initView() {

    }

    override fun initData() {
        requireView().findViewById<HeavyTextView>(R.id.text_title).text = mToiletInfo.title
        requireView().findViewById<MediumTextView>(R.id.text_address).text = "地址：${mToiletInfo.address}"
        // For example, position 2 of 5 shows "2 / 5", so position counts from 1.
        requireView().findViewById<MediumTextView>(R.id.text_page).text = "$mPosition / $mPageSize"
        setRecordList()
    }

    override fun initListener() {

    }

    fun setRecordList() {
        val labels = ArrayList<String>()
        // Only the card at position 1 gets this extra label, placed before the bean's own labels.
        if (mPosition == 1) {
            labels.add("离我最近")
        }
        labels.addAll(mToiletInfo.label)
        // The chips are cleared first, so a second call replaces them instead of adding a second
        // copy.
        requireView().findViewById<FlexboxLayout>(R.id.flexbox).removeAllViews()
        for (label in labels) {
            // Each label gets its own inflated chip view, and its text view is filled before the
            // chip joins the flexbox.
            val view = LayoutInflater.from(context).inflate(R.layout.item_toilet_label, null)
            (view.findViewById<View>(R.id.text_title) as TextView).text = label
            requireView().findViewById<FlexboxLayout>(R.id.flexbox).addView(view)
            view.setOnClickListener {

            }
        }
    }

}
