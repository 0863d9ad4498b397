/*
 * An address entry whose title is the text a picker wheel shows for it.
 */
package com.wt.meihekou.http.resp

import com.contrarywind.interfaces.IPickerViewData

data class AddressInfoPO(val id: Int, val title: String) : IPickerViewData {

    override fun getPickerViewText(): String {
        return title
    }

}
