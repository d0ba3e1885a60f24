/*
 * Shows one order, chosen by the id extra, with its products, amounts, payment and shipping state,
 * and delivery address. The id, user id and password are read in initData, before the presenter is
 * attached and start() asks for the order; a tap on the status view asks again. An answer with
 * status 1 fills the page from its find. Any other status shows its tishi message and the empty
 * view. Errors pick the no-network view for ErrorStatus.NETWORK_ERROR and the error view for all
 * the others.
 */
package com.telvator.telvator.activity

import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import com.telvator.telvator.MyApplication
import com.telvator.telvator.R
import com.telvator.telvator.base.BaseActivity
import com.telvator.telvator.bean.ResBean
import com.telvator.telvator.bean.shop.JiaoyiBean
import com.telvator.telvator.bean.shop.JiaoyiViewRes
import com.telvator.telvator.bean.shop.KehuDizhiRes
import com.telvator.telvator.glide.GlideApp
import com.telvator.telvator.mvp.contract.JiaoyiViewContract
import com.telvator.telvator.mvp.presenter.JiaoyiViewPresenter
import com.telvator.telvator.net.exception.ErrorStatus
import com.telvator.telvator.showToast
import com.telvator.telvator.utils.StatusBarUtil
import com.telvator.telvator.utils.Tools
import kotlinx.android.synthetic.main.activity_jiaoyi_view.*

/**
 * 交易详情：按 id 附加参数请求并展示一笔交易
 */
class JiaoyiViewActivity : BaseActivity(), JiaoyiViewContract.View {

    private val mPresenter: JiaoyiViewPresenter by lazy { JiaoyiViewPresenter() }
    lateinit var appData: MyApplication
    private var id = 0
    private var uid: Long = 0
    private var password = ""

    override fun layoutId(): Int {
        return R.layout.activity_jiaoyi_view
    }

    override fun initData() {
        // Without the extra, the id is 0.
        id = intent.getIntExtra("id", 0)
        appData = application as MyApplication
        uid = appData.userInfo?.uid ?: 0
        password = appData.userInfo?.password ?: ""
    }

    override fun initView() {
        mPresenter.attachView(this)
        mLayoutStatusView = multipleStatusView

        StatusBarUtil.darkMode(this)
        StatusBarUtil.setPaddingSmart(this, toolbar)
        toolbar.setNavigationOnClickListener { finish() }

    }

    // Runs after initView, and again when the status view is tapped.
    override fun start() {
        mPresenter.requestJiaoyiView(uid.toInt(), password, id)
    }

    override fun setJiaoyiView(res: JiaoyiViewRes) {
        if (res.status == 1) {
            showJiaoyi(res.find)
        } else {
            showToast(res.tishi)
            mLayoutStatusView?.showEmpty()
        }
    }

    private fun showJiaoyi(item: JiaoyiBean) {
        tv_jiaoyi_id.text = "交易id：" + item.id
        // addtime is in seconds
        tv_addtime.text = Tools.getDatetimeToString(item.addtime.toLong() * 1000)
        // Clearing first keeps a retried request from listing the products twice.
        ll_shangpin_list.removeAllViews()
        for (jiaoyiShangpin in item.jiaoyi_shangpin_list) {
            // Inflated with the list as parent to get its layout params, but not attached, because
            // addView below attaches it.
            val row = LayoutInflater.from(this).inflate(R.layout.jiaoyiview_shangpin_custom_options, ll_shangpin_list, false)
            row.findViewById<TextView>(R.id.tmp_tv_name).text = jiaoyiShangpin.shangpin.name
            row.findViewById<TextView>(R.id.tmp_tv_jine).text = jiaoyiShangpin.shangpin.jine.toString() + "元"
            // This field shows the quantity followed by the product's unit with no space, so
            // quantity 2 with unit u reads 2u.
            row.findViewById<TextView>(R.id.tmp_tv_kuaidifei).text = jiaoyiShangpin.shuliang.toString() + jiaoyiShangpin.shangpin.danwei
            GlideApp.with(this).load(jiaoyiShangpin.shangpin.pic)
                .centerCrop().placeholder(R.drawable.logo8080).into(row.findViewById<ImageView>(R.id.tmp_iv_pic))
            ll_shangpin_list.addView(row)
        }
        tv_jine.text = "金额：" + item.jine
        tv_kuaidifei.text = "快递费：" + item.kuaidifei
        tv_lxdh.text = "联系电话：" + item.lxdh
        tv_liuyan.text = "留言：" + item.liuyan
        // Only a zhifu of 1 reads as paid; any other value reads as unpaid.
        tv_zhifu.text = if (item.zhifu == 1) "已支付" else "待支付"
        tv_fahuo.text = when {
            // A closed order reads as closed whatever its shipping flag; only an open order with
            // fahuo 1 shows the courier and the tracking number.
            item.status != 0 -> "交易已关闭"
            item.fahuo == 1 -> "已发货 " + item.kuaidiname + " " + item.kuaididanhao
            else -> "未发货"
        }
        tv_kehuname.text = "收货人姓名：" + item.kehudizhi.kehuname
        tv_kehudianhua.text = "收货人电话：" + item.kehudizhi.kehudianhua
        tv_kehudizhi.text = "收货人地址：" + item.kehudizhi.kehudizhi
    }

    // This screen makes no address calls of the contract.
    override fun setKehudizhi(res: KehuDizhiRes) {
    }

    override fun setAddKehudizhi(res: KehuDizhiRes) {
    }

    override fun setDelKehuDizhi(res: ResBean) {
    }

    override fun showError(msg: String, errorCode: Int) {
        showToast(msg)
        if (errorCode == ErrorStatus.NETWORK_ERROR) {
            mLayoutStatusView?.showNoNetwork()
        } else {
            mLayoutStatusView?.showError()
        }
    }

    override fun showLoading() {
        mLayoutStatusView?.showLoading()
    }

    override fun dismissLoading() {
        mLayoutStatusView?.showContent()
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }
}
