package com.telvator.telvator.activity

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.KeyEvent
import android.view.Menu
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.Toolbar

import com.bumptech.glide.Glide
import com.telvator.telvator.Constants
import com.telvator.telvator.MainActivity
import com.telvator.telvator.MyApplication
import com.telvator.telvator.R
import com.telvator.telvator.base.BaseActivity
import com.telvator.telvator.showToast
import com.telvator.telvator.utils.StatusBarUtil
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject

import java.net.URISyntaxException

class WebLiuLanActivity : BaseActivity() {
    val view:View? = null
    lateinit var webview: WebView
    private var url: String? = null
    private var imageUrl: String? = null
    private var title: String? = null
    /**
     * Used as the title for chat shares only; timeline shares use title, which is also the toolbar
     * header.
     */
    private var sharetitle: String? = null
    private var description: String? = null
    /**
     * Snapshot of url taken before the fenxiang query rewrites below, so shared links never carry
     * those parameters.
     */
    private var shareurl: String? = null
    lateinit var req: SendMessageToWX.Req
    val KEY_SHARE_TYPE = "key_share_type"
    //客户端分享
    val SHARE_CLIENT = 1
    //微信提供的All insone分享方式
    val SHARE_ALL_IN_ONE = 2
    private var mShareType: Int = SHARE_CLIENT

    private var hadIntercept: Boolean = false

    private val HIDE_DOM_IDS = arrayOf("menumk", "menumk")
    lateinit var appData: MyApplication

    lateinit var popupMenu: PopupMenu
    /**
     * When true, toolbar navigation opens MainActivity instead of finishing this screen.
     */
    var qdtz: Boolean = false
    lateinit var menu: Menu
    lateinit var context: Context
    internal var flag = 0

    lateinit var fanhuiImageButton: LinearLayout

    /**
     * Order matters here: extras are read before the URL rewrites, and settings and clients are
     * installed before the final loadUrl so the first navigation already goes through them.
     */
    override fun initView() {
        //沉浸式状态栏
        StatusBarUtil.darkMode(this)
        StatusBarUtil.setPaddingSmart(this, findViewById<Toolbar>(R.id.toolbar))
        context = this
        // The toolbar arrow either jumps to MainActivity (qdtz true) or closes the screen; the
        // hardware back key is handled separately in onKeyDown.
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            if (qdtz) {
                val intent = Intent(this@WebLiuLanActivity, MainActivity::class.java)
                startActivity(intent)
            } else {
                finish()
            }
        }

        findViewById<LinearLayout>(R.id.btnShare).setOnClickListener {
            share()
        }

        if (intent.getSerializableExtra(Constants.TIAO_ZHUAN_URL) != null) {
            url = intent.getSerializableExtra(Constants.TIAO_ZHUAN_URL) as String
        }

        // Read after TIAO_ZHUAN_URL, so when both extras are present the "url" extra wins.
        if (intent.getSerializableExtra("url") != null) {
            url = intent.getSerializableExtra("url") as String
        }

        if (intent.getSerializableExtra("qdtz") != null) {
            qdtz = intent.getSerializableExtra("qdtz") as Boolean
        }

        appData = application as MyApplication

        //判断url
        if (url == "" || url == "#") {
            showToast(this, "网址为空或#")
        }
        shareurl = url
        // The bare share-site root, with or without its trailing slash, is replaced by the same
        // root plus a fenxiang query for in-app viewing.
        if (url == "http://share.vendor.example" || url == "http://share.vendor.example/") {
            url = "http://share.vendor.example/?fenxiang=vendorapp"
        }
        //添加分享限制信息
        if (url!!.contains("www.vendor.example/index.php/Event/Index/view/id")) {
            url += "?fenxiang=app"
        }
        if (intent.getSerializableExtra("imageUrl") != null) {
            imageUrl = intent.getSerializableExtra("imageUrl") as String
        }
        // A non-empty image URL is loaded remotely; null or empty both fall back to
        // default_avatar, because the outer check alone lets null through and the inner
        // isNullOrEmpty catches it.
        if (imageUrl != "") {
            if (!imageUrl.isNullOrEmpty()) {
                Glide.with(this).load(imageUrl).into(findViewById(R.id.tmpIv))
            } else {
                Glide.with(this).load(R.drawable.default_avatar).into(findViewById(R.id.tmpIv))
            }
        } else {
            Glide.with(this).load(R.drawable.default_avatar).into(findViewById(R.id.tmpIv))
        }


        // Both titles fall back to the same fixed app name when their extras are absent;
        // description stays null instead.
        if (intent.getSerializableExtra("title") != null) {
            title = intent.getSerializableExtra("title") as String
        } else {
            title = "音有趣"
        }

        if (intent.getSerializableExtra("sharetitle") != null) {
            sharetitle = intent.getSerializableExtra("sharetitle") as String
        } else {
            sharetitle = "音有趣"
        }

        if (intent.getSerializableExtra("description") != null) {
            description = intent.getSerializableExtra("description") as String
        }
        findViewById<TextView>(R.id.tv_header_title).text = title

        //webview
        webview = findViewById<WebView>(R.id.webView)
        // JavaScript, DOM storage and file access are on; mixed content is allowed on Lollipop and
        // later, so http resources still load inside https pages.
        webview.settings.pluginState = WebSettings.PluginState.ON
        webview.settings.allowFileAccess = true
        webview.settings.javaScriptEnabled = true
        webview.settings.domStorageEnabled = true
        webview.settings.useWideViewPort = true
        webview.settings.loadWithOverviewMode = true
        webview.settings.setSupportZoom(true)
        webview.settings.javaScriptCanOpenWindowsAutomatically = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webview.settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }
        webview.settings.databaseEnabled = true

        webview.webViewClient = object : WebViewClient() {
            //SSL错误，不接受有问题的证书
            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                handler!!.cancel()
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                print("网页加载完成")
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (url.startsWith("http")) {
                    // 使用自己的WebView组件来响应Url加载事件，而不是使用默认浏览器器加载页面
                    if (url.endsWith(".apk")) {
                        val dialog = AlertDialog.Builder(this@WebLiuLanActivity).setIcon(R.drawable.default_avatar).setTitle("系统提示").setMessage("当前打开的是APK安装包文件，启动系统下载，请到通知栏查看下载进度！").setNegativeButton("取消", object : DialogInterface.OnClickListener {
                            override fun onClick(di: DialogInterface, i: Int) {
                                //取消下载
                                di.dismiss()
                                finish()
                            }
                        }).setPositiveButton("确定", object : DialogInterface.OnClickListener {
                            override fun onClick(di: DialogInterface, i: Int) {
                                try {
                                    val uri = Uri.parse(url)
                                    val intent = Intent(Intent.ACTION_VIEW, uri)
                                    startActivity(intent)
                                } catch (e: Exception) {
                                    showToast(this@WebLiuLanActivity,"下载出现问题！")
                                }

                                di.dismiss()
                            }
                        }).create()
                        dialog.show()
                        return true
                    } else if (url == "http://www.store.example/index/app/index/index.html") {
                        view.loadUrl("http://www.store.example/index/app/index/drive/androidyinyouqu.html")
                        return true
                    } else {
                        // All other http(s) links load in this same WebView, which keeps them in
                        // its back history.
                        view.loadUrl(url)
                        return true
                    }
                } else if (url.startsWith("intent://")) {
                    // Adding BROWSABLE and clearing component and selector leaves only implicit
                    // matching against browsable activities. The intent starts only when at least
                    // one activity resolves, and request code -1 asks for no result. Parse errors
                    // are only logged; the method returns true either way, so the page stays put.
                    var intent: Intent? = null
                    try {
                        intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                        intent!!.addCategory(Intent.CATEGORY_BROWSABLE)
                        intent.component = null
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                            intent.setSelector(null)
                        }
                        val resolves = context.packageManager.queryIntentActivities(intent,
                                0)
                        if (resolves.size > 0) {
                            startActivityIfNeeded(intent, -1)
                        }
                    } catch (e: URISyntaxException) {
                        e.printStackTrace()
                    }

                    return true
                }
                // Any other scheme shows a warning toast and is sent to ACTION_VIEW in a new task;
                // if no app can take it, the exception message appears in a second toast.
                Log.i("shouldOverrideUrlLoading", "处理自定义scheme")
                Toast.makeText(this@WebLiuLanActivity, "需要打开第三方应用，如没有安装可能需要下载客户端才能查看",
                        Toast.LENGTH_LONG).show()
                try {
                    val intent = Intent(Intent.ACTION_VIEW,
                            Uri.parse(url))
                    intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Toast.makeText(
                            this@WebLiuLanActivity,
                            "打开第三方应用出现了未知异常，可能是" + e.message,
                            Toast.LENGTH_LONG).show()
                } finally {
                    println("完成")
                }

                return true
            }
        }

        webview.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {

            }
        }
        // Cache use is switched off for every load, so each navigation fetches again from the
        // network.
        webview.settings.cacheMode = WebSettings.LOAD_NO_CACHE

        // Exposed to page scripts as the global "Itedou". @JavascriptInterface methods run on a
        // WebView background thread, so OnClick only packs subject, text and type into a what=1
        // Message and posts it to myHandler on the main looper.
        webview.addJavascriptInterface(object : Any() {
            @JavascriptInterface
            fun OnClick(subject: String, text: String, type: Int) {
                println(text)
                //使用Handler,由于此函数是向属主窗口发送消息的。
                val message = Message()
                message.what = 1
                val bundle = Bundle()
                bundle.putInt("type", type)
                bundle.putString("title", subject)
                bundle.putString("url", text)
                message.data = bundle
                //调用定义的消息传送
                myHandler.sendMessage(message)
            }
        }, "Itedou")
        //载入并显示指定网址的网页
        webview.loadUrl(url)
    }

    /**
     * 根据指定的ID获取dom操作语句
     *
     * @param hideDomIds 要移除的元素ID
     * @return 可供loadUrl执行的javascript语句
     */
    fun getDomOperationStatements(hideDomIds: Array<String>): String {
        val sb = StringBuilder()
        sb.append("javascript:(function() { ")
        for (id in hideDomIds) {
            sb.append("var item = document.getElementById('")
            sb.append(id)
            sb.append("');")
            sb.append("item.parentNode.removeChild(item);")
        }
        sb.append("})()")
        return sb.toString()
    }

    /**
     * The no-argument Handler binds to the looper of the thread building this field, which is the
     * main thread during activity construction. For what=1 it reads title, url and type into
     * locals only.
     */
    internal var myHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            // 此处可以根据接受的消息做相应处理
            if (msg.what == 1) {
                val b = msg.data
                val title = b.getString("title")
                val url = b.getString("url")
                val type = b.getInt("type")
            }
            super.handleMessage(msg)
        }
    }


    /**
     * 分享
     */
    fun share() {
        // A new PopupMenu is built from menu_view on every tap. wxfx sends to a chat and wxpyqfx
        // to the timeline; each branch builds its own WX request.
        popupMenu = PopupMenu(this, findViewById<LinearLayout>(R.id.btnShare))
        menu = popupMenu.getMenu()
        this.menuInflater.inflate(R.menu.menu_view, menu)

        popupMenu.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.wxfx -> {
                    Toast.makeText(this@WebLiuLanActivity.context, "正在启动微信请稍等,分享到微信好友...", Toast.LENGTH_LONG).show()

                    val webpage = WXWebpageObject()
                    webpage.webpageUrl = shareurl
                    val msg = WXMediaMessage(webpage)
                    msg.title = this@WebLiuLanActivity.sharetitle
                    msg.description = this@WebLiuLanActivity.description

                    // The thumbnail is drawn from tmpIv's drawing cache, so it shows whatever
                    // Glide put there in initView, scaled to 60x60. default_avatar is decoded only
                    // when scaling returns null.
                    findViewById<ImageView>(R.id.tmpIv).isDrawingCacheEnabled = true
                    //写这句代码为了让显示的控件有cache
                    findViewById<ImageView>(R.id.tmpIv).buildDrawingCache()
                    val bitmap1 = findViewById<ImageView>(R.id.tmpIv).drawingCache
                    var thumb = Bitmap.createScaledBitmap(bitmap1, 60, 60, true)
                    bitmap1.recycle()

                    if (thumb == null) {
                        thumb = BitmapFactory.decodeResource(this@WebLiuLanActivity.resources, R.drawable.default_avatar)
                    }

                    //释放存储空间
                    findViewById<ImageView>(R.id.tmpIv).destroyDrawingCache()

                    msg.setThumbImage(thumb)
                    req = SendMessageToWX.Req()
                    // The transaction id is "webpage" followed by the current epoch milliseconds,
                    // so two requests get distinct ids unless they fall in the same millisecond.
                    req.transaction = buildTransaction("webpage")
                    req.message = msg
                    req.scene = SendMessageToWX.Req.WXSceneSession
                    // Needs MyApplication to have set api beforehand; the !! throws if it is still
                    // null.
                    appData.api!!.sendReq(req)
                }
                R.id.wxpyqfx -> {
                    Toast.makeText(this@WebLiuLanActivity, "正在启动微信请稍等,分享到微信朋友圈...", Toast.LENGTH_LONG).show()

                    val webpage = WXWebpageObject()
                    webpage.webpageUrl = shareurl
                    val msg = WXMediaMessage(webpage)
                    msg.title = this@WebLiuLanActivity.title
                    msg.description = this@WebLiuLanActivity.description

                    findViewById<ImageView>(R.id.tmpIv).isDrawingCacheEnabled = true
                    //写这句代码为了让显示的控件有cache
                    findViewById<ImageView>(R.id.tmpIv).buildDrawingCache()
                    val bitmap1 = findViewById<ImageView>(R.id.tmpIv).drawingCache
                    var thumb = Bitmap.createScaledBitmap(bitmap1, 60, 60, true)
                    bitmap1.recycle()

                    if (thumb == null) {
                        thumb = BitmapFactory.decodeResource(this@WebLiuLanActivity.resources, R.drawable.default_avatar)
                    }

                    //释放存储空间
                    findViewById<ImageView>(R.id.tmpIv).destroyDrawingCache()

                    // Same steps as the chat branch except that the title comes from title and the
                    // scene is the timeline.
                    msg.setThumbImage(thumb)
                    req = SendMessageToWX.Req()
                    req.transaction = buildTransaction("webpage")
                    req.message = msg
                    req.scene = SendMessageToWX.Req.WXSceneTimeline
                    // 微信朋友圈SDK
                    appData.api!!.sendReq(req)
                }
            }
            // Returning false reports the menu click as not consumed.
            false
        }
        popupMenu.show()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
    }

    //当前的webview实现前进后退功能
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back first walks the WebView history. With no history left it calls finish and then
        // still falls through to super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webview.canGoBack()) {
                webview.goBack()
                return true
            } else {
                this@WebLiuLanActivity.finish()
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun layoutId(): Int {
        return R.layout.activity_web_liu_lan
    }

    override fun initData() {

    }

    override fun start() {

    }

    /**
     * With a null type the id is the epoch milliseconds alone; otherwise the type is prefixed, as
     * in "webpage" plus those digits.
     */
    private fun buildTransaction(type: String?): String {
        return if (type == null) System.currentTimeMillis().toString() else type + System.currentTimeMillis()
    }
}
