package com.telvator.telvator.bean.city

import com.contrarywind.interfaces.IPickerViewData
import java.io.Serializable
import java.util.ArrayList

/**
 * A province of assets/province.json: its name and cities, each city with its areas.
 */
data class JsonBean(var name: String, var cityList: ArrayList<CityBean>) : IPickerViewData, Serializable {

    override fun getPickerViewText(): String {
        return name
    }

    data class CityBean(var name: String, var area: ArrayList<String>) : Serializable
}
