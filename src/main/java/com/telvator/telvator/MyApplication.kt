/*
 * Application subclass that keeps app-wide state: login type, user profile, device ID, banner flag
 * and the WeChat API handle. It restores that state from SharedPreferences at startup. onCreate
 * sets the static and instance context, adds a Logger adapter that accepts no messages and
 * registers lifecycle logging. It then registers with WeChat, loads the stored profile, reuses or
 * derives a device ID, reports that ID with a Volley GET and reads the first-banner flag. The
 * profile must load before the device ID step, because that step reads userInfo's uid.
 * sharePreferencesUserInfo writes the same "userinfo" keys that getUserInfoBySharePreferences
 * reads, and checkUpdate starts a version check when called.
 */
package com.telvator.telvator

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.multidex.MultiDex
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger
import com.orhanobut.logger.PrettyFormatStrategy
import com.telvator.telvator.activity.CustomVersionDialogActivity
import com.telvator.telvator.bean.UserInfo
import com.telvator.telvator.chongxie.version.core.AllenChecker
import com.telvator.telvator.chongxie.version.core.VersionDialogActivity
import com.telvator.telvator.chongxie.version.core.VersionParams
import com.telvator.telvator.service.VersionMainService
import com.telvator.telvator.utils.DisplayManager
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.util.Date
import kotlin.properties.Delegates

class MyApplication : Application() {
    /**
     * Stays null until getUserInfoBySharePreferences runs; it becomes "" when no login type is
     * stored.
     */
    var loginType :String ?= null
    /**
     * Assigned in onCreate before shebeizhuce reads its uid with !!, so calling shebeizhuce before
     * the profile loads would throw a NullPointerException.
     */
    var userInfo :UserInfo ?= null
    //android微信Api
    var api: IWXAPI? = null
    //浮动菜单按钮点击的按钮索引，在多个界面间传递，所以定义为全局变量
    var fab_click :Int = 0
    /**
     * Set in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var CONTEXT :MyApplication
    //设备注册ID
    var shebeizhuce_id :String = ""
    //首次轮播图填充标志，默认是no
    var islunbo :String = "no"
    //消息module的总条数
    var xiaoxicount :Int = 0

    //勾选index索引
    var tanchuAdIndex: Int = 0

    // One Volley queue for the whole app: each Volley.newRequestQueue starts dispatcher threads that are never stopped.
    val requestQueue: RequestQueue by lazy { Volley.newRequestQueue(this) }

    companion object {
        val TAG: String = MyApplication::class.java.getSimpleName()
        /**
         * Reading this before onCreate assigns it throws IllegalStateException, and the private
         * setter means only MyApplication can assign it.
         */
        var context:Context by Delegates.notNull()
            private set

    }


    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // MultiDex.install runs here, before onCreate, so classes in secondary dex files can load
        // once the app starts running its own code.
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()

        // Both contexts are set first so that the helpers called below, and any code they reach,
        // can already use them.
        context = applicationContext
        CONTEXT = this
        initConfig()
        DisplayManager.init(this)


        // Only the created, started and destroyed callbacks log the activity class name; the other
        // callbacks do nothing.
        registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks)
        //android微信登录接口分享
        this.api= WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true)
        // registerApp gets the same ID that was passed to createWXAPI.
        api!!.registerApp("YOUR_WECHAT_APP_ID")
        //在app运行之前就得拿到userinfo.
        getUserInfoBySharePreferences()
        //生成当前设备的id并提交给服务器
        shebeizhuce()
        System.out.print("默认"+ this.islunbo)
        //读取第一次填充轮播图文件
        shoucilunbotu()
        System.out.print("读取文件后"+ this.islunbo)



    }

    private val mActivityLifecycleCallbacks : ActivityLifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            Log.d(TAG, "onCreated: " + activity.componentName.className)
        }


        override fun onActivityStarted(activity: Activity) {
            Log.d(TAG, "onStart: " + activity.componentName.className)
        }

        override fun onActivityResumed(activity: Activity) {

        }

        override fun onActivityPaused(activity: Activity) {

        }

        override fun onActivityStopped(activity: Activity) {

        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

        }

        override fun onActivityDestroyed(activity: Activity) {
            Log.d(TAG, "onDestroy: " + activity.componentName.className)
        }
    }
    var scope :String? = null
    var code :String? = null
    var openid :String? = null
    var unionid :String? = null

    /**
     * 读取第一次填充轮播图结果
     */
    fun shoucilunbotu(){
        //Activity有getSharedPreferences()方法
        val sharedPreferences =  this@MyApplication.getSharedPreferences("shoucilunbotu", Context.MODE_PRIVATE)
        //判断文件是空，不空读动文件内容
        if (sharedPreferences != null) {
            //第一个参数是文件关键字.
            //第二个参数是缺省值
            islunbo = sharedPreferences.getString("islunbo" , "").toString()
            println("读取文件结果"+ islunbo)

            // The read defaults to "", so a first launch with no stored key takes the else branch.
            if(islunbo.isNotEmpty()&&islunbo.isNotEmpty()){
                println("读取出来的文件的："+ islunbo)
            }else{
                //文件不存在时候
                this.islunbo = "no"

                val editor = this@MyApplication.getSharedPreferences("shoucilunbotu", Context.MODE_PRIVATE).edit()
                editor.putString("islunbo", this.islunbo)
                // On that first run "no" is stored, so later launches read "no" unless something
                // else rewrites the key. commit writes synchronously and its boolean result is
                // ignored.
                editor.commit()
            }
        }else{
            println("没有读取到文件："+ islunbo)
            val editor = this@MyApplication.getSharedPreferences("shoucilunbotu", Context.MODE_PRIVATE).edit()
            editor.putString("islunbo", this.islunbo)
            editor.commit()

        }

    }




   fun shebeizhuce(){
       //Activity有getSharedPreferences()方法
       val sharedPreferences =  this@MyApplication.getSharedPreferences("shebeizhuce", Context.MODE_PRIVATE)
       //判断文件是空，不空读动文件内容
       if (sharedPreferences != null) {
           //第一个参数是文件关键字.
           //第二个参数是缺省值
           this.shebeizhuce_id = sharedPreferences.getString("shebeizhuce_id" , "").toString()

           // With no stored ID, the else branch builds "android_" plus the current epoch
           // milliseconds plus "_" plus 13 digits. Each digit is the length mod 10 of a Build
           // field, in the order BOARD to USER; for example, a 12-character MODEL contributes "2".
           // The ID is saved, so later launches reuse it.
           if(shebeizhuce_id.isNotEmpty()){
               println("读取出来的文件的："+ this.shebeizhuce_id)
           }else{
               //文件不存在时候，用时间戳和设备信息生成id并保存
               this.shebeizhuce_id =  "android_"+Date().getTime().toString()+"_" + "".plus(Build.BOARD.length%10).plus(Build.BRAND.length%10).plus(Build.CPU_ABI.length%10).plus(Build.DEVICE.length%10).plus(Build.DISPLAY.length%10).plus(Build.HOST.length%10).plus(Build.ID.length%10).plus(Build.MANUFACTURER.length%10).plus(Build.MODEL.length%10).plus(Build.PRODUCT.length%10).plus(Build.TAGS.length%10).plus(Build.TYPE.length%10).plus(Build.USER.length%10).toString()
               println(this.shebeizhuce_id)
               println(this.shebeizhuce_id.length)
               println(this.shebeizhuce_id.replace(("-").toRegex(),""))
               println(this.shebeizhuce_id.replace(("-").toRegex(),"").length)
               // Persisting the ID means the timestamp part is fixed at the first launch and not
               // regenerated.
               val editor = this@MyApplication.getSharedPreferences("shebeizhuce", Context.MODE_PRIVATE).edit()
               editor.putString("shebeizhuce_id",  this.shebeizhuce_id)
               editor.commit()
           }
       }else{
           // Uses the same formula as the branch above, so both paths give IDs of the same shape.
           this.shebeizhuce_id =  "android_"+Date().getTime().toString()+"_" + "".plus(Build.BOARD.length%10).plus(Build.BRAND.length%10).plus(Build.CPU_ABI.length%10).plus(Build.DEVICE.length%10).plus(Build.DISPLAY.length%10).plus(Build.HOST.length%10).plus(Build.ID.length%10).plus(Build.MANUFACTURER.length%10).plus(Build.MODEL.length%10).plus(Build.PRODUCT.length%10).plus(Build.TAGS.length%10).plus(Build.TYPE.length%10).plus(Build.USER.length%10)
           println(this.shebeizhuce_id)
           println(this.shebeizhuce_id.length)
           println(this.shebeizhuce_id.replace(("-").toRegex(),""))
           println(this.shebeizhuce_id.replace(("-").toRegex(),"").length)
           val editor = this@MyApplication.getSharedPreferences("shebeizhuce", Context.MODE_PRIVATE).edit()
           editor.putString("shebeizhuce_id",  this.shebeizhuce_id)
           editor.commit()

       }

       // Runs on every launch, so the server gets the ID at each start even when it is reused. The
       // uid is 0 when no profile has been stored.
       this.updateshebeizhuce(this.shebeizhuce_id,this.userInfo!!.uid)
   }

    /**
     * 更新设备id
     * */
    fun updateshebeizhuce(androidsbid :String , dquid : Long){
        println("更新设备id:"+ this.shebeizhuce_id)
        // A new queue is created on each call instead of using requestQueue.
        val queue = Volley.newRequestQueue(applicationContext)
        // The ID and uid are appended as raw path segments. The ID holds only letters, digits and
        // underscores, so it needs no escaping.
        var url = "http://www.store.example/app/server/androidshebeizhuce/state/STATE_TOKEN_PLACEHOLDER/androidsbid/" + androidsbid + "/dquid/" + dquid
        val request = JsonObjectRequest(
            Request.Method.GET, url, null,
            // 回调参数 response 就是服务器返回的数据
            Response.Listener { response ->
                println( "response=$response" )
            },
            Response.ErrorListener { error -> println( "有问题！$error" ) }
        )
        // 放入请求队列
        queue.add(request)
        println("1111111111111111111")
    }

    /**
     * 检查更新
     */
    fun checkUpdate() {
        val builder = VersionParams.Builder().setRequestUrl("https://www.store.example/version.xml").setService(VersionMainService::class.java)
        val context = this
        // Any running VersionMainService is stopped before a new check starts.
        stopService(Intent(context, VersionMainService::class.java))


        try {
            builder.setPauseRequestTime(java.lang.Long.valueOf("30"))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // These static flags on CustomVersionDialogActivity are set before startVersionCheck, so
        // they are in place when the dialog reads them. customDownloadActivityClass is assigned
        // three times below, and only the last value, CustomVersionDialogActivity, reaches
        // build().
        CustomVersionDialogActivity.customVersionDialogIndex = 2
        builder.customDownloadActivityClass = VersionDialogActivity::class.java
        CustomVersionDialogActivity.isCustomDownloading = true
        builder.customDownloadActivityClass = VersionDialogActivity::class.java
        CustomVersionDialogActivity.isForceUpdate = false
        builder.customDownloadActivityClass = CustomVersionDialogActivity::class.java
        builder.setSilentDownload(false)
        builder.setForceRedownload(false)
        AllenChecker.startVersionCheck(context, builder.build())
    }

    fun getUserInfoBySharePreferences(){
        //Activity有getSharedPreferences()方法
        val sharedPreferences =  this@MyApplication.getSharedPreferences("userinfo", Context.MODE_PRIVATE)
        //判断文件是空，不空读动文件内容
        if (sharedPreferences != null) {
            //第一个参数是文件关键字.
            //第二个参数是缺省值
            loginType = sharedPreferences.getString("logintype" , "")
            // uid is stored as a string, and the "0" default gives 0 when the key is missing. A
            // non-numeric stored value would throw NumberFormatException inside onCreate.
            val uid = sharedPreferences.getString("uid" , "0")!!.toLong()
            val resideprovince = sharedPreferences.getString("resideprovince" , "")!!
            val residecity = sharedPreferences.getString("residecity" , "")!!
            val username = sharedPreferences.getString("username" , "")!!
            val bio = sharedPreferences.getString("bio" , "")!!
            val nickname = sharedPreferences.getString("nickname" , "")!!
            val interest = sharedPreferences.getString("interest" , "")!!
            val gender = sharedPreferences.getString("gender" , "")!!
            val headerurl = sharedPreferences.getString("headerurl" , "")!!
            val qq = sharedPreferences.getString("qq" , "")!!
            val mobile = sharedPreferences.getString("mobile" , "")!!
            val email = sharedPreferences.getString("email" , "")!!
            val realname = sharedPreferences.getString("realname" , "")!!
            val company = sharedPreferences.getString("company" , "")!!
            val position = sharedPreferences.getString("position" , "")!!
            val password = sharedPreferences.getString("password" , "")!!
            val birthyear = sharedPreferences.getString("birthyear" , "")!!
            val birthmonth = sharedPreferences.getString("birthmonth" , "")!!
            val birthday = sharedPreferences.getString("birthday" , "")!!

            // The argument order must match UserInfo's constructor, because every field except uid
            // is a String and a swap would not be caught at compile time.
            userInfo = UserInfo(uid ,resideprovince,residecity,username,bio,nickname,interest,gender,headerurl,qq,mobile,email,realname,company,position,password,birthyear,birthmonth,birthday)
        }else{
            //文件不存在时候
            loginType = ""
            userInfo  = UserInfo(0,"","","","","","","","","","","","","","","","","","")

        }
    }


    /**
     * Only loginType is updated in memory here; the userInfo field keeps its old value until
     * someone reassigns it. uid is written as a string, so the toLong in the reader reads it back.
     */
    fun sharePreferencesUserInfo(userInfotmp :UserInfo , loginTypetmp: String){
        this.loginType = loginTypetmp
        val editor = this@MyApplication.getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit()
        editor.putString("uid", userInfotmp.uid.toString())
        editor.putString("logintype", loginTypetmp)
        editor.putString("username", userInfotmp.username)
        editor.putString("nickname", userInfotmp.nickname)
        editor.putString("resideprovince", userInfotmp.resideprovince)
        editor.putString("residecity", userInfotmp.residecity)
        editor.putString("bio", userInfotmp.bio)
        editor.putString("interest", userInfotmp.interest)
        editor.putString("gender", userInfotmp.gender)
        editor.putString("headerurl", userInfotmp.headerurl)
        editor.putString("qq", userInfotmp.qq)
        editor.putString("mobile", userInfotmp.mobile)
        editor.putString("email", userInfotmp.email)
        editor.putString("company", userInfotmp.company)
        editor.putString("position", userInfotmp.position)
        editor.putString("password", userInfotmp.password)
        editor.putString("realname", userInfotmp.realname)
        editor.putString("birthyear", userInfotmp.birthyear)
        editor.putString("birthmonth", userInfotmp.birthmonth)
        editor.putString("birthday", userInfotmp.birthday)

        // commit writes all keys at once and synchronously, so a read right after this call sees
        // the new values.
        editor.commit()

    }

    private fun initConfig() {
        val formatStrategy = PrettyFormatStrategy.newBuilder()
                .showThreadInfo(false)  // 是否显示线程信息
                .methodCount(0)         // 显示的方法行数
                .methodOffset(7)        // 隐藏内部方法调用偏移
                .tag("hao_zz")        // 自定义全局tag
                .build()
        // isLoggable always returns false, so this adapter drops every message passed to Logger
        // and the format settings above are never applied to output.
        Logger.addLogAdapter(object : AndroidLogAdapter(formatStrategy) {
            override fun isLoggable(priority: Int, tag: String?): Boolean {
                return false;
            }
        })
    }

}
