/*
 * Drives the launch screen in one of two modes chosen by the application-wide islunbo value. When
 * it equals "no", a two-layer guide carousel is shown, and its enter or skip button records the
 * guide as seen and opens MainActivity. Otherwise an advertisement image is shown with a circular
 * countdown and a delayed redirect to MainActivity. In both modes initData asks SplashPresenter
 * for banner data, and setBannerData keeps the first entry so a tap on the image can open it in
 * WebLiuLanActivity. The redirectCancelled flag is shared by the delayed redirect, the ad tap, the
 * skip handler and onDestroy.
 */
package com.telvator.telvator

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.bingoogolapple.bgabanner.BGABanner
import cn.bingoogolapple.bgabanner.BGABannerUtil
import cn.bingoogolapple.bgabanner.BGALocalImageSize

import com.bumptech.glide.request.RequestOptions
import com.orhanobut.logger.Logger
import com.telvator.telvator.activity.WebLiuLanActivity
import com.telvator.telvator.base.BaseActivity
import com.telvator.telvator.bean.BannerBean
import com.telvator.telvator.chongxie.CircleTextProgressbar
import com.telvator.telvator.glide.GlideApp
import com.telvator.telvator.mvp.contract.SplashContract
import com.telvator.telvator.mvp.presenter.SplashPresenter
import com.telvator.telvator.net.exception.ErrorStatus
import com.telvator.telvator.utils.ScreenUtil
import com.telvator.telvator.utils.Tools

import me.weyye.hipermission.HiPermission
import me.weyye.hipermission.PermissionCallback
import me.weyye.hipermission.PermissionItem

/**
 * 启动页：首次启动展示引导轮播图，否则展示广告图并在倒计时后跳转首页
 */
class SplashActivity : BaseActivity() , SplashContract.View {


    /**
     * 获取当前view的context
     */
    private var context: Context? = null
    /**
     * Background and foreground layers of the guide carousel; they get pages only in processLogic
     * and are cleared in onDestroy.
     */
    private var mBackgroundBanner: BGABanner? = null
    private var mForegroundBanner: BGABanner? = null
    private var alphaAnimation: AlphaAnimation? = null
    private var textTypeface: Typeface? = null
    private var descTypeFace: Typeface? = null

    /**
     * Image URL of the first banner; starts empty and is replaced in setBannerData.
     */
    private var pic:String = ""
    /**
     * First banner from the presenter, read by the image click handler; while it is null a tap
     * opens nothing.
     */
    private var bannerBean: BannerBean?=null
    /**
     * Nullable Boolean that starts false; every read uses !!, so it must never be assigned null.
     */
    private var redirectCancelled:Boolean?=false
    /**
     * Copied from MyApplication in initView; only the exact value "no" selects guide mode, and any
     * other value selects ad mode.
     */
    lateinit var islunbo:String
    lateinit var appData: MyApplication
    lateinit var wordpress_logo:ImageView
    lateinit var linearLayout01: LinearLayout
    lateinit var linearLayout02: FrameLayout


    /**
     * Created lazily on first access; attached in initData and detached in onDestroy.
     */
    private val mPresenter by lazy {
        SplashPresenter()
    }

    override fun initView() {

        context=this
        appData=application as MyApplication

        checkPermissionjingdian()
        // Fades the splash root from 30% to full opacity over 100 ms; its listener does nothing.
        alphaAnimation = AlphaAnimation(0.3f, 1.0f)
        alphaAnimation?.duration = 100
        alphaAnimation?.setAnimationListener(object : Animation.AnimationListener {

            override fun onAnimationStart(animation: Animation) {
            }

            override fun onAnimationEnd(arg0: Animation) {

            }

            override fun onAnimationRepeat(animation: Animation) {
            }
        })
        // The animation is created before this call because the permission callback's onFinish
        // starts it.
        checkPermission()

        // Looked up before the mode branch because setListener and processLogic use them, the
        // foreground one with !!.
        mBackgroundBanner = findViewById<BGABanner>(R.id.banner_guide_background)
        mForegroundBanner = findViewById<BGABanner>(R.id.banner_guide_foreground)

        islunbo=appData.islunbo
        wordpress_logo=findViewById<ImageView>(R.id.wordpress_logo)
        linearLayout01=findViewById<LinearLayout>(R.id.linearLayout01)
        linearLayout02=findViewById<FrameLayout>(R.id.linearLayout02)

        System.out.println(" no的："+islunbo)
        // Guide mode wires the enter and skip delegate, fills the pages, and then hides the two ad
        // containers.
        if (islunbo.equals("no")){
            setListener()
            processLogic()

            linearLayout01.visibility=View.GONE
            linearLayout02.visibility=View.GONE}else{

            linearLayout01.visibility=View.VISIBLE
            linearLayout02.visibility=View.VISIBLE
            // The guide's skip text is in the same layout, so it is hidden while the ad is shown.
            var tv_guide_skip=findViewById<TextView>(R.id.tv_guide_skip)
            tv_guide_skip.visibility=View.GONE
            System.out.println("不等于no的："+islunbo)

            // Uses the startup drawable as both placeholder and error image; if banner data has
            // not arrived yet pic is still empty, and setBannerData loads the image again once a
            // non-empty pic comes in.
            GlideApp.with(this)
                .load(pic)
                .apply(RequestOptions()
                    .centerCrop()
                    .placeholder(R.drawable.qidong)
                    .error(R.drawable.qidong))
                .into(wordpress_logo)

            // Assigned only in this branch, which is why the lateinit field must not be read in
            // guide mode.
            mTvDefault= findViewById<CircleTextProgressbar>(R.id.tv_default)

            // 默认属性
            mTvDefault.setOutLineColor(0)
            // Eight hex digits are read as alpha then RGB, so the inner circle is a partly
            // transparent gray.
            mTvDefault.setInCircleColor(Color.parseColor("#AAC6C6C6"))
            mTvDefault.setProgressColor(Color.DKGRAY)
            mTvDefault.setProgressLineWidth(5)

            mTvDefault.reStart()
            // Schedules the move to MainActivity 5000 ms after ad mode starts.
            Handler().postDelayed(object:Runnable{
                override fun run() {
                    // redirectCancelled is set to true when the ad is tapped or skipped, or the
                    // activity is destroyed, so this delayed callback does not open MainActivity
                    // after the activity has already moved on.
                    if (!redirectCancelled!!){
                        redirectTo()
                    }
                }

            }, 5000)

        }

        wordpress_logo.setOnClickListener(object: View.OnClickListener{
            override fun onClick(p0: View?) {

                // A URL is taken only when urltype is empty. For example, urltype "" with a banner
                // murl keeps that murl, while any non-empty urltype leaves murl empty, so the tap
                // is ignored.
                var murl=""
                if(bannerBean!=null){
                    if (bannerBean!!.urltype == "") {
                        murl = if (bannerBean != null){ bannerBean?.murl ?: "" }
                        else{ "" }
                    }else{
                        murl=""
                    }
                }else{
                    murl=""
                }

                println("i"+0)
                println("跳转"+murl)



                // Empty, "#" and one fixed site address count as no target. Any other value
                // cancels the pending redirect before leaving, so the timer cannot also open
                // MainActivity.
                if ((murl != "")&&(murl != "#")&&(murl != "http://www.site.example")){
                    redirectCancelled=true
                    val intent = Intent(this@SplashActivity, WebLiuLanActivity::class.java)
                    val bundle = Bundle()
                    // The extras carry the banner's urltype, image, title and description, plus a
                    // true qdtz flag, for the browser screen to read.
                    bundle.putString("qdad", bannerBean?.urltype)
                    bundle.putBoolean("qdtz", true)
                    bundle.putString(Constants.TIAO_ZHUAN_URL, murl)
                    bundle.putString("imageUrl",bannerBean?.pic)
                    bundle.putString("title", bannerBean?.title)
                    bundle.putString("description", bannerBean?.description)

                    intent.putExtras(bundle)
                    startActivity(intent)
                    finish()

                }else{

                    System.out.print(murl)
                }
            }

        })




    }


    /**
     * 跳过广告
     */
fun onTiaoguoClick(view: View) {
    // Sets the flag before finishing so that a still-pending delayed redirect does nothing; the
    // View parameter gives it a click-handler signature.
    redirectCancelled=true
    val intent = Intent(this, MainActivity::class.java)
    startActivity(intent)
    finish()
}

    override fun initData() {
        mPresenter.attachView(this)

        var widthPixels=ScreenUtil.getScreenWidth(this)
        var heightPixels=ScreenUtil.getScreenHeight(this)

        // The screen size in pixels goes with the request; the other three arguments are sent as
        // given.
        mPresenter.requestBannerData(888, 0, 1, widthPixels, heightPixels)


    }

    override fun layoutId(): Int {
        return  R.layout.activity_splash
    }

    override fun showLoading() {

    }
    @SuppressLint("CheckResult")
    override fun setBannerData(bannerlist: ArrayList<BannerBean>) {
        // An empty list leaves pic and bannerBean unchanged. An empty pic skips the image load but
        // still stores the banner for the click handler.
        if (bannerlist.size > 0) {
            pic = bannerlist.get(0).pic
            bannerBean=bannerlist.get(0)

            if (pic != "") {
                GlideApp.with(this)
                    .load(pic)
                    .apply(RequestOptions()
                        .centerCrop()
                        .placeholder(R.drawable.qidong)
                        .error(R.drawable.qidong))
                    .into(wordpress_logo)
            }
        }

    }


    override fun dismissLoading() {

    }

    override fun start() {

    }
    /*接口*/
    override fun showError(msg: String, errorCode: Int) {
        // Both branches are empty, so a failed request shows nothing and the default startup image
        // stays in place.
        when (errorCode) {
            ErrorStatus.NETWORK_ERROR -> {


            }
            else -> {

            }
        }
    }
    /**
     * Declared here but set only in the ad branch of initView.
     */
    lateinit var mTvDefault: CircleTextProgressbar

    override fun onDestroy() {
        super.onDestroy()
        // The pending 5-second redirect must not open the main screen once the user has left.
        redirectCancelled = true
        mPresenter.detachView()
        //释放资源
        wordpress_logo.setImageBitmap(null);
        mBackgroundBanner?.removeAllViews();
        mForegroundBanner?.removeAllViews()

        System.gc();
    }
    override fun onLowMemory() {
        super.onLowMemory();
        System.gc();
    }
    /**
     * Called only from the delayed callback; finish removes the splash from the back stack, so
     * Back does not return to it.
     */
    fun redirectTo() {
        val intent = Intent(this@SplashActivity,
            MainActivity::class.java)
        startActivity(intent)
        finish()
    }
    /*权限*/

    private fun checkPermissionjingdian() {
        // Storage verification runs only on API 23 and later, where runtime permissions exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Tools.verifyStoragePermissions(this)
        }

    }



    /**
     * Requests storage and camera through a styled HiPermission dialog. Only onFinish changes the
     * screen; the other callbacks log, and onClose also shows a toast.
     */
    private fun checkPermission() {
        val permissionItems = ArrayList<PermissionItem>()
        permissionItems.add(PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE, "存储空间", R.drawable.permission_ic_storage))
        permissionItems.add(PermissionItem(Manifest.permission.CAMERA, "相机拍照功能", R.drawable.permission_ic_camera))
        HiPermission.create(this)
            .title("亲爱的上帝")
            .msg("为了能够正常使用，请开启这些权限吧！")
            .permissions(permissionItems)
            .style(R.style.PermissionDefaultBlueStyle)
            .animStyle(R.style.PermissionAnimScale)
            .checkMutiPermission(object : PermissionCallback {
                override fun onClose() {
                    Logger.i("permission_onClose")
                    this@SplashActivity.showToast("用户关闭了权限")
                }

                override fun onFinish() {
                    // Starts the fade-in on the splash root once the permission flow reports it
                    // has finished.
                    findViewById<FrameLayout>(R.id.layout_splash).startAnimation(alphaAnimation)

                }

                override fun onDeny(permission: String, position: Int) {
                    Logger.i("permission_onDeny")

                }

                override fun onGuarantee(permission: String, position: Int) {
                    Logger.i("permission_onGuarantee")
                }

            })
    }



    /**
     * 设置引导页进入/跳过按钮的监听
     */
    private fun setListener() {
        // Marks the guide as seen in memory right away, before the user presses anything; the
        // persistent flag is written only by the delegate below.
        appData.islunbo="yes"
        // The enter button and the skip text share this one delegate, so both persist the flag and
        // open MainActivity.
        mForegroundBanner!!.setEnterSkipViewIdAndDelegate(
            R.id.btn_guide_enter,
            R.id.tv_guide_skip, BGABanner.GuideDelegate {
                shezheislunbo()

                val intent = Intent(this@SplashActivity,
                    MainActivity::class.java)
                startActivity(intent)
                finish()
            })
    }





    /**
     * 设置第一次轮播图为已经打开过
     *
     * */

    private fun shezheislunbo(){
        // commit writes synchronously, so the flag is stored before MainActivity starts.
        val sp = getSharedPreferences("shoucilunbotu", Context.MODE_PRIVATE)
        val editor = sp.edit()
        editor.putString("islunbo", "yes")
        editor.commit()
    }

    /**
     * 启动屏呈现引导界面
     */
    private fun processLogic() {


        // Every page uses the same size, taken from the screen width and the total screen height.
        val itemSize = BGALocalImageSize(Tools.getScreenWidth(this), Tools.getTotalScreenHeight(this),
            0.0f, 0.0f)
        val backgroundViews = ArrayList<View>()
        backgroundViews.add(BGABannerUtil.getItemImageView(this, R.drawable.uoko_guide_background_1, itemSize,
            ImageView.ScaleType.CENTER_CROP))
        backgroundViews.add(BGABannerUtil.getItemImageView(this, R.drawable.uoko_guide_background_2, itemSize,
            ImageView.ScaleType.CENTER_CROP))
        backgroundViews.add(BGABannerUtil.getItemImageView(this, R.drawable.uoko_guide_background_3, itemSize,
            ImageView.ScaleType.CENTER_CROP))
        val foregroundViews = ArrayList<View>()
        foregroundViews.add(BGABannerUtil.getItemImageView(this, R.drawable.uoko_guide_foreground_1, itemSize,
            ImageView.ScaleType.CENTER_CROP))
        foregroundViews.add(BGABannerUtil.getItemImageView(this, R.drawable.uoko_guide_foreground_2, itemSize,
            ImageView.ScaleType.CENTER_CROP))
        foregroundViews.add(BGABannerUtil.getItemImageView(this, R.drawable.uoko_guide_foreground_3, itemSize,
            ImageView.ScaleType.CENTER_CROP))
        mBackgroundBanner?.setData(backgroundViews)
        // Both layers get three pages in the same order, so each background page lines up with the
        // foreground page at the same index.
        mForegroundBanner!!.setData(foregroundViews)


    }

}
