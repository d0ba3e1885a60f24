/*
 * Binds a list of chat messages to rows in one of two layouts. Type 4 messages fill the "ziji"
 * views and every other type fills the "maijia" views. Each row's time label depends on the row
 * above it: a new day shows the date, and the same day shows only the clock time. The data helpers
 * replace, append or prepend items and then trigger a full redraw, because each row's label
 * depends on its neighbour.
 */
package com.telvator.telvator.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.telvator.telvator.R
import com.telvator.telvator.bean.xiaoxi.Xiaoxi
import com.telvator.telvator.glide.GlideApp
import com.telvator.telvator.utils.Tools
import com.telvator.telvator.view.recyclerview.ViewHolder
import com.telvator.telvator.view.recyclerview.adapter.CommonAdapter

class MaijiaXiaoxiAdapter (context: Context, list: ArrayList<Xiaoxi>, layoutId: Int) :
    CommonAdapter<Xiaoxi>(context, list, layoutId) {

    /**
     * Only read back from outside this adapter.
     */
    var dqzhishu = 0
    /**
     * Set to true by setUpdateZhishu just before one row is redrawn.
     */
    var isdtgaibian = false
    var tianshu = ""

    private var mOnItemClickLitener: OnItemClickLitener? = null
    /**
     * Appends to the current list, which may be the caller's own list if setData was used.
     */
    fun addData(list: ArrayList<Xiaoxi>) {
        mData.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Keeps the caller's list object itself, so later addData calls change that list.
     */
    fun setData(list: ArrayList<Xiaoxi>) {
        mData.clear()
        mData = list
        notifyDataSetChanged()
    }

    /**
     * Builds a new list with the message at index 0, so every old row moves down by one. This
     * needs a full refresh because the old first row now has a row above it.
     */
    fun addXiaoxiBean(xiaoxiBean: Xiaoxi) {
        val newList: ArrayList<Xiaoxi> = arrayListOf()
        newList.add(xiaoxiBean)
        newList.addAll(mData)
        mData=newList
        notifyDataSetChanged()
    }

    /**
     * Redraws only the row at index, not its neighbours.
     */
    fun setUpdateZhishu(index: Int) {
        isdtgaibian = true
        notifyItemChanged(index)
    }

    override fun bindData(holder: ViewHolder, data: Xiaoxi, position: Int) {
        bindItem(holder, data, position)
    }


    /**
     * A message of type 4 uses the "ziji" views and any other type uses the "maijia" views. Both
     * branches set both view groups, so a recycled holder never keeps the other layout's
     * visibility.
     */
    private fun bindItem(holder: ViewHolder, item: Xiaoxi, position: Int) {
        // The day of the row above this one in the list (none for the first), whatever row was bound before.
        tianshu = if (position > 0) Tools.getDatetimeToStringDate(mData[position - 1].addtime.toLong()*1000) else ""
        if (item.type==4){
            holder.setViewVisibility(R.id.ll_ziji,View.VISIBLE)
            holder.setViewVisibility(R.id.ll_content_ziji,View.VISIBLE)
            holder.setViewVisibility(R.id.tv_title_ziji,View.GONE)
            holder.setText(R.id.tv_ziji,item.nickname)
            // The avatar is cropped to a circle, with a placeholder shown while it loads.
            GlideApp.with(mContext)
                .load(item.pic)
                .placeholder(R.drawable.sendxiaoxi)
                .circleCrop()
                .transition(DrawableTransitionOptions().crossFade())
                .into(holder.getView<ImageView>(R.id.iv_zijitouxiang))
            holder.setText(R.id.tv_content_ziji,item.content)
            var hhmm = ""
            // tianshu is the day of the row above. When it is empty (the first row), the row shows
            // the full date. A row on the same day as the row above shows only HH:mm:ss, and a row
            // on a new day shows the date again. addtime is in seconds: 1700000000 becomes
            // 1700000000000 ms.
            if (tianshu == "") {
                hhmm =
                    Tools.showTime((item.addtime.toLong()*1000), "yyyy-MM-dd")
                // Stored for the rest of this bind only; the next bind recomputes it from its own
                // row above.
                tianshu = Tools.getDatetimeToStringDate(item.addtime.toLong()*1000)
            } else {
                var tianshu1 =
                    Tools.getDatetimeToStringDate(item.addtime.toLong()*1000)
                if (tianshu == tianshu1) {
                    hhmm = Tools.showTime(
                        (item.addtime.toLong()*1000),
                        "HH:mm:ss"
                    )
                } else {
                    hhmm =
                        Tools.showTime((item.addtime.toLong()*1000), "yyyy-MM-dd")
                    tianshu = tianshu1
                }
            }
            holder.setText(R.id.tv_addtime_ziji,hhmm)

            holder.setViewVisibility(R.id.ll_maijia,View.GONE)
            holder.setViewVisibility(R.id.ll_content_maijia,View.GONE)
        }else {
            // Same date-or-time rule as the type 4 branch, applied to the maijia views.
            holder.setViewVisibility(R.id.ll_ziji,View.GONE)
            holder.setViewVisibility(R.id.ll_content_ziji,View.GONE)
            holder.setViewVisibility(R.id.tv_title_maijia,View.GONE)
            holder.setText(R.id.tv_maijia,item.nickname)
            GlideApp.with(mContext)
                .load(item.pic)
                .placeholder(R.drawable.sendxiaoxi)
                .circleCrop()
                .transition(DrawableTransitionOptions().crossFade())
                .into(holder.getView<ImageView>(R.id.iv_maijiatouxiang))
            holder.setText(R.id.tv_content_maijia,item.content)
            var hhmm = ""
            if (tianshu == "") {
                hhmm =
                    Tools.showTime((item.addtime.toLong()*1000), "yyyy-MM-dd")
                tianshu = Tools.getDatetimeToStringDate(item.addtime.toLong()*1000)
            } else {
                var tianshu1 =
                    Tools.getDatetimeToStringDate(item.addtime.toLong()*1000)
                if (tianshu == tianshu1) {
                    hhmm = Tools.showTime(
                        (item.addtime.toLong()*1000),
                        "HH:mm:ss"
                    )
                } else {
                    hhmm =
                        Tools.showTime((item.addtime.toLong()*1000), "yyyy-MM-dd")
                    tianshu = tianshu1
                }
            }
            holder.setText(R.id.tv_addtime_maijia,hhmm)
            holder.setViewVisibility(R.id.ll_maijia,View.VISIBLE)
            holder.setViewVisibility(R.id.ll_content_maijia,View.VISIBLE)
        }

        holder.setOnItemClickListener(View.OnClickListener {
        })
    }


    /**
     * Callbacks get the tapped view, the row's message and its position.
     */
    public interface OnItemClickLitener{
        fun onItemClick(view: View,item: Xiaoxi, position: Int)
        fun onItemLongClick(view: View,item: Xiaoxi, position: Int)
    }


    fun setOnItemClickLitener(mOnItemClickLitener: OnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener
    }


}
