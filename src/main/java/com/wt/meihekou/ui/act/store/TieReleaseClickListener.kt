/*
 * Handles the post-release button on a StoreDetailsAct. When the login check passes, it shows a
 * dialog offering image or video posts. It then opens the matching release screen for a result,
 * passing the current store as "selectShop".
 */
package com.wt.meihekou.ui.act.store

import android.os.Bundle
import android.view.View
import com.wt.meihekou.R
import com.wt.meihekou.ui.act.tie.TieReleaseImageAct
import com.wt.meihekou.ui.act.tie.TieReleaseVideoAct
import com.wt.meihekou.utils.dialog.TieReleaseDialog

internal class TieReleaseClickListener(private val activity: StoreDetailsAct) : View.OnClickListener {

    override fun onClick(v: View?) {
        if (!activity.isValidaLogin()) {
            return
        }
        //弹出选择
        val dialog = TieReleaseDialog(activity.context, object : TieReleaseDialog.OnClick {
            override fun click(v: View?) {
                val bundle = Bundle()
                bundle.putSerializable("selectShop", activity.getStoreInfo())
                if (v!!.id == R.id.img_layout) {
                    // Any view other than the image option opens the video screen; both screens
                    // use request code 9999, so the returned result's code cannot tell them apart.
                    activity.onIntentForResult(TieReleaseImageAct::class.java, bundle, 9999)
                } else {
                    activity.onIntentForResult(TieReleaseVideoAct::class.java, bundle, 9999)
                }
            }
        })
        dialog.show()
    }
}
