/*
 * Runs checkout for the shopping-cart items passed in through the launching Intent: it shows them,
 * totals their price, groups them by seller uid, and manages the delivery address. initView asks
 * the presenter for the address list. The presenter's callbacks (setKehudizhi, setAddKehudizhi,
 * setDelKehuDizhi) fill the address list and the shown address, whose id is kept in selectDizhiId.
 * The confirm button sends one order request per seller group. setAddGoumaijilu counts the
 * replies, and when every order succeeds, setDelShopcart counts the cart deletes down before
 * closing and opening WodeJiaoyiActivity. The presenter is attached in the initializer and
 * detached in onDestroy.
 */
package com.telvator.telvator.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.telvator.telvator.MyApplication
import com.telvator.telvator.R
import com.telvator.telvator.adapter.DizhiListAdapter
import com.telvator.telvator.base.BaseActivity
import com.telvator.telvator.bean.ResBean
import com.telvator.telvator.bean.ResGoumaiJiluBean
import com.telvator.telvator.bean.shop.KehuDizhiBean
import com.telvator.telvator.bean.shop.KehuDizhiRes
import com.telvator.telvator.bean.shop.ShopCartBean
import com.telvator.telvator.bean.shop.ShopCartXuanzeList
import com.telvator.telvator.chongxie.FlowLayout
import com.telvator.telvator.glide.GlideApp
import com.telvator.telvator.mvp.contract.LijigoumaiContract
import com.telvator.telvator.mvp.presenter.LijigoumaiPresenter
import com.telvator.telvator.utils.StatusBarUtil
import com.telvator.telvator.showToast
import kotlinx.android.synthetic.main.activity_cart_jiesuan.*

class CartJiesuanActivity: BaseActivity(), LijigoumaiContract.View {
    // Adapter position of the address whose delete was last tapped; setDelKehuDizhi uses it to
    // remove the row.
    private var delPosition: Int = 0
    // Server id of that same address, compared with selectDizhiId so the shown address is cleared
    // when it is the one deleted.
    private var delDizhiId: Int = 0
    // Id sent with addkehudizhi: 0 when the form was opened by btnAddDizhi, or the row's id when
    // it was opened by an edit tap.
    private var editDizhiId: Int = 0
    // Address id used by the order. 0 means none is chosen, and the confirm button refuses to
    // order while it is 0.
    private var selectDizhiId: Int = 0
    // Logged-in user's uid from MyApplication, or 0 when there is no user info; it is converted to
    // Int for every presenter call.
    var uid: Long = 0

    override fun start() {

    }

    // Number of order responses received in the current confirm round; it is reset on each confirm
    // tap and compared with the number of seller groups.
    var goumaijilcount: Int = 0
    // Orders the server made, and cart deletes still unanswered: the cart is emptied only once every order is made.
    var goumaichenggong: Int = 0
    var shanchucount: Int = 0
    // Summary shown once all order responses arrive; each response appends "卖家", its running count
    // and the server's tishi. It is reset on each confirm tap.
    var goumaitishi: String = "不同卖家生成不同订单："
    // Cart entries from the Intent extra "isXuanzeList"; only entries whose xuanze is true are
    // shown, totalled or ordered.
    var isXuanzeList: HashMap<Int, ShopCartXuanzeList> = HashMap()
    // Chosen cart beans grouped by seller uid (shangpin.uid). Its size is both the number of
    // orders sent and the number of responses awaited.
    var uidXuanzeList: HashMap<Int, ArrayList<ShopCartBean>> = HashMap()
    // Addresses shown by mAdapter; replaced whenever the server returns a non-empty list.
    private var itemList: ArrayList<KehuDizhiBean> = ArrayList()
    // The adapter is built over the initial empty itemList; later lists reach it through setData.
    private val mAdapter: DizhiListAdapter by lazy {
        DizhiListAdapter(this, itemList, R.layout.item_shop_kehudizhi)
    }

    private val mPresenter: LijigoumaiPresenter by lazy {
        LijigoumaiPresenter()
    }
    var password: String = ""

    // Attaching in the initializer, before initView runs, lets the first address request's reply
    // reach this view; onDestroy detaches it.
    init {
        mPresenter.attachView(this)
        password = ""
    }


    override fun showLoading() {
    }

    override fun dismissLoading() {
    }

    override fun layoutId(): Int {
        return R.layout.activity_cart_jiesuan
    }

    override fun initView() {
        // The uid and password are read once here and reused for every request this screen makes.
        val application = getApplication() as MyApplication
        uid = application.userInfo?.uid ?: 0
        password = application.userInfo?.password ?: ""
        // The reply arrives in setKehudizhi, which attaches the adapter and selects the first
        // address.
        mPresenter.requestKehuDizhiList(uid.toInt(),password)

        mAdapter.setEditOnItemClickLitener(object : DizhiListAdapter.EditOnItemClickLitener {
            override fun onItemLongClick(view: View, item: KehuDizhiBean, position: Int) {

            }

            // An edit tap fills the add form with the row and remembers its id, so confirming the
            // form sends that id instead of 0.
            override fun onItemClick(view: View, item: KehuDizhiBean, position: Int) {
                editDizhiId = item.id
                et_add_kehuname.setText(item.kehuname)
                et_add_kehudianhua.setText(item.kehudianhua)
                et_add_kehudizhi.setText(item.kehudizhi)
                ff_adddizhi_bg.visibility = View.VISIBLE
                ff_adddizhi.visibility = View.VISIBLE
            }
        })
        mAdapter.setDelOnItemClickLitener(object : DizhiListAdapter.DelOnItemClickLitener {
            override fun onItemLongClick(view: View, item: KehuDizhiBean, position: Int) {

            }

            // The row stays in the list until setDelKehuDizhi receives status 1.
            override fun onItemClick(view: View, item: KehuDizhiBean, position: Int) {
                delDizhiId = item.id
                delPosition = position
                mPresenter.delKehudizhi(uid.toInt(), password, item.id)
            }
        })
        mAdapter.setOnItemClickLitener(object : DizhiListAdapter.OnItemClickLitener {
            override fun onItemLongClick(view: View, item: KehuDizhiBean, position: Int) {

            }

            // Choosing an address makes it the order address, copies its phone into the contact
            // field and closes the list overlay.
            override fun onItemClick(view: View, item: KehuDizhiBean, position: Int) {
                selectDizhiId = item.id
                tv_kehuname.setText(item.kehuname)
                tv_kehudianhua.setText(item.kehudianhua)
                tv_kehudizhi.setText(item.kehudizhi)
                et_lxdh.setText(item.kehudianhua)
                ff_dizhiarr_bg.visibility = View.GONE
                ff_dizhiarr.visibility = View.GONE
            }
        })
        iv_hideDizhi.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                ff_dizhiarr_bg.visibility = View.GONE
                ff_dizhiarr.visibility = View.GONE
            }
        })

        // Everything up to the end of this block, including the address button handlers, is set up
        // only when the extra is present.
        if (intent.getSerializableExtra("isXuanzeList")!=null) {
            isXuanzeList = intent.getSerializableExtra("isXuanzeList") as HashMap<Int, ShopCartXuanzeList>
            if (isXuanzeList.size>0) {
                addView(
                    this,
                    mFlowLayout,
                    isXuanzeList
                )
            }else{
                showToast(this,"没有选择购物车商品！")
            }
            // Goods total of quantity times unit price (jine) over the chosen entries. For
            // example, 2 × 3.5 plus 1 × 10 gives 17.0; shipping is not included.
            var zongji: Float = 0f;
            for (item in isXuanzeList.values) {
                println("Value = " +item)
                if (item.xuanze){
                    zongji+=item.shuliang*item.item.shangpin.jine
                    val shopCartbean = item.item
                    // Copies the chosen quantity onto the bean, because the order loop reads it
                    // from shuoliang.
                    shopCartbean.shuoliang=item.shuliang
                    // Groups by seller uid; the first item for a uid creates that uid's list.
                    if (uidXuanzeList.get(item.item.shangpin.uid)!=null){
                        uidXuanzeList.get(item.item.shangpin.uid)!!.add(shopCartbean)
                    }else{
                        val list = ArrayList<ShopCartBean>()
                        list.add(shopCartbean)
                        uidXuanzeList.put(item.item.shangpin.uid,list)
                    }
                }
            }
            tv_zongji.text = "合计："+zongji+"元"

            btnDizhiMore.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    ff_dizhiarr_bg.visibility = View.VISIBLE
                    ff_dizhiarr.visibility = View.VISIBLE
                }
            })


            btnAddDizhi.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    // Resetting to 0 makes the form create a new address rather than edit the last
                    // row tapped.
                    editDizhiId = 0
                    ff_adddizhi_bg.visibility = View.VISIBLE
                    ff_adddizhi.visibility = View.VISIBLE
                }
            })


            btnAddDizhiQuxiao.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    ff_adddizhi_bg.visibility = View.GONE
                    ff_adddizhi.visibility = View.GONE
                }
            })
            btnAddDizhiQueren.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    // Only an exactly empty field is rejected; text made of spaces passes.
                    if (et_add_kehuname.text.toString()==""){
                        showToast(this@CartJiesuanActivity,"收货人姓名不能为空！")
                        return
                    }
                    if (et_add_kehudianhua.text.toString()==""){
                        showToast(this@CartJiesuanActivity,"收货人电话不能为空！")
                        return
                    }
                    if (et_add_kehudizhi.text.toString()==""){
                        showToast(this@CartJiesuanActivity,"收货人地址不能为空！")
                        return
                    }
                    showToast(this@CartJiesuanActivity,"努力添加收货人地址信息中。。。")
                    // The form is hidden right after sending, without waiting for the reply. The
                    // reply arrives in setAddKehudizhi.
                    mPresenter.addkehudizhi(uid.toInt(),password, editDizhiId, et_add_kehuname.text.toString(),
                        et_add_kehudianhua.text.toString(), et_add_kehudizhi.text.toString())
                    ff_adddizhi_bg.visibility = View.GONE
                    ff_adddizhi.visibility = View.GONE
                }
            })
        }
        StatusBarUtil.darkMode(this)
        StatusBarUtil.setPaddingSmart(this, toolbar)

        toolbar.setNavigationOnClickListener {
            finish()
        }

        btnQuerengoumai.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // The phone comes from the contact field, which is prefilled from the chosen
                // address but can be edited.
                val lianxidianhua: String = et_lxdh.text.toString()
                if (lianxidianhua==""){
                    showToast(this@CartJiesuanActivity,"联系电话不能为空")
                    return
                }
                if (selectDizhiId==0){
                    showToast(this@CartJiesuanActivity,"请选择收货人信息")
                    return
                }
                // Reset so that a repeated tap counts its own responses from zero.
                goumaijilcount = 0
                goumaichenggong = 0
                goumaitishi = "不同卖家生成不同订单："
                // One order per seller uid
                for (maijiauid in uidXuanzeList.keys) {
                    val list = uidXuanzeList.get(maijiauid)
                    // Ids and quantities are joined by commas in the same item order, e.g. ids
                    // "12,15" with quantities "2,1".
                    var shangpinids:String =""
                    var shangpinshuliang:String =""
                    var zongjine: Float = 0f
                    var youfei: Float = 0f
                    list!!.forEach { item ->
                        zongjine += item.shuoliang*item.shangpin.jine
                        if (shangpinids==""){
                            shangpinids = item.shangpin_id
                        }else{
                            shangpinids+=","+item.shangpin_id
                        }
                        if (shangpinshuliang==""){
                            shangpinshuliang = item.shuoliang.toString()
                        }else{
                            shangpinshuliang+=","+item.shuoliang
                        }
                        // Only products with baoyou == 0 (no free shipping) contribute their yunfei. The seller's fee
                        // is the largest of these, not their sum: fees 5 and 8 give youfei 8, not
                        // 13.
                        val yunfei: Float = if (item.shangpin.baoyou==0) item.shangpin.yunfei else 0f
                        if (yunfei>youfei){
                            youfei=yunfei
                        }
                    }
                    // One order request goes out per seller; the ids, quantities, goods total and
                    // shipping fee cover only that seller's products.
                    mPresenter.addgoumaijilu(uid.toInt(), password, shangpinids, shangpinshuliang,zongjine,youfei,selectDizhiId,lianxidianhua,et_liuyan.text.toString(),maijiauid)
                }
            }
        })
    }



    // Clears the FlowLayout, then inflates one card for each chosen entry, showing its name, unit
    // price, quantity with unit, and picture loaded by Glide with a placeholder. Tapping a card
    // toasts the name followed by the quantity.
    fun addView(activity: Activity, view: FlowLayout, lists: HashMap<Int, ShopCartXuanzeList>) {
        view.removeAllViews()
        for (item in lists.values) {
            if (item.xuanze) {
                val inflate: View = LayoutInflater.from(this).inflate(R.layout.jiaoyiview_shangpin_custom_options, null)
                val tmp_tv_name = inflate.findViewById<TextView>(R.id.tmp_tv_name)
                val tmp_tv_jine = inflate.findViewById<TextView>(R.id.tmp_tv_jine)
                val tmp_tv_kuaidifei = inflate.findViewById<TextView>(R.id.tmp_tv_kuaidifei)
                tmp_tv_name.text = item.item.shangpin.name
                tmp_tv_jine.text = item.item.shangpin.jine.toString() + "元"
                // The view named kuaidifei shows the quantity followed by the unit, e.g. "3" plus
                // danwei.
                tmp_tv_kuaidifei.text = item.shuliang.toString() + item.item.shangpin.danwei

                val tmp_iv_pic = inflate.findViewById<ImageView>(R.id.tmp_iv_pic)
                GlideApp.with(this)
                    .load(item.item.shangpin.pic)
                    .centerCrop()
                    .placeholder(R.drawable.logo8080)
                    .into(tmp_iv_pic)

                view.addView(inflate)
                inflate.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        Toast.makeText(activity, item.item.shangpin.name + item.shuliang, Toast.LENGTH_SHORT).show()
                    }
                })

            }
        }
    }

    // Reply to an add or edit. On status 1 with a non-empty list, it replaces the list and selects
    // the list's first address, not necessarily the one just saved.
    override fun setAddKehudizhi(res: KehuDizhiRes) {
        if (res.status==1) {
            if (res.dizhilist.size>0) {
                itemList = res.dizhilist
                mAdapter.setData(res.dizhilist)
                selectDizhiId = itemList.get(0).id
                tv_kehuname.text = itemList.get(0).kehuname
                tv_kehudianhua.text = itemList.get(0).kehudianhua
                tv_kehudizhi.text = itemList.get(0).kehudizhi
                et_lxdh.setText(itemList.get(0).kehudianhua)
            }else{
                showToast(this,"地址列表为空！")
            }
        }else{
            showToast(this,res.tishi)
        }
    }

    override fun setKehudizhi(res: KehuDizhiRes) {
        // Status 0 only shows the server's tishi; any other status is handled as a success.
        if (res.status==0){
            showToast(this,res.tishi)
        }else{
            // The adapter is attached even to an empty list, so an address added later shows in it.
            mRecyclerView_dizhi.layoutManager = LinearLayoutManager(this)
            mRecyclerView_dizhi.adapter = mAdapter
            if (res.dizhilist.size>0) {
                itemList = res.dizhilist
                mAdapter.setData(res.dizhilist)
                selectDizhiId = itemList.get(0).id
                tv_kehuname.text = itemList.get(0).kehuname
                tv_kehudianhua.text = itemList.get(0).kehudianhua
                tv_kehudizhi.text = itemList.get(0).kehudizhi
                et_lxdh.setText(itemList.get(0).kehudianhua)
            }else{
                showToast(this,"您还没有地址请添加新地址")
            }
        }
    }

    override fun setAddGoumaijilu(res: ResGoumaiJiluBean) {
        // Each order response adds one line to the summary. The screen closes and opens
        // WodeJiaoyiActivity only once the number of responses equals the number of seller groups;
        // when every order was made, the ordered items are first deleted from the cart, and the
        // screen closes once those deletes are answered. A refused order leaves the cart as it was.
        goumaijilcount++
        if (res.status == 1) goumaichenggong++
        goumaitishi+="卖家"+goumaijilcount+res.tishi
        // With two seller groups, the first reply leaves the count at 1 and nothing happens. The
        // second makes it 2, equal to the size, and the round ends.
        if (goumaijilcount==uidXuanzeList.size){
            showToast(this,goumaitishi)
            if (goumaichenggong == uidXuanzeList.size) {
                // shanchucount is raised once per ordered cart bean, and each delete is sent with
                // that bean's id. The return leaves closing to setDelShopcart.
                uidXuanzeList.values.forEach { it.forEach { item -> shanchucount++; mPresenter.delShopCart(uid.toInt(),password,item.id) } }
                return
            }
            // Reached when at least one order in the round was refused.
            finish()
            startActivity(Intent(this, WodeJiaoyiActivity::class.java))
        }
    }

    override fun setDelShopcart(res: ResBean) {
        // Each reply counts one delete down, whatever its status. The screen closes when the count
        // reaches zero.
        if (--shanchucount == 0) {
            finish()
            startActivity(Intent(this, WodeJiaoyiActivity::class.java))
        }
    }

    // Uses the position stored at the last delete tap, so it must still point to the deleted entry
    // when the response arrives. A refused delete keeps the row; a deleted chosen address is no
    // longer the order's address.
    override fun setDelKehuDizhi(res: ResBean) {
        if (res.status != 1) {
            showToast(this, res.tishi)
            return
        }
        mAdapter.notifyItemRemoved(delPosition)
        // The position is removed from itemList, the list this activity holds, after the adapter
        // is told.
        itemList.removeAt(delPosition)
        if (delDizhiId == selectDizhiId) {
            selectDizhiId = 0
            tv_kehuname.text = ""
            tv_kehudianhua.text = ""
            tv_kehudizhi.text = ""
        }
    }

    override fun showError(msg: String, errorCode: Int) {
    }

    override fun initData() {
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }


    // On Enter, hides the soft keyboard for the view's window if the input method is active. It
    // returns false, so the key is still passed on to other handlers.
    internal var onKey: View.OnKeyListener = View.OnKeyListener { v, keyCode, event ->
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            val mInputMethodManager = v.context
                .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            if (mInputMethodManager.isActive) {
                mInputMethodManager.hideSoftInputFromWindow(
                    v.applicationWindowToken, 0)
            }
        }
        false
    }


    // Back closes the address list overlay first when it is open; pressing back with the overlay
    // closed finishes the screen. Returning true skips the default back handling.
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The overlay counts as closed only when both the list and its background are GONE.
            if (ff_dizhiarr.visibility==View.GONE&&ff_dizhiarr_bg.visibility==View.GONE) {
                showToast(this, "可以返回！")
                finish()
            }else{
                showToast(this,"地址信息打开，隐藏地址信息，再按一次可以返回！")
                ff_dizhiarr_bg.visibility = View.GONE
                ff_dizhiarr.visibility = View.GONE
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
