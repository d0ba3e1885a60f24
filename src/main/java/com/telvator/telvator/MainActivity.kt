/*
 * Hosts the four bottom tabs, each a fragment created on first selection and afterwards only
 * hidden or shown. On creation it starts the push service, asks the application to check for an
 * update and requests the pop-up ad. initView attaches the presenter before anything that can call
 * back into this view, and onDestroy detaches it, so late answers to the ad request are no longer
 * delivered here. The presenter answers through setBannerData or showError. Only the first banner
 * becomes a dialog, which is kept in adDialog so it can be closed together with the activity.
 */
package com.telvator.telvator

import android.content.Intent
import android.os.Build
import android.util.Log
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.telvator.telvator.activity.BaseDialog
import com.telvator.telvator.activity.WebLiuLanActivity
import com.telvator.telvator.base.BaseActivity
import com.telvator.telvator.bean.BannerBean
import com.telvator.telvator.fragment.CartFragment
import com.telvator.telvator.fragment.MineFragment
import com.telvator.telvator.fragment.ShopTypeFragment
import com.telvator.telvator.fragment.ShouyeFragment
import com.telvator.telvator.glide.GlideApp
import com.telvator.telvator.mvp.contract.MainContract
import com.telvator.telvator.mvp.presenter.MainPresenter
import com.telvator.telvator.service.PushService
import kotlinx.android.synthetic.main.activity_main.*

/**
 * 主页面：底部四个标签（首页、分类、购物车、我的），启动推送服务，检查更新，弹出首页广告
 */
class MainActivity : BaseActivity(), MainContract.View {

    private val mPresenter by lazy { MainPresenter() }
    // Fragment tags, indexed like mFragments and mTabs; a tag lets a re-created activity find the
    // fragment that the FragmentManager restored.
    private val mTags = arrayOf("shouye", "type", "cart", "mine")
    // An entry stays null until its tab is first selected or a restored fragment is found under
    // its tag.
    private val mFragments = arrayOfNulls<Fragment>(4)
    private lateinit var mTabs: Array<TextView>
    // Tab last shown by switchFragment; the first tab is shown when the activity is created.
    private var mIndex = 0
    private var adDialog: BaseDialog? = null

    override fun layoutId(): Int {
        return R.layout.activity_main
    }

    override fun initData() {
    }

    override fun initView() {
        mPresenter.attachView(this)
        mTabs = arrayOf(tv_tab_shouye, tv_tab_type, tv_tab_cart, tv_tab_mine)
        // Fragments kept by the FragmentManager across a re-creation are reused, not added twice.
        for (i in mTags.indices) {
            mFragments[i] = supportFragmentManager.findFragmentByTag(mTags[i])
            mTabs[i].setOnClickListener { switchFragment(i) }
        }
        switchFragment(mIndex)

        startPushService()
        (application as MyApplication).checkUpdate()
        // Asks for the pop-up ad of category 889; the answer arrives in setBannerData or
        // showError.
        mPresenter.requestBannerData(BANNER_CATEGORY, 0, 1)
    }

    override fun start() {
    }

    private fun startPushService() {
        val service = Intent(this, PushService::class.java)
        // Android 8.0使用startForegroundService启动服务
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android 8.0 on, a service started this way must call startForeground soon
            // after, or the system raises an error.
            startForegroundService(service)
        } else {
            startService(service)
        }
    }

    private fun newFragment(position: Int): Fragment {
        return when (position) {
            0 -> ShouyeFragment.getInstance(getString(R.string.tab_shouye))
            1 -> ShopTypeFragment.getInstance(getString(R.string.tab_type))
            2 -> CartFragment.getInstance(getString(R.string.tab_cart))
            else -> MineFragment.getInstance(getString(R.string.tab_mine))
        }
    }

    /**
     * Shows the tab's fragment, made on first use, and hides the others.
     */
    private fun switchFragment(position: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        for (fragment in mFragments) {
            // Every existing fragment is hidden first, so only the selected one is visible after
            // the commit.
            if (fragment != null) transaction.hide(fragment)
        }
        val shown = mFragments[position]
        if (shown == null) {
            val fragment = newFragment(position)
            mFragments[position] = fragment
            transaction.add(R.id.fl_container, fragment, mTags[position])
        } else {
            transaction.show(shown)
        }
        // Allowing state loss lets a tap made after onSaveInstanceState commit instead of
        // throwing, but that change may then be missing after a restore.
        transaction.commitAllowingStateLoss()
        mIndex = position
        for (i in mTabs.indices) {
            mTabs[i].setTextColor(ContextCompat.getColor(this,
                if (i == position) R.color.tab_selected else R.color.tab_normal))
        }
    }

    override fun showLoading() {
    }

    override fun dismissLoading() {
    }

    /**
     * The first banner is the pop-up ad; a tap on its picture opens its murl in the web view.
     */
    override fun setBannerData(bannerlist: ArrayList<BannerBean>) {
        // An empty list shows no dialog at all.
        if (bannerlist.size < 1) return
        val bannerBean = bannerlist[0]
        val dialog = BaseDialog(this, R.style.AdDialog, R.layout.dialog_main_ad)
        val ivAd = dialog.findViewById<ImageView>(R.id.iv_main_ad)
        GlideApp.with(this)
            .load(bannerBean.pic)
            .centerCrop()
            .placeholder(R.drawable.qidong)
            .error(R.drawable.qidong)
            .into(ivAd)
        ivAd.setOnClickListener {
            dialog.dismiss()
            val intent = Intent(this, WebLiuLanActivity::class.java)
            intent.putExtra("url", bannerBean.murl)
            intent.putExtra("imageUrl", bannerBean.pic)
            intent.putExtra("title", bannerBean.title)
            intent.putExtra("description", bannerBean.description)
            startActivity(intent)
        }
        dialog.findViewById<TextView>(R.id.tv_main_ad_close).setOnClickListener { dialog.dismiss() }
        // Kept so onDestroy can close the dialog if it is still up.
        adDialog = dialog
        dialog.show()
    }

    override fun showError(msg: String, errorCode: Int) {
        // The pop-up ad is optional: a failed request only leaves it out.
        Log.e("MainActivity", "banner $BANNER_CATEGORY: $msg ($errorCode)")
    }

    override fun onDestroy() {
        // Dismissing the dialog before the activity goes keeps its window from leaking.
        adDialog?.dismiss()
        super.onDestroy()
        // The presenter drops the view here and disposes its pending requests.
        mPresenter.detachView()
    }

    companion object {
        /** Banner category of the main screen's pop-up ad (the splash ad is 888). */
        const val BANNER_CATEGORY = 889
    }
}
