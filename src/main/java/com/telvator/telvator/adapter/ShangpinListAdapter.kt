/*
 * Shows products in a list: name, amount and a square picture with rounded corners. A tap on a row
 * goes to the registered OnItemClickLitener if there is one.
 */
package com.telvator.telvator.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView

import com.bumptech.glide.request.RequestOptions
import com.telvator.telvator.R
import com.telvator.telvator.bean.shop.ShangpinBean
import com.telvator.telvator.glide.GlideApp
import com.telvator.telvator.glide.RoundedCornersTransform
import com.telvator.telvator.utils.Tools
import com.telvator.telvator.view.recyclerview.ViewHolder
import com.telvator.telvator.view.recyclerview.adapter.CommonAdapter

//商品列表
class ShangpinListAdapter (context: Context, list: ArrayList<ShangpinBean>, layoutId: Int) :
    CommonAdapter<ShangpinBean>(context, list, layoutId) {

    var dqzhishu = 0
    var isdtgaibian = false

    private var mOnItemClickLitener: OnItemClickLitener? = null
    /**
     * Appends to the shown list and redraws every row.
     */
    fun addData(list: ArrayList<ShangpinBean>) {
        mData.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Keeps the caller's list object as the adapter's data.
     */
    fun setData(list: ArrayList<ShangpinBean>) {
        mData.clear()
        mData = list
        notifyDataSetChanged()
    }

    /**
     * Sets the flag and redraws only the row at index.
     */
    fun setUpdateZhishu(index: Int) {
        isdtgaibian = true
        notifyItemChanged(index)
    }

    override fun bindData(holder: ViewHolder, data: ShangpinBean, position: Int) {
        bindItem(holder, data, position)
    }


    private fun bindItem(holder: ViewHolder, item: ShangpinBean, position: Int) {
        // A null name is shown as empty text.
        holder.setText(R.id.tv_shangpinname,item.name?:"")
        holder.setText(R.id.tv_hxjine,item.jine.toString())
        //圆角圖片
        var shangpintop = RoundedCornersTransform(mContext, Tools.dip2px(mContext,3f))
        shangpintop.setNeedCorner(true, true, true, true)
        var options: RequestOptions = RequestOptions().placeholder(R.drawable.logo8080).transform(shangpintop)
        var imageView =holder.getView<ImageView>(R.id.iv_shangpintu)
        //判断布局高度与宽度进行相同设置
        var layoutParams=imageView.layoutParams
        // Copies width into height. If width is a fixed size, the picture is square; a
        // MATCH_PARENT or WRAP_CONTENT width copies that constant instead.
        layoutParams.height=layoutParams.width
        imageView.layoutParams=layoutParams
        // Loaded as a bitmap with the placeholder and rounded-corner transform applied.
        GlideApp.with(mContext)
            .asBitmap()
            .load(item.pic)
            .apply(options)
            .into(imageView)

        holder.setOnItemClickListener(View.OnClickListener {
            println("item")
            // Does nothing if no listener is set; position is the one captured when this row was
            // bound.
            if (mOnItemClickLitener != null) {
                mOnItemClickLitener!!.onItemClick(it, item,position)
            }

        })
    }


    interface OnItemClickLitener{
        fun onItemClick(view: View,item: ShangpinBean, position: Int)
        fun onItemLongClick(view: View,item: ShangpinBean, position: Int)
    }


    fun setOnItemClickLitener(mOnItemClickLitener: OnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener
    }


}
