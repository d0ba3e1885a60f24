/*
 * Shows the message history between the signed-in user and one other user, and lets the user send
 * a new message to them. The init block attaches the presenter. initView reads the other user's id
 * and a type from the intent and requests the first page. Results come back through
 * setMaijiaxiaoxi, setMoreMaijiaxiaoxi and showError. Pull-to-refresh asks for the first page
 * again, and scrolling to the last row asks for the next page. Sending skips the presenter: it
 * posts the text through the application's Volley queue and appends the returned message to the
 * adapter.
 */
package com.telvator.telvator.activity

import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.telvator.telvator.MyApplication
import com.telvator.telvator.R
import com.telvator.telvator.adapter.MaijiaXiaoxiAdapter
import com.telvator.telvator.base.BaseActivity
import com.telvator.telvator.bean.shop.AddXiaoxiBean
import com.telvator.telvator.bean.xiaoxi.Xiaoxi
import com.telvator.telvator.chongxie.SoftKeyBoardListener
import com.telvator.telvator.glide.GlideApp
import com.telvator.telvator.mvp.contract.MaijiaXiaoxiContract
import com.telvator.telvator.mvp.presenter.MaijiaXiaoxiPresenter
import com.telvator.telvator.net.exception.ErrorStatus
import com.telvator.telvator.showToast
import com.telvator.telvator.utils.CleanLeakUtils
import com.telvator.telvator.utils.StatusBarUtil
import kotlinx.android.synthetic.main.activity_maijia_xiaoxi.*
import org.json.JSONException
import org.json.JSONObject

class MaijiaXiaoxiActivity : BaseActivity(),MaijiaXiaoxiContract.View {


    /**
     * The init block reads this property during construction, which creates the presenter and
     * attaches this view before initView sends any request.
     */
    private val mPresenter: MaijiaXiaoxiPresenter by lazy { MaijiaXiaoxiPresenter() }

    /**
     * The adapter gets whatever list itemList holds when it is first read. After that, new content
     * reaches it only through setData, addData and addXiaoxiBean.
     */
    private val mResultAdapter: MaijiaXiaoxiAdapter by lazy {  MaijiaXiaoxiAdapter(this, itemList,R.layout.item_shop_maijia_xiaoxi) }

    private var id_2: Int = 0
    /**
     * Set to true when a next-page request goes out. Stays true until setMoreMaijiaxiaoxi or
     * showError clears it, so further scroll events send no duplicate requests.
     */
    private var loadingMore: Boolean = false
    private var dqposition: Int? = null
    /**
     * While this is true, showLoading does not swap in the full-screen loading view, so a refresh
     * keeps the list on screen. Pull-to-refresh sets it, and so does the first non-empty result.
     */
    private var isRefresh: Boolean = false
    private var itemList: ArrayList<Xiaoxi> = ArrayList()
    private var mMaterialHeader: MaterialHeader? = null
    private var mTextTypeface: Typeface? = null
    private var keyWords: String = "mall"

    init {
        mPresenter.attachView(this)
    }

    /**
     * touid is the other user's id and type comes from the intent; both are sent with every
     * request. uid is the signed-in user's id, read from the application's user info.
     */
    private var touid: Int = 0
    private var uid: Long = 0
    private var type: Int = 0

    /**
     * When the soft keyboard hides, the send panel ff_xiaoxi_send is also hidden, so the input
     * panel shows only while the user is typing.
     */
    fun onKeyBoardListener() {
        SoftKeyBoardListener.setListener(this@MaijiaXiaoxiActivity, object : SoftKeyBoardListener.OnSoftKeyBoardChangeListener {
            override fun keyBoardShow(height: Int) {
                Log.e("软键盘","键盘显示 高度" + height)
            }

            override fun keyBoardHide(height: Int) {
                Log.e("软键盘","键盘隐藏 高度" + height)

                val layout = findViewById<FrameLayout>(R.id.ff_xiaoxi_send)
                layout.visibility = View.GONE
            }
        })
    }

    /**
     * userInfo!! throws if no user is signed in when the screen is set up.
     */
    override fun initData() {
        appData = getApplication() as MyApplication
        uid = appData.userInfo!!.uid
    }
    lateinit  var appData : MyApplication
    /**
     * Reads uid again each time the screen becomes visible, so later requests use the current
     * signed-in user.
     */
    override fun onStart() {
        super.onStart()
        appData = getApplication() as MyApplication
        uid = appData.userInfo!!.uid
    }

    override fun initView() {

        // The cast throws if the intent carries no Int under either key.
        touid = intent.getSerializableExtra("touid") as Int
        type = intent.getSerializableExtra("type") as Int
        onKeyBoardListener()
        GlideApp.with(this).load("http://www.mall.example/avatar.php?uid=$uid&size=middle")
                .apply(RequestOptions().circleCrop().placeholder(R.drawable.logo8080))
                .transition(DrawableTransitionOptions().crossFade())
                .into(iv_avatar)

        onKeyBoardListener()

        // Uses appData and uid, so appData must already be set; reading the lateinit before it is
        // assigned throws. password!! throws if the stored password is null.
        mPresenter.requestMaijiaxiaoxi(uid,appData.userInfo?.password!!,touid)

        mRefreshLayout.setEnableHeaderTranslationContent(true)
        mRefreshLayout.setOnRefreshListener(object:  OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                isRefresh = true
                mPresenter.requestMaijiaxiaoxi(uid,appData.userInfo?.password!!,touid)
            }
        })

        // The cast throws if the header is some other non-null type. A null header makes the next
        // call a no-op.
        mMaterialHeader = mRefreshLayout.refreshHeader as MaterialHeader?
        mMaterialHeader?.setShowBezierWave(true)
        mRefreshLayout.setPrimaryColorsId(R.color.color_light_black, R.color.color_title_bg)

        mResultAdapter.setOnItemClickLitener(object : MaijiaXiaoxiAdapter.OnItemClickLitener {
            override fun onItemClick(view: View, item: Xiaoxi, position: Int) {
            }
            override fun onItemLongClick(view: View, item: Xiaoxi, position: Int) {
            }
        })
        // Checks the position on every scroll-state change. With 20 rows, seeing row 19 (20 − 1)
        // sends a next-page request, but only when no page request is already pending.
        mRecyclerView_result.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val totalItemCount = mRecyclerView_result.layoutManager!!.itemCount
                val lastVisibleItemPosition = (mRecyclerView_result.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                if (!loadingMore && lastVisibleItemPosition == totalItemCount - 1) {
                    loadingMore = true
                    mPresenter.loadMoreData()
                }
            }
        })

        // Gives showLoading, dismissLoading and showError the status view to switch between
        // loading, content, error and no-network states.
        mLayoutStatusView = multipleStatusView

        //初始化沉浸式
        StatusBarUtil.darkMode(this)
        StatusBarUtil.setPaddingSmart(this, toolbar)

        toolbar.setNavigationOnClickListener {
            finish()// 退回上一个页面
        }
        tv_header_title.setText("消息")

        // Tapping opens the send panel, focuses the text field and asks the input method to show
        // the keyboard.
        tv_huanying.setOnClickListener{
            val layout = findViewById<FrameLayout>(R.id.ff_xiaoxi_send)
            layout.visibility = View.VISIBLE
            et_content.requestFocus()

            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(et_content, InputMethodManager.SHOW_IMPLICIT)
        }

        btn_fasong.setOnClickListener{
            fasong()
        }

        et_content.setOnKeyListener(onKey)
    }

    /**
     * Rejects only an exactly empty string, so text made of spaces is still sent. Volley delivers
     * both listeners on the main thread, so they can update views directly.
     */
    fun fasong(){
        val content =et_content.text.toString()
        if( content == ""){
            showToast("发送内容不能为空")
        }else{
            val queue = (application as MyApplication).requestQueue
            val url = "https://www.mall.example/app/shop/sendxiaoxi/"
            val stringRequest = object : StringRequest(Request.Method.POST, url,
                    Response.Listener<String> { response ->
                        System.out.println(response)
                        try {
                            val dataJson = JSONObject(response)
                            // Only status 1 counts as success: the same response is parsed again
                            // into AddXiaoxiBean, its message is appended, and the panel and
                            // keyboard are hidden.
                            if (dataJson.getInt("status") == 1) {
                                val xiaoxibean = Gson().fromJson(response, AddXiaoxiBean::class.java)
                                mResultAdapter.addXiaoxiBean(xiaoxibean.data)


                                val layout = findViewById<FrameLayout>(R.id.ff_xiaoxi_send)
                                layout.visibility = View.GONE
                                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                                imm.hideSoftInputFromWindow(et_content.windowToken, 0) //强制隐藏键盘

                            } else {
                                System.out.print("" + dataJson.getInt("status").toString())
                            }
                            // The server's tishi text is shown for every status. If a key is
                            // missing or the body is not JSON, a JSONException leads to the
                            // failure toast instead.
                            showToast(dataJson.getString("tishi"))
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            showToast("发送失败！")
                        }

                    }, Response.ErrorListener { error -> error.printStackTrace(); showToast("发送失败！") }) {
                // Volley calls this when it builds the POST body. uid, touid, type and the
                // password are read at that moment, while content was captured when the send
                // began.
                override fun getParams(): MutableMap<String, String> {
                    val params = HashMap<String, String>()
                    params["uid"] = uid.toString()
                    params["content"] = content
                    params["touid"] = touid.toString()
                    params["type"] = type.toString()
                    params["password"] = appData.userInfo!!.password
                    return params
                }
            }
            queue.add(stringRequest)
            System.out.print("\n")
            System.out.print('\n')
            val urlr = "http://www.mall.example"+"/app/shop/sendxiaoxi/state/YOUR_STATE_TOKEN/uid/"+
                    uid+ "/content/ddsdsds/touid/"+touid+"/type/"+type+ "/password/"
            System.out.print(urlr)
        }
    }
    /**
     * Returns false for every key, so keys in the text field fall through to default handling.
     */
    internal var onKey: View.OnKeyListener = View.OnKeyListener { _, _, _ -> false }

    /**
     * The back key closes this screen at once.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun showLoading() {
        if (!isRefresh) {
            isRefresh = false
            mLayoutStatusView?.showLoading()
        }

    }

    override fun dismissLoading() {
        mLayoutStatusView?.showContent()
    }

    /**
     * An empty result only shows a toast and ends the refresh, and the adapter keeps what it had.
     * A non-empty result attaches a new layout manager and the adapter, then replaces the
     * adapter's data.
     */
    override fun setMaijiaxiaoxi(itemList: ArrayList<Xiaoxi>) {
        if (itemList.size < 1) {
            showToast("没有消息记录！")
            mRefreshLayout.finishRefresh()
        } else {
            mRecyclerView_result.layoutManager = LinearLayoutManager(this)
            mRecyclerView_result.adapter = mResultAdapter
            this.itemList = itemList
            mResultAdapter.setData(this.itemList)
            mRefreshLayout.finishRefresh()
            isRefresh = true
        }
    }

    /**
     * Clears loadingMore in both branches so the next scroll to the end can ask again. A non-empty
     * page is appended, and itemList then refers to that page alone.
     */
    override fun setMoreMaijiaxiaoxi(itemList: ArrayList<Xiaoxi>) {
        if (itemList.size < 1) {
            showToast("没有了！")
            loadingMore = false
        } else {
            loadingMore = false
            this.itemList = itemList
            mResultAdapter.addData(this.itemList)
        }
    }


    override fun showError(errorMsg: String, errorCode: Int) {
        showToast(errorMsg)
        // A failed page can be asked for again, and a failed pull ends its header.
        loadingMore = false
        mRefreshLayout.finishRefresh()
        // A network failure shows the no-network state; every other error code shows the generic
        // error view.
        if (errorCode == ErrorStatus.NETWORK_ERROR) {
            mLayoutStatusView?.showNoNetwork()
        } else {
            mLayoutStatusView?.showError()
        }
    }

    override fun onBackPressed() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            defaultBackPressed()
        } else {
            defaultBackPressed()
        }
    }

    private fun defaultBackPressed() {
        super.onBackPressed()
    }

    override fun layoutId(): Int = R.layout.activity_maijia_xiaoxi

    /**
     * The input-method fix runs before super.onDestroy(). Detaching afterwards stops the presenter
     * from calling back into a destroyed view.
     */
    override fun onDestroy() {
        CleanLeakUtils.fixInputMethodManagerLeak(this)
        super.onDestroy()
        mPresenter.detachView()
        mTextTypeface = null
    }

    override fun start() {
    }

}
