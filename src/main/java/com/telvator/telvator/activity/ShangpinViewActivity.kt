/*
 * Shows the detail screen for one shangpin item. When a serialized "shangpin" extra is present,
 * initView fills the header views from it. It then asks the presenter for the full record by the
 * id that initData read. When setShangpinFind gets status 1, it overwrites the same views and
 * keeps the record in find. It also builds the two-column parameter grid, wires the cart and buy
 * buttons, and loads the record's HTML into zixun_web. The share panel reads id and find, and
 * full-screen video from the WebView is managed through customView, showCustomView, hideCustomView
 * and the back key.
 */
package com.telvator.telvator.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.telvator.telvator.MyApplication
import com.telvator.telvator.R
import com.telvator.telvator.base.BaseActivity
import com.telvator.telvator.bean.ResBean
import com.telvator.telvator.bean.shop.CanshuBean
import com.telvator.telvator.bean.shop.ShangpinBean
import com.telvator.telvator.bean.shop.ShangpinViewRes
import com.telvator.telvator.chongxie.FlowLayout
import com.telvator.telvator.glide.GlideApp
import com.telvator.telvator.mvp.contract.ShangpinViewContract
import com.telvator.telvator.mvp.presenter.ShangpinViewPresenter
import com.telvator.telvator.net.exception.ErrorStatus
import com.telvator.telvator.showToast
import com.telvator.telvator.utils.HtmlUtils
import com.telvator.telvator.utils.StatusBarUtil
import com.telvator.telvator.wxapi.WXShareUtil
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import kotlinx.android.synthetic.main.activity_shangpin_view.*

import java.util.ArrayList

/**
 * Implements the contract's View side, so the presenter delivers results through setShangpinFind,
 * setAddShopCart, showLoading, dismissLoading and showError.
 */
class ShangpinViewActivity : BaseActivity(), ShangpinViewContract.View {
    /**
     * Created on first access. It is attached in initView and detached in onDestroy, so the
     * presenter only calls back between those two points.
     */
    private val mPresenter by lazy { ShangpinViewPresenter() }
    private var loadingMore = false
    private var isRefresh = false
    /**
     * Stays null until setShangpinFind receives status 1. Share handlers read it with ?. and fall
     * back to empty text, so they also work before the record arrives. Handlers created inside
     * setShangpinFind use !! because find is set before they are attached.
     */
    private var find: ShangpinBean? = null  //商品展示
    /**
     * Set to true in setShangpinFind just before loadData. It is read in onProgressChanged when
     * progress reaches 100.
     */
    var jiazaizixunwebwancheng = false


    private var customViewCallback: WebChromeClient.CustomViewCallback? = null
    /**
     * Match-parent params used both for the full-screen holder inside the decor view and for the
     * video view inside the holder.
     */
    protected val COVER_SCREEN_PARAMS = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    /**
     * A non-null value means a full-screen video view is on screen. showCustomView, hideCustomView
     * and onKeyUp all branch on this.
     */
    private var customView: View? = null
    private var fullscreenContainer: FrameLayout? = null
    private var mTextTypeface: Typeface? = null
    private var keyWords: String? = null
    internal var flag: Int = 0
    lateinit var canshuDialog: Dialog
    lateinit var qitianwuliyouDialog: Dialog
    lateinit var appData: MyApplication
    lateinit var webview: WebView
    /**
     * Item id taken from the "id" extra and left at 0 when that extra is absent. It drives both
     * the detail request and the shared page link.
     */
    var id: Int = 0
    var uid: Int = 0
    var password = ""

    //分享相关
    private var shareurl: String? = null
    private var title: String? = null
    private var description: String? = null
    private var imageUrl: String? = null
    private var mTitle: String? = null
    lateinit var menu: Menu
    lateinit var popupMenu: PopupMenu
    val KEY_SHARE_TYPE = "key_share_type"

    val SHARE_CLIENT = 1

    val SHARE_ALL_IN_ONE = 2
    private var mShareType = SHARE_CLIENT
    lateinit var req: SendMessageToWX.Req


    /**
     * Each extra is read and cast only when present, so a missing extra keeps the field's default.
     * An extra of the wrong type makes the cast throw.
     */
    override fun initData() {
        if (intent.getSerializableExtra("id") != null) {
            id = intent.getSerializableExtra("id") as Int
        }
        if (intent.getSerializableExtra("title") != null) {
            title = intent.getSerializableExtra("title") as String
        }
        if (intent.getSerializableExtra("imageUrl") != null) {
            imageUrl = intent.getSerializableExtra("imageUrl") as String
        }
        if (intent.getSerializableExtra("description") != null) {
            description = intent.getSerializableExtra("description") as String
        }
        appData = application as MyApplication
        // Requires that userInfo is already set on the application, otherwise !! throws. The uid
        // is converted with toInt, so a non-numeric uid throws NumberFormatException.
        uid = appData.userInfo!!.uid.toInt()
        password = appData.userInfo!!.password
    }

    override fun initView() {
        mPresenter.attachView(this)
        // Shows the passed-in item immediately so the screen isn't empty while the request runs.
        // setShangpinFind later rewrites these views, adding province to the city text and filling
        // the view and shoucang counts.
        if (intent.getSerializableExtra("shangpin") != null) {
            val shangpinbean = intent.getSerializableExtra("shangpin") as ShangpinBean

            GlideApp.with(this)
                    .load(shangpinbean.pic)
                    .centerCrop()
                    .into(findViewById<ImageView>(R.id.img))
            findViewById<TextView>(R.id.tv_name).setText(shangpinbean.name)
            // Builds the stock line by placing kucun and danwei between the fixed prefix and
            // suffix.
            findViewById<TextView>(R.id.tv_kucun).setText("还有" + shangpinbean.kucun + shangpinbean.danwei + "可以购买")
            findViewById<TextView>(R.id.tv_jine).setText(shangpinbean.jine.toString() + "元")
            findViewById<TextView>(R.id.tv_city).setText(shangpinbean.city)
            // baoyou equal to 1 shows the fixed free-shipping text. Any other value shows yunfei
            // followed by the currency suffix.
            if (shangpinbean.baoyou == 1) {
                findViewById<TextView>(R.id.tv_yunfei).setText("包邮")
            } else {
                findViewById<TextView>(R.id.tv_yunfei).setText(shangpinbean.yunfei.toString() + "元")
            }
        }
        // Settings and clients must be installed before the request, because setShangpinFind ends
        // with loadData on this same WebView.
        this.initWebView()
        mPresenter.requestShangpinFind(id)
        // setShangpinFind and setEmptyView reach the status view through this field, using safe
        // calls.
        mLayoutStatusView = multipleStatusView


        StatusBarUtil.darkMode(this)
        StatusBarUtil.setPaddingSmart(this, toolbar)
        toolbar.setNavigationOnClickListener {
            finish()
        }
//        分享相关
        findViewById<LinearLayout>(R.id.btnShare).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                ll_share.visibility = View.VISIBLE

            }

        })
        ll_shoucang.setOnClickListener(ShoucangClickListener(this))
        ll_fenxiang.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                ll_share.visibility = View.VISIBLE

            }

        })
        tv_quxiao.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                ll_share.visibility = View.GONE
            }

        })
        iv_sharefuzhilianjie.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // Copies the product page link, built by appending id, and confirms with a toast.
                // The link uses the current id even if find hasn't loaded.
                WXShareUtil.Fuzhilianjie("http://www.store.example/index/index/shangpinview/id/" + id + ".html", this@ShangpinViewActivity)
                showToast(this@ShangpinViewActivity, "已复制链接")
            }

        })
        iv_shareweibo.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // Shares two images, the current content of img and the bundled logo bitmap, both
                // turned into URIs. The text is name plus the fixed label plus description, with
                // empty strings in place of a missing find.
                var uri = WXShareUtil.viewToUri(this@ShangpinViewActivity, img)
                var bitm = BitmapFactory.decodeResource(this@ShangpinViewActivity.getResources(), R.drawable.logoshezhi)
                var uri2 = WXShareUtil.bitmapToUri(this@ShangpinViewActivity, bitm)
                val imagesUrs = ArrayList<Uri>()
                imagesUrs.add(uri)
                imagesUrs.add(uri2)
                WXShareUtil.shareWeibo(this@ShangpinViewActivity, imagesUrs, (find?.name ?: "") + "简介：" + (find?.description ?: ""))
            }

        })
        iv_sharewxpyq.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                //获取需要分享的网络图片
                img.setDrawingCacheEnabled(true)
                img.buildDrawingCache()
                val b = img.getDrawingCache()
                val bmp = Bitmap.createScaledBitmap(b, 60, 60, true)
                b.recycle()
                img.destroyDrawingCache()
                var P_url = "http://www.store.example/index/index/shangpinview/id/" + id + ".html"
                // Both share-to-timeline and share-to-friend handlers are identical except for the
                // last argument, "pyq" here and "py" in the next handler, which WXShareUtil
                // receives as the target.
                WXShareUtil.WXWebpageShare(bmp, P_url, find?.name, find?.description, this@ShangpinViewActivity, "pyq")
            }

        })
        iv_sharewxpy.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                //获取需要分享的网络图片
                img.setDrawingCacheEnabled(true)
                img.buildDrawingCache()
                val b = img.getDrawingCache()
                val bmp = Bitmap.createScaledBitmap(b, 60, 60, true)
                b.recycle()
                img.destroyDrawingCache()
                var P_url = "http://www.store.example/index/index/shangpinview/id/" + id + ".html"
                WXShareUtil.WXWebpageShare(bmp, P_url, find?.name, find?.description, this@ShangpinViewActivity, "py")
            }

        })

    }

    /**
     * Only calls super. The intent property therefore keeps returning the intent that started the
     * activity, not the new one.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
    }

    /**
     * Prepares zixun_web to host the HTML that setShangpinFind loads. It also installs a chrome
     * client that routes full-screen video to showCustomView and hideCustomView.
     */
    private fun initWebView() {
        this.window.addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED)
        val webSettings = zixun_web.settings
        // mixedContentMode is only set when the device passes this version check. Older devices
        // keep the WebView default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW

        webSettings.domStorageEnabled = true
        webSettings.pluginState = WebSettings.PluginState.ON
        webSettings.javaScriptEnabled = true
        webSettings.allowFileAccess = false
        webSettings.builtInZoomControls = false
        webSettings.setSupportZoom(true)
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        webSettings.defaultTextEncodingName = "UTF-8"
        webSettings.setAppCacheEnabled(true)
        // LOAD_NO_CACHE makes the WebView fetch resources from the network rather than from its
        // cache.
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        webSettings.loadWithOverviewMode = true
        webSettings.useWideViewPort = true
        webSettings.databaseEnabled = true
        zixun_web.webViewClient = ZixunWebViewClient()
        zixun_web.webChromeClient = object : WebChromeClient() {
            // Supplies an empty full-size frame as the view shown while a video is loading.
            override fun getVideoLoadingProgressView(): View? {
                val frameLayout = FrameLayout(this@ShangpinViewActivity)
                frameLayout.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                return frameLayout
            }


            override fun onShowCustomView(view: View, callback: WebChromeClient.CustomViewCallback) {
                showCustomView(view, callback)
            }

            override fun onHideCustomView() {
                hideCustomView()
            }

            // Runs on every progress update. Only the update with newProgress 100 checks
            // jiazaizixunwebwancheng.
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                if (newProgress == 100) {
                    if (jiazaizixunwebwancheng) {
                    }
                }
            }
        }
        zixun_web.clearCache(true)
        zixun_web.reload()
        zixun_web.loadUrl("")
    }

    override fun onPause() {
        zixun_web.reload()
        super.onPause()
    }

    /**
     * Only one full-screen view is allowed: if one is already shown, the new callback is told at
     * once that its view is hidden. Otherwise the screen switches to landscape and the video is
     * wrapped in a FullscreenHolder laid over the whole decor view. The status bar is hidden, and
     * the callback is kept so hideCustomView can notify the WebView later.
     */
    private fun showCustomView(view: View, callback: WebChromeClient.CustomViewCallback) {

        if (customView != null) {
            callback.onCustomViewHidden()
            return
        }

        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        var decor = window.decorView as FrameLayout
        fullscreenContainer = FullscreenHolder(this)
        fullscreenContainer!!.addView(view, COVER_SCREEN_PARAMS)
        decor.addView(fullscreenContainer, COVER_SCREEN_PARAMS)
        customView = view
        setStatusBarVisibility(false)
        customViewCallback = callback
    }

    /**
     * 隐藏视频全屏
     */
    private fun hideCustomView() {
        // Does nothing unless a custom view is shown. It reverses showCustomView: portrait
        // orientation, status bar back, container removed, state cleared. Only then does it tell
        // the WebView through the stored callback.
        if (customView == null) {
            return
        }

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        setStatusBarVisibility(true)
        val decor = getWindow().getDecorView() as FrameLayout
        decor.removeView(fullscreenContainer)
        fullscreenContainer = null
        customView = null
        customViewCallback?.onCustomViewHidden()
        zixun_web.setVisibility(View.VISIBLE)
    }

    /**
     * 全屏容器界面
     */
    internal class FullscreenHolder(ctx: Context) : FrameLayout(ctx) {
        init {
            setBackgroundColor(ctx.resources.getColor(android.R.color.black))
        }

        override fun onTouchEvent(evt: MotionEvent): Boolean {
            return true
        }
    }

    /**
     * setFlags changes only the bits in the mask, FLAG_FULLSCREEN. Passing 0 clears the flag and
     * shows the status bar, while passing the flag sets it and hides the bar.
     */
    private fun setStatusBarVisibility(visible: Boolean) {
        val flag = if (visible) 0 else WindowManager.LayoutParams.FLAG_FULLSCREEN
        getWindow().setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    /**
     * Back is handled on key-up. A shown video is closed first and the activity stays. Otherwise
     * the activity finishes. Returning true stops the default back handling from also running.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (customView != null) {
                hideCustomView()
            } else {
                finish()
            }
            return true
        }
        return super.onKeyUp(keyCode, event)
    }

    /**
     * Handles the detail reply. Status 1 stores the record and refreshes all views, and it also
     * rebuilds share fields, the parameter grid, the cart and buy buttons, and the HTML body. Any
     * other status only shows res.tishi, and find keeps its previous value.
     */
    override fun setShangpinFind(res: ShangpinViewRes) {
        mLayoutStatusView?.showContent()
        isRefresh = true
        System.out.print("setsahngpinfind")
        if (res.status == 1) {
            find = res.find
            shareurl = find!!.shareurl
            GlideApp.with(this)
                    .load(find!!.pic)
                    .into(findViewById<ImageView>(R.id.img))
            // Loads the same picture a second time into tmpIv, using Glide directly rather than
            // GlideApp.
            Glide.with(this)
                    .load(find!!.pic)
                    .into(tmpIv)

            imageUrl = find!!.pic
            title = find!!.name
            description = find!!.description
            findViewById<TextView>(R.id.tv_name).setText(find!!.name)
            findViewById<TextView>(R.id.tv_kucun).setText("还有" + find!!.kucun + find!!.danwei + "可以购买")
            findViewById<TextView>(R.id.tv_jine).setText(find!!.jine.toString() + "元")
            findViewById<TextView>(R.id.tv_city).setText(find!!.province + " " + find!!.city)
            findViewById<TextView>(R.id.tv_view).setText(find!!.view.toString())
            findViewById<TextView>(R.id.tv_shoucang).setText(find!!.shoucang.toString())
            if (find!!.baoyou == 1) {
                findViewById<TextView>(R.id.tv_yunfei).setText("包邮")
            } else
                findViewById<TextView>(R.id.tv_yunfei).setText(find!!.yunfei.toString() + "元")
            tv_qitianwuliyou_desc.setText(find!!.qitianwuliyou)
            //加载参数table
            tv_canshu_desc.setOnClickListener {
                canshuShow(find!!.canshu)
            }
            // Lays out parameters two per row: only even indexes start a row. For example, with 5
            // entries the rows are (0,1), (2,3) and (4, blank), and the blank comes from the
            // bounds check below.
            var size = find!!.canshu.size
            for (i in 0 until size) {
                if ((i + 1) % 2 != 0) {
                    var canshufenge = LayoutInflater.from(this).inflate(R.layout.canshu_custom_biaoge, null)
                    var tv_canshu_canshu1 = canshufenge.findViewById<TextView>(R.id.tv_text1)
                    var tv_canshu_canshu2 = canshufenge.findViewById<TextView>(R.id.tv_text2)
                    tv_canshu_canshu1.setText(find!!.canshu[i].name + ":" + find!!.canshu[i].value)
                    if ((i + 1) < find!!.canshu.size)
                        tv_canshu_canshu2.setText(find!!.canshu[i + 1].name + ":" + find!!.canshu[i + 1].value)
                    else
                        tv_canshu_canshu2.setText("")
                    findViewById<FlowLayout>(R.id.tmpcanshuFlowLayout).addView(canshufenge)
                    canshufenge.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(p0: View?) {
                            // Each row's toast shows the value of its left-hand entry, index i,
                            // read from find at click time.
                            Toast.makeText(this@ShangpinViewActivity, find!!.canshu[i].value, Toast.LENGTH_SHORT).show()
                        }

                    })
                }
            }
//            初始化底部
            addshopcart.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    // An empty loginType is treated as not logged in. Otherwise uid and password
                    // are read again at click time, so a login made after initData is picked up
                    // before calling the presenter.
                    if (appData.loginType == "") {
                        showToast(this@ShangpinViewActivity, "请先登录")
                    } else {
                        appData = application as MyApplication
                        uid = appData.userInfo!!.uid.toInt()
                        password = appData.userInfo!!.password
                        mPresenter.requestAddShopCart(uid, password, find!!.id)
                    }
                }

            })
            // A positive kucun enables buying. When stock is zero or less, only the sold-out label
            // is set and no click listener is attached in this call.
            if (find!!.kucun > 0) {
                lijigoumai.setText("立即购买")
                lijigoumai.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        if (appData.loginType == "") {
                            showToast(this@ShangpinViewActivity, "请先登录")
                        } else {
                            var intent = Intent(this@ShangpinViewActivity, LijigoumaiActivity::class.java)
                            // Passes the whole find object to LijigoumaiActivity under the "find"
                            // key.
                            intent.putExtra("find", find!!)
                            startActivity(intent)
                        }
                    }

                })
            } else {
                lijigoumai.setText("已售罄")
            }
            // Copies the nullable css and js collections into lists. A null collection becomes an
            // empty list, so HtmlUtils.structHtml always receives non-null lists.
            var cssList: MutableList<String> = mutableListOf<String>()
            var jsList: MutableList<String> = mutableListOf<String>()
            if (find!!.css != null) {
                for (i in find!!.css!!.iterator()) {
                    cssList.add(i)
                }
            }
            if (find!!.js != null)
                for (i in find!!.js!!.iterator()) {
                    jsList.add(i)
                }
            jiazaizixunwebwancheng = true
            // Replaces whatever the WebView holds with the HTML built from content plus the css
            // and js lists, declared as UTF-8.
            zixun_web.loadData(HtmlUtils.structHtml(find!!.content, cssList, jsList, "UTF-8"), "text/html; charset=UTF-8", "UTF-8")

        } else {
            showToast(this, res.tishi)
        }

    }

    /**
     * Adds one tag-style TextView per string to mFlowLayout. A click toasts the string and opens
     * SearchActivity with it as the "keywords" extra. An empty list adds nothing.
     */
    fun addView(lists: List<String>) {
        for (i in 0 until lists.size) {
            val newTextView = TextView(this)

            newTextView.setText(lists[i])
            newTextView.setTag(lists[i])
            newTextView.setBackgroundResource(R.drawable.keywordsbiaoqian)
            newTextView.setPadding(20, 10, 20, 10)// 设置间距
            newTextView.setMinimumHeight(0)
            newTextView.setGravity(Gravity.CENTER)// 重力
            newTextView.setTextSize(16f)
            var layout = FlowLayout.LayoutParams(15, 15)
            newTextView.setLayoutParams(layout)
            findViewById<FlowLayout>(R.id.mFlowLayout).addView(newTextView)
            newTextView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    Toast.makeText(this@ShangpinViewActivity, lists[i], Toast.LENGTH_SHORT).show()
                    startActivity(Intent(this@ShangpinViewActivity, SearchActivity::class.java).putExtra("keywords", lists[i]))
                }

            })
        }
    }


    override fun setAddShopCart(res: ResBean) {
        showToast(this, res.tishi)
    }

    /**
     * Builds a bottom dialog showing the given text and closes it from either iv_cancel or
     * tv_finish.
     */
    private fun qitianwuliyouShow(qiantianwuliyou: String) {
        val view = LayoutInflater.from(this).inflate(R.layout.qitianwuliyou_custom_options, null)
        qitianwuliyouDialog = Dialog(this, R.style.BottomDialog)
        var tv_qitianwuliyou = view.findViewById<TextView>(R.id.tv_qitianwuliyou)
        showToast(this, qiantianwuliyou)
        tv_qitianwuliyou.setText(qiantianwuliyou)
        view.findViewById<View>(R.id.iv_cancel).setOnClickListener {

            qitianwuliyouDialog.hide()
        }

        view.findViewById<View>(R.id.tv_finish).setOnClickListener {

            qitianwuliyouDialog.hide()
        }
        qitianwuliyouDialog.setContentView(view)
        // Must come after setContentView. The view was inflated with a null parent, so its
        // layoutParams are only assigned once the dialog attaches it, and reading them earlier
        // would give null.
        val params = view.layoutParams
        // Forces the dialog content to the full screen width in pixels, and the window gravity
        // pins it to the bottom.
        params.width = this.resources.displayMetrics.widthPixels
        view.layoutParams = params
        qitianwuliyouDialog.window?.setGravity(Gravity.BOTTOM)
        qitianwuliyouDialog.window?.setWindowAnimations(R.style.BottomDialog_Animation)
        qitianwuliyouDialog.show()
    }

    /**
     * Shows every parameter as a tag in a bottom dialog, with the id as the tag and a toast of the
     * value on click.
     */
    private fun canshuShow(canshu: ArrayList<CanshuBean>) {
        val view = LayoutInflater.from(this).inflate(R.layout.canshu_custom_options, null)
        // Uses the qitianwuliyouDialog field, so this field always holds the most recently created
        // dialog. A new Dialog is built on each call, and the close handlers hide that one.
        qitianwuliyouDialog = Dialog(this, R.style.BottomDialog)
        var canshuFlowLayout = view.findViewById<FlowLayout>(R.id.canshuFlowLayout)
        var iv_cancle = view.findViewById<View>(R.id.iv_cancel)
        var size = canshu.size
        for (i in 0 until size) {
            val newTextView = TextView(this)
            newTextView.setText(canshu[i].name + ":" + canshu[i].value)
            newTextView.setTag(canshu[i].id)
            newTextView.setBackgroundResource(R.drawable.keywordsbiaoqian)
            newTextView.setPadding(20, 10, 20, 10)// 设置间距
            newTextView.setMinimumHeight(0)
            newTextView.setGravity(Gravity.CENTER)// 重力
            newTextView.setTextSize(16f)
            var layout = FlowLayout.LayoutParams(15, 15)
            newTextView.setLayoutParams(layout)
            canshuFlowLayout.addView(newTextView)
            newTextView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    Toast.makeText(this@ShangpinViewActivity, canshu[i].value, Toast.LENGTH_SHORT).show()
                }

            })
        }

        iv_cancle.setOnClickListener {
            qitianwuliyouDialog.hide()
        }

        view.findViewById<View>(R.id.tv_finish).setOnClickListener {
            qitianwuliyouDialog.hide()
        }
        qitianwuliyouDialog.setContentView(view)
        val params = view.layoutParams
        params.width = this.resources.displayMetrics.widthPixels
        view.layoutParams = params
        qitianwuliyouDialog.window?.setGravity(Gravity.BOTTOM)
        qitianwuliyouDialog.window?.setWindowAnimations(R.style.BottomDialog_Animation)
        qitianwuliyouDialog.show()
    }

    /**
     * Loading and its end map to the status view's loading and content states.
     */
    override fun showLoading() {
        multipleStatusView?.showLoading()
    }

    override fun dismissLoading() {
        multipleStatusView?.showContent()
    }

    override fun showError(errorMsg: String, errorCode: Int) {
        when (errorCode) {
            ErrorStatus.NETWORK_ERROR -> {
            }
        }
    }

    fun setEmptyView() {
        showToast(this, "没有找到相关的内容")
        mLayoutStatusView?.showEmpty()

    }

    /**
     * Appends the current time in milliseconds to the type. For example, type "webpage" at time
     * 12345 gives "webpage12345", while a null type gives just "12345".
     */
    private fun buildTransaction(type: String?): String {
        return if (type == null) System.currentTimeMillis().toString() else type + System.currentTimeMillis()
    }


    override fun start() {

    }

    override fun layoutId(): Int {
        return R.layout.activity_shangpin_view
    }

    /**
     * Detaches the presenter so it no longer calls back into this finished activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }

}
