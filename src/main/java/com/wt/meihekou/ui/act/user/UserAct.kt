/*
 * Hosts one of several user pages in a single container, chosen by the integer "showType" extra of
 * the launching intent. Types 1 and 2 first check their input: a valid uid for type 1, a
 * serialized "userInfo" extra for type 2. When that input is missing, the screen shows a toast and
 * closes a second later. The other listed types place their fragment directly, and unlisted values
 * leave the container empty.
 */
package com.wt.meihekou.ui.act.user

import android.os.Handler
import com.wt.meihekou.R
import com.wt.meihekou.http.resp.UserInfoResp
import com.wt.meihekou.pro.ProAct
import com.wt.meihekou.ui.fragment.user.SettingVerifyFragment
import com.wt.meihekou.ui.fragment.user.UserCommentListFragment
import com.wt.meihekou.ui.fragment.user.UserCouponFragment
import com.wt.meihekou.ui.fragment.user.UserInfoFragment
import com.wt.meihekou.ui.fragment.user.UserQRCodeFragment
import com.wt.meihekou.ui.fragment.user.UserSecurityFragment
import com.wt.meihekou.ui.fragment.user.UserServeFragment

class UserAct : ProAct() {

    override fun initView() {
        // The hosted fragments get the whole screen, without the base toolbar.
        hideToolbar()
    }

    override fun initData() {
        // A page that the system restored from saved state stays. Replacing it would drop what it
        // keeps while answers to its requests are still on their way to it.
        if (supportFragmentManager.findFragmentById(R.id.content_container) != null) return
        when(getShowFragmentType()){
            1 ->{
                // -1 is the uid value treated here as no valid user.
                if (getUId()==-1){
                    showToast("会员码信息有误")
                    Handler().postDelayed(object : Runnable{
                        override fun run() {
                            finish()
                        }
                    },1000)
                    // Returning keeps the fragment out while the delayed finish is pending; the
                    // one-second delay leaves the toast visible before the screen closes.
                    return
                }
                replaceContainerFragement(R.id.content_container, UserQRCodeFragment())
            }
            2 ->{
                var userInfo    =   getUserInfo()
                if(userInfo==null){
                    showToast("个人信息有误")
                    Handler().postDelayed(object : Runnable{
                        override fun run() {
                            finish()
                        }
                    },1000)
                    return
                }
                replaceContainerFragement(R.id.content_container, UserInfoFragment(userInfo))
            }
            5 ->{
                replaceContainerFragement(R.id.content_container, UserCouponFragment())
            }
            10 ->{
                replaceContainerFragement(R.id.content_container, SettingVerifyFragment(getUserInfo()!!))
            }
            11 ->{
                replaceContainerFragement(R.id.content_container, UserSecurityFragment())
            }
            12 ->{
                replaceContainerFragement(R.id.content_container, UserCommentListFragment())
            }
            13 ->{
                replaceContainerFragement(R.id.content_container, UserServeFragment())
            }

            else -> {}
        }
    }

    private fun getShowFragmentType(): Int {
        // The launching intent must carry extras, or this throws. A missing "showType" key reads
        // as 0, which falls into the else branch.
        return intent.extras!!.getInt("showType")
    }

    private fun getUserInfo():UserInfoResp?{
        // Null when there are no extras or no "userInfo" entry, which type 2 turns into the error
        // toast.
        var bundle  =   intent.extras ?: return null
        return bundle.getSerializable("userInfo") as UserInfoResp?
    }

    override fun initListener() {

    }

    override fun getLayoutId(): Int {
        return R.layout.act_login
    }

}
