/*
 * Drives the "mine" tab: it shows login state, the avatar and the image-cache size, and routes
 * each tapped view to a screen, a barcode scan, a version check, a cache clear or logout. Login
 * state is read from the shared MyApplication in checklogin(), which runs in initView() and again
 * in every onStart(), so the header is refreshed after returning from other screens. onClick()
 * reads appData and loginType, so it relies on checklogin() having run first. Scan results come
 * back through onActivityResult(), which opens web links in WebLiuLanActivity and shows anything
 * else as a toast.
 */
package com.telvator.telvator.fragment

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.Patterns
import android.view.View

import androidx.core.app.ActivityOptionsCompat

import com.google.zxing.integration.android.IntentIntegrator
import com.telvator.telvator.MyApplication
import com.telvator.telvator.R
import com.telvator.telvator.activity.AboutActivity
import com.telvator.telvator.activity.CustomScanAct
import com.telvator.telvator.activity.CustomVersionDialogActivity
import com.telvator.telvator.activity.GrxxActivity
import com.telvator.telvator.activity.LoginActivity
import com.telvator.telvator.activity.MaijiazhongxinActivity
import com.telvator.telvator.activity.WebLiuLanActivity
import com.telvator.telvator.activity.WodeJiaoyiActivity
import com.telvator.telvator.activity.XiaoXiActivity
import com.telvator.telvator.base.BaseFragment
import com.telvator.telvator.bean.UserInfo
import com.telvator.telvator.chongxie.version.core.AllenChecker
import com.telvator.telvator.chongxie.version.core.VersionDialogActivity
import com.telvator.telvator.chongxie.version.core.VersionParams
import com.telvator.telvator.glide.GlideApp
import com.telvator.telvator.service.VersionService
import com.telvator.telvator.utils.GlideCacheUtil
import com.telvator.telvator.utils.StatusBarUtil
import com.telvator.telvator.showToast
import kotlinx.android.synthetic.main.fragment_mine.*

class MineFragment : BaseFragment(), View.OnClickListener {

    // Set by getInstance() on the instance itself, not through the arguments Bundle.
    private var mTitle:String?=null
    // Assigned in checklogin(); onClick() and loginout() read it, so they need checklogin() to
    // have run first.
    lateinit var appData: MyApplication
    // Copied from the current userInfo in checklogin() and used only to build the avatar URL.
    var uid: Long = 0

    //本地头像图片地址
    private val uploadFile = Environment.getExternalStorageDirectory().toString() + "/telvator/headimg.jpg"

    // One instance feeds both the cache-size label in initView() and the clear-cache branch of
    // onClick().
    var glideCacheUtil = GlideCacheUtil()

    companion object {

        // The arguments Bundle is left empty; the title lives only in mTitle.
        fun getInstance(title: String): MineFragment {
            val fragment = MineFragment()
            fragment.arguments = Bundle()
            fragment.mTitle = title
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_mine
    }

    override fun initView() {

        // 沉浸式任务栏
        StatusBarUtil.darkMode(activity!!)
        // Pads the toolbar by the status bar height so it sits below the immersive status bar set
        // just above.
        StatusBarUtil.setPaddingSmart(activity!!, toolbar)

        iv_avatar.setOnClickListener(this)
        iv_about.setOnClickListener(this)
        imageBtnEwm.setOnClickListener(this)
        ewmLinearLayout.setOnClickListener(this)
        tv_mine_wodejiaoyi.setOnClickListener(this)
        tv_mine_message.setOnClickListener(this)
        tv_mine_set.setOnClickListener(this)
        tv_mine_attention.setOnClickListener(this)
        tv_mine_maijiazhongxin.setOnClickListener(this)
        tv_saoyisao.setOnClickListener(this)
        tv_xbjiance.setOnClickListener(this)
        tv_qingkonghuancun.setOnClickListener(this)
        // The label shows the size as it is when the view is built; it changes again only after
        // the clear-cache branch of onClick() runs.
        tv_qingkonghuancun.text = "清空缓存 :   " + glideCacheUtil.getCacheSize(activity)
        tv_loginout.setOnClickListener(this)

        // Sets appData and uid, which the click handlers read.
        checklogin()
    }

    // Reads login state from the application object and updates the header to match. It runs from
    // both initView() and onStart().
    fun checklogin() {
        appData = activity!!.application as MyApplication
        uid = appData.userInfo!!.uid
        // An empty loginType takes the logged-out path; the same test gates the login-only actions
        // in onClick().
        if (appData.loginType == "") {
            tv_nickname.text = "未登录"
            tv_loginout.text = "点此登录"
        } else {
            tv_loginout.text = "退出登录"
            // The avatar URL carries the numeric uid, so uid 42 gives a query of uid=42 with
            // size=middle.
            val headUrl = "http://www.store.example/avatar.php?uid=" +"$uid"+ "&size=middle"
            // The touxiang drawable shows until the remote avatar loads, and circleCrop() draws it
            // as a circle.
            GlideApp.with(this).load(headUrl).circleCrop().placeholder(R.drawable.touxiang).into(iv_avatar)
            tv_nickname.text = appData.userInfo?.nickname ?: ""
            tv_loginout.visibility = View.VISIBLE
        }


    }


    override fun lazyLoad() {

    }

    // Runs checklogin() again so changes made on LoginActivity or GrxxActivity show as soon as
    // this tab is visible again.
    override fun onStart() {
        super.onStart()
        checklogin()
    }

    // Each branch first checks that v is not null, so a null view does nothing. The login-gated
    // branches send logged-out users to LoginActivity instead of the target screen.
    override fun onClick(v: View?) {
        if (v != null && v.id == R.id.iv_avatar) {
            if (appData.loginType == "") {
                showToast("未登录")
                startActivity(Intent(activity, LoginActivity::class.java))
            } else {
                showToast("已经登录")
                startActivity(Intent(activity, GrxxActivity::class.java))
            }
        } else if (v != null && v.id == R.id.ewmLinearLayout) {
            // ewmLinearLayout, imageBtnEwm and tv_saoyisao all start the same scan. The result
            // arrives in onActivityResult() because forSupportFragment() ties the scan to this
            // fragment.
            IntentIntegrator.forSupportFragment(this).setCaptureActivity(CustomScanAct::class.java)
                .setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES)
                .setPrompt("将二维码/条码放入框内，即可自动扫描").setOrientationLocked(false).initiateScan()
        } else if (v != null && v.id == R.id.imageBtnEwm) {
            IntentIntegrator.forSupportFragment(this).setCaptureActivity(CustomScanAct::class.java)
                .setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES)
                .setPrompt("将二维码/条码放入框内，即可自动扫描").setOrientationLocked(false).initiateScan()
        } else if (v != null && v.id == R.id.tv_saoyisao) {
            IntentIntegrator.forSupportFragment(this).setCaptureActivity(CustomScanAct::class.java)
                .setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES)
                .setPrompt("将二维码/条码放入框内，即可自动扫描").setOrientationLocked(false).initiateScan()
        } else if (v != null && v.id == R.id.tv_xbjiance) {
            // Builds the version-check request. The builder is filled in step by step and only
            // read when build() is called at the end.
            val builder = VersionParams.Builder()
                .setRequestUrl("https://www.store.example/version.xml")
                .setService(VersionService::class.java)
            val activity=getActivity()
            activity?.stopService(Intent(activity, VersionService::class.java))//关闭后台下载线程
            try {
                // The pause time is parsed from text, so a value that does not parse goes to the
                // catch block and the builder keeps whatever it already had.
                val time = "30".toLong()
                builder.setPauseRequestTime(time)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Static flags on CustomVersionDialogActivity are set before the check starts: dialog
            // index 2, downloading shown, no forced update.
            CustomVersionDialogActivity.setCustomVersionDialogIndex(2)
            builder.setCustomDownloadActivityClass(VersionDialogActivity::class.java)
            CustomVersionDialogActivity.setCustomDownloading(true)
            builder.setCustomDownloadActivityClass(VersionDialogActivity::class.java)
            CustomVersionDialogActivity.setForceUpdate(false)
            // CustomVersionDialogActivity is the last class passed to
            // setCustomDownloadActivityClass before build().
            builder.setCustomDownloadActivityClass(CustomVersionDialogActivity::class.java)

            builder.setSilentDownload(false)
            builder.setForceRedownload(false)
            AllenChecker.startVersionCheck(activity, builder.build())
        } else if (v != null && v.id == R.id.tv_qingkonghuancun) {
            // The size is read before and after clearing so the toast can show both values, and
            // the label is then set to the second one.
            var cacheSize =  glideCacheUtil.getCacheSize(activity)
            showToast("开始清除缓存。。。")
            glideCacheUtil.clearImageAllCache(activity)
            var cacheSize2 =  glideCacheUtil.getCacheSize(activity)
            showToast("清除了"+cacheSize+"缓存,现在缓存为"+cacheSize2)
            tv_qingkonghuancun.text = "清空缓存 :   " + cacheSize2
        } else if (v != null && v.id == R.id.iv_about) {
            startActivity(Intent(activity, AboutActivity::class.java))
        } else if (v != null && v.id == R.id.tv_mine_wodejiaoyi) {
            if (appData.loginType == "") {
                showToast("未登录")
                startActivity(Intent(activity, LoginActivity::class.java))
            } else {
                startActivity(Intent(activity, WodeJiaoyiActivity::class.java))
            }
        } else if (v != null && v.id == R.id.tv_mine_maijiazhongxin) {
            if (appData.loginType == "") {
                showToast("未登录")
                startActivity(Intent(activity, LoginActivity::class.java))
            } else {
                startActivity(Intent(activity, MaijiazhongxinActivity::class.java))
            }
        } else if (v != null && v.id == R.id.tv_mine_set) {
            if (appData.loginType == "") {
                showToast("未登录")
                startActivity(Intent(activity, LoginActivity::class.java))
            } else {
                startActivity(Intent(activity, GrxxActivity::class.java))
            }
        } else if (v != null && v.id == R.id.tv_mine_message) {
            //点击启动
            openXiaoxi()
        } else if (v != null && v.id == R.id.tv_mine_attention) {
            // 关注：暂不处理
        } else if (v != null && v.id == R.id.tv_loginout) {
            // For a logged-in user the same view logs out; otherwise it opens LoginActivity.
            if (appData.loginType == "") {
                showToast("未登录")
                startActivity(Intent(activity, LoginActivity::class.java))
            } else {
                loginout()
            }
        }
    }

    // On API 21 and higher it starts XiaoXiActivity with a shared-element transition keyed by
    // tv_mine_message's transitionName.
    fun openXiaoxi() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val options =
                ActivityOptionsCompat.makeSceneTransitionAnimation(activity!!, tv_mine_message, tv_mine_message.transitionName)
            startActivity(Intent(activity, XiaoXiActivity::class.java), options.toBundle())
        } else {
            // 5.0以下不使用转场动画
            startActivity(Intent(activity, XiaoXiActivity::class.java))
        }
    }

    fun loginout() {

        // Replaces the user with a UserInfo whose uid is 0 and whose other fields are empty
        // strings.
        appData.userInfo = UserInfo(
            0,
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            ""
        )
        // Clearing loginType makes the next checklogin() and the login-gated click branches take
        // the logged-out path.
        appData.loginType = ""
        // Passes the cleared user and login type to sharePreferencesUserInfo.
        appData.sharePreferencesUserInfo(appData.userInfo!!, appData.loginType!!)
        showToast("退出登录成功！")
        // Puts back the default avatar and the same texts that checklogin() shows when logged out.
        GlideApp.with(this).load(R.drawable.touxiang).circleCrop().into(iv_avatar)

        tv_nickname.text = "未登录"
        tv_loginout.text = "点此登录"
        tv_loginout.visibility = View.VISIBLE
    }








    // parseActivityResult() returns null for results that did not come from the scanner, and those
    // are passed on to super.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
        if (result != null) {
            // contents is null when the scan ends without a code, so nothing is shown.
            if (result.contents != null) {
                val rurl = result.contents
                // Only text that fully matches WEB_URL opens the browser screen. Text such as
                // "hello world" contains a space, fails the match and is shown as a toast instead.
                if (Patterns.WEB_URL.matcher(rurl).matches()) {
                    //是网页型链接，启动浏览器显示
                    val mIntent = Intent(activity, WebLiuLanActivity::class.java)
                    mIntent.putExtra("url", rurl)
                    activity!!.startActivity(mIntent)
                    // Called right after startActivity so the anim_in and anim_out transition
                    // applies to this launch.
                    activity!!.overridePendingTransition(R.anim.anim_in, R.anim.anim_out)
                } else {
                    //显示
                    showToast(rurl)
                }

            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }

    }

}
