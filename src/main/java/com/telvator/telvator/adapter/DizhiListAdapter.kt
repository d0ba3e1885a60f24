/*
 * Binds each customer address record to a list row and routes taps to caller-supplied listeners.
 * bindData hands off to bindItem, which fills a numbered header, the name, phone and address, then
 * wires the edit icon, delete icon and whole row to three separate listener slots. Each tap calls
 * only that listener's onItemClick and does nothing while the slot is unset. addData and setData
 * change the backing list and redraw every row, while setUpdateZhishu redraws one row.
 */
package com.telvator.telvator.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView

import com.telvator.telvator.R
import com.telvator.telvator.bean.shop.KehuDizhiBean
import com.telvator.telvator.view.recyclerview.ViewHolder
import com.telvator.telvator.view.recyclerview.adapter.CommonAdapter

class DizhiListAdapter : CommonAdapter<KehuDizhiBean> {
    private var dqzhishu = 0
    /**
     * Set true by setUpdateZhishu and stays true until setIsdtgaibian(false); bindItem does not
     * read it.
     */
    private var isdtgaibian = false
    private var mOnItemClickLitener: OnItemClickLitener? = null
    private var mEditOnItemClickLitener: EditOnItemClickLitener? = null
    private var mDelOnItemClickLitener: DelOnItemClickLitener? = null

    fun getIsdtgaibian(): Boolean {
        return isdtgaibian
    }

    fun setIsdtgaibian(isdtgaibian: Boolean) {
        this.isdtgaibian = isdtgaibian
    }

    fun getDqzhishu(): Int {
        return dqzhishu
    }

    fun setDqzhishu(dqzhishu: Int) {
        this.dqzhishu = dqzhishu
    }

    constructor(context: Context, mDatas: ArrayList<KehuDizhiBean>, layoutId: Int) : super(context, mDatas, layoutId) {

    }


    interface OnItemClickLitener {
        fun onItemClick(v: View, data: KehuDizhiBean, position: Int)
        fun onItemLongClick(v: View, data: KehuDizhiBean, position: Int)
    }

    interface EditOnItemClickLitener {
        fun onItemClick(v: View, data: KehuDizhiBean, position: Int)
        fun onItemLongClick(v: View, data: KehuDizhiBean, position: Int)
    }

    interface DelOnItemClickLitener {
        fun onItemClick(v: View, data: KehuDizhiBean, position: Int)
        fun onItemLongClick(v: View, data: KehuDizhiBean, position: Int)
    }

    fun setOnItemClickLitener(mOnItemClickLitener: OnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener
    }

    fun setEditOnItemClickLitener(mEditOnItemClickLitener: EditOnItemClickLitener) {
        this.mEditOnItemClickLitener = mEditOnItemClickLitener
    }

    fun setDelOnItemClickLitener(mDelOnItemClickLitener: DelOnItemClickLitener) {
        this.mDelOnItemClickLitener = mDelOnItemClickLitener
    }

    override fun bindData(holder: ViewHolder, data: KehuDizhiBean, position: Int) {
        bindItem(holder, data, position)
    }

    /**
     * Appends after the current rows, keeping duplicates, and redraws the whole list rather than
     * only the new range.
     */
    fun addData(mTemps: ArrayList<KehuDizhiBean>) {
        mData.addAll(mTemps)
        notifyDataSetChanged()
    }

    /**
     * Empties the current list, then adopts mTemps itself as the backing list, so caller and
     * adapter share one list afterwards.
     */
    fun setData(mTemps: ArrayList<KehuDizhiBean>) {
        mData.clear()
        mData = mTemps
        notifyDataSetChanged()
    }

    /**
     * notifyItemChanged rebinds only the row at pos, which must be a current adapter position.
     */
    fun setUpdateZhishu(pos: Int) {
        isdtgaibian = true
        notifyItemChanged(pos)
    }

    private fun bindItem(holder: ViewHolder, item: KehuDizhiBean, position: Int) {
        // The header number is 1-based: the row at position 2 shows 3.
        holder.setText(R.id.tv_shouhuoren, (position + 1).toString() + "、收货人地址(点击选择)")
        holder.setText(R.id.tv_name, item.kehuname)
        holder.setText(R.id.tv_phone, item.kehudianhua)
        holder.setText(R.id.tv_dizhi, item.kehudizhi)
        val ivEdit: ImageView = holder.getView(R.id.iv_edit)
        // position is captured at bind time, so the listener gets that value even if rows shift
        // without a rebind.
        ivEdit.setOnClickListener { view ->
            if (mEditOnItemClickLitener != null) {
                mEditOnItemClickLitener?.onItemClick(view, item, position)
            }
        }

        val ivDel: ImageView = holder.getView(R.id.iv_del)
        ivDel.setOnClickListener { view ->
            if (mDelOnItemClickLitener != null) {
                mDelOnItemClickLitener!!.onItemClick(view, item, position)
            }
        }
        holder.setOnItemClickListener(View.OnClickListener { view ->
            if (mOnItemClickLitener != null) {

                mOnItemClickLitener!!.onItemClick(view, item, position)
            }
        })

    }
}
