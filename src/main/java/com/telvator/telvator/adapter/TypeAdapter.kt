/*
 * Shows a list of type names with one row marked as current: the row whose position equals
 * gaibainPosition shows v_select on a white background, and every other row hides it on light
 * grey. A tap only passes the view, item and position to the listener; the mark moves only when
 * gaibianwz stores a new position and rebinds.
 */
package com.telvator.telvator.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.LinearLayout

import com.telvator.telvator.R
import com.telvator.telvator.bean.shop.ShoptypeBean
import com.telvator.telvator.view.recyclerview.ViewHolder
import com.telvator.telvator.view.recyclerview.adapter.CommonAdapter

class TypeAdapter(context: Context, dataList: ArrayList<ShoptypeBean>, layoutId: Int) : CommonAdapter<ShoptypeBean>(context, dataList, layoutId) {
    private var mOnItemClickLitener: OnItemClickLitener? = null
    /**
     * Starts at 0, so the first row is marked until gaibianwz runs; a position past the end marks
     * no row.
     */
    var gaibainPosition: Int = 0
    var isdtgaibian: Boolean = false

    interface OnItemClickLitener {
        public fun onItemClick(view: View, item: ShoptypeBean, position: Int)
        public fun onItemLongClick(view: View, item: ShoptypeBean, position: Int)
    }

    fun setOnItemClickLitener(mOnItemClickLitener: OnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener
    }

    fun setData(dataList: ArrayList<ShoptypeBean>) {
        mData.clear()
        mData = dataList
        notifyDataSetChanged()
    }

    fun addData(dataList: ArrayList<ShoptypeBean>) {
        mData.addAll(dataList)
        notifyDataSetChanged()
    }

    fun gaibianwz(position: Int, dataList: ArrayList<ShoptypeBean>) {
        gaibainPosition = position
        // Every row is rebound, since both the old and the new marked rows must redraw.
        notifyDataSetChanged()
    }



    override fun bindData(holder: ViewHolder, data: ShoptypeBean, position: Int) {
        bindItem(holder, data, position)
    }

    private fun bindItem(holder: ViewHolder, item: ShoptypeBean, position: Int) {
        val hf = holder.getView<LinearLayout>(R.id.ll_type)
        holder.setText(R.id.tv_typename, item.name)
        if (gaibainPosition == position) {
            holder.setViewVisibility(R.id.v_select, View.VISIBLE)
            hf.setBackgroundColor(Color.parseColor("#ffffff"))
        }else{
            holder.setViewVisibility(R.id.v_select, View.GONE)
            hf.setBackgroundColor(Color.parseColor("#f5f2f2"))
        }
        // The position is captured at bind time; with no listener set, a tap does nothing.
        holder.setOnItemClickListener {
                mOnItemClickLitener?.onItemClick(it, item, position)
        }
    }
}
