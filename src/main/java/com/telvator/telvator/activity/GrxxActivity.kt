/*
 * Shows and edits the signed-in user's profile: text fields, gender, birth date, province and city
 * of residence, and the avatar image. initView fills the labels from the UserInfo held by
 * MyApplication and wires each row to an editor screen, a picker or a dialog. Each change is
 * posted on its own worker thread through UploadUtil.post, and the reply comes back as a Message
 * to a main-thread Handler that shows a toast and saves the user locally. The avatar goes through
 * several steps: capture or pick, then crop to a file, then decode and rewrite to a fixed upload
 * file, then send, then reload with Glide. The region picker data is parsed once, off the main
 * thread, and the isLoaded and thread fields gate that parse.
 */
package com.telvator.telvator.activity

import android.app.Dialog
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.provider.MediaStore
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.bigkoo.pickerview.OptionsPickerView
import com.bigkoo.pickerview.TimePickerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.telvator.telvator.MyApplication
import com.telvator.telvator.R
import com.telvator.telvator.base.BaseActivity
import com.telvator.telvator.bean.UserInfo
import com.telvator.telvator.bean.city.GetJsonDataUtil
import com.telvator.telvator.bean.city.JsonBean
import com.telvator.telvator.chongxie.UploadUtil
import com.telvator.telvator.chongxie.city.ResTishi
import com.telvator.telvator.showToast
import com.telvator.telvator.utils.StatusBarUtil
import com.telvator.telvator.utils.Tools

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Relies on BaseActivity to inflate layoutId() and to call initView; fields marked lateinit are
 * only safe after their assigning step has run.
 */
class GrxxActivity : BaseActivity() {
    /**
     * Set in initView from the Application object; it holds the shared userInfo and loginType and
     * persists them through sharePreferencesUserInfo.
     */
    lateinit var appData: MyApplication
    /**
     * Same object as appData.userInfo, so the field edits made in uploadProfileField show up in
     * the shared copy that profileFieldHandler later persists.
     */
    lateinit var userInfo: UserInfo

    lateinit var touxiang: ImageView
    /**
     * Assigned only inside showgender, so it must not be touched before the gender row has been
     * tapped.
     */
    lateinit var genderDialog: Dialog
    /**
     * Assigned in showHeadeditDialog; the avatar upload result in getMemberHandler dismisses it,
     * which works because the avatar flow always starts from that dialog.
     */
    lateinit var headeditDialog: Dialog
    lateinit var radioNan: RadioButton
    lateinit var radioNv: RadioButton
    lateinit var group: RadioGroup
    lateinit var btnUpdate: Button
    lateinit var shangchuan: Button

    /**
     * File URI that the crop activity writes to, set by startBigPhotoZoom; it stays null when
     * external storage is not mounted, and the crop-result branches dereference it with !!.
     */
    private var mImageUri: Uri? = null
    /**
     * Built once by initTimePicker; the birth row's click handler calls show() on it with !!, so
     * initTimePicker must run before that listener can fire.
     */
    private var pvTime: TimePickerView? = null
    /**
     * Three parallel lists indexed as [province], [province][city] and [province][city][area]; the
     * picker needs the same index to mean the same place in all three.
     */
    private var options1Items = ArrayList<JsonBean>()
    private val options2Items = ArrayList<ArrayList<String>>()
    private val options3Items = ArrayList<ArrayList<ArrayList<String>>>()

    /**
     * Becomes true only after MSG_LOAD_SUCCESS is handled; until then, region taps start the parse
     * instead of opening the picker.
     */
    var isLoaded = false

    /**
     * Runs the screen setup in order: status bar, login check, labels with edit launchers, avatar,
     * region rows, date picker, gender, birth label; returning early after the login check skips
     * all listeners.
     */
    override fun initView() {
        StatusBarUtil.darkMode(this)
        StatusBarUtil.setPaddingSmart(this, findViewById<Toolbar>(R.id.toolbar))
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            finish()
        }
        // The cast assumes the manifest names MyApplication as the Application class; otherwise
        // this throws ClassCastException.
        appData = application as MyApplication


        // Throws NullPointerException if no user is stored, so the screen must only be opened for
        // a signed-in user.
        userInfo = appData.userInfo!!

        password = userInfo.password


        // A stored password equal to the same literal the password field starts with is treated as
        // not logged in: the shared user is cleared, the saved user is rewritten with an empty
        // login type, and the screen closes.
        if (password == "telvator") {
            appData.userInfo = null
            appData.loginType = ""
            appData.sharePreferencesUserInfo(userInfo,"")
            Toast.makeText(this, "您还没有登录，请登录！", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

    
        // Each text row follows one pattern: show the value or 无 when null, and on tap open
        // EditGrxxActivity with the value under a key named after the field. Request codes 801 to
        // 808 tell the editor results apart in onActivityResult.
        findViewById<TextView>(R.id.qq).text = userInfo.qq ?: "无"
        findViewById<RelativeLayout>(R.id.qqk).setOnClickListener {
            val bundle = Bundle()
            bundle.putString("qq", userInfo.qq ?: "123456")
            val intent = Intent(this@GrxxActivity, EditGrxxActivity::class.java)
            intent.putExtras(bundle)
            this@GrxxActivity.startActivityForResult(intent, 802)
        }
    
        findViewById<TextView>(R.id.nickname).text = userInfo.nickname ?: "无"
        findViewById<RelativeLayout>(R.id.nicknamek).setOnClickListener {
            val bundle = Bundle()
            bundle.putString("nickname", userInfo.nickname ?: "无")
            val intent = Intent(this@GrxxActivity, EditGrxxActivity::class.java)
            intent.putExtras(bundle)
            this@GrxxActivity.startActivityForResult(intent, 801)
        }

        findViewById<TextView>(R.id.realname).text = userInfo.realname ?: "无"
        findViewById<RelativeLayout>(R.id.realnamek).setOnClickListener {
            val bundle = Bundle()
            bundle.putString("realname", userInfo.realname ?: "无")
            val intent = Intent(this@GrxxActivity, EditGrxxActivity::class.java)
            intent.putExtras(bundle)
            this@GrxxActivity.startActivityForResult(intent, 803)
        }

        findViewById<TextView>(R.id.email).text = userInfo.email ?: "无"
        findViewById<RelativeLayout>(R.id.emailk).setOnClickListener {
            val bundle = Bundle()
            bundle.putString("email", userInfo.email ?: "无")
            val intent = Intent(this@GrxxActivity, EditGrxxActivity::class.java)
            intent.putExtras(bundle)
            this@GrxxActivity.startActivityForResult(intent, 804)
        }


        findViewById<TextView>(R.id.company).text = userInfo.company ?: "无"
        findViewById<RelativeLayout>(R.id.companyk).setOnClickListener {
            val bundle = Bundle()
            bundle.putString("company", userInfo.company ?: "无")
            val intent = Intent(this@GrxxActivity, EditGrxxActivity::class.java)
            intent.putExtras(bundle)
            this@GrxxActivity.startActivityForResult(intent, 805)
        }

        findViewById<TextView>(R.id.position).text = userInfo.position ?: "无"
        findViewById<RelativeLayout>(R.id.positionk).setOnClickListener {
            val bundle = Bundle()
            bundle.putString("position", userInfo.position ?: "无")
            val intent = Intent(this@GrxxActivity, EditGrxxActivity::class.java)
            intent.putExtras(bundle)
            this@GrxxActivity.startActivityForResult(intent, 806)
        }

        // Bio and interest show a fixed prompt here instead of the stored value; the stored value
        // is only passed to the editor.
        findViewById<TextView>(R.id.bio).text = "填写"
        findViewById<RelativeLayout>(R.id.biok).setOnClickListener {
            val bundle = Bundle()
            bundle.putString("bio", userInfo.bio ?: "无填写")
            val intent = Intent(this@GrxxActivity, EditGrxxActivity::class.java)
            intent.putExtras(bundle)
            this@GrxxActivity.startActivityForResult(intent, 807)
        }

        findViewById<TextView>(R.id.interest).text = "填写"
        findViewById<RelativeLayout>(R.id.interestk).setOnClickListener {
            val bundle = Bundle()
            bundle.putString("interest", userInfo.interest ?: "无填写")
            val intent = Intent(this@GrxxActivity, EditGrxxActivity::class.java)
            intent.putExtras(bundle)
            this@GrxxActivity.startActivityForResult(intent, 808)
        }

        // Loads the avatar before the tap listeners are set, preferring the locally saved upload
        // file over the server URL.
        setHeadimg()



        // The avatar label and the image share the same handler: they ask for storage permission
        // on Android 6.0 and later, then open the bottom sheet at once, without waiting for the
        // permission result.
        findViewById<TextView>(R.id.headImgk).setOnClickListener {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Tools.verifyStoragePermissions(this)
            }
            showHeadeditDialog()
        }


        findViewById<ImageView>(R.id.headImg).setOnClickListener {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Tools.verifyStoragePermissions(this)
            }
            showHeadeditDialog()
        }



        // On the first tap the region data is loaded through mHandler, and the picker opens itself
        // when parsing succeeds. Later taps open it directly.
        findViewById<RelativeLayout>(R.id.residecityk).setOnClickListener {
            if (isLoaded) {
                ShowPickerView()
            } else {
                mHandler.sendEmptyMessage(MSG_LOAD_DATA)
            }
        }

        findViewById<RelativeLayout>(R.id.resideprovincek).setOnClickListener {
            if (isLoaded) {
                ShowPickerView()
            } else {
                mHandler.sendEmptyMessage(MSG_LOAD_DATA)
            }
        }

        // Builds the picker from the birthyear, birthmonth and birthday fields as they are at this
        // point in initView.
        initTimePicker()
        findViewById<RelativeLayout>(R.id.birthk).setOnClickListener {
            pvTime!!.show()
        }

        // The server and the local copy can hold gender either as codes 1 and 2 or as the Chinese
        // words, so both forms are accepted; any other value, null included, shows 未选.
        if (userInfo.gender == "1") {
            findViewById<TextView>(R.id.gender).text = "男"
        } else if (userInfo.gender == "男") {
            findViewById<TextView>(R.id.gender).text = "男"
        } else if (userInfo.gender == "2" || userInfo.gender == "女") {
            findViewById<TextView>(R.id.gender).text = "女"
        } else {
            findViewById<TextView>(R.id.gender).text = "未选"
        }
        findViewById<RelativeLayout>(R.id.genderk).setOnClickListener {
            showgender()
        }

        // Copies the stored birth parts into the activity fields that getTime and
        // uploadProfileField share. Null parts would print as the text null in the label.
        birthyear=userInfo.birthyear
        birthmonth= userInfo.birthmonth
        birthday= userInfo.birthday
        findViewById<TextView>(R.id.birth).text = userInfo.birthyear+"-"+userInfo.birthmonth+"-"+userInfo.birthday


    }


    /**
     * Sets the wheel to start at the date made of the current birth fields, limited to the range
     * between the start and end calendars, with only year, month and day columns shown; toInt
     * throws NumberFormatException if any part is not numeric.
     */
    private fun initTimePicker() {

        // For example, birthmonth 10 becomes month index 9 here, which Calendar reads as October.
        val selectedDate = Calendar.getInstance()
        selectedDate.set(birthyear.toInt(), birthmonth.toInt() - 1, birthday.toInt())//注：月份是从0开始，所以月份的参数要比实际的月份小一个月

        val startDate = Calendar.getInstance()
        startDate.set(1900, 0, 23)
        val endDate = Calendar.getInstance()
        endDate.set(2030, 11, 28)

        // On confirm, getTime runs first because it rewrites the three birth fields; only then do
        // the three uploads start, each on its own thread and each sending a single part.
        pvTime = TimePickerView.Builder(this@GrxxActivity, object : TimePickerView.OnTimeSelectListener {
            override fun onTimeSelect(date: Date, v: View?) {
                findViewById<TextView>(R.id.birth).text = getTime(date)
                uploadProfileField("birthday")
                uploadProfileField("birthmonth")
                uploadProfileField("birthyear")
            }
        }).setType(booleanArrayOf(true, true, true, false, false, false))
            .setLabel("", "", "", "", "", "")
            .isCenterLabel(false)
            .setDividerColor(Color.DKGRAY)
            .setContentSize(21)
            .setDate(selectedDate)
            .setRangDate(startDate, endDate)
            .setDecorView(null)
            .build()
    }

    /**
     * Besides formatting the label, this rewrites birthday, birthmonth and birthyear as two-, two-
     * and four-digit strings, zero-padded, so a day of 3 is stored as 03.
     */
    private fun getTime(date: Date): String {//可根据需要自行截取数据显示
        val format = SimpleDateFormat("yyyy-MM-dd")
        birthday =SimpleDateFormat("dd").format(date)
        birthmonth =SimpleDateFormat("MM").format(date)
        birthyear =SimpleDateFormat("yyyy").format(date)
        return format.format(date)
    }

    /**
     * Builds a fresh three-level picker on each call from the parsed lists. Only the first two
     * levels are written to the screen and uploaded; the area level is shown for choosing but not
     * kept.
     */
    internal fun ShowPickerView() {// 弹出选择器

        val pvOptions = OptionsPickerView.Builder(this@GrxxActivity, object : OptionsPickerView.OnOptionsSelectListener {
            override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {
                //返回的分别是三个级别的选中位置
                val tx = options1Items[options1].pickerViewText + options2Items[options1][options2] + options3Items[options1][options2][options3]

                findViewById<TextView>(R.id.resideprovince).text = options1Items[options1].pickerViewText
                findViewById<TextView>(R.id.residecity).text = options2Items[options1][options2]
                // The province upload and the city upload run as two independent requests, and
                // their replies may come back in either order.
                uploadProfileField("resideprovince")
                uploadProfileField("residecity")
            }
        }).setTitleText("城市选择").setDividerColor(Color.BLACK).setTextColorCenter(Color.BLACK)
            .setContentTextSize(20).build()

        pvOptions.setPicker(options1Items, options2Items, options3Items)
        pvOptions.show()
    }

    /**
     * Runs on the worker thread started by mHandler. It reads province.json from assets, replaces
     * options1Items, and appends one city list and one area list per province, so the three lists
     * stay index-aligned.
     */
    internal fun initJsonData() {//解析数据

        val JsonData = GetJsonDataUtil().getJson(this, "province.json")//获取province.json文件数据

        val jsonBean = parseData(JsonData)//用Gson 转成实体

        /**
         * 添加省份数据
         */
        options1Items = jsonBean

        for (i in jsonBean.indices) {//遍历省份
            val cityList = ArrayList<String>()//该省的城市列表（第二级）
            val province_AreaList = ArrayList<ArrayList<String>>()//该省的所有地区列表（第三级)

            // For each city, the area list gets a placeholder empty string when there is no area
            // data, so the third picker column always has an entry at [province][city].
            for (c in 0 until jsonBean[i].cityList.size) {//遍历该省份的所有城市
                val cityName = jsonBean[i].cityList[c].name
                cityList.add(cityName)//添加城市
                val city_AreaList = ArrayList<String>()//该城市的所有地区列表

                //无地区数据时添加空字符串
                if (jsonBean[i].cityList[c].area == null || jsonBean[i].cityList[c].area.size == 0) {
                    city_AreaList.add("")
                } else {

                    for (d in jsonBean[i].cityList[c].area.indices) {//该城市对应地区所有数据
                        val AreaName = jsonBean[i].cityList[c].area[d]

                        city_AreaList.add(AreaName)//添加该城市所有地区数据
                    }
                }
                province_AreaList.add(city_AreaList)//添加该省所有地区数据
            }

            /**
             * 添加城市数据
             */
            options2Items.add(cityList)

            /**
             * 添加地区数据
             */
            options3Items.add(province_AreaList)
        }

        // Posted back to the main-thread handler, which marks the data loaded and opens the
        // picker.
        mHandler.sendEmptyMessage(MSG_LOAD_SUCCESS)
    }

    /**
     * Parses a JSON array element by element with Gson. On any exception it returns the entries
     * read so far, possibly none, and posts MSG_LOAD_FAILED.
     */
    fun parseData(result: String): ArrayList<JsonBean> {//Gson 解析
        val detail = ArrayList<JsonBean>()
        try {
            val data = JSONArray(result)
            val gson = Gson()
            for (i in 0 until data.length()) {
                // optJSONObject returns null for a non-object element, and the toString call then
                // throws, which sends control to the catch below.
                val entity = gson.fromJson(data.optJSONObject(i).toString(), JsonBean::class.java)
                detail.add(entity)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            mHandler.sendEmptyMessage(MSG_LOAD_FAILED)
        }

        return detail
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, the
     * main thread, so these toasts and the picker run on the UI thread even when initJsonData
     * posts from its worker.
     */
    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_LOAD_DATA -> {
                    // The thread field doubles as a run-once guard: a second tap during or after
                    // parsing does not start another parse, which would append duplicate provinces
                    // to options2Items and options3Items.
                    if (thread == null) {//如果已创建就不再重新创建子线程了
                        Toast.makeText(this@GrxxActivity, "Begin Parse Data", Toast.LENGTH_SHORT).show()
                        thread = Thread(Runnable { initJsonData() })
                        thread!!.start()
                    }
                }
                MSG_LOAD_SUCCESS -> {
                    Toast.makeText(this@GrxxActivity, "Parse Succeed", Toast.LENGTH_SHORT).show()
                    isLoaded = true
                    ShowPickerView()
                }
                MSG_LOAD_FAILED -> Toast.makeText(this@GrxxActivity, "Parse Failed", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Set once by the MSG_LOAD_DATA branch and never cleared, so the region file is parsed at most
     * once per activity instance.
     */
    var thread: Thread? = null
    private val MSG_LOAD_DATA = 0x0001
    private val MSG_LOAD_SUCCESS = 0x0002
    private val MSG_LOAD_FAILED = 0x0003

    /**
     * Defaults used until initView copies the stored birth parts; getTime later replaces them with
     * the zero-padded values of the chosen date.
     */
    var birthyear = "1988"
    var birthday="20"
    var birthmonth="10"

    var tmp = "23802083"

    /**
     * Builds a new bottom-sheet dialog on each call. Tapping a radio button updates the on-screen
     * gender label right away, and the finish button uploads whatever that label then shows.
     */
    private fun showgender() {
        val view = LayoutInflater.from(this).inflate(R.layout.pickerview_custom_options, null)
        genderDialog = Dialog(this, R.style.BottomDialog)
        radioNan = view.findViewById(R.id.radioNan)
        radioNv = view.findViewById(R.id.radioNv)
        // The radio state is taken from userInfo.gender, not from the label, using the same
        // code-or-word rules as initView.
        if (userInfo.gender == "1") {
            radioNan.isChecked = true
            radioNv.isChecked = false
        } else if (userInfo.gender == "男") {
            radioNan.isChecked = true
            radioNv.isChecked = false

        } else {
            radioNan.isChecked = false
            radioNv.isChecked = userInfo.gender == "2" || userInfo.gender == "女"
        }

        radioNan.setOnClickListener {
            radioNan.isChecked = true
            radioNv.isChecked = false
            findViewById<TextView>(R.id.gender).text = "男"
        }
        radioNv.setOnClickListener {
            radioNan.isChecked = false
            radioNv.isChecked = true
            findViewById<TextView>(R.id.gender).text = "女"

        }
        view.findViewById<View>(R.id.iv_cancel).setOnClickListener { genderDialog.dismiss() }
        view.findViewById<View>(R.id.tv_finish).setOnClickListener {
            uploadProfileField("gender")
            genderDialog.dismiss()
        }
        genderDialog.setContentView(view)
        // The root's layout params exist only after setContentView has attached the view; setting
        // the width to the screen width makes the sheet fill the screen horizontally.
        val layoutParams = view.layoutParams
        layoutParams.width = resources.displayMetrics.widthPixels
        view.layoutParams = layoutParams

        // The window can be null, hence the safe calls; gravity pins the sheet to the bottom, and
        // the style supplies the slide animation.
        val dialogWindow = genderDialog.window
        dialogWindow?.setGravity(Gravity.BOTTOM)
        dialogWindow?.setWindowAnimations(R.style.BottomDialog_Animation)
        genderDialog.show()
    }

    private fun show2() {
        val dialog = Dialog(this, R.style.BottomDialog)
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_content_circle, null)

        dialog.setContentView(view)
        val layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.width = resources.displayMetrics.widthPixels - Tools.dp2px(this, 16f)//左右各8dp的边距
        layoutParams.bottomMargin = Tools.dp2px(this, 8f) //下边距8dp
        view.layoutParams = layoutParams
        dialog.setCanceledOnTouchOutside(true)
        val dialogWindow = dialog.window
        dialogWindow?.setGravity(Gravity.BOTTOM)
        dialogWindow?.setWindowAnimations(R.style.BottomDialog_Animation)
        dialog.show()
    }


    /**
     * Creates and shows a new avatar sheet with cancel, camera and gallery actions and stores it
     * in headeditDialog so the upload result can close it.
     */
    private fun showHeadeditDialog() {


        val view: View = LayoutInflater.from(this).inflate(R.layout.dialog_grxx_headedit, null)
        headeditDialog = Dialog(this, R.style.BottomDialog)
        touxiang = view.findViewById(R.id.touxiang)

        view.findViewById<View>(R.id.buttonquxiao).setOnClickListener { headeditDialog.dismiss() }

        view.findViewById<View>(R.id.buttonCamera).setOnClickListener {
            choseHeadImageFromCameraCapture()
        }

        view.findViewById<View>(R.id.buttonLocal).setOnClickListener {
            choseHeadImageFromGallery()
        }

        headeditDialog.setContentView(view)
        val layoutParams = view.layoutParams
        layoutParams.width = resources.displayMetrics.widthPixels
        view.layoutParams = layoutParams

        val dialogWindow = headeditDialog.window
        dialogWindow?.setGravity(Gravity.BOTTOM)
        dialogWindow?.setWindowAnimations(R.style.BottomDialog_Animation)
        headeditDialog.show()

    }

    /**
     * Sends one profile field per call on a new thread. It reads the current screen text or birth
     * field, mirrors it into userInfo before posting, then sends the reply as what 3 or the
     * failure as what 4 to profileFieldHandler.
     */
    private fun uploadProfileField(fieldname: String) {
        val uploadThread = object : Thread() {

            override fun run() {
                val map = HashMap<String, String?>()
                // 上传的参数
                map["uid"] = userInfo.uid.toString()
                map["state"] = "PROFILE_STATE_PLACEHOLDER"
                map["password"] = userInfo.password

                // Gender is sent as code 1, 2 or 0 and kept locally as 男, 女 or 未选, all taken from
                // the label set by showgender. An unknown fieldname sends only the common
                // parameters.
                if (fieldname=="gender") {
                    if (findViewById<TextView>(R.id.gender).text == "男") {
                        map["gender"] = "1"
                        userInfo.gender = "男"
                    } else if(findViewById<TextView>(R.id.gender).text == "女") {
                        map["gender"] = "2"
                        userInfo.gender = "女"
                    } else{
                        map["gender"] = "0"
                        userInfo.gender = "未选"
                    }
                } else if(fieldname=="residecity") {
                    map["residecity"] = findViewById<TextView>(R.id.residecity).text.toString()
                    userInfo.residecity = findViewById<TextView>(R.id.residecity).text.toString()
                }else if(fieldname=="resideprovince") {
                    map["resideprovince"] = findViewById<TextView>(R.id.resideprovince).text.toString()
                    userInfo.resideprovince = findViewById<TextView>(R.id.resideprovince).text.toString()
                }else if(fieldname=="birthyear") {
                    map["birthyear"] = birthyear
                    userInfo.birthyear = birthyear
                }else if(fieldname=="birthmonth") {
                    map["birthmonth"] = birthmonth
                    userInfo.birthmonth = birthmonth
                }else if(fieldname=="birthday") {
                    map["birthday"] = birthday
                    userInfo.birthday = birthday
                }

                // The password entry is filtered out of the printed parameters.
                System.out.print("canshu:${map.filterKeys { it != "password" }}")
                val files = HashMap<String, File>()

                // Catching Exception means any failure inside the post, not only I/O, ends up as
                // the 修改失败 toast through message 4.
                try {
                    //上传资料地址
                    val str = UploadUtil.post("https://www.shop-portal.example/app/i/appeditprofile", map, files)
                    val msg = Message()
                    msg.what = 3
                    msg.obj = str
                    profileFieldHandler.sendMessage(msg) // 执行耗时的方法之后发送消给handler
                } catch (e: Exception) {
                    println("上传失败$e")
                    val msg = Message()
                    msg.what = 4
                    profileFieldHandler.sendMessage(msg) // 执行耗时的方法之后发送消给handler
                }

            }
        }
        uploadThread.start()
    }

    /**
     * Holds the literal that initView compares against; initView overwrites it with the stored
     * password before the check.
     */
    var password = "telvator"

    /**
     * Receives the replies from uploadProfileField on the main thread. Message 3 carries the raw
     * reply text, which is parsed as ResTishi; its tishi text is shown and the in-memory userInfo
     * is saved with the current login type.
     */
    internal var profileFieldHandler: Handler = object : Handler() {

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                2 -> {
                    val response = msg.obj as JSONObject
                    try {
                        val jg = response.getInt("jg")
                        if (jg != 0) {
                            Toast.makeText(this@GrxxActivity, "此用户名已经存在不能注册！", Toast.LENGTH_SHORT).show()

                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
                3 -> {
                    val result = msg.obj.toString()
                    val gson = Gson()
                    val json = gson.fromJson(result, ResTishi::class.java)
                    showToast(this@GrxxActivity, json.tishi)
                    // The user is persisted only when a reply arrives; loginType!! throws if the
                    // login type was cleared. On failure, userInfo keeps the edited value but the
                    // saved copy does not.
                    appData.sharePreferencesUserInfo(userInfo,appData.loginType!!)
                }
                4 -> Toast.makeText(this@GrxxActivity, "修改失败！", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Main-thread handler shared by getMemberByUid and uploadHeadimg; the avatar upload reports
     * through 5 on reply and 6 on an I/O failure.
     */
    internal var getMemberHandler: Handler = object : Handler() {

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                2 -> {
                    val response = msg.obj as JSONObject
                    try {
                        val jg = response.getInt("jg")
                        if (jg != 0) {
                            Toast.makeText(this@GrxxActivity, "此用户名已经存在不能注册！", Toast.LENGTH_SHORT).show()

                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
                3 -> Toast.makeText(this@GrxxActivity, "修改成功！", Toast.LENGTH_SHORT).show()
                4 -> Toast.makeText(this@GrxxActivity, "修改失败！", Toast.LENGTH_SHORT).show()
                // The reply is parsed as ResTishi, and its tishi text is shown whatever the
                // status.
                5 -> {
                    val result = msg.obj.toString()
                    val gson = Gson()
                    val json = gson.fromJson(result, ResTishi::class.java)
                    Toast.makeText(this@GrxxActivity, json.tishi, Toast.LENGTH_SHORT).show()
                    // Status 1 means the server accepted the image. The view is then reloaded from
                    // the local upload file with both Glide caches bypassed, so the new bytes are
                    // read instead of an older cached image for the same path.
                    if (json.status == 1) {
                        val options = RequestOptions()
                        val timestamp = System.currentTimeMillis().toString()
                        options.circleCrop()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true)
                            .placeholder(R.drawable.default_avatar)
                            .error(R.drawable.default_avatar)

                        Glide.with(this@GrxxActivity)
                            .load(File(uploadFile))
                            .apply(options)
                            .into(findViewById<ImageView>(R.id.headImg))
                        headeditDialog.dismiss()
                    }
                }
                6 -> Toast.makeText(this@GrxxActivity, "上传失败！", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Fetches the member record with Volley, which delivers listener callbacks on the main thread.
     * The JSON response is forwarded as message 1 and an error as message 0.
     */
    fun getMemberByUid() {
        //获取Volley的消息队列
        val requestQueue = Volley.newRequestQueue(this)
        //创建一个JSONObject请求

        val url = "http://www.shop-portal.example/app/i/get_member_by_uid/uid/" + userInfo.uid + "/state/MEMBER_STATE_PLACEHOLDER"

        val jsonObjectRequest = JsonObjectRequest(Request.Method.GET, url, null,
            Response.Listener<JSONObject> { response ->
                println("response=$response")


                val msg = Message()
                msg.obj = response
                msg.what = 1
                getMemberHandler.sendMessage(msg) // 执行耗时的方法之后发送消给handler

            }, Response.ErrorListener { error ->
                println("有问题！$error")
                val msg = Message()
                msg.what = 0
                getMemberHandler.sendMessage(msg) // 执行耗时的方法之后发送消给handler

            })
        //请求添加到消息队列中
        requestQueue.add(jsonObjectRequest)
        println("1111111111111111111")
    }
//////////////////修改头像
private val IMAGE_FILE_NAME = "temp_head_image.jpg"

    // 请求识别码
    private val CODE_GALLERY_REQUEST = 160
    private val CODE_CAMERA_REQUEST = 161
    private val CODE_RESULT_REQUEST = 162

    // 裁剪后图片的宽(X)和高(Y),88 X 88的正方形。

    private val REQUEST_SMALL_IMAGE_CUTTING = 2
    private val REQUEST_BIG_IMAGE_CUTTING = 3
    private val output_X = 88
    private val output_Y = 88

    /**
     * ACTION_GET_CONTENT with an image MIME type lets the user choose any image provider; the
     * picked URI comes back as intent data under CODE_GALLERY_REQUEST.
     */
    private fun choseHeadImageFromGallery() {
        val intentFromGallery = Intent()
        intentFromGallery.type = "image/*" // 设置文件类型
        intentFromGallery.action = Intent.ACTION_GET_CONTENT
        startActivityForResult(intentFromGallery, CODE_GALLERY_REQUEST)
    }

    // 从相机获取
    private fun choseHeadImageFromCameraCapture() {
        // The camera writes to this fixed file at the external storage root; the
        // CODE_CAMERA_REQUEST branch rebuilds the same path, because EXTRA_OUTPUT captures return
        // no image in the result intent.
        val file = File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME)
        val intentFromCapture = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val fileuri: Uri

        // From Android 7.0 on, file URIs cannot be handed to another app, so a FileProvider
        // content URI with read permission is used instead; its authority must match the manifest
        // provider entry.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intentFromCapture.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            fileuri = FileProvider.getUriForFile(
                this@GrxxActivity,
                "com.telvator.telvator.fileprovider", file
            )
        } else {
            fileuri = Uri.fromFile(file)
        }

        intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, fileuri)

        startActivityForResult(intentFromCapture, CODE_CAMERA_REQUEST)
    }

    /**
     * First matches the profile editor results, where request 80N is accepted only with result
     * 90N, then returns early on RESULT_CANCELED, then continues the avatar steps by request code.
     */
    override fun onActivityResult(requestCode: Int, resultCode  : Int, intent: Intent?) {
        if (requestCode == 801 && resultCode == 901) {
            findViewById<TextView>(R.id.nickname).text = intent?.getStringExtra("nickname") ?: ""
            
        } else if (requestCode == 802 && resultCode == 902) {
            findViewById<TextView>(R.id.qq).text = intent?.getStringExtra("qq") ?: ""
        
        } else if (requestCode == 803 && resultCode == 903) {
            findViewById<TextView>(R.id.realname).text = intent?.getStringExtra("realname") ?: ""
        
        } else if (requestCode == 804 && resultCode == 904) {
            findViewById<TextView>(R.id.email).text = intent?.getStringExtra("email") ?: ""
        
        } else if (requestCode == 805 && resultCode == 905) {
            findViewById<TextView>(R.id.company).text = intent?.getStringExtra("company") ?: ""
        
        } else if (requestCode == 806 && resultCode == 906) {
            findViewById<TextView>(R.id.position).text = intent?.getStringExtra("position") ?: ""
        
        } else if (requestCode == 807 && resultCode == 907) {
            findViewById<TextView>(R.id.bio).text = intent?.getStringExtra("bio") ?: ""
        
        } else if (requestCode == 808 && resultCode == 908) {
            findViewById<TextView>(R.id.interest).text = intent?.getStringExtra("interest") ?: ""
        }
        // Any cancelled result, editor screens included, shows the cancel toast and stops before
        // the avatar branches.
        if (resultCode == RESULT_CANCELED) {
            Toast.makeText(this, "取消", Toast.LENGTH_LONG).show()
            return
        }
        when (requestCode) {
            REQUEST_SMALL_IMAGE_CUTTING -> {
                if (intent != null) {
                    setPicToView(intent)
                }
            }
            REQUEST_BIG_IMAGE_CUTTING -> {
                // Reads the crop output written to mImageUri; encodedPath is used as a file path,
                // which works for the file URIs that startBigPhotoZoom creates.
                val bitmap = BitmapFactory.decodeFile(mImageUri!!.encodedPath)
                findViewById<ImageView>(R.id.headImg).setImageBitmap(bitmap)
            }
            // A missing result intent makes intent!! throw; it is caught here, so the crop step is
            // simply skipped.
            CODE_GALLERY_REQUEST -> {
                try {
                    // 开始对图片进行裁剪处理
                    startBigPhotoZoom(intent!!.data)
                } catch (e: NullPointerException) {
                    e.printStackTrace()
                }

            }
            CODE_CAMERA_REQUEST -> {
                // 开始对图片进行裁剪处理
                startBigPhotoZoom(FileProvider.getUriForFile(this, "com.telvator.telvator.fileprovider", File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME)))
            }
            // The crop result writes its image to mImageUri, so the intent's own contents are not
            // read; it only has to be non-null to go on.
            CODE_RESULT_REQUEST -> if (intent != null) {
                setImageToHeadView(intent)
            }
        }
        super.onActivityResult(requestCode, resultCode, intent)
    }

    /**
     * Maps a file to a MediaStore content URI: it looks up the row whose DATA column equals the
     * absolute path; if none exists it inserts one for an existing file, and otherwise returns
     * null.
     */
    fun getImageContentUri(context: Context, imageFile: File): Uri? {
        val filePath = imageFile.absolutePath
        val cursor = context.contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            arrayOf(MediaStore.Images.Media._ID),
            MediaStore.Images.Media.DATA + "=? ",
            arrayOf(filePath),
            null
        )
        if (cursor != null && cursor.moveToFirst()) {
            val id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID))
            cursor.close()
            val baseUri = Uri.parse("content://media/external/images/media")
            return Uri.withAppendedPath(baseUri, "" + id)
        } else {
            cursor?.close()
            if (imageFile.exists()) {
                val values = ContentValues()
                values.put(MediaStore.Images.Media.DATA, filePath)
                return context.contentResolver.insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    values
                )
            } else {
                return null
            }
        }
    }

    /**
     * Handles a crop that returns its bitmap inline under the data extra: when storage is mounted
     * it saves a JPEG copy, named by the current time in milliseconds, under smallIcon, and then
     * shows the bitmap whether or not saving worked.
     */
    private fun setPicToView(picdata: Intent) {
        val bundle = picdata.extras
        if (bundle != null) {
            val photo = bundle.getParcelable<Bitmap>("data")
            if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                val sdPath = Environment.getExternalStorageDirectory().path
                val dir = File("$sdPath/smallIcon")
                // 目录不存在就创建
                if (!dir.exists()) {
                    val createSuccess = dir.mkdirs()
                    if (!createSuccess)
                        Log.e("TAG", "文件夹创建失败")
                    else
                        Log.e("TAG", "文件夹创建成功")
                }
                // 创建文件
                val file = File(dir, System.currentTimeMillis().toString() + ".jpg")
                try {
                    val fos = FileOutputStream(file)
                    photo!!.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                    fos.flush()
                    fos.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
            
            findViewById<ImageView>(R.id.headImg).setImageBitmap(photo)
        }
    }

    /**
     * Overload for a local file: it turns the file into a MediaStore URI with getImageContentUri
     * and then starts the same crop request as the Uri overload.
     */
    fun startBigPhotoZoom(inputFile: File) {
        var outurl: Uri? = null
        // The crop target is a new file under bigIcon, named by the current time in milliseconds;
        // when storage is not mounted, both outurl and mImageUri stay null.
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            val sdPath = Environment.getExternalStorageDirectory().path
            val dir = File("$sdPath/bigIcon")
            if (!dir.exists()) {// 目录不存在就创建
                val createSuccess = dir.mkdirs()
                if (!createSuccess)
                    Log.e("TAG", "文件夹创建失败")
                else
                    Log.e("TAG", "文件夹创建成功")
            }
            val file = File(dir, System.currentTimeMillis().toString() + ".jpg")
            outurl = Uri.fromFile(file)
            mImageUri = outurl
        }
        val intent = Intent("com.android.camera.action.CROP")
        intent.setDataAndType(getImageContentUri(this, inputFile), "image/*")
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.putExtra("crop", "true")
        intent.putExtra("aspectX", 1)// 裁剪框比例
        intent.putExtra("aspectY", 1)
        intent.putExtra("outputX", output_X)// 输出图片大小
        intent.putExtra("outputY", output_Y)
        intent.putExtra("scale", true)
        // With return-data false, the crop result is written to EXTRA_OUTPUT instead of being
        // returned as an intent extra, which is why later steps decode mImageUri.
        intent.putExtra("return-data", false)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outurl)
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
        startActivityForResult(intent, CODE_RESULT_REQUEST)
    }

    /**
     * Starts the system crop activity on the given URI with a 1:1 box and output_X by output_Y
     * pixels, writing a JPEG to a new bigIcon file; the result arrives as CODE_RESULT_REQUEST.
     */
    fun startBigPhotoZoom(uri: Uri?) {
        var outurl: Uri? = null
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            val sdPath = Environment.getExternalStorageDirectory().path
            val dir = File("$sdPath/bigIcon")
            if (!dir.exists()) {// 目录不存在就创建
                val createSuccess = dir.mkdirs()
                if (!createSuccess)
                    Log.e("TAG", "文件夹创建失败")
                else
                    Log.e("TAG", "文件夹创建成功")
            }
            val file = File(dir, System.currentTimeMillis().toString() + ".jpg")
            outurl = Uri.fromFile(file)
            mImageUri = outurl
        }
        val intent = Intent("com.android.camera.action.CROP")
        intent.setDataAndType(uri, "image/*")// uri是已经选择的图片Uri
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.putExtra("crop", "true")
        intent.putExtra("aspectX", 1)// 裁剪框比例
        intent.putExtra("aspectY", 1)
        intent.putExtra("outputX", output_X)// 输出图片大小
        intent.putExtra("outputY", output_Y)
        intent.putExtra("scale", true)
        intent.putExtra("return-data", false)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outurl)
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
        startActivityForResult(intent, CODE_RESULT_REQUEST)
    }

    /**
     * Final crop step: it decodes the cropped file, shows it at once, then rewrites it to
     * uploadFile, which triggers the upload.
     */
    private fun setImageToHeadView(intent: Intent) {
        val extras = intent.extras
        // decodeFile returns null for a missing or unreadable file; saveBitmapToFile then fails on
        // bitmap!!.
        val bitmap = BitmapFactory.decodeFile(mImageUri!!.encodedPath)
        findViewById<ImageView>(R.id.headImg).setImageBitmap(bitmap)
        saveBitmapToFile(bitmap, uploadFile)
    }

    /**
     * 检查设备是否存在SDCard的工具方法
     */
    fun hasSdcard(): Boolean {
        // True only when the external storage state is MEDIA_MOUNTED, meaning it can be read and
        // written.
        val state = Environment.getExternalStorageState()
        return state == Environment.MEDIA_MOUNTED
    }

    private val newName = "headimg.jpg"
    /**
     * Fixed avatar path under the external storage root; setHeadimg, saveBitmapToFile,
     * uploadHeadimg and the upload-success branch all use it, so it must stay a single shared
     * value.
     */
    private val uploadFile = Environment.getExternalStorageDirectory().toString() + "/telvator/" + newName
    private val actionUrl = "http://www.shop-portal.example/app/i/editprofile"

    /*
    * 上传文件到服务器
    */
    private fun uploadHeadimg() {
        // Posts the avatar on a new thread with the file under the pic part, if it exists. If it
        // does not, the request still goes out with only the common parameters. Replies go to
        // getMemberHandler as 5, and I/O failures as 6.
        val uploadThread = object : Thread() {

            override fun run() {
                val map = HashMap<String, String?>()
                // 上传的参数
                map["uid"] = userInfo.uid.toString()
                map["state"] = "AVATAR_STATE_PLACEHOLDER"
                map["password"] = userInfo.password


                System.out.print("canshu:${map.filterKeys { it != "password" }}")
                val files = HashMap<String, File>()
                val file = File(uploadFile)
                if (file.exists()) {
                    //上传头像参数
                    files["pic"] = file
                }

                // Only IOException is caught here; any other exception ends the worker thread
                // without sending a message to the handler.
                try {
                    //上传头像地址
                    val str = UploadUtil.post("https://www.shop-portal.example/app/i/appeditheaderimg", map, files)
                    val msg = Message()
                    msg.what = 5
                    msg.obj = str
                    getMemberHandler.sendMessage(msg) // 执行耗时的方法之后发送消给handler
                } catch (e: IOException) {
                    e.printStackTrace()
                    println("上传失败$e")
                    val msg = Message()
                    msg.what = 6
                    getMemberHandler.sendMessage(msg) // 执行耗时的方法之后发送消给handler
                }

            }
        }
        uploadThread.start()
    }

    private fun showDialog(mess: String) {
        AlertDialog.Builder(this@GrxxActivity).setTitle("Message")
            .setMessage(mess)
            .setNegativeButton("确定",
                DialogInterface.OnClickListener { di, i -> })
            .show()
    }

    /**
     * Creates the parent folder taken from the path before its last separator, so
     * ".../x/headimg.jpg" gives ".../x". It then writes the bitmap as JPEG at quality 100 and
     * starts the upload; the stream is closed in finally, and a close error is ignored.
     */
    @Throws(IOException::class)
    fun saveBitmapToFile(bitmap: Bitmap?, _file: String) {
        var file = File(_file)
        val dir = File(_file.substring(0, _file.lastIndexOf(File.separator)))
        if (!dir.exists()) {
            dir.mkdirs()
        }
        var bos: BufferedOutputStream? = null
        try {
            file.createNewFile()
            bos = BufferedOutputStream(FileOutputStream(file))
            bitmap!!.compress(Bitmap.CompressFormat.JPEG, 100, bos)
            // the whole picture is in the file before the upload thread reads it
            bos.flush()
            // The upload thread starts while the stream is still open; the flush above is what
            // guarantees the bytes are already on disk.
            uploadHeadimg()
        } finally {
            if (bos != null) {
                try {
                    bos.close()
                } catch (e: IOException) {

                }

            }
        }
    }



    /**
     * Shows the avatar in a circle: it uses the local upload file when present, with caches
     * skipped so a rewritten file is read again; otherwise it loads the server avatar for the uid,
     * or uid 0 when no user is set.
     */
    fun setHeadimg() {
        if (File(uploadFile).exists()) {
            val options = RequestOptions()
            options.circleCrop()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .placeholder(R.drawable.default_avatar)
                .error(R.drawable.default_avatar)

            Glide.with(this)
                .load(File(uploadFile))
                .apply(options)
                .into(findViewById<ImageView>(R.id.headImg))

        } else {
            val options = RequestOptions()
            options.circleCrop().placeholder(R.drawable.default_avatar)
                .error(R.drawable.default_avatar)
            val url: String = "http://www.shop-portal.example/avatar.php?uid=" + (appData.userInfo?.uid
                ?: 0) + "&size=middle"

            Glide.with(this)
                .load(url)
                .apply(options)
                .into(findViewById<ImageView>(R.id.headImg))
        }

    }


    /**
     * Layout resource for this screen.
     */
    override fun layoutId(): Int {
        return R.layout.activity_grxx
    }

    override fun initData() {
    }

    override fun start() {
    }
}
