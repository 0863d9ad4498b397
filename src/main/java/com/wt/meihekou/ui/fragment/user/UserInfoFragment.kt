/*
 * Shows a member's profile (avatar, nickname, sex, birthday, region) and sends single-field edits
 * to the server. The profile is kept in the fragment's arguments bundle through mUserInfo, and
 * showUserInfo paints it into the text rows. Each edit path follows the same order:
 * setDefultEditInfo clears the pending edit fields, one field is set from a dialog, picker or
 * upload, and onEditUserInfoAction sends it. On success, onEditUserInfoAction calls
 * onLoadUserInfoAction, which reloads the profile and repaints it. Avatar changes run through a
 * permission check, PhotoDialog, the photo picker result under request code 9999, and the upload,
 * whose returned id feeds the edit request. Region data is fetched once and cached in three
 * parallel nested lists that drive the options picker.
 */
package com.wt.meihekou.ui.fragment.user

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.core.content.ContextCompat

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavia.library.utils.dialog.PhotoDialog
import com.valtavia.library.utils.image.ImageUtil
import com.wt.meihekou.R
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.AddressInfoPO
import com.wt.meihekou.http.resp.PCACodePO
import com.wt.meihekou.http.resp.UserInfoResp
import com.wt.meihekou.pro.BaseSDPath
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProFragment
import com.wt.meihekou.ui.act.user.AddressListAct
import com.wt.meihekou.utils.bga.BGAPhotoPickerActivity
import com.wt.meihekou.utils.dialog.UserNickNameDialog
import com.wt.meihekou.utils.dialog.UserSexDialog

import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import kotlinx.android.synthetic.main.fragment_user_info.*

import org.json.JSONObject

import pub.devrel.easypermissions.EasyPermissions

class UserInfoFragment(

) :
    ProFragment(), PhotoDialog.OnClick {
    /**
     * Stores the profile under the key "userInfo", the same key mUserInfo reads and writes, so the
     * profile lives in the arguments bundle that the framework restores when the fragment is
     * recreated.
     */
    constructor(userInfo: UserInfoResp) : this() { arguments = Bundle().apply { putSerializable("userInfo", userInfo) } }

    /**
     * Created on the first avatar tap once permissions are granted, then reused for later taps.
     */
    var mPhotoDialog: PhotoDialog? = null

    override fun getRootLayoutResID(): Int {
        return R.layout.fragment_user_info
    }

    override fun initView() {
        setToolBarVisible(true)
        setTitle("会员资料")
        initRefreshView()
    }

    override fun initData() {
        setDefultEditInfo()
    }

    override fun processLogic(savedInstanceState: Bundle?) {

    }

    /**
     * Reuses the profile held in the arguments when present; otherwise asks the server for it.
     */
    override fun onVisibleToUser() {
        super.onVisibleToUser()
        if(mUserInfo == null) {
            onLoadUserInfoAction()
        }else {
            showUserInfo(mUserInfo)
        }
    }

    override fun initListener() {
        img_header.setOnClickListener {
            // Needs camera and both storage permissions; if any is missing, they are requested
            // under code 6666 and the dialog is not shown on that tap.
            if (hasLocationAndContactsPermissions(*permissionsGroup)) {
                if (null == mPhotoDialog) {
                    mPhotoDialog = PhotoDialog(getContext(), this)
                    mPhotoDialog!!.setCanceledOnTouchOutside(true)
                }
                mPhotoDialog!!.show()
            } else {
                EasyPermissions.requestPermissions(
                    this,
                    "玩转梅河口申请打开相机权限", 6666,
                    *permissionsGroup
                )
            }
        }
        text_name.setOnClickListener {
            // Cleared first so the edit request carries only the new nickname and no leftover
            // field from an earlier edit.
            setDefultEditInfo()
            val dialog = UserNickNameDialog(getContext(), object : UserNickNameDialog.OnClick {
                override fun click(s: String) {
                    mNickName = s
                    onEditUserInfoAction()
                }
            })
            dialog.show()
            dialog.setShowTitle("更改昵称")
            dialog.setShowEditHint("请输入昵称")
        }
        text_sex.setOnClickListener {
            setDefultEditInfo()

            val dialog = UserSexDialog(getContext(), object : UserSexDialog.OnClick {
                override fun click(s: String) {
                    mSex = s
                    onEditUserInfoAction()
                }
            })
            dialog.show()
        }
        text_birthday.setOnClickListener {
            setDefultEditInfo()
            showBirthdayDialog()
        }
        text_city.setOnClickListener {
            setDefultEditInfo()
            // The region tree is downloaded only while the cache is empty; getZoneListAction opens
            // the picker itself once the data arrives.
            if (provinceItems.size == 0) {
                getZoneListAction()
            } else {
                showOptionsDialog(provinceItems, cityItems, areaItems)
            }

        }

        address_layout.setOnClickListener {
            onIntent(AddressListAct::class.java)
        }
    }

    private fun initRefreshView() {
        refreshLayout.setEnableLoadMore(false)
        refreshLayout.setOnRefreshListener {
            onLoadUserInfoAction()
        }
    }

    /**
     * Writes the profile back into the arguments as well, so the next onVisibleToUser repaints
     * from it instead of reloading; any empty field shows as "未设置".
     */
    private fun showUserInfo(userinfo: UserInfoResp) {
        if (null == userinfo) {
            showToast("会员信息有误")
            return
        }
        mUserInfo = userinfo
        var head_img = userinfo.head_img
        ImageUtil.getInstance().loadCircleImage(activity!!, img_header, head_img, 0)
        var username = userinfo.username
        text_name.text = if (username.isEmpty()) "未设置" else username
        var sex = userinfo.sex
        text_sex.text = if (sex.isEmpty()) "未设置" else sex
        var birthday = userinfo.birthday
        text_birthday.text = if (birthday.isEmpty()) "未设置" else birthday
        var area = userinfo.area
        text_city.text = if (area.isEmpty()) "未设置" else area
    }

    /**
     * Checked together on each avatar tap; all three must be granted before the photo dialog
     * opens.
     */
    private val permissionsGroup = arrayOf(
        android.Manifest.permission.CAMERA,
        android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
        android.Manifest.permission.READ_EXTERNAL_STORAGE
    )

    /**
     * Backed by the arguments bundle rather than a field; requireArguments throws if no arguments
     * were ever set on the fragment.
     */
    var mUserInfo: UserInfoResp
        get() = requireArguments().getSerializable("userInfo") as UserInfoResp
        set(value) = requireArguments().putSerializable("userInfo", value)

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (data == null) {
            return
        }

        // 9999 is the request code both picker launches in click use; each returned path is shown
        // in the circle image and uploaded, and maxChooseCount(1) limits this to one photo.
        if (requestCode == 9999) {
            val photos = BGAPhotoPickerActivity.getSelectedPhotos(data)
            if (photos.size > 0) {
                for (file in photos) {
                    ImageUtil.getInstance().loadCircleImage(
                        activity!!,
                        img_header,
                        file,
                        0
                    )
                    onUploadImgAction(file)
                }
            }
        }
    }

    /**
     * Callback from PhotoDialog: text_camera opens the picker with the take-photo action,
     * text_photo opens it without; both put camera shots under BASE_ALBUM_IMG_PATH.
     */
    override fun click(view: View) {
        setDefultEditInfo()

        if (view.id == R.id.text_camera) {
            mPhotoDialog!!.dismiss()
            val tempFile =
                File(BaseSDPath.BASE_ALBUM_IMG_PATH)
            startActivityForResult(
                BGAPhotoPickerActivity.IntentBuilder(getContext())
                    .cameraFileDir(tempFile)
                    .maxChooseCount(1)
                    .selectedPhotos(null)
                    .pauseOnScroll(false)
                    .takePhotoAction(true)
                    .build(), 9999
            )
        } else if (view.id == R.id.text_photo) {
            mPhotoDialog!!.dismiss()
            val tempFile =
                File(BaseSDPath.BASE_ALBUM_IMG_PATH)
            startActivityForResult(
                BGAPhotoPickerActivity.IntentBuilder(getContext())
                    .cameraFileDir(tempFile)
                    .maxChooseCount(1)
                    .selectedPhotos(null)
                    .pauseOnScroll(false)
                    .build(), 9999
            )
        }
    }

    /**
     * Pending edit values: an empty string or -1 means "unchanged", and onEditUserInfoAction
     * leaves such fields out of the request.
     */
    var mHeaderId: String = ""
    var mNickName: String = ""
    var mSex: String = ""
    var mBirthday: String = ""
    var mProvinceId: Int = -1;
    var mCityId: Int = -1;
    var mCountyId: Int = -1;


    /**
     * Runs before every edit path so one request sends only the field the user just changed.
     */
    private fun setDefultEditInfo() {
        mHeaderId = ""
        mNickName = ""
        mSex = ""
        mBirthday = ""
        mProvinceId = -1;
        mCityId = -1;
        mCountyId = -1;
    }

    private fun showBirthdayDialog() {
        val startCal = Calendar.getInstance()
        // Lower bound of the birthday range; the upper bound is the current moment, passed to
        // setRangDate below.
        startCal.set(1900, 1, 1, 0, 0, 0)

        val pvTime =
            TimePickerBuilder(getContext(), OnTimeSelectListener { date: Date?, view: View? ->
                text_birthday.text = getTime(date!!)
                mBirthday = getTime(date)
                onEditUserInfoAction()
            }).setType(booleanArrayOf(true, true, true, false, false, false))
                .isDialog(true)
                .setSubmitColor(ContextCompat.getColor(getContext()!!, R.color.theme_color))
                .setCancelColor(ContextCompat.getColor(getContext()!!, R.color.edit_hint))
                .setDividerColor(ContextCompat.getColor(getContext()!!, R.color.line))
                .setTextColorCenter(ContextCompat.getColor(getContext()!!, R.color.theme_color))
                .setDate(Calendar.getInstance())
                .setRangDate(startCal, Calendar.getInstance())
                .isAlphaGradient(true)
                .build()

        // Turns the picker dialog into a full-width sheet at the bottom of the window with a slide
        // animation and 0.3 dim.
        pvTime.dialog?.let {
            val params = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM
            )
            params.leftMargin = 0
            params.rightMargin = 0
            pvTime.dialogContainerLayout.layoutParams = params
            it.window?.let {
                it.setWindowAnimations(R.style.picker_view_slide_anim)
                it.setGravity(Gravity.BOTTOM)
                it.setDimAmount(0.3f)
            }
        }
        pvTime.show()
    }

    @SuppressLint("SimpleDateFormat")
    private fun getTime(date: Date): String {
        val format = SimpleDateFormat("yyyy年MM月dd日")
        return format.format(date)
    }

    /**
     * Parallel region cache: provinceItems[i] is a province, cityItems[i] holds its cities, and
     * areaItems[i][j] holds the areas of city j in province i. The picker's three indexes address
     * these lists in the same shape.
     */
    var provinceItems = mutableListOf<AddressInfoPO>()
    var cityItems = mutableListOf<MutableList<AddressInfoPO>>()
    var areaItems = mutableListOf<MutableList<MutableList<AddressInfoPO>>>()

    private fun showOptionsDialog(
        provinceList: List<AddressInfoPO>,
        cityList: List<MutableList<AddressInfoPO>>,
        areaList: List<MutableList<MutableList<AddressInfoPO>>>
    ) {
        val pvOptions =
            OptionsPickerBuilder(getContext(), OnOptionsSelectListener { options1, options2, options3, v ->
                mProvinceId = -1;
                mCityId = -1;
                mCountyId = 0;
                if (provinceList.isNotEmpty()) mProvinceId = provinceList[options1].id
                if (cityList[options1].isNotEmpty()) mCityId = cityList[options1][options2].id
                if (areaList[options1].isNotEmpty() && areaList[options1][options2].isNotEmpty()) mCountyId =
                    areaList[options1][options2][options3].id
                onEditUserInfoAction()
            }).setTitleText("城市选择")
                .setSubmitColor(ContextCompat.getColor(getContext()!!, R.color.theme_color))
                .setCancelColor(ContextCompat.getColor(getContext()!!, R.color.edit_hint))
                .setDividerColor(ContextCompat.getColor(getContext()!!, R.color.line))
                .setTextColorCenter(ContextCompat.getColor(getContext()!!, R.color.theme_color))
                .setContentTextSize(20).build<AddressInfoPO>()

        // The casts match setPicker's mutable parameter types; the callers pass the mutable cache
        // fields.
        pvOptions.setPicker(
            provinceList,
            cityList as MutableList<MutableList<AddressInfoPO>>?,
            areaList as MutableList<MutableList<MutableList<AddressInfoPO>>>?
        )
        pvOptions.show()
    }

    /**
     * Sends uid and token, reads data.userinfo from the response with Gson and repaints it. Both
     * the loading view and the pull-to-refresh spinner are stopped in onRequestFinish, whatever
     * the outcome.
     */
    private fun onLoadUserInfoAction() {
        showLoading("")

        val data = hashMapOf<String, String>()
        data["uid"] = uId.toString()
        data["token"] = token

        onRequestAction(HttpUrls.USER_INFO_URL,
            HttpUrls.getRequestBody(data),
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String, response: String) {
                    var json = JSONObject(response)
                    json = json.getJSONObject("data")

                    var userinfo = Gson().fromJson(
                        json.getString("userinfo"),
                        UserInfoResp::class.java
                    )
                    showUserInfo(userinfo)
                }

                override fun onRequestFinish() {
                    hideLoading()
                    refreshLayout.finishRefresh()
                }

                override fun onRequestError(response: String) {
                }
            })
    }

    /**
     * Uploads the file under the form field "file". Only a response code of 200 stores data.id as
     * mHeaderId and triggers the edit request, so a failed upload changes nothing on the server.
     */
    private fun onUploadImgAction(imgPath: String) {
        showLoading("", false, false)

        onRequestUploadFileAction(imgPath,
            "file",
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String, response: String) {
                    val json = JSONObject(response)
                    if (json.getInt("code") == 200) {
                        mHeaderId = json.getJSONObject("data").getString("id")
                        onEditUserInfoAction()
                    }
                }

                override fun onRequestFinish() {
                    hideLoading()
                }

                override fun onRequestError(response: String) {
                }
            })
    }

    /**
     * Always sends uid and token. Each other parameter is added only when its pending field
     * differs from the value setDefultEditInfo gives it.
     */
    private fun onEditUserInfoAction() {
        showLoading("")

        val data = hashMapOf<String, String>()
        data["uid"] = uId.toString()
        data["token"] = token
        if (mHeaderId.isNotEmpty()) data["head_icon"] = mHeaderId
        if (mNickName.isNotEmpty()) data["username"] = mNickName
        if (mSex.isNotEmpty()) data["sex"] = mSex
        if (mBirthday.isNotEmpty()) data["birthday"] = mBirthday
        if (mProvinceId != -1) data["province_id"] = mProvinceId.toString()
        if (mCityId != -1) data["city_id"] = mCityId.toString()
        if (mCountyId != -1) data["county_id"] = mCountyId.toString()

        onRequestAction(HttpUrls.USER_INFO_EDIT_URL,
            HttpUrls.getRequestBody(data),
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String, response: String) {
                    // Reloads the profile so the screen shows what the server stored rather than
                    // the local input.
                    onLoadUserInfoAction()
                }

                override fun onRequestFinish() {
                    hideLoading()
                }

                override fun onRequestError(response: String) {
                }
            })
    }

    /**
     * Parses data as a list of PCACodePO: each province's two_list becomes its row of cities, and
     * each city's three_list becomes that city's row of areas.
     */
    private fun getZoneListAction() {
        showLoading("")

        onRequestAction(HttpUrls.ZONE_LIST_URL,
            HttpUrls.getRequestBody(null),
            object : IRequestCallback {
                override fun onRequestSuccess(msg: String, response: String) {
                    val json = JSONObject(response)

                    var dataList = Gson().fromJson<List<PCACodePO>>(
                        json.getString("data"), object : TypeToken<List<PCACodePO?>?>() {}.type
                    )

                    for (province in dataList) {
                        var twolist = mutableListOf<AddressInfoPO>()
                        var threelist = mutableListOf<MutableList<AddressInfoPO>>()
                        for (two in province.two_list) {
                            twolist.add(AddressInfoPO(two.id, two.title))
                            var threechildlist = mutableListOf<AddressInfoPO>()
                            for (three in two.three_list) {
                                threechildlist.add(three)
                            }
                            threelist.add(threechildlist)
                        }
                        // Province, city row and area rows are appended at the same index so the
                        // three lists stay aligned for the picker.
                        provinceItems.add(AddressInfoPO(province.id, province.title))
                        cityItems.add(twolist)
                        areaItems.add(threelist)
                    }

                    showOptionsDialog(provinceItems, cityItems, areaItems)
                }

                override fun onRequestFinish() {
                    hideLoading()
                }

                override fun onRequestError(response: String) {
                }
            })
    }

}
