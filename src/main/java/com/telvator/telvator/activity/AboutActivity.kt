/*
 * Shows an about screen with the app version and the image cache size, and gives actions for
 * feedback, barcode scanning, cache clearing and an update check. The scan action starts
 * IntentIntegrator with CustomScanAct as the capture screen. The scan result comes back through
 * onActivityResult, which opens web addresses in WebLiuLanActivity and shows any other text in a
 * toast. Cache clearing uses the shared glideCacheUtil and rewrites the same label that initView
 * fills.
 */
package com.telvator.telvator.activity

import android.content.Intent
import android.util.Patterns
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.google.zxing.integration.android.IntentIntegrator
import com.telvator.telvator.MyApplication
import com.telvator.telvator.R
import com.telvator.telvator.base.BaseActivity
import com.telvator.telvator.chongxie.version.core.AllenChecker
import com.telvator.telvator.chongxie.version.core.VersionDialogActivity
import com.telvator.telvator.chongxie.version.core.VersionParams
import com.telvator.telvator.service.VersionService
import com.telvator.telvator.showToast
import com.telvator.telvator.utils.AppUtils
import com.telvator.telvator.utils.GlideCacheUtil
import com.telvator.telvator.utils.StatusBarUtil

class AboutActivity : BaseActivity() {
    /**
     * A single instance serves both the initial cache label and the clear-cache handler.
     */
    var glideCacheUtil = GlideCacheUtil()
    override fun layoutId(): Int {
        return R.layout.activity_about
    }

    override fun initView() {
        StatusBarUtil.darkMode(this);
        StatusBarUtil.setPaddingSmart(this, findViewById<Toolbar>(R.id.toolbar))

        // The version name gets a "v" prefix, so a version name of 1.2 is shown as v1.2.
        findViewById<TextView>(R.id.tv_version_name).text = "v" + AppUtils.getVerName(MyApplication.context)

        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
        findViewById<TextView>(R.id.tvCacheSize).text = "清空缓存 :   " + glideCacheUtil.getCacheSize(this)


        findViewById<RelativeLayout>(R.id.rl_feedback).setOnClickListener {
            startActivity(Intent(this, FanKuiActivity::class.java))
        }
        findViewById<RelativeLayout>(R.id.rl_saoyisao).setOnClickListener {
            IntentIntegrator(this).setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES)
                .setPrompt("将二维码/条码放入框内，即可自动扫描")//写那句提示的话
                .setOrientationLocked(false).setCaptureActivity(CustomScanAct::class.java).initiateScan();
        }
        findViewById<RelativeLayout>(R.id.rl_qingkonghuancun).setOnClickListener {
            // The size is read before clearing so that the toast can report both the old size and
            // the new size.
            var oldcache = glideCacheUtil.getCacheSize(this)
            showToast(this, "开始清除缓存。。。")
            glideCacheUtil.clearImageAllCache(this)
            var newcache = glideCacheUtil.getCacheSize(this)

            showToast(this, "清除了" + oldcache + "缓存,现在缓存为" + newcache);
            // This uses the same prefix as the initial label, so the text keeps the same format
            // after clearing.
            findViewById<TextView>(R.id.tvCacheSize).text = "清空缓存 :   " + newcache
        }

        findViewById<RelativeLayout>(R.id.rl_xbjiance).setOnClickListener {
            val builder: VersionParams.Builder = VersionParams.Builder()
                .setRequestUrl("https://www.update-host.example/version.xml")
                .setService(VersionService::class.java)
            // Any VersionService that is already running is stopped before AllenChecker starts a
            // new check.
            stopService(Intent(this, VersionService::class.java))

            try {
                // The string is parsed to the Long 30. If parsing fails, the error is only logged
                // and the builder keeps its own pause time.
                val pauseRequestTime = "30"
                builder.setPauseRequestTime(java.lang.Long.valueOf(pauseRequestTime));
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // The static flags on CustomVersionDialogActivity are all set before startVersionCheck
            // runs.
            CustomVersionDialogActivity.setCustomVersionDialogIndex(2);
            builder.setCustomDownloadActivityClass(VersionDialogActivity::class.java)


            CustomVersionDialogActivity.setCustomDownloading(true);
            builder.setCustomDownloadActivityClass(VersionDialogActivity::class.java)


            CustomVersionDialogActivity.setForceUpdate(false);
            // This call comes after the two VersionDialogActivity calls above, so
            // CustomVersionDialogActivity is the last class given to the builder.
            builder.setCustomDownloadActivityClass(CustomVersionDialogActivity::class.java)
            builder.setSilentDownload(false)
            builder.setForceRedownload(false)
            AllenChecker.startVersionCheck(this, builder.build())

        }
    }

    override fun initData() {

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // parseActivityResult returns null when the request code did not come from the scanner.
        // Those results are passed to super in the else branch.
        var result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            // The contents are null when the scan is cancelled, and in that case nothing happens.
            if (result.contents != null) {
                var resultString = result.contents;
                if (Patterns.WEB_URL.matcher(resultString).matches()) {
                    val intent =
                        Intent(this@AboutActivity, WebLiuLanActivity::class.java).putExtra(
                            "url",
                            resultString
                        )
                    startActivity(intent)
                } else {
                    showToast(this@AboutActivity, resultString)
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    override fun start() {

    }
}
