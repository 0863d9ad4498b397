/*
 * Shows a store page picked by the brand id passed in the launching intent, with the title taken
 * from the same extras. initData maps that id to one fragment and places it in content_container,
 * and hotel ids also pass along the keywords extra.
 */
package com.wt.meihekou.ui.act.store

import com.wt.meihekou.R
import com.wt.meihekou.pro.ProAct
import com.wt.meihekou.ui.act.park.exercise.ExerciseListFragment
import com.wt.meihekou.ui.fragment.store.StoreHotelFragment
import com.wt.meihekou.ui.fragment.store.StoreListFragment
import com.wt.meihekou.ui.fragment.store.StoreRecommendFragment
import com.wt.meihekou.ui.fragment.store.StoreScenicFragment

class StoreAct : ProAct() {

    override fun getLayoutId(): Int {
        return R.layout.act_login
    }

    override fun initView() {

        setTitle(getShowTitle())

    }

    override fun initListener() {

    }

    override fun initData() {
        // A page that the system restored from saved state stays. Replacing it would drop what it
        // keeps while answers to its requests are still on their way to it.
        if (supportFragmentManager.findFragmentById(R.id.content_container) != null) return
        val storeBrandId = getStoreBrandId()
        // For example, brandId 74 gives StoreListFragment(74), 75 gives StoreScenicFragment(75),
        // and 76 or 77 gives a StoreHotelFragment that also carries the keywords. Any other id,
        // including the default -1, matches no branch, so nothing is placed in the container.
        when (storeBrandId) {
            1001 -> {
                replaceContainerFragement(R.id.content_container, StoreRecommendFragment())
            }
            1002 -> {
                replaceContainerFragement(R.id.content_container, ExerciseListFragment())
            }
            73, 74 -> {
                replaceContainerFragement(
                    R.id.content_container,
                    StoreListFragment(storeBrandId)
                )
            }
            75 -> {
                replaceContainerFragement(
                    R.id.content_container,
                    StoreScenicFragment(storeBrandId)
                )
            }
            76, 77 -> {
                StoreHotelFragment(storeBrandId, getHotelKeywords()).also {
                    replaceContainerFragement(
                        R.id.content_container, it
                    )
                }
            }

        }
    }

    /**
     * The extras must exist, because the !! throws if they are absent. A missing "title" key
     * yields "".
     */
    fun getShowTitle(): String {
        return intent.extras!!.getString("title", "")
    }

    /**
     * A missing "brandId" yields -1, which initData does not handle.
     */
    fun getStoreBrandId(): Int {
        return intent.extras!!.getInt("brandId", -1)
    }


    fun setStoreId(): Int {
        return intent.extras!!.getInt("storeId", -1)
    }

    /**
     * Unlike the other getters, this one allows the extras to be absent and returns "" in that
     * case.
     */
    fun getHotelKeywords(): String {
        if (intent.extras == null) {
            return ""
        }
        return intent.extras!!.getString("keywords", "")
    }


}
