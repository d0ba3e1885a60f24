package com.telvator.telvator.activity

import android.content.Context
import android.view.View
import android.widget.TextView
import com.telvator.telvator.R
import com.telvator.telvator.showToast

/**
 * The favourite button of the product screen. The server has no favourite call, so the favourite
 * is kept on the device, one flag per product id, and a tap turns it on or off and shows the
 * changed count in tv_shoucang.
 */
class ShoucangClickListener(private val activity: ShangpinViewActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        val sp = activity.getSharedPreferences("shoucang", Context.MODE_PRIVATE)
        val key = "shangpin_" + activity.id
        val tvShoucang = activity.findViewById<TextView>(R.id.tv_shoucang)
        val count = tvShoucang.text.toString().trim().toIntOrNull() ?: 0
        if (sp.getBoolean(key, false)) {
            sp.edit().remove(key).apply()
            tvShoucang.text = (if (count > 0) count - 1 else 0).toString()
            activity.showToast("已取消收藏")
        } else {
            sp.edit().putBoolean(key, true).apply()
            tvShoucang.text = (count + 1).toString()
            activity.showToast("已收藏")
        }
    }
}
