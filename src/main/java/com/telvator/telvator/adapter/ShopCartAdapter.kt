package com.telvator.telvator.adapter

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RadioButton

import com.telvator.telvator.R
import com.telvator.telvator.showToast
import com.telvator.telvator.bean.shop.ShopCartBean
import com.telvator.telvator.bean.shop.ShopCartXuanzeList
import com.telvator.telvator.glide.GlideApp
import com.telvator.telvator.view.recyclerview.ViewHolder
import com.telvator.telvator.view.recyclerview.adapter.CommonAdapter

class ShopCartAdapter(context: Context, dataList: ArrayList<ShopCartBean>, layoutId: Int) : CommonAdapter<ShopCartBean>(context, dataList, layoutId) {
    private var mOnItemClickLitener: OnItemClickLitener? = null
    private var mOnDelClickLitener: OnDelClickLitener? = null
    private var mEditOnItemClickLitener: EditOnItemClickLitener? = null
    private var mHejiOnItemClickLitener: HejiOnItemClickLitener? = null
    /**
     * The four flags below are one-shot. A setter raises one and calls notify. The click and +/-
     * flags are read and cleared by the next bind of their own row; select-all by the binds up to
     * the last row's, or by the next click.
     */
    var xuanzechecked: Boolean = true   //点击后的选中状态
    var isdtgaibian: Boolean = false    //用户点击了选择框
    var isShuliangGaiBian: Boolean = false  //用户点击了加减按钮
    var isquanxuan: Boolean = false  //点击了全选
    var fanxuan: Boolean = false  //当前是选中还是未选
    /**
     * Set by the plus and minus handlers just before setUpdateShuliang, then written to the button
     * and the row's item when the row is rebound.
     */
    var dqshuliang: Int = 0     //当前数量
    // The rows of the last click and +/-: another row bound first (a long list binds the row below
    // the screen before the changed one) does not take their flags.
    var dqxuanzeposition: Int = -1
    var dqshuliangposition: Int = -1
    /**
     * Keyed by adapter position. setData writes an entry for every row, and every bind rewrites its
     * row's selected state and quantity here; the later !! reads depend on that.
     */
    var isXuanzeList = HashMap<Int, ShopCartXuanzeList>()   //此列表含有所有数据

    interface OnItemClickLitener {
        public fun onItemClick(view: View, item: ShopCartBean, position: Int)
        public fun onItemLongClick(view: View, item: ShopCartBean, position: Int)
    }
    interface OnDelClickLitener {
        public fun onItemClick(view: View, item: ShopCartBean, position: Int)
        public fun onItemLongClick(view: View, item: ShopCartBean, position: Int)
    }
    interface EditOnItemClickLitener {
        public fun onItemClick(view: View, item: ShopCartBean, position: Int)
        public fun onItemLongClick(view: View, item: ShopCartBean, position: Int)
    }
    interface HejiOnItemClickLitener {
        public fun onItemClick(view: View, item: ShopCartBean, position: Int)
        public fun onItemLongClick(view: View, item: ShopCartBean, position: Int)
    }

    fun setOnItemClickLitener(mOnItemClickLitener: OnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener
    }
    fun setOnDelClickLitener(mOnDelClickLitener: OnDelClickLitener) {
        this.mOnDelClickLitener = mOnDelClickLitener
    }
    fun setEditOnItemClickLitener(mEditOnItemClickLitener: EditOnItemClickLitener) {
        this.mEditOnItemClickLitener = mEditOnItemClickLitener
    }
    fun setHejiOnItemClickLitener(mHejiOnItemClickLitener: HejiOnItemClickLitener) {
        this.mHejiOnItemClickLitener = mHejiOnItemClickLitener
    }
    fun addData(dataList: ArrayList<ShopCartBean>) {
        mData.addAll(dataList)
        notifyDataSetChanged()
    }

    fun setData(dataList: ArrayList<ShopCartBean>) {
        mData.clear()
        mData = dataList
        // Every row has its entry from the start, bound or not (in stock: selected), so totals and
        // checkout count rows never scrolled to, and no entry of an earlier list stays.
        isXuanzeList = HashMap()
        mData.forEachIndexed { i, item -> isXuanzeList.put(i, ShopCartXuanzeList(i, item.shangpin.kucun > 0, if (item.shuoliang > 0) item.shuoliang else 1, item)) }
        notifyDataSetChanged()
    }

    /**
     * 全选或者全不选
     * */
    fun setIsFanxuan(checked: Boolean) {
        // Rebinds every row so each one passes through the select-all branch. The flag is cleared
        // when the last row is bound, or by the next checkbox click. Every entry takes the state
        // now, so rows not bound in this pass have it too.
        this.isquanxuan = true
        this.fanxuan = checked
        for (e in isXuanzeList.entries) e.setValue(e.value.copy(xuanze = checked && e.value.item.shangpin.kucun > 0))
        notifyDataSetChanged()
    }

    /**
     * 用户点击了按钮复选框
     * */
    fun setUpdateXuanze(position: Int) {
        // This row is rebound and is the one that consumes the flag. The click ends a select-all
        // pass, which would otherwise undo it.
        this.isdtgaibian = true
        this.dqxuanzeposition = position
        this.isquanxuan = false
        notifyItemChanged(position)
    }

    /**
     * 用户点击了加减
     * */
    fun setUpdateShuliang(position: Int) {
        this.isShuliangGaiBian = true
        this.dqshuliangposition = position
        notifyItemChanged(position)
    }

    fun setDel(position: Int) {
        mData.remove(mData[position])
        // The deleted row's entry goes, and the entries after it move up one position, as their rows do.
        isXuanzeList = HashMap(isXuanzeList.filterKeys { it != position }.mapKeys { if (it.key > position) it.key - 1 else it.key })
        notifyItemRemoved(position)
        // The rows after it are bound again, so their listeners hold their new positions.
        notifyItemRangeChanged(position, mData.size - position)
    }

    override fun bindData(holder: ViewHolder, data: ShopCartBean, position: Int) {
        bindItem(holder, data, position)
    }

    private fun bindItem(holder: ViewHolder, item: ShopCartBean, position: Int) {
        GlideApp.with(mContext)
                .load(item.shangpin.pic)
                .centerCrop()
                .placeholder(R.drawable.logo8080)
                .into(holder.getView<ImageView>(R.id.iv))
        holder.setText(R.id.tv_name, item.shangpin.name)
        holder.setText(R.id.tv_jiage, "¥" + item.shangpin.jine)
        holder.setText(R.id.tv_zongjia, "还有"+item.shangpin.kucun+item.shangpin.danwei)

        val ivXuanze = holder.getView<ImageView>(R.id.iv_xuanze)
        val rb_xuanze = holder.getView<RadioButton>(R.id.radioXuanze)
        val btnShuliang = holder.getView<Button>(R.id.btnshuliang)
        // Cleared by the next bind of the clicked row, which notifyItemChanged rebinds, so the new
        // quantity lands on it.
        if (isShuliangGaiBian && position == dqshuliangposition) {   //用户点击了加减
            this.isShuliangGaiBian = false
            btnShuliang.text = dqshuliang.toString()
            item.shuoliang = dqshuliang
            // !! throws if this position has no entry. Each bind writes one further down, so a row
            // that was bound before has one.
            val xuanze = isXuanzeList.get(position)!!.xuanze
            isXuanzeList.put(position, ShopCartXuanzeList(position, xuanze, dqshuliang, item))
            mHejiOnItemClickLitener?.onItemClick(btnShuliang, item, position)
        }else {
            // A stored quantity of zero or less shows as 1, so the button text is always an
            // integer for the parseInt calls below.
            if(item.shuoliang>0){
                btnShuliang.text = item.shuoliang.toString()
            }else{
                btnShuliang.text = "1"
            }
        }


        if (isdtgaibian && position == dqxuanzeposition) {//用户点击了选择框
            this.isdtgaibian = false
            rb_xuanze.isChecked = xuanzechecked
            if (xuanzechecked) {
                val shuliang = Integer.parseInt(btnShuliang.text.toString())
                isXuanzeList.put(position, ShopCartXuanzeList(position, true, shuliang, item))
                ivXuanze.setImageResource(R.drawable.xuanze)
            } else {
                ivXuanze.setImageResource(R.drawable.weixuanze)
                val shuliang = Integer.parseInt(btnShuliang.text.toString())
                isXuanzeList.put(position, ShopCartXuanzeList(position, false, shuliang, item))
            }
            mHejiOnItemClickLitener?.onItemClick(btnShuliang, item, position)   //处理和计价
        } else {
            // Without a checkbox click, a row keeps the choice in its entry; one without an entry
            // defaults to selected in stock and unselected sold out.
            if (isXuanzeList.get(position)?.xuanze ?: (item.shangpin.kucun > 0)) {  //默认是选中
                rb_xuanze.isChecked = true
                ivXuanze.setImageResource(R.drawable.xuanze)
                val shuliang = Integer.parseInt(btnShuliang.text.toString())
                isXuanzeList.put(position, ShopCartXuanzeList(position, true, shuliang, item))
            } else {
                rb_xuanze.isChecked = false
                ivXuanze.setImageResource(R.drawable.weixuanze)
                val shuliang = Integer.parseInt(btnShuliang.text.toString())
                isXuanzeList.put(position, ShopCartXuanzeList(position, false, shuliang, item))
            }

        }



        // Runs after the branches above, so select-all overrides them. The quantity comes from the
        // entry that was just written.
        if (isquanxuan) {    //点击了全选
            if (fanxuan) {   //全选
                if (item.shangpin.kucun > 0) {  //有库存的选中
                    rb_xuanze.isChecked = true
                    ivXuanze.setImageResource(R.drawable.xuanze)
                    val shuliang = isXuanzeList.get(position)!!.shuliang
                    isXuanzeList.put(position, ShopCartXuanzeList(position, true, shuliang, item))
                } else {
                    rb_xuanze.isChecked = false
                    ivXuanze.setImageResource(R.drawable.weixuanze)
                    val shuliang = isXuanzeList.get(position)!!.shuliang
                    isXuanzeList.put(position, ShopCartXuanzeList(position, false, shuliang, item))
                }
            } else {
                rb_xuanze.isChecked = false
                ivXuanze.setImageResource(R.drawable.weixuanze)
                val shuliang = isXuanzeList.get(position)!!.shuliang
                isXuanzeList.put(position, ShopCartXuanzeList(position, false, shuliang, item))
            }
            // Cleared only at the last position, so every row bound during the full refresh gets
            // the select-all state.
            if (position == mData.size - 1) {    //已经最后一项了
                isquanxuan = false
            }
        }
        // Totals are recomputed once the last row is bound, when every position has an entry.
        if (position == mData.size - 1) {    //已经最后一项了
            mHejiOnItemClickLitener?.onItemClick(btnShuliang, item, position)
        }

        val btnJia = holder.getView<Button>(R.id.btnjia)
        btnJia.setOnClickListener(View.OnClickListener {
            // Quantity cannot exceed stock. With "3" shown and kucun 5 it becomes 4; with kucun 3
            // a toast is shown instead.
            if (Integer.parseInt(btnShuliang.text.toString()) < item.shangpin.kucun) {
                dqshuliang = Integer.parseInt(btnShuliang.text.toString()) + 1
                setUpdateShuliang(position)
                mHejiOnItemClickLitener?.onItemClick(btnShuliang, item, position)
            } else {
                showToast(mContext, "数量最多不能超过库存")
            }
        })
        val btnJian = holder.getView<Button>(R.id.btnjian)
        btnJian.setOnClickListener(View.OnClickListener {
            // The lower limit is 1. "2" becomes 1, and "1" only shows a toast.
            if (Integer.parseInt(btnShuliang.text.toString()) > 1) {
                dqshuliang = Integer.parseInt(btnShuliang.text.toString()) - 1
                setUpdateShuliang(position)
                mHejiOnItemClickLitener?.onItemClick(btnShuliang, item, position)
            } else {
                showToast(mContext, "数量最少为1")
            }
        })

        btnShuliang.setOnClickListener(View.OnClickListener { mEditOnItemClickLitener?.onItemClick(it, item, position) })
        val ivDel = holder.getView<ImageView>(R.id.iv_del)
        ivDel.setOnClickListener(View.OnClickListener { mOnDelClickLitener?.onItemClick(it, item, position) })
        // A tap toggles selection. A sold-out row stays unselected and shows a toast instead.
        holder.setOnItemClickListener {
            if (rb_xuanze.isChecked) {
                xuanzechecked = false
                setUpdateXuanze(position)
            } else {
                if (item.shangpin.kucun > 0) {
                    xuanzechecked = true
                    setUpdateXuanze(position)
                } else {
                    xuanzechecked = false
                    showToast(mContext, "已经卖完了")
                }


            }
            mOnItemClickLitener?.onItemClick(it, item, position)
        }
    }
}
