/*
 * Logs the user in either with a username and password through LoginPresenter or by sending an
 * auth request through the application's shared api object. The presenter is attached during
 * construction and detached in onDestroy, and it reports back through showLoginRes, showError,
 * showLoading and dismissLoading. appData is assigned only in initData, yet onStart and the
 * callbacks read it. A result with jg == 1 saves the user info and login type "putong" on the
 * application and in shared preferences, then closes the screen.
 */
package com.telvator.telvator.activity

import android.widget.Toast
import com.telvator.telvator.MyApplication
import com.telvator.telvator.R
import com.telvator.telvator.base.BaseActivity
import com.telvator.telvator.bean.LoginRes
import com.telvator.telvator.mvp.contract.LoginContract
import com.telvator.telvator.mvp.presenter.LoginPresenter
import com.telvator.telvator.net.exception.ErrorStatus
import com.telvator.telvator.showToast
import com.telvator.telvator.utils.StatusBarUtil
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseActivity(), LoginContract.View {
    override fun start() {
    }
    lateinit var appData: MyApplication
    //访问网络数据的变量
    private var loginRes: LoginRes? = null
    private val mPresenter: LoginPresenter by lazy {
        LoginPresenter()
    }
    lateinit var txtusername : String
    lateinit var txtpassword : String

    // The instance initializer runs while the activity is being constructed, before any lifecycle
    // callback, so the lazy presenter is created and attached from the start.
    init {
        mPresenter.attachView(this)
    }

    override fun initData() {
        appData = application as MyApplication
    }
    override fun layoutId(): Int {
        return R.layout.activity_login
    }
    override fun initView() {
        StatusBarUtil.darkMode(this)
        StatusBarUtil.setPaddingSmart(this, toolbar)

        toolbar.setNavigationOnClickListener{
            finish()
        }
        tv_header_title.text = "登录"

        btnLogin .setOnClickListener { checklogin() }

        btnWxLogin.setOnClickListener {
            Toast.makeText(this@LoginActivity, "正在启动微信登录授权界面请稍候...", Toast.LENGTH_LONG).show()
            // The api object is created on the first press and then reused from the application
            // for later presses.
            if (appData.api == null) {
                appData.api = WXAPIFactory.createWXAPI(this@LoginActivity, "YOUR_WX_APP_ID", true)
            }
            // If the app is not installed, the handler shows a toast and returns early, so
            // registration and the auth request are skipped.
            if (!appData.api!!.isWXAppInstalled) {
                Toast.makeText(MyApplication.context, "您手机尚未安装微信，请安装后再登录", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            appData.api!!.registerApp("YOUR_WX_APP_ID")
            val req = SendAuth.Req()
            req.scope = "snsapi_userinfo"
            req.state = "zhuixingzu_wx_login"
            appData.api!!.sendReq(req)
        }
    }

    // The username is checked first, then the password. The check stops at the first empty field
    // with its own toast, and whitespace counts as input.
    private fun checklogin() {
        txtusername = userName.text.toString()
        if (txtusername.length==0){
            Toast.makeText(this,"用户名输入不能为空", Toast.LENGTH_SHORT).show()
            return
        }
        txtpassword = passWord.text.toString()
        if (txtpassword.length==0){
            Toast.makeText(this,"密码输入不能为空", Toast.LENGTH_SHORT).show()
            return
        }
        mPresenter.getLoginRes(txtusername,txtpassword)
    }

    override fun onStart() {
        super.onStart()
        // onStart runs every time the screen becomes visible. An empty loginType means not logged
        // in, and any other value closes the screen, including a value set while it was in the
        // background.
        if (appData.loginType ==""){
            Toast.makeText(this,"您还没有登录，请登录！", Toast.LENGTH_SHORT).show()
        }else{
            Toast.makeText(this,"您已经登录！", Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    override fun showLoginRes(loginRes: LoginRes) {
        this.loginRes = loginRes
        showToast(this, loginRes.tishi)
        // The server's tishi message is shown for every result, but only jg == 1 stores the login
        // and finishes.
        if (loginRes.jg==1){
            appData.userInfo=loginRes.logininfo
            appData.loginType="putong"
            appData.sharePreferencesUserInfo(loginRes.logininfo, "putong")
            finish()
        }
    }

    override fun showError(errorMsg: String, errorCode: Int) {
        showToast(this, errorMsg)
        // Network failures show the no-network state and every other code shows the generic error
        // state; the safe call skips this when multipleStatusView is null.
        if (errorCode == ErrorStatus.NETWORK_ERROR) {
            multipleStatusView?.showNoNetwork()
        } else {
            multipleStatusView?.showError()
        }
    }

    override fun showLoading() {
        multipleStatusView?.showLoading()
    }

    override fun dismissLoading() {
        multipleStatusView?.showContent()
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }
}
