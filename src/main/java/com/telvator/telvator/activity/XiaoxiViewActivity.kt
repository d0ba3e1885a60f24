/*
 * Shows one message passed in as JSON through the intent and, when its isnew flag is 0, sends a
 * request about it through the presenter. initView reads the extras, parses the message with Gson,
 * fills the text views and then issues the request with uid, id and password. The presenter
 * answers through the View contract methods, which show toasts and switch the optional
 * multipleStatusView between loading, content and error states. The presenter is attached in
 * initView and detached in onDestroy.
 */
package com.telvator.telvator.activity

import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.classic.common.MultipleStatusView
import com.google.gson.Gson
import com.telvator.telvator.MyApplication
import com.telvator.telvator.R
import com.telvator.telvator.base.BaseActivity
import com.telvator.telvator.bean.ResBean
import com.telvator.telvator.bean.xiaoxi.Xiaoxi
import com.telvator.telvator.mvp.contract.XiaoxiViewContract
import com.telvator.telvator.mvp.presenter.XiaoxiViewPresenter
import com.telvator.telvator.net.exception.ErrorStatus
import com.telvator.telvator.net.exception.ExceptionHandle
import com.telvator.telvator.showToast
import com.telvator.telvator.utils.StatusBarUtil
import com.telvator.telvator.utils.Tools

class XiaoxiViewActivity : BaseActivity(), XiaoxiViewContract.View {

    /**
     * Created lazily, so the first access in initView builds it.
     */
    private val mPresenter: XiaoxiViewPresenter by lazy { XiaoxiViewPresenter() }
    var id = 0
    var xiaoxiJson: String = ""
    lateinit var xiaoxi: Xiaoxi
    var uid: Long = 0
    lateinit var appData: MyApplication
    var password = "telvator"

    override fun layoutId(): Int {
        return R.layout.activity_xiaoxi_view
    }

    override fun start() {}
    override fun initView() {
        // Attached before any request so the presenter's callbacks have a view to reach.
        mPresenter.attachView(this)

        StatusBarUtil.darkMode(this)
        StatusBarUtil.setPaddingSmart(this, findViewById<Toolbar>(R.id.toolbar))

        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }

        id = intent.getIntExtra("id", 0)
        // The intent must carry xiaoxiJson; a missing extra throws here.
        xiaoxiJson = intent.getStringExtra("xiaoxiJson")!!
        val gson = Gson()
        // The !! throws if Gson yields null, for example for an empty JSON string.
        xiaoxi = gson.fromJson(xiaoxiJson, Xiaoxi::class.java)!!
        appData = application as MyApplication
        // Requires a logged-in user; a null userInfo throws.
        uid = appData.userInfo!!.uid
        val tvtitle = findViewById<TextView>(R.id.tv_header_title)
        tvtitle.setText("消息详情")
        // A null or empty stored password is replaced by a fixed fallback literal before it is
        // sent.
        password = if (appData.userInfo!!.password.isNullOrEmpty()) {
            "itedou"
        } else if (appData.userInfo!!.password == "") {
            "itedou"
        } else {
            appData.userInfo!!.password
        }
        val tvTitle = findViewById<TextView>(R.id.tv_title)
        tvTitle.setText(xiaoxi.title)
        val tvContent = findViewById<TextView>(R.id.tv_content)
        tvContent.setText(xiaoxi.content)
        val tvTypename = findViewById<TextView>(R.id.tv_typename)
        tvTypename.setText(xiaoxi.typename)
        val tvAddtime = findViewById<TextView>(R.id.tv_addtime)

        // addtime is treated as seconds and scaled to milliseconds, so 1700 becomes 1700000.
        tvAddtime.setText(Tools.getDatetimeToString(xiaoxi.addtime * 1000L) )
        // Messages with any other isnew value are shown without a request.
        if(xiaoxi.isnew == 0){
            mPresenter.requestXiaoxiViewRes(uid, id, password)
        }
    }

    override fun initData() {}


    override fun setXiaoxiViewRes(resBean: ResBean) {
        showToast(resBean.tishi)
    }

    /**
     * The toast text comes from ExceptionHandle.errorMsg, and errorCode only chooses the
     * no-network or generic error state.
     */
    override fun showError(msg: String, errorCode: Int) {
        showToast(ExceptionHandle.errorMsg)
        if (errorCode == ErrorStatus.NETWORK_ERROR) {
            // The nullable type makes these status calls do nothing when the layout has no
            // multipleStatusView.
            val layout_network_error: MultipleStatusView? = findViewById(R.id.multipleStatusView)
            layout_network_error?.showNoNetwork()
        } else {
            val layout_error: MultipleStatusView? = findViewById(R.id.multipleStatusView)
            layout_error?.showError()
        }
    }

    override fun showLoading() {
        val layout_loading: MultipleStatusView? = findViewById(R.id.multipleStatusView)
        layout_loading?.showLoading()
    }

    override fun dismissLoading() {
        val multipleStatusView: MultipleStatusView? = findViewById(R.id.multipleStatusView)
        multipleStatusView?.showContent()
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }
}
