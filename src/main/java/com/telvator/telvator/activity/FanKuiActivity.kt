/*
 * Sends the text in the feedback field, together with the user's uid, as a form POST through the
 * application's shared Volley request queue. initView reads the uid and wires the screen so that
 * both the button and the Enter key lead to tjyijian. The reply is parsed as JSON. A "jg" of 1
 * opens a dialog whose positive button closes the screen. Any other value, a JSON parse error or a
 * network error shows the same failure toast.
 */
package com.telvator.telvator.activity

import android.content.Context
import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AlertDialog
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.telvator.telvator.MyApplication
import com.telvator.telvator.R
import com.telvator.telvator.base.BaseActivity
import com.telvator.telvator.showToast
import com.telvator.telvator.utils.AppUtils
import com.telvator.telvator.utils.StatusBarUtil
import kotlinx.android.synthetic.main.activity_fan_kui.*
import org.json.JSONException
import org.json.JSONObject

class FanKuiActivity : BaseActivity() {
    var uid: Long = 0

    override fun initData() {
    }

    override fun layoutId(): Int {
        return R.layout.activity_fan_kui
    }


    override fun initView() {
        // The uid is read only once, when the view is set up, so a later change to userInfo is not
        // seen here; with no logged-in user it stays 0 and 0 is what gets sent.
        uid = (application as MyApplication).userInfo?.uid ?: 0L
        StatusBarUtil.darkMode(this)
        StatusBarUtil.setPaddingSmart(this, toolbar)
        tv_version_name.text = "v${AppUtils.getVerName(MyApplication.context)}"
        toolbar.setNavigationOnClickListener { finish() }
        editTextFanKui.setSelection(0)
        // Text already in the field is wiped whenever it regains focus, so a draft is lost if
        // focus leaves and comes back.
        editTextFanKui.setOnFocusChangeListener { _, hasFocus ->
            if(hasFocus && editTextFanKui.getText().toString() != ""){editTextFanKui.setText("")}
        }
        editTextFanKui.setOnKeyListener(onKey)
        btnFanKui.setOnClickListener{
            tjyijian()
        }
    }

    // Enter hides the soft keyboard and submits the feedback, once per press (on its key up)
    internal var onKey =
        View.OnKeyListener { v, keyCode, event ->
            when (keyCode){
                KeyEvent.KEYCODE_ENTER -> if (event.action == KeyEvent.ACTION_UP) {
                    val manager = v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    if (manager.isActive) {
                        manager.hideSoftInputFromWindow(v.applicationWindowToken, 0)
                    }
                    tjyijian()
                }
            }
            // Returning false leaves the key event unconsumed, so the EditText still gets its own
            // handling of Enter.
            false
        }

    override fun start() {
    }

    fun  tjyijian() {
        println(editTextFanKui.text.toString())
        // The text is captured here, so getParams sends what the field held at submit time; an
        // empty field is not blocked and is sent as is.
        val yijian = editTextFanKui.text.toString()
        val queue = (application as MyApplication).requestQueue
        var urlstr = "http://www.appserver.example/app/i/fankuiyijian/"
        val stringRequest= object : StringRequest(Request.Method.POST, urlstr,
            Response.Listener<String> { response ->
                println(response)
                try {
                    val jsonObject = JSONObject(response)
                    if (jsonObject.getInt("jg") == 1) {
                        val alerBox = AlertDialog.Builder(this@FanKuiActivity)
                        alerBox.setTitle("系统提示")
                        alerBox.setMessage("您的意见提交成功，感谢您提出的宝贵意见！")
                        alerBox.setPositiveButton("确定") { dialogInterface: DialogInterface?, i: Int -> finish() }
                        // The negative button only dismisses the dialog, keeping the screen and
                        // its current text open for another submission.
                        alerBox.setNegativeButton("再提一个意见！") { dialogInterface: DialogInterface?, i: Int -> }
                        alerBox.show()
                    } else {
                        print("" + jsonObject.getInt("jg"))
                        showToast("提交失败！")
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    showToast("提交失败！")
                }
            },
            Response.ErrorListener { error ->
                print(error.message)
                showToast("提交失败！")
            }) {
            // Volley calls this to build the form-encoded POST body from the two captured values.
            override fun getParams(): Map<String, String> {
                val params: MutableMap<String, String> = java.util.HashMap()
                params["uid"] = uid.toString()
                params["yijian"] = yijian
                return params
            }
        }
        queue.add(stringRequest)
    }
}
