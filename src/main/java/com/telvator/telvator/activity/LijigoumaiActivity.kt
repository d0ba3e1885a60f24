/*
 * Runs a buy-now screen for one product: it shows the product passed in the intent, lets the user
 * pick, add, edit or delete a delivery address, and submits a purchase record. Address and
 * purchase calls go through the presenter, and its callbacks (setKehudizhi, setAddKehudizhi,
 * setDelKehuDizhi, setAddGoumaiJilu) update itemList and the selected-address views. The address
 * list is requested at the start of initView, and the click handlers share the id fields
 * selectDizhiId, editDizhiId, delDizhiId and delPosition. The presenter is attached in the
 * constructor's init block and detached in onDestroy.
 */
package com.telvator.telvator.activity

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.telvator.telvator.MyApplication
import com.telvator.telvator.R
import com.telvator.telvator.adapter.DizhiListAdapter
import com.telvator.telvator.base.BaseActivity
import com.telvator.telvator.bean.ResBean
import com.telvator.telvator.bean.ResGoumaiJiluBean
import com.telvator.telvator.bean.shop.KehuDizhiBean
import com.telvator.telvator.bean.shop.KehuDizhiRes
import com.telvator.telvator.bean.shop.ShangpinBean
import com.telvator.telvator.glide.GlideApp
import com.telvator.telvator.mvp.contract.LijigoumaiContract
import com.telvator.telvator.mvp.presenter.LijigoumaiPresenter
import com.telvator.telvator.showToast
import com.telvator.telvator.utils.StatusBarUtil
import kotlinx.android.synthetic.main.activity_lijigoumai.*
import org.json.JSONException
import org.json.JSONObject
import java.util.HashMap

/**
 * Implements the contract's view callbacks; loading, error and shopping-cart callbacks are left
 * empty.
 */
class LijigoumaiActivity : BaseActivity(), LijigoumaiContract.View {

    //当前登录用户
    var uid: Long = 0
    /**
     * Filled from MyApplication.userInfo in initView and sent with every presenter call and the
     * feedback request; falls back to "" when no user is stored.
     */
    var password: String = ""

    // 选中、编辑、删除的地址Id和删除位置
    private var selectDizhiId: Int = 0
    /**
     * Form mode for the address dialog: the add button resets it to 0, while the edit button sets
     * it to the row's id, and it is passed unchanged to addkehudizhi.
     */
    private var editDizhiId: Int = 0
    /**
     * Recorded when delete is tapped so setDelKehuDizhi can remove the right row and check whether
     * it was the selected address.
     */
    private var delDizhiId: Int = 0
    private var delPosition: Int = 0

    /**
     * 加载布局文件
     */
    override fun layoutId(): Int = R.layout.activity_lijigoumai

    /**
     * Replaced wholesale by each address response; the first entry becomes the default selection.
     */
    private var itemList: ArrayList<KehuDizhiBean> = ArrayList()

    /**
     * Lazy so the adapter is built only when first used, after the activity exists as a Context.
     */
    private val mAdapter by lazy {
        DizhiListAdapter(this, itemList, R.layout.item_shop_kehudizhi)
    }

    /**
     * Wires the address list handlers, then shows the product only if a "find" extra was sent; the
     * product-dependent buttons are set up only in that branch.
     */
    override fun initView() {

        val mApplication = application as MyApplication
        // Without a stored user, uid stays 0 and password is empty, and those values are still
        // sent.
        uid = mApplication.userInfo?.uid ?: 0
        password = mApplication.userInfo?.password ?: ""

        // Started before the listeners are set, so the answer arrives asynchronously in
        // setKehudizhi.
        mPresenter.requestKehuDizhiList(uid.toInt(), password)

        // Edit fills the dialog fields from the row and opens the add/edit overlay with
        // editDizhiId set to that row's id.
        mAdapter.setEditOnItemClickLitener(object : DizhiListAdapter.EditOnItemClickLitener {
            override fun onItemClick(view: View, item: KehuDizhiBean, position: Int) {
                editDizhiId = item.id
                et_add_kehuname.setText(item.kehuname)
                et_add_kehudianhua.setText(item.kehudianhua)
                et_add_kehudizhi.setText(item.kehudizhi)
                ff_adddizhi_bg.visibility = View.VISIBLE
                ff_adddizhi.visibility = View.VISIBLE
            }

            override fun onItemLongClick(view: View, item: KehuDizhiBean, position: Int) {}

        })
        // Only the id and position are remembered here; the list changes only when the server
        // confirms in setDelKehuDizhi.
        mAdapter.setDelOnItemClickLitener(object : DizhiListAdapter.DelOnItemClickLitener {
            override fun onItemClick(view: View, item: KehuDizhiBean, position: Int) {
                delDizhiId = item.id
                delPosition = position
                //提交删除地址数据
                mPresenter.delKehudizhi(uid.toInt(), password, item.id)
            }

            override fun onItemLongClick(view: View, item: KehuDizhiBean, position: Int) {}

        })
        // Tapping a row makes it the delivery address, copies its phone into the contact field and
        // closes the address panel.
        mAdapter.setOnItemClickLitener(object : DizhiListAdapter.OnItemClickLitener {
            override fun onItemClick(view: View, item: KehuDizhiBean, position: Int) {
                selectDizhiId = item.id
                tv_kehuname.text = item.kehuname
                tv_kehudianhua.text = item.kehudianhua
                tv_kehudizhi.text = item.kehudizhi
                et_lxdh.setText(item.kehudianhua)
                //关闭收货地址
                ff_dizhiarr_bg.visibility = View.GONE
                ff_dizhiarr.visibility = View.GONE
            }

            override fun onItemLongClick(view: View, item: KehuDizhiBean, position: Int) {}

        })
        iv_hideDizhi.setOnClickListener {
            //关闭收货地址
            ff_dizhiarr_bg.visibility = View.GONE
            ff_dizhiarr.visibility = View.GONE
        }

        if (intent.getSerializableExtra("find") != null) {
            find = intent.getSerializableExtra("find") as ShangpinBean
            //显示商品信息
            tv_name.text = find!!.name
            tv_jine.text = "价格：" + find!!.jine.toString() + "元"
            tv_kucun.text = "还有" + find!!.kucun + "" + find!!.danwei + "可以购买"
            // With baoyou == 1 the total is the price alone; otherwise freight is added, e.g. jine
            // 20 and yunfei 5 show a total of 25.
            if (find!!.baoyou == 1) {
                tv_kuaidifei.text = "运费：包邮"
                tv_zongji.text = "总计：" + find!!.jine.toString() + "元 "
            } else {
                tv_kuaidifei.text = "运费：" + find!!.yunfei.toString() + "元"
                tv_zongji.text = "总计：" + (find!!.jine + find!!.yunfei).toString() + "元"
            }
            tv_maijianickname.text = find!!.nickname

            //加载头像
            GlideApp.with(this)
                    .load("http://www.mall.example" + "/avatar.php?uid=" + find!!.uid + "&size=middle")
                    .circleCrop()
                    .placeholder(R.drawable.alogo)
                    .into(iv_maijiatouxiang)

            GlideApp.with(this)
                    .load(find!!.pic)
                    .centerCrop()
                    .placeholder(R.drawable.logo8080)
                    .into(iv_pic)

            btnDizhiMore.setOnClickListener {
                ff_dizhiarr_bg.visibility = View.VISIBLE
                ff_dizhiarr.visibility = View.VISIBLE
            }

            // Resetting editDizhiId to 0 marks the form as a new address rather than a leftover
            // edit.
            btnAddDizhi.setOnClickListener {
                editDizhiId = 0
                ff_adddizhi_bg.visibility = View.VISIBLE
                ff_adddizhi.visibility = View.VISIBLE
            }

            btnAddDizhiQuxiao.setOnClickListener {
                ff_adddizhi_bg.visibility = View.GONE
                ff_adddizhi.visibility = View.GONE
            }
            // Each of the three fields must be non-empty; the first empty one shows a toast and
            // aborts.
            btnAddDizhiQueren.setOnClickListener {

                if (et_add_kehuname.text.toString() == "") {
                    showToast(this, "收货人姓名不能为空！")
                    return@setOnClickListener
                }
                if (et_add_kehudianhua.text.toString() == "") {
                    showToast(this, "收货人电话不能为空！")
                    return@setOnClickListener
                }
                if (et_add_kehudizhi.text.toString() == "") {
                    showToast(this, "收货人地址不能为空！")
                    return@setOnClickListener
                }
                showToast(this, "努力添加收货人地址信息中。。。")

                var kehuname = et_add_kehuname.text.toString()
                var kehudianhua = et_add_kehudianhua.text.toString()
                var kehudizhi = et_add_kehudizhi.text.toString()

                // The overlay closes right after this call, without waiting for the result, which
                // arrives in setAddKehudizhi.
                mPresenter.addkehudizhi(uid.toInt(), password, editDizhiId, kehuname, kehudianhua, kehudizhi)

                //关闭编辑地址
                ff_adddizhi_bg.visibility = View.GONE
                ff_adddizhi.visibility = View.GONE
            }

            // Non-numeric or empty text counts as 0, so plus gives 1; with kucun 5 and quantity 5
            // the stock toast appears instead.
            btnjia.setOnClickListener {
                //添加数量
                val shuliang: Int = et_shuliang.text.toString().toIntOrNull() ?: 0
                if (shuliang < find!!.kucun) {
                    et_shuliang.setText((shuliang + 1).toString())
                } else {
                    showToast(this, "不能超过库存数量！")
                }
            }
            // The quantity never drops below 1 via this button; at 1 a toast names the unit
            // instead.
            btnjian.setOnClickListener {
                //减少数量
                val shuliang: Int = et_shuliang.text.toString().toIntOrNull() ?: 0
                if (shuliang > 1) {
                    et_shuliang.setText((shuliang - 1).toString())
                } else {
                    showToast(this, "至少购买一" + find!!.danwei + "  ")
                }

            }
        }



        StatusBarUtil.darkMode(this)
        StatusBarUtil.setPaddingSmart(this, toolbar)

        toolbar.setNavigationOnClickListener { finish() }

        //立即购买
        btnQuerengoumai.setOnClickListener {
            // Empty or non-numeric input becomes 0 and is caught by the first check below.
            val shuliang: Int = et_shuliang.text.toString().toIntOrNull() ?: 0
            //验证商品数量
            when { shuliang < 1 ->
                    {
                        showToast(this, "请填写数量")
                        return@setOnClickListener
                    }
                // Rejects quantities above stock, e.g. 6 when kucun is 5.
                find!!.kucun < shuliang ->
                {
                    showToast(this, "请填写数量不能大于可购买数")
                    return@setOnClickListener
                }
            }

            val lxdh: String = et_lxdh.text.toString()

            // 0 means no address is selected, either none loaded yet or the selected one was
            // deleted.
            if (selectDizhiId == 0) {
                showToast(this, "请选择收货人信息")
                return@setOnClickListener
            }
            // Line price only, e.g. 3 units at 12.5 gives 37.5; freight is sent separately and is
            // 0 unless baoyou is 0.
            val shangpin_jiage : Float = shuliang * find!!.jine
            //如果包邮运费为0 否则使用商品运费
            val shangpin_yunfei :Float = if(find!!.baoyou == 0) find!!.yunfei else 0f

            // The seller's uid is sent last; the result comes back in setAddGoumaiJilu.
            mPresenter.addgoumaijilu(uid.toInt(),
                    password,
                    find!!.id.toString(),
                    shuliang.toString(),
                    shangpin_jiage,
                    shangpin_yunfei,
                    selectDizhiId,
                    lxdh,
                    et_liuyan.text.toString(),
                    find!!.uid
            )
        }

    }



    //加载收货地址
    override fun setKehudizhi(res: KehuDizhiRes) {
        // Status 0 means the server rejected the request, and its tishi message is shown.
        if (res.status == 0) {
            showToast(this, res.tishi)
            return
        }
        // 列表为空时也挂上适配器，之后新增的地址才能显示
        mRecyclerView_dizhi.layoutManager = LinearLayoutManager(this)
        mRecyclerView_dizhi.adapter = mAdapter
        // Selects the first address by default so a purchase can go ahead without opening the
        // panel.
        if (res.dizhilist.size > 0) {
            itemList = res.dizhilist
            mAdapter.setData(res.dizhilist)

            //初始填写第一个收货地址
            selectDizhiId = itemList[0].id
            tv_kehuname.text = itemList[0].kehuname
            tv_kehudianhua.text = itemList[0].kehudianhua
            tv_kehudizhi.text = itemList[0].kehudizhi
            et_lxdh.setText(itemList[0].kehudianhua)


        } else {
            showToast(this, "您还没有地址请添加新地址")
        }

    }

    /**
     * After a successful add or edit the server's full list replaces the local one and the first
     * entry becomes selected again.
     */
    override fun setAddKehudizhi(res: KehuDizhiRes) {
        if (res.status == 1) {
            if (res.dizhilist.size > 0) {
                itemList = res.dizhilist
                mAdapter.setData(res.dizhilist)


                selectDizhiId = itemList[0].id
                tv_kehuname.text = itemList[0].kehuname
                tv_kehudianhua.text = itemList[0].kehudianhua
                tv_kehudizhi.text = itemList[0].kehudizhi
                et_lxdh.setText(itemList[0].kehudianhua)
            } else {
                showToast(this, "地址列表为空！")
            }

        } else {
            showToast(this, res.tishi)
        }

    }

    /**
     * On any status other than 1 the local list is left as it is.
     */
    override fun setDelKehuDizhi(res: ResBean) {
        if (res.status != 1) {
            showToast(this, res.tishi)
            return
        }
        // Uses the position stored when delete was tapped, so the adapter and itemList must still
        // be in the same order.
        mAdapter.notifyItemRemoved(delPosition)
        itemList.removeAt(delPosition)
        //删除的是选中的地址：不再作为收货地址
        if (delDizhiId == selectDizhiId) {
            // Clearing the id and the shown fields forces the user to choose another address
            // before buying.
            selectDizhiId = 0
            tv_kehuname.text = ""
            tv_kehudianhua.text = ""
            tv_kehudizhi.text = ""
        }

    }


    //设置商品详情容器
    private var find: ShangpinBean? = null


    /**
     * 请求 mPresenter层中接口
     */
    private val mPresenter: LijigoumaiPresenter by lazy {
        // Created on first access, which happens in the init block below.
        LijigoumaiPresenter()
    }

    /**
     * Runs during construction, after the mPresenter delegate above is set up.
     */
    init {
        //1、绑定view
        mPresenter.attachView(this)
    }

    /**
     * 初始化数据
     */
    override fun initData() {
    }

    /**
     * On success opens the transaction screen with the returned jiaoyi_id; in both cases the
     * server's tishi is shown.
     */
    override fun setAddGoumaijilu(res: ResGoumaiJiluBean) {
        if (res.status == 1) {
            showToast(this, res.tishi)
            startActivity(Intent(this, JiaoyiViewActivity::class.java).putExtra("id", res.jiaoyi_id))

        } else {
            showToast(this, res.tishi)
        }
    }

    /**
     * On the Enter key it hides the soft keyboard if the input method is active; returning false
     * lets the key event continue to other handlers.
     */
    internal var onKey: View.OnKeyListener = object : View.OnKeyListener {
        override fun onKey(v: View, keyCode: Int, event: KeyEvent?): Boolean {
            if (keyCode === KeyEvent.KEYCODE_ENTER) {
                // 隐藏软键盘
                val imm: InputMethodManager =
                    v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                if (imm.isActive) {
                    imm.hideSoftInputFromWindow(v.applicationWindowToken, 0)
                }
            }
            return false
        }
    }

    /**
     * 提交反馈意见
     */
    fun tjyijian() {
        // Reads editTextFanKui twice; the second read is the text posted as "yijian".
        val title = findViewById<EditText>(R.id.editTextFanKui).text.toString()
        println(title)
        val yijian = findViewById<EditText>(R.id.editTextFanKui).text.toString()
        val url = "http://www.mall.example/app/i/fankuiyijian/"

        //创建请求队列
        val requestQueue: RequestQueue = (application as MyApplication).requestQueue

        val stringRequest: StringRequest =
            object : StringRequest(Request.Method.POST, url, Response.Listener { s: String? ->
                //执行成功得到返回结果
                println(s)
                 //jg == 1 提交成功
                 try {
                  //将json字符串转换为json对象
                     val jsonObject = JSONObject(s)

                     // jg == 1 means the feedback was stored; any other value, or a JSON parse
                     // error, shows a failure toast.
                     var jg: Int = jsonObject.getInt("jg")

                     if (jg ==1){
                         // Confirming closes the activity; the second button only dismisses the
                         // dialog so another opinion can be entered.
                         val alertBuilder = AlertDialog.Builder(this)
                         alertBuilder.setTitle("系统提示")
                             .setMessage("您的意见提交成功，感谢您提出的宝贵意见！")
                             .setPositiveButton("确定") { _: DialogInterface?, _: Int -> finish() }
                             .setNegativeButton("再提一个意见！") { dialog: DialogInterface?, which: Int -> }
                             .show()
                     }else{
                         print("" + jsonObject.getInt("jg").toString())
                         showToast(this, "提交失败！")
                     }


                 } catch (e: JSONException) {
                     e.printStackTrace()
                     showToast(this, "提交失败！")
                 }
            }, Response.ErrorListener { volleyError ->
                //执行失败回调
                print(volleyError.message)
                showToast(this, "提交失败！")
            }) {
                // Volley sends these fields as a form-encoded POST body.
                override fun getParams(): MutableMap<String, String>? {
                    //封装 post 请求参数
                    val params: MutableMap<String, String> = HashMap<String, String>()
                    params["uid"] = uid.toString()
                    params["yijian"] = yijian
                    return params
                }
            }

        //将自定义对象放入请求队列
        requestQueue.add(stringRequest)

    }

    /**
     * 释放资源
     */
    override fun onDestroy() {
        super.onDestroy()
        // Detaching after super keeps the presenter from calling back into a destroyed view.
        mPresenter.detachView()
    }

    override fun showLoading() {
    }

    override fun dismissLoading() {
    }

    override fun start() {
    }

    override fun showError(msg: String, errorCode: Int) {
    }

    override fun setDelShopcart(res: ResBean) {
    }

    //点击了返回键
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back is always consumed: it closes the address panel when open, otherwise it finishes
        // the activity.
        if (keyCode === KeyEvent.KEYCODE_BACK) {
            // Both panel views must be hidden before back leaves, so the first back press only
            // closes the panel.
            if (ff_dizhiarr.visibility == View.GONE && ff_dizhiarr_bg.visibility == View.GONE) {
                showToast(this, "可以返回！")
                finish()
                return true
            } else {
                showToast(this, "地址信息打开，隐藏地址信息，再按一次可以返回！")
                ff_dizhiarr_bg.visibility = View.GONE
                ff_dizhiarr.visibility = View.GONE
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

}
