/*
 * Shows one editable profile field picked by the launching intent's extras, and on save posts that
 * field to the server on a background thread while returning the trimmed value to the caller.
 * initView reads the bundle, sets resultCode to 901–908 and reveals the matching field. baocun
 * uses resultCode to pick the field name, starts uploadFile, sets the result and finishes.
 * uploadFile copies the text into the shared userInfo and a form map, posts it with UploadUtil,
 * and sends message 3 or 4 to getMemberHandler, which shows a toast and on 3 persists userInfo.
 * finish() is called right after the thread starts, so the handler runs later, with the activity
 * already finishing.
 */
package com.telvator.telvator.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.Toast

import com.google.gson.Gson
import com.telvator.telvator.MyApplication
import com.telvator.telvator.R
import com.telvator.telvator.base.BaseActivity
import com.telvator.telvator.bean.UserInfo
import com.telvator.telvator.chongxie.UploadUtil
import com.telvator.telvator.chongxie.city.ResTishi
import com.telvator.telvator.utils.StatusBarUtil

import java.io.File

import kotlinx.android.synthetic.main.activity_edit_grxx.*

import org.json.JSONException
import org.json.JSONObject

/**
 * 编辑个人信息 Activity
 */
class EditGrxxActivity : BaseActivity() {
    /**
     * Holds the edit type, 901–908, set in initView and read by baocun. It stays 0 when the bundle
     * has none of the known keys, and then saving does nothing.
     */
    var resultCode = 0
    lateinit var appData: MyApplication
    /**
     * The same object as appData.userInfo, so uploadFile's assignments change the app-wide profile
     * in memory straight away.
     */
    lateinit var userInfo: UserInfo
    override fun initView() {
        StatusBarUtil.darkMode(this)
        StatusBarUtil.setPaddingSmart(this, toolbar)
        toolbar.setNavigationOnClickListener { finish() }
        val bundle: Bundle? = intent.extras
        tv_header_title.text = "个人信息"
        appData = this.application as MyApplication
        // Throws NullPointerException if appData.userInfo is null, so this screen needs a
        // logged-in user.
        userInfo = appData.userInfo!!
        // The checks run in order and each one overwrites resultCode and the title. If several
        // keys are present, the last one wins: nickname plus bio gives 907 and the bio title.
        // Every matching field is still made visible.
        if (bundle?.getString("nickname") != null) {
            resultCode = 901
            tv_header_title.text = "修改昵称"
            nickname.setText(bundle.getString("nickname"))
            nickname.visibility = View.VISIBLE
        }
        if (bundle?.getString("qq") != null) {
            resultCode = 902
            tv_header_title.text = "修改QQ或微信"
            qq.setText(bundle.getString("qq"))
            qq.visibility = View.VISIBLE
        }
        if (bundle?.getString("realname") != null) {
            resultCode = 903
            tv_header_title.text = "修改真实姓名"
            realname.setText(bundle.getString("realname"))
            realname.visibility = View.VISIBLE
        }
        if (bundle?.getString("email") != null) {
            resultCode = 904
            tv_header_title.text = "修改email"
            email.setText(bundle.getString("email"))
            email.visibility = View.VISIBLE
        }
        if (bundle?.getString("company") != null) {
            resultCode = 905
            tv_header_title.text = "修改单位名称"
            company.setText(bundle.getString("company"))
            company.visibility = View.VISIBLE
        }
        if (bundle?.getString("position") != null) {
            resultCode = 906
            tv_header_title.text = "修改职位"
            position.setText(bundle.getString("position"))
            position.visibility = View.VISIBLE
        }
        if (bundle?.getString("bio") != null) {
            resultCode = 907
            tv_header_title.text = "修改一句话简介"
            bio.setText(bundle.getString("bio"))
            bio.visibility = View.VISIBLE
        }
        if (bundle?.getString("interest") != null) {
            resultCode = 908
            tv_header_title.text = "修改兴趣爱好"
            interest.setText(bundle.getString("interest"))
            interest.visibility = View.VISIBLE
        }
        // The only save trigger. There is no validation, so an empty field is posted and returned
        // as an empty string.
        tv_fenxiang.setOnClickListener { baocun() }
    }

    /**
     * Each branch starts the upload with the field name and then returns the trimmed text under
     * the same extra key, with resultCode as the result code. The upload posts the untrimmed text,
     * so " Tom " is sent as " Tom " but returned as "Tom".
     */
    fun baocun() {
        if (resultCode == 901) {
            uploadFile("nickname")
            val intent = Intent()
            intent.putExtra("nickname", nickname.text.toString().trim())
            setResult(resultCode, intent)
            finish()
        } else if (resultCode == 902) {
            uploadFile("qq")
            val intent = Intent()
            intent.putExtra("qq", qq.text.toString().trim())
            setResult(resultCode, intent)
            finish()
        } else if (resultCode == 903) {
            uploadFile("realname")
            val intent = Intent()
            intent.putExtra("realname", realname.text.toString().trim())
            setResult(resultCode, intent)
            finish()
        } else if (resultCode == 904) {
            uploadFile("email")
            val intent = Intent()
            intent.putExtra("email", email.text.toString().trim())
            setResult(resultCode, intent)
            finish()
        } else if (resultCode == 905) {
            uploadFile("company")
            val intent = Intent()
            intent.putExtra("company", company.text.toString().trim())
            setResult(resultCode, intent)
            finish()
        } else if (resultCode == 906) {
            uploadFile("position")
            val intent = Intent()
            intent.putExtra("position", position.text.toString().trim())
            setResult(resultCode, intent)
            finish()
        } else if (resultCode == 907) {
            uploadFile("bio")
            val intent = Intent()
            intent.putExtra("bio", bio.text.toString().trim())
            setResult(resultCode, intent)
            finish()
        } else if (resultCode == 908) {
            uploadFile("interest")
            val intent = Intent()
            intent.putExtra("interest", interest.text.toString().trim())
            setResult(resultCode, intent)
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
    }

    override fun layoutId(): Int {
        return R.layout.activity_edit_grxx
    }

    override fun initData() {}
    override fun start() {}
    /**
     * Built with the no-argument Handler constructor while the activity is being constructed, so
     * it is bound to the main looper, and its toasts and saves run on the UI thread.
     */
    internal var getMemberHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                // Expects msg.obj to be a JSONObject whose nonzero "jg" means the name is taken. A
                // missing key is caught and only logged.
                2 -> {
                    val response = msg.obj as JSONObject
                    try {
                        if (response.getInt("jg") != 0) {
                            Toast.makeText(this@EditGrxxActivity, "此用户名已经存在不能注册！", Toast.LENGTH_SHORT).show()
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
                3 -> {
                    val jsonString = msg.obj.toString()
                    // What 3 carries the raw reply string. It is parsed into ResTishi, and its
                    // tishi text is shown as the server's message.
                    val resTishi = Gson().fromJson(jsonString, ResTishi::class.java)
                    Toast.makeText(this@EditGrxxActivity, resTishi.tishi, Toast.LENGTH_SHORT).show()
                    // Saves userInfo, which uploadFile has already changed, under the current
                    // loginType. Throws if loginType is null.
                    appData.sharePreferencesUserInfo(userInfo, appData.loginType!!) //将新数据保存到sharePreferences里！
                }
                // On failure the in-memory userInfo still holds the new value, but it is not
                // written to preferences.
                4 -> Toast.makeText(this@EditGrxxActivity, "修改失败！", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private val actionUrl = "https://www.appserver.example/app/i/appeditprofile"

    /**
     * 在后台线程把指定字段的修改提交到服务器
     *
     * @param fieldname 要修改的字段名
     */
    private fun uploadFile(fieldname: String) {
        // The request runs on a new thread because Android forbids network calls on the main
        // thread. Results come back only through getMemberHandler.
        object : Thread() {
            override fun run() {
                // 上传的表单参数部分
                val param: MutableMap<String, String> = HashMap()
                // uid, state and password go with every request to identify the account, whichever
                // field is edited.
                param["uid"] = userInfo.uid.toString()
                param["state"] = "YOUR_STATE_KEY"
                param["password"] = userInfo.password
                // Adds just the named field to the form and mirrors it into userInfo. An unknown
                // name sends only the three account fields and changes nothing locally.
                if (fieldname == "nickname") {
                    param["nickname"] = nickname.text.toString()
                    userInfo.nickname = nickname.text.toString()
                } else if (fieldname == "qq") {
                    param["qq"] = qq.text.toString()
                    userInfo.qq = qq.text.toString()
                } else if (fieldname == "realname") {
                    param["realname"] = realname.text.toString()
                    userInfo.realname = realname.text.toString()
                } else if (fieldname == "email") {
                    param["email"] = email.text.toString()
                    userInfo.email = email.text.toString()
                } else if (fieldname == "company") {
                    param["company"] = company.text.toString()
                    userInfo.company = company.text.toString()
                } else if (fieldname == "position") {
                    param["position"] = position.text.toString()
                    userInfo.position = position.text.toString()
                } else if (fieldname == "bio") {
                    param["bio"] = bio.text.toString()
                    userInfo.bio = bio.text.toString()
                } else if (fieldname == "interest") {
                    param["interest"] = interest.text.toString()
                    userInfo.interest = interest.text.toString()
                }
                // Logs the form with the password key removed.
                print("canshu:${param.filterKeys { it != "password" }}")
                // 要上传的文件
                val files: MutableMap<String, File> = HashMap()
                try {
                    // Blocks this thread until the reply arrives. Any exception, network or parse,
                    // falls to the catch and becomes what 4.
                    val memberJsonString = UploadUtil.post(actionUrl, param, files)
                    val msg = Message()
                    msg.what = 3
                    msg.obj = memberJsonString
                    getMemberHandler.sendMessage(msg)
                } catch (e: Exception) {
                    println("上传失败$e")
                    val msg = Message()
                    msg.what = 4
                    getMemberHandler.sendMessage(msg)
                }
            }
        }.start()
    }
}
