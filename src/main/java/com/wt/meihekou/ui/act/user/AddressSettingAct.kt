/*
 * Lets the user enter a new shipping address or edit an existing one, then submits it to the
 * server. If the launching intent carries an "address" extra, initView fills the fields and region
 * ids from it, and the save request then also sends that record's id. The province, city and
 * county ids start at -1 and are set by the region picker. Those ids and the three text fields
 * decide, through btnCompleteIsClick, whether the save button is enabled. The region tree is
 * fetched on the first tap of the zone field, turned into three index-aligned lists, and reused on
 * later taps.
 */
package com.wt.meihekou.ui.act.user

import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import androidx.core.content.ContextCompat

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.wt.meihekou.R
import com.wt.meihekou.http.HttpUrls
import com.wt.meihekou.http.resp.AddressInfoPO
import com.wt.meihekou.http.resp.AddressResp
import com.wt.meihekou.http.resp.PCACodePO
import com.wt.meihekou.pro.IRequestCallback
import com.wt.meihekou.pro.ProAct

import kotlinx.android.synthetic.main.act_address_setting.*

import org.json.JSONObject

class AddressSettingAct : ProAct() {

    /**
     * -1 means nothing is selected. Saving needs the province and city ids set, but the county may
     * stay -1, and it is then left out of the request.
     */
    var mProvinceId = -1
    var mCityId = -1
    var mCountyId = -1

    /**
     * Filled only by getZoneListAction. While this list is empty, tapping the zone field fetches
     * the region list from the server.
     */
    var provinceItems: MutableList<AddressInfoPO> = mutableListOf()
    var cityItems: MutableList<MutableList<AddressInfoPO>> = mutableListOf()
    var areaItems: MutableList<MutableList<MutableList<AddressInfoPO>>> = mutableListOf()

    /**
     * Toggled between 1 and 2 by the image click and sent as is_default.
     */
    var isDefult = 2 //默认地址标识，1：默认地址，2；非默认地址


    override fun getLayoutId(): Int {
        return R.layout.act_address_setting
    }

    override fun initView() {
        setTitle("设置地址")
        initRefreshView()
        // Because the prefill also copies the ids, an edited address can be saved without opening
        // the picker again.
        getAddressInfo()?.let {
            text_name.setText(it.username)
            text_phone.setText(it.mobile)
            text_zone.text = it.pro_zone
            text_address.setText(it.address)
            mProvinceId = it.province_id
            mCityId = it.city_id
            mCountyId = it.county_id
            isDefult = it.is_default
            // Besides updating the icon, this re-checks the save button now that the ids and
            // fields are filled.
            checkDefultAddress()
        }
    }

    private fun initRefreshView() {
        smartRefreshLayout.setEnableLoadMore(false)
        smartRefreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                // A pull-to-refresh reloads nothing. It only closes the refresh indicator after
                // one second.
                Handler().postDelayed({
                    smartRefreshLayout.finishRefresh()
                }, 1000)
            }
        })
    }

    override fun initListener() {
        btn_save.setOnClickListener { addAddressAction() }
        text_zone.setOnClickListener {
            // A size of zero means the regions were never loaded, or the load produced nothing, so
            // the tap fetches them again. Otherwise the cached lists are reused.
            if (provinceItems.size == 0) {
                getZoneListAction()
            } else {
                showOptionsDialog(provinceItems, cityItems, areaItems)
            }
        }
        img_defult.setOnClickListener {
            // Any value other than 2 becomes 2, so starting from 1 the taps give 2, 1, 2.
            isDefult = if (isDefult == 2) 1 else 2
            checkDefultAddress()
        }
        // All three fields share one watcher, so each edit re-checks the save button.
        text_name.addTextChangedListener(onEditTextChangeListener)
        text_phone.addTextChangedListener(onEditTextChangeListener)
        text_address.addTextChangedListener(onEditTextChangeListener)
    }

    override fun initData() {
        // Sets the button's starting state from whatever the fields and ids hold at this point.
        btnCompleteIsClick()
    }


    fun checkDefultAddress() {
        if (isDefult == 1) {
            img_defult.setImageResource(R.mipmap.pic_address_defult_select)
        } else {
            img_defult.setImageResource(R.mipmap.pic_address_defult_normal)
        }
        btnCompleteIsClick()
    }

    /**
     * The text checks use untrimmed input, so a field holding only spaces enables the button,
     * while addAddressAction trims and rejects it. The county id is not required here.
     */
    private fun btnCompleteIsClick() {
        if (text_name.text.toString().isNotEmpty() && text_phone.text.toString().isNotEmpty() && text_address.text.toString().isNotEmpty() && mProvinceId != -1 && mCityId != -1) {
            btn_save.isClickable = true
            btn_save.setBackgroundResource(R.drawable.base_circle_theme)
        } else {
            btn_save.isClickable = false
            btn_save.setBackgroundResource(R.drawable.base_circle_gray)
        }
    }

    private fun getAddressInfo(): AddressResp? {
        // With no extras the screen is in add mode, and the save request sends no id.
        val extras = intent.extras ?: return null
        return extras.getSerializable("address") as AddressResp
    }


    /**
     * 显示三级联动选项
     */
    private fun showOptionsDialog(provinceItems: List<AddressInfoPO>, cityItems: List<List<AddressInfoPO>>, areaItems: List<List<List<AddressInfoPO>>>) {

        val options1Items = provinceItems
        val options2Items = cityItems
        val options3Items = areaItems

        //条件选择器
        val pvOptions = OptionsPickerBuilder(getContext(), object : OnOptionsSelectListener {
            override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {
                // The label joins the chosen titles with spaces. For example, province "A" and
                // city "B" with no counties gives "A B", and mCountyId becomes -1.
                var tx = ""
                if (provinceItems.size > 0) {
                    mProvinceId = options1Items[options1].id
                    tx = options1Items[options1].title
                }
                // Picker option lists are index-aligned: province i owns cityItems[i], and
                // cityItems[i][j] owns areaItems[i][j]. An empty city list resets mCityId to -1.
                if (cityItems[options1].size > 0) {
                    mCityId = options2Items[options1][option2].id
                    tx += (" " + options2Items[options1][option2].title)
                } else {
                    mCityId = -1
                }
                // cityItems is tested first, so areaItems[options1][option2] is read only when
                // that city index exists.
                if (cityItems[options1].size > 0 && areaItems[options1][option2].size > 0) {
                    mCountyId = options3Items[options1][option2][options3].id
                    tx += (" " + options3Items[options1][option2][options3].title)
                } else {
                    mCountyId = -1
                }
                text_zone.text = tx
                btnCompleteIsClick()
            }
        }).setTitleText("城市选择")//标题
            .setSubmitColor(ContextCompat.getColor(getContext(), R.color.theme_color))//确定按钮文字颜色
            .setCancelColor(ContextCompat.getColor(getContext(), R.color.edit_hint))//取消按钮文字颜色
            .setDividerColor(ContextCompat.getColor(getContext(), R.color.line))//分隔线
            .setTextColorCenter(ContextCompat.getColor(getContext(), R.color.theme_color))//选中项文字颜色
            .setContentTextSize(20)//内容文字大小
            .build<AddressInfoPO>()
        // The three lists must keep the nesting built in getZoneListAction, or the linked wheels
        // point at the wrong entries.
        pvOptions.setPicker(options1Items, options2Items, options3Items)
        pvOptions.show()
    }

    /**
     * 添加或者编辑收货地址
     */
    private fun addAddressAction() {
        // The checks run in order and stop at the first failure, so only one toast is shown per
        // tap.
        val name = text_name.text.toString().trim()
        if (name.isEmpty()) {
            showToast("请输入收货人姓名")
            return
        }
        val mobile = text_phone.text.toString().trim()
        if (mobile.isEmpty()) {
            showToast("请输入收货人手机号码")
            return
        }
        // At this point the county may still be -1, which is allowed.
        if (mProvinceId == -1 || mCityId == -1) {
            showToast("请选择省市区(县)");
            return;
        }
        val address = text_address.text.toString().trim()
        if (address.isEmpty()) {
            showToast("请输入街道、门牌号")
            return
        }
        showLoading("")
        val prames = HashMap<String, String>()
        prames["uid"] = getUId().toString()
        prames["token"] = getToken()
        prames["username"] = name
        prames["mobile"] = mobile
        prames["province_id"] = mProvinceId.toString()
        prames["city_id"] = mCityId.toString()
        // When no county is chosen, county_id is left out of the request entirely, not sent as -1.
        if (mCountyId != -1) {
            prames["county_id"] = mCountyId.toString()
        }
        prames["address"] = address
        prames["is_default"] = isDefult.toString()
        // Only an address passed in through the intent adds an id, so adding and editing share one
        // request.
        getAddressInfo()?.let {
            prames["id"] = it.id.toString()
        }
        onRequestAction(HttpUrls.ADDRESS_ADD_URL, HttpUrls.getRequestBody(prames), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                showToast(msg)
                // The half-second delay leaves the message visible before the screen closes.
                Handler().postDelayed({ finish() }, 500)
            }

            override fun onRequestError(response: String) {

            }

            override fun onRequestFinish() {
                hideLoading()
                // This also closes a refresh indicator that was pulled while the save was running.
                smartRefreshLayout.finishRefresh()
            }

        })
    }


    /**
     * 查询城市列表
     */
    private fun getZoneListAction() {
        showLoading("")
        onRequestAction(HttpUrls.ZONE_LIST_URL, HttpUrls.getRequestBody(null), object : IRequestCallback {
            override fun onRequestSuccess(msg: String, response: String) {
                val json = JSONObject(response)
                // The "data" field is parsed as a list of provinces. Each province has a two_list
                // of cities, and each city has a three_list of counties.
                val pcaCodeList: MutableList<PCACodePO> = Gson().fromJson<MutableList<PCACodePO>>(json.getString("data"), object : TypeToken<MutableList<PCACodePO>>() {}.type)
                // Each province adds one entry at the same index to all three lists. For example,
                // a province with two cities adds one province, a 2-item city list and a 2-item
                // list of county lists.
                for (item in pcaCodeList) {
                    val areaList: MutableList<AddressInfoPO> = mutableListOf()
                    val areaItem: MutableList<MutableList<AddressInfoPO>> = mutableListOf()
                    for (child in item.two_list) {
                        // Cities are rebuilt from only their id and title. Counties are added to
                        // their list unchanged.
                        areaList.add(AddressInfoPO(child.id, child.title))
                        val area: MutableList<AddressInfoPO> = mutableListOf()
                        for (subChild in child.three_list) {
                            area.add(subChild)
                        }
                        areaItem.add(area)
                    }
                    provinceItems.add(AddressInfoPO(item.id, item.title))
                    cityItems.add(areaList)
                    areaItems.add(areaItem)
                }
                // The picker opens as soon as the data arrives, so the first tap ends with the
                // picker shown.
                showOptionsDialog(provinceItems, cityItems, areaItems)
            }

            override fun onRequestError(response: String) {
            }

            override fun onRequestFinish() {
                hideLoading()
            }

        })
    }


    /**
     * Only afterTextChanged has a body, so the button is re-checked once per edit.
     */
    private val onEditTextChangeListener = object : TextWatcher {
        override fun afterTextChanged(editable: Editable?) {
            btnCompleteIsClick()
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        onCancelRequest()
    }

}
