/*
 * Lists message rows in a recycler view and picks where a tap on a row leads. Callers replace or
 * extend the rows with setData and addData; bindData hands each row to bindItem, which fills the
 * unread dot, title, time, sender name and avatar, and attaches the tap handler. setUpdateZhishu
 * raises a one-shot flag with a position, and bindItem clears the flag once that same position is
 * bound again. Taps on type 3 or type 4 rows open MaijiaXiaoxiActivity; taps on any other type
 * open XiaoxiViewActivity.
 */
package com.telvator.telvator.adapter

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.telvator.telvator.R
import com.telvator.telvator.activity.MaijiaXiaoxiActivity
import com.telvator.telvator.activity.XiaoxiViewActivity
import com.telvator.telvator.bean.xiaoxi.Xiaoxi
import com.telvator.telvator.glide.GlideApp
import com.telvator.telvator.utils.Tools
import com.telvator.telvator.view.recyclerview.ViewHolder
import com.telvator.telvator.view.recyclerview.adapter.CommonAdapter

class XiaoxiListAdapter(context: Context, dataList: ArrayList<Xiaoxi>, layoutId: Int) :
    CommonAdapter<Xiaoxi>(context, dataList, layoutId) {
    /**
     * Callback contract for row taps and long presses, stored through setOnItemClickLitener.
     */
    interface OnItemClickLitener {
        fun onItemClick(view: View, item: Xiaoxi, position: Int)
        fun onItemLongClick(view: View, item: Xiaoxi, position: Int)
    }

    private var mOnItemClickLitener: OnItemClickLitener? = null
    /**
     * Keeps one listener only; a second call replaces the first.
     */
    fun setOnItemClickLitener(mOnItemClickLitener: OnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener
    }

    /**
     * Position the pending one-shot update applies to; it is read only while isdtgaibian is true.
     */
    var dqzhishu: Int = 0
    /**
     * Set by setUpdateZhishu and cleared in bindItem when the row at dqzhishu is bound, so that
     * row's dot is hidden once.
     */
    var isdtgaibian: Boolean = false
    /**
     * Appends to the current list and redraws every row, since it does not work out the inserted
     * range.
     */
    fun addData(dataList: ArrayList<Xiaoxi>) {
        mData.addAll(dataList)
        notifyDataSetChanged()
    }

    /**
     * The old contents are cleared before the reference is swapped. From then on the adapter holds
     * the caller's own list, so later addData calls append into that same list.
     */
    fun setData(dataList: ArrayList<Xiaoxi>) {
        mData.clear()
        mData = dataList
        notifyDataSetChanged()
    }

    /**
     * Redraws only the given row. If a different row is bound first, the flag stays raised until
     * this position is bound.
     */
    fun setUpdateZhishu(position: Int) {
        isdtgaibian = true
        dqzhishu = position
        notifyItemChanged(position)
    }

    /**
     * Delegates all row binding to bindItem.
     */
    override fun bindData(holder: ViewHolder, data: Xiaoxi, position: Int) {
        bindItem(holder, data, position)
    }

    private fun bindItem(holder: ViewHolder, item: Xiaoxi, position: Int) {
        // The dot shows only while isnew is 0 and is hidden for any other value. Visibility is set
        // on every bind because recycled views keep whatever state the previous row left.
        holder.setViewVisibility(R.id.icon_im_red, if (item.isnew == 0) View.VISIBLE else View.GONE)
        if (item.isnew == 0) {
            holder.setImagePath(R.id.icon_im_red, object : ViewHolder.HolderImageLoader("") {
                override fun loadImage(iv: ImageView, path: String) {
                    // Glide shows the hongdian drawable as a circle-cropped placeholder while it
                    // loads.
                    GlideApp.with(mContext).load(path)
                        .placeholder(R.drawable.hongdian)
                        .circleCrop()
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(holder.getView(R.id.icon_im_red));
                }
            })
        }
        // Hide the unread dot of the row named by setUpdateZhishu, once; its item stays read for later binds
        if (isdtgaibian && position == dqzhishu) {
            item.isnew = 1
            holder.setViewVisibility(R.id.icon_im_red, View.GONE)
            isdtgaibian = false
        }
        holder.setText(R.id.tv_title, item.title ?: "")
        // addtime is multiplied by 1000 to give milliseconds; for example, 60 becomes 60000.
        var shijian = Tools.showTime(item.addtime.toLong() * 1000, "yyyy-MM-dd HH:mm")
        holder.setText(R.id.tv_time, shijian)
        holder.setText(R.id.tv_f_nickname, item.nickname?:"")
        // The avatar request puts the row's f_uid in the uid query and asks for size middle. The
        // logo8080 drawable is shown until the image arrives.
        GlideApp.with(mContext)
            .load("http://www.market-host.example/avatar.php?uid=" + item.f_uid + "&size=middle")
            .apply(RequestOptions().centerCrop().placeholder(R.drawable.logo8080))
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(holder.getView(R.id.civ_my_ice));

        holder.setOnItemClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                // Types 3 and 4 both open MaijiaXiaoxiActivity with the sender as touid; type 3
                // sends extra type 4, and type 4 sends extra type 3.
                if (item.type == 3) {
                    mContext.startActivity(
                        Intent(mContext, MaijiaXiaoxiActivity::class.java).putExtra(
                            "touid",
                            item.f_uid
                        ).putExtra("type", 4)
                    )

                } else if (item.type == 4) {
                    mContext.startActivity(
                        Intent(mContext, MaijiaXiaoxiActivity::class.java).putExtra(
                            "touid",
                            item.f_uid
                        ).putExtra("type", 3)
                    )

                } else {
                    // The whole item goes along as Gson JSON in addition to its id.
                    mContext.startActivity(
                        Intent(
                            mContext,
                            XiaoxiViewActivity::class.java
                        ).putExtra("id", item.id).putExtra("xiaoxiJson", Gson().toJson(item))
                    )
                    System.out.println("item")
                }
            }
        })
    }
}
