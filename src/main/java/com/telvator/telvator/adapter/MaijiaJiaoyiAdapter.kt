/*
 * Binds a seller's trade records (JiaoyiBean) into list rows through CommonAdapter. Each row shows
 * the buyer, the goods, the amounts, and the payment, shipping and receipt state. Taps on the ship
 * button and the two edit icons go to listeners set by the host. The host reports the results back
 * through setUpdateFahuo, setUpdateJine and setUpdateKuaidifei: each writes into mData, stores a
 * one-shot pending value with its row position, and asks for that row to be rebound. bindItem
 * draws the row from the item, lets a pending value for that row override the text, and sets the
 * final visibility from status and payment last.
 */
package com.telvator.telvator.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.telvator.telvator.R
import com.telvator.telvator.activity.MaijiaXiaoxiActivity
import com.telvator.telvator.bean.shop.JiaoyiBean
import com.telvator.telvator.bean.shop.JiaoyiShangpin
import com.telvator.telvator.chongxie.FlowLayout
import com.telvator.telvator.glide.GlideApp
import com.telvator.telvator.showToast
import com.telvator.telvator.utils.Tools
import com.telvator.telvator.view.recyclerview.ViewHolder
import com.telvator.telvator.view.recyclerview.adapter.CommonAdapter

/**
 * The context passed in must be an Activity, because every bind casts mContext to Activity for
 * addView and would throw ClassCastException otherwise.
 */
class MaijiaJiaoyiAdapter( context: Context, dataList: ArrayList<JiaoyiBean>, layoutId: Int) : CommonAdapter<JiaoyiBean>(context, dataList, layoutId) {
    interface OnItemClickLitener {
        fun onItemClick(view: View, item: JiaoyiBean, position: Int)
        fun onItemLongClick(view: View, item: JiaoyiBean, position: Int)
    }
    /**
     * Invoked by the ship button of an unshipped row, and only when that trade is paid.
     */
    interface OnFahuoClickLitener {
        fun onItemClick(view: View, item: JiaoyiBean, position: Int)
        fun onItemLongClick(view: View, item: JiaoyiBean, position: Int)
    }
    /**
     * Invoked by the amount edit icon, and only while the trade is unpaid.
     */
    interface OnEditJineClickLitener {
        fun onItemClick(view: View, item: JiaoyiBean, position: Int)
        fun onItemLongClick(view: View, item: JiaoyiBean, position: Int)
    }
    /**
     * Invoked by the shipping-fee edit icon, and only while the trade is unpaid.
     */
    interface OnEditKuaidifeiClickLitener {
        fun onItemClick(view: View, item: JiaoyiBean, position: Int)
        fun onItemLongClick(view: View, item: JiaoyiBean, position: Int)
    }
    /**
     * Each listener stays null until its setter runs; while null, the matching tap does nothing
     * beyond any toast.
     */
    private var mOnItemClickLitener: OnItemClickLitener? = null
    private var mOnEditKuaidifeiClickLitener: OnEditKuaidifeiClickLitener? = null
    private var mOnEditJineClickLitener: OnEditJineClickLitener? = null
    private var mOnFahuoClickLitener: OnFahuoClickLitener? = null
    public var dqfahuo:Int=0
    public var dqJine:Float=0.toFloat()
    public var dqKuaidifei:Float=0.toFloat()
    /**
     * Each flag holds a single pending edit of its kind. A second update of the same kind before
     * the bind replaces both the position and the value.
     */
    public var isdtgaibianfahuo:Boolean=false
    public var isdtgaibianJine:Boolean=false
    public var isdtgaibianKuaidifei:Boolean=false
    public var dqkuaidiname:String=""
    public var dqkuaididanhao:String=""
    public var dqfahuoshuoming:String=""
    // The rows that the pending updates above were made for: each is applied on that row's bind only.
    public var dqfahuoposition:Int=-1
    public var dqJineposition:Int=-1
    public var dqKuaidifeiposition:Int=-1

    fun setOnItemClickLitener(mOnItemClickLitener: OnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener
    }
    fun setOnFahuoClickLitener(mOnFahuoClickLitener: OnFahuoClickLitener) {
        this.mOnFahuoClickLitener = mOnFahuoClickLitener
    }
    fun setOnEditJineClickLitener(mOnEditJineClickLitener: OnEditJineClickLitener) {
        this.mOnEditJineClickLitener = mOnEditJineClickLitener
    }
    fun setOnEditKuaidifeiClickLitener(mOnEditKuaidifeiClickLitener: OnEditKuaidifeiClickLitener) {
        this.mOnEditKuaidifeiClickLitener = mOnEditKuaidifeiClickLitener
    }
    /**
     * Appends to the current list and redraws every row, not just the new ones.
     */
    public fun addData(dataList: ArrayList<JiaoyiBean>){
        mData.addAll(dataList)
        notifyDataSetChanged()
    }
    /**
     * After this, mData is the caller's own list object, not a copy.
     */
    public fun setData(dataList: ArrayList<JiaoyiBean>){
        mData.clear()
        mData = dataList
        notifyDataSetChanged()
    }
    /**
     * The shipment is written into mData as well, so later rebinds of this row still show it. The
     * next bind of this row consumes isdtgaibianfahuo.
     */
    public fun setUpdateFahuo(position:Int,kuaidiname:String,kuaididanhao:String,fahuoshuoming:String){
        isdtgaibianfahuo=true
        dqfahuoposition=position
        dqkuaidiname=kuaidiname
        dqkuaididanhao=kuaididanhao
        dqfahuoshuoming=fahuoshuoming
        mData.get(position).fahuo=1
        mData.get(position).kuaidiname=kuaidiname
        mData.get(position).kuaididanhao=kuaididanhao
        mData.get(position).fahuoshuoming=fahuoshuoming
        notifyItemChanged(position)
    }
    /**
     * position must be a valid index of mData, or get throws. Example: setUpdateJine(2, 15.5f)
     * sets mData[2].jine to 15.5, and the rebind of row 2 shows "金额：15.5".
     */
    public fun setUpdateJine(position:Int,jine:Float){
        isdtgaibianJine=true
        dqJineposition=position
        dqJine=jine
        mData.get(position).jine=jine
        notifyItemChanged(position)
    }
    /**
     * Works the same way as setUpdateJine, but for the shipping fee in tv_kuaidifei.
     */
    public fun setUpdateKuaidifei(position:Int,kuaidifei:Float){
        isdtgaibianKuaidifei=true
        dqKuaidifeiposition=position
        dqKuaidifei=kuaidifei
        mData.get(position).kuaidifei=kuaidifei
        notifyItemChanged(position)
    }

    override fun bindData(holder: ViewHolder, data: JiaoyiBean, position: Int) {
        bindItem(holder, data, position)
    }
    private fun bindItem(holder: ViewHolder, item: JiaoyiBean, position:Int) {
        holder.setText(R.id.tv_jiaoyi_id, "交易id："+item.id)
        // addtime holds seconds as text, so it is multiplied by 1000 into milliseconds. For
        // example, 90 becomes 90000. Text that is not a number throws NumberFormatException.
        val time= Tools.getDatetimeToString(item.addtime.toLong()*1000)
        holder.setText(R.id.tv_addtime, time)
        holder.setText(R.id.tv_mannickname,item.nickname)
        // The buyer's avatar is requested by item.uid, circle-cropped, with alogo shown until it
        // loads.
        GlideApp.with(mContext).load("http://www.mall-site.example"+"/avatar.php?uid="+item.uid+"&size=middle").
                circleCrop().placeholder(R.drawable.alogo).into(holder.getView(R.id.iv_headerimg))
        addView(mContext as Activity,holder.getView<FlowLayout>(R.id.id_flowlayout),item.jiaoyi_shangpin_list)
        holder.setText(R.id.tv_lxdh,"联系电话："+item.lxdh)
        holder.setText(R.id.tv_liuyan,"留言："+item.liuyan)
        holder.setText(R.id.tv_jine,"金额："+item.jine)
        holder.setText(R.id.tv_kuaidifei,"快递费："+item.kuaidifei)
        // The payment label is set here, but the status block near the end sets its visibility
        // again and has the final say.
        if(item.zhifu==1){
            holder.setText(R.id.tv_zhifu,"已支付")
            holder.setViewVisibility(R.id.tv_zhifu, View.GONE)
        }else{
            holder.setText(R.id.tv_zhifu,"待支付")
            holder.setViewVisibility(R.id.tv_zhifu, View.VISIBLE)
        }
        // Views are reused across rows, so every view is given explicit text or visibility in both
        // branches.
        if (item.fahuo==1){
            holder.setText(R.id.tv_fahuo,"已发货")
            holder.setText(R.id.tv_kuaidiname,item.kuaidiname)
            holder.setText(R.id.tv_fahuoshuoming,item.fahuoshuoming)
            holder.setText(R.id.tv_kuaididanhao,item.kuaididanhao)
            // A recycled holder may come from an unshipped row, which hid these.
            holder.setViewVisibility(R.id.tv_kuaidiname, View.VISIBLE)
            holder.setViewVisibility(R.id.tv_fahuoshuoming, View.VISIBLE)
            holder.setViewVisibility(R.id.tv_kuaididanhao, View.VISIBLE)
            holder.setViewVisibility(R.id.btn_fahuo, View.GONE)

            holder.setViewVisibility(R.id.tv_shouhuo, View.VISIBLE)
            // Only 0 counts as unconfirmed; any other shouhuo value shows the confirmed text.
            if (item.shouhuo==0){
                holder.setText(R.id.tv_shouhuo,"未确认收货")
            }else{
                holder.setText(R.id.tv_shouhuo,"已经确认收到货")
            }
        }else{
            holder.setText(R.id.tv_fahuo,"未发货")
            holder.setViewVisibility(R.id.tv_fahuoshuoming, View.GONE)
            holder.setViewVisibility(R.id.tv_kuaididanhao, View.GONE)
            holder.setViewVisibility(R.id.tv_kuaidiname, View.GONE)
            holder.setViewVisibility(R.id.tv_shouhuo, View.GONE)
            // The click listener is set again on each bind, so it captures this bind's item and
            // position instead of those of the row the holder last showed.
            var btn=holder.getView<Button>(R.id.btn_fahuo)
            btn.setText("发货")
            btn.setVisibility(View.VISIBLE)
            btn.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    // The ship listener fires only for a paid trade; an unpaid one just gets a
                    // toast.
                    if (item.zhifu==1){
                        showToast(mContext,"去发货")
                        if (mOnFahuoClickLitener != null) {
                            mOnFahuoClickLitener!!.onItemClick(v!!,item,position)
                        }
                    }else{
                        showToast(mContext,"还没有支付款")
                    }
                }
            })
        }
        // Unlike the ship button, the edit icons work only while unpaid: once the trade is paid,
        // amount and fee are locked and a toast explains why.
        var iv_edit_kuaidifei=holder.getView<ImageView>(R.id.iv_edit_kuaidifei)
        iv_edit_kuaidifei.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if (item.zhifu==1){
                    showToast(mContext,"已经支付交易不能修改快递费了")
                }else{
                    if (mOnEditKuaidifeiClickLitener != null) {
                        mOnEditKuaidifeiClickLitener!!.onItemClick(v!!,item,position)
                    }
                }
            }
        })
        var iv_edit_jine=holder.getView<ImageView>(R.id.iv_edit_jine)
        iv_edit_jine.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if (item.zhifu==1){
                    showToast(mContext,"已经支付交易不能修改交易金额了")
                }else{
                    if (mOnEditJineClickLitener != null) {
                        mOnEditJineClickLitener!!.onItemClick(v!!,item,position)
                    }
                }
            }
        })

        // Pending edits from setUpdateJine and setUpdateKuaidifei are applied once, by the next bind
        // of the row they were made for, and then cleared.
        if (isdtgaibianJine && position==dqJineposition){
            isdtgaibianJine=false
            holder.setText(R.id.tv_jine,"金额："+dqJine)
        }
        if (isdtgaibianKuaidifei && position==dqKuaidifeiposition){
            isdtgaibianKuaidifei=false
            holder.setText(R.id.tv_kuaidifei,"快递费："+dqKuaidifei)
        }
        // This block runs after the item-based branch, so a pending shipment update overrides what
        // the item's own fahuo fields drew. The flag is cleared here, so the override applies to
        // one bind of its own row only.
        if (isdtgaibianfahuo && position==dqfahuoposition){
            isdtgaibianfahuo=false
            holder.setText(R.id.tv_fahuo,"已发货")
            holder.setText(R.id.tv_kuaidiname,dqkuaidiname)
            holder.setText(R.id.tv_fahuoshuoming,dqfahuoshuoming)
            holder.setText(R.id.tv_kuaididanhao,dqkuaididanhao)
            holder.setViewVisibility(R.id.btn_fahuo, View.GONE)
            holder.setViewVisibility(R.id.tv_shouhuo, View.VISIBLE)
            // Here the unconfirmed case uses different text from the item-based branch above.
            if (item.shouhuo==0){
                holder.setText(R.id.tv_shouhuo,"未收到货")
            }else{
                holder.setText(R.id.tv_shouhuo,"已经确认收到货")
            }
        }
        // The recipient's name, phone and address come from the nested kehudizhi object of the
        // item.
        holder.setText(R.id.tv_kehuname,"收货人姓名："+item.kehudizhi.kehuname)
        holder.setText(R.id.tv_kehudianhua,"收货人电话："+item.kehudizhi.kehudianhua)
        holder.setText(R.id.tv_kehudizhi,"收货人地址："+item.kehudizhi.kehudizhi)

        // This runs last, so its visibility settings win over everything above. With status 0:
        // paid and shipped shows the receipt label; paid and unshipped shows the ship button;
        // unpaid shows only the payment label. Any nonzero status means closed: all three are
        // hidden and tv_fahuo reads "交易已关闭", even right after a pending shipment override. For
        // example, status 1 with fahuo 1 still shows closed.
        if (item.status==0){
            if (item.zhifu==1){
                if (item.fahuo==1){
                    holder.setViewVisibility(R.id.btn_fahuo, View.GONE)
                    holder.setViewVisibility(R.id.tv_zhifu, View.GONE)
                    holder.setViewVisibility(R.id.tv_shouhuo, View.VISIBLE)
                }else{
                    holder.setViewVisibility(R.id.btn_fahuo, View.VISIBLE)
                    holder.setViewVisibility(R.id.tv_zhifu, View.GONE)
                    holder.setViewVisibility(R.id.tv_shouhuo, View.GONE)
                }
            }else{
                holder.setViewVisibility(R.id.tv_shouhuo,View.GONE)
                holder.setViewVisibility(R.id.btn_fahuo, View.GONE)
                holder.setViewVisibility(R.id.tv_zhifu, View.VISIBLE)
                holder.setViewVisibility(R.id.tv_zhifu, View.VISIBLE)
            }
        }else{
            holder.setViewVisibility(R.id.tv_shouhuo,View.GONE)
            holder.setViewVisibility(R.id.btn_fahuo, View.GONE)
            holder.setText(R.id.tv_fahuo,"交易已关闭")
            holder.setViewVisibility(R.id.tv_zhifu, View.GONE)
        }
        // Opens MaijiaXiaoxiActivity for a chat with the buyer, passing item.uid as touid and type
        // 3.
        val iv_shangchat=holder.getView<ImageView>(R.id.iv_shangchat)
        iv_shangchat.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                mContext.startActivity(Intent(mContext,
                        MaijiaXiaoxiActivity::class.java).putExtra("touid", item.uid).putExtra("type",3))
            }
        })
        holder.setOnItemClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // item click only checks the payment state, no action is taken
                if (item.zhifu==1){
                }
            }
        })
    }
    /**
     * Rebuilds the goods strip on every bind. It clears the layout first so a reused FlowLayout
     * does not keep the previous row's goods. An empty list gives the empty range 0..-1 and leaves
     * the layout empty.
     */
    public fun addView(activity: Activity,view: FlowLayout,lists:ArrayList<JiaoyiShangpin>):Unit{
        view.removeAllViews()
        val n = lists.size
        for(i in 0..n-1){
            //动态载入View
            val inflater = LayoutInflater.from(mContext)
            // Each entry is inflated without a parent and then attached with view.addView below.
            val view_item= inflater.inflate(R.layout.jiaoyiview_shangpin_custom_options,null)
            //通过view对象获取到里面的元素控件
            val tv_name=view_item.findViewById<TextView>(R.id.tmp_tv_name)
            val tv_jine=view_item.findViewById<TextView>(R.id.tmp_tv_jine)
            val tv_kuaidifei=view_item.findViewById<TextView>(R.id.tmp_tv_kuaidifei)
            tv_name.setText(lists[i].shangpin.name)
            tv_jine.setText(lists[i].shangpin.jine.toString()+"元")
            tv_jine.setTextColor(ContextCompat.getColor(mContext,R.color.zhusediaoblack))
            // Despite its id, this view shows quantity followed by unit: shuliang 3 and danwei
            // "kg" give "3kg".
            tv_kuaidifei.setText(lists[i].shuliang.toString()+lists[i].shangpin.danwei)
            val tmp_iv_pic=view_item.findViewById<ImageView>(R.id.tmp_iv_pic)
            // The goods picture is center-cropped, with logo8080 shown until it loads.
            GlideApp.with(mContext).load(lists[i].shangpin.pic)
                    .centerCrop().placeholder(R.drawable.logo8080).into(tmp_iv_pic)
            view.addView(view_item)
            // The toast joins the name and quantity with no separator: "Tea" and 2 show "Tea2".
            // Each listener reads the i of its own loop pass.
            view_item.setOnClickListener (object:View.OnClickListener{
                override fun onClick(v: View?) {
                    Toast.makeText(activity,lists[i].shangpin.name+lists[i].shuliang, Toast.LENGTH_SHORT).show()
                }
            })
        }
    }

}
