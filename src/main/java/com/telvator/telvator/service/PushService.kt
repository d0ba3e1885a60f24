/*
 * Runs a started service that keeps a device id, holds a foreground notification and polls a
 * server for push messages to show as notifications. onCreate loads or creates the id, posts a
 * placeholder foreground notification, then asks the server for a default one to replace it.
 * onStartCommand starts one background thread that every 15 seconds opens a stream keyed by the
 * id. readStrem turns each "data:" line of that stream into a notification and reports its id back
 * through updatepush. onDestroy interrupts the thread and starts the service again.
 */
package com.telvator.telvator.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.util.Log

import androidx.core.app.NotificationCompat

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.StringRequest
import com.telvator.telvator.MainActivity
import com.telvator.telvator.MyApplication
import com.telvator.telvator.R
import com.telvator.telvator.activity.XiaoXiActivity

import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import java.util.Date

import org.json.JSONException
import org.json.JSONObject

class PushService : Service() {
    /**
     * Written by showdongtai and by readStrem's 8.0+ branch just before each use, so it only ever
     * holds the latest notification built there.
     */
    lateinit var notification:Notification
    /**
     * Holds the "id" of the latest push shown on Android 8.0 and above; it is only written, in
     * readStrem.
     */
    var notificationid:Int =0

    /**
     * Loaded or created in onCreate, which runs before onStartCommand, so the poll thread's !! on
     * it finds a value.
     */
    private var shebeizhuce_id : String?=null
    // The one poll thread; a repeated start finds it alive and starts no other.
    private var pollThread: Thread? = null


    /**
     * Channel id shared by every 8.0+ builder and by the channel registered before each post.
     */
    val id = "channel_1"
    val name = "ip商城"

    override fun onCreate(){
        super.onCreate()
        var sp = getSharedPreferences("shebeizhuce", Context.MODE_PRIVATE)
        shebeizhuce_id = sp.getString("shebeizhuce_id", "")

        // getString falls back to "", so the value is non-null here, and empty means no id has
        // been stored yet.
        if (shebeizhuce_id!!.isNotEmpty()){
            println("读取出来的文件的："+shebeizhuce_id)
        }else{
            val millis = Date().time
            // The left operand is already a String, so each length % 10 is appended as one digit
            // rather than summed: a BOARD of length 7 and a BRAND of length 12 add "7" and then
            // "2", giving 13 digits after the second underscore.
            shebeizhuce_id = "android_"+millis+"_"+ Build.BOARD.length % 10+Build.BRAND.length % 10+

                    Build.CPU_ABI.length % 10 + Build.DEVICE.length % 10 +

                    Build.DISPLAY.length % 10 + Build.HOST.length % 10 +

                    Build.ID.length % 10 + Build.MANUFACTURER.length % 10 +

                    Build.MODEL.length % 10 + Build.PRODUCT.length % 10 +

                    Build.TAGS.length % 10 + Build.TYPE.length % 10 +

                    Build.USER.length % 10
            println(shebeizhuce_id)
            println(shebeizhuce_id!!.length)
            println(shebeizhuce_id!!.replace("-",""))
            println(shebeizhuce_id!!.replace("-","").length)


            val editor2 = getSharedPreferences("shebeizhuce", Context.MODE_PRIVATE).edit()

            editor2.putString("shebeizhuce_id",shebeizhuce_id)

            // commit writes synchronously, so the id is stored before onCreate returns and the
            // poll thread reads the field.
            editor2.commit()
        }
        // On 8.0+ this calls startForeground straight away, which a service started through
        // startForegroundService, as onDestroy does, needs; the zero ids give MainActivity no
        // target content.
        showdongtai("ip商城","影视周边交易平台",0,0,0)
        // Runs asynchronously; if the reply parses, a second showdongtai call reuses foreground id
        // 1 and replaces the placeholder text.
        getdefaultpush()

    }

    fun getdefaultpush(){
        val queue = (application as MyApplication).requestQueue
        val url = "http://www.mall.example/app/index/getdefaultpush/state/DEFAULT_PUSH_STATE_TOKEN"
        val stringRequest = object : StringRequest(Method.POST, url,
            Response.Listener<String> { response ->
                println(response)
                // The reply must carry all five keys with matching types; otherwise JSONException
                // is printed and the placeholder stays.
                try {
                    val basicJson = JSONObject(response)

                    val aid:Long=basicJson.getLong("aid")
                    val zhuanji_id:Long=basicJson.getLong("zhuanji_id")
                    val geshou_id:Long=basicJson.getLong("geshou_id")
                    val title=basicJson.getString("title")
                    val text=basicJson.getString("text")
                    showdongtai(title,text,aid,zhuanji_id,geshou_id)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            },
            Response.ErrorListener { error ->
                System.out.print(error.message)
            }) {
            // Returns an empty map, so the POST body carries no form fields.
            override fun getParams(): Map<String, String> {
                val map = HashMap<String, String>()

                return map
            }
        }
        queue.add(stringRequest)
    }
    /**
     * Acts only on Android 8.0 and above; below that nothing is posted and the service never
     * enters the foreground.
     */
    fun showdongtai(title:String,text:String,aid:Long,zhuanji_id:Long,geshou_id:Long){
        //大于8.0
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            val builder = Notification.Builder(this,id)
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(R.drawable.logo8080)
                .setAutoCancel(true)
            val stackBuilder: TaskStackBuilder = TaskStackBuilder.create(this)
            val intent1 = Intent(this, MainActivity::class.java)

            // MainActivity gets push=1 plus the three ids, which are all 0 for the placeholder
            // from onCreate.
            intent1.putExtra("push", 1)
            intent1.putExtra("aid", aid)
            intent1.putExtra("zhuanji_id", zhuanji_id)
            intent1.putExtra("geshou_id", geshou_id)

            // Puts MainActivity's declared parent activities beneath it, so Back from the opened
            // screen walks through them.
            stackBuilder.addParentStack(MainActivity::class.java)
            stackBuilder.addNextIntent(intent1)


            // Request code 0 with FLAG_UPDATE_CURRENT means an existing matching PendingIntent
            // keeps its identity and has its extras replaced by these.
            val resultPendingIntent =
                stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)
            builder.setContentIntent(resultPendingIntent)


            notification=builder.build()
            val manager = this.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // On 8.0+ the channel must exist before the notification is posted; registering the
            // same id again does not create a second channel.
            manager.createNotificationChannel(NotificationChannel(id,name,
                NotificationManager.IMPORTANCE_HIGH))


            // The fixed id 1 makes every call update the same ongoing notification.
            startForeground(1,notification)
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
            // Polls the push endpoint every 15 seconds in the background, until onDestroy interrupts it
            if (pollThread?.isAlive == true) return super.onStartCommand(intent, flags, startId)
            // The thread sleeps first, so the first request comes 15 seconds after start, and each
            // later wait begins only once readStrem returns, when the server closes the stream or
            // reading fails.
            pollThread = object : Thread() {
                override fun run() {
                    super.run()
                    var url: URL
                    var inputStream: InputStream? = null
                    // The loop stops on interrupt, either because sleep throws
                    // InterruptedException and breaks out, or because the flag is seen at the next
                    // check.
                    while (!isInterrupted) {
                        try {
                            Thread.sleep(15000)
                            url = URL("http://www.mall.example/app/server/androidpush/shebeizhuce_id/" + shebeizhuce_id!!)
                            val urlConn = url.openConnection() as HttpURLConnection
                            inputStream = urlConn.inputStream
                            val bufferedInputStream = BufferedInputStream(inputStream)
                            Log.d("SSE reading stream", "" + readStrem(bufferedInputStream))
                        } catch (e: MalformedURLException) {
                            e.printStackTrace()
                        } catch (e: IOException) {
                            // I/O failures are logged and the loop goes on, so a lost connection
                            // is retried after the next 15-second sleep.
                            Log.e("SSE activity", "Error on url openConnection: " + e.message)
                            e.printStackTrace()
                        } catch (e: InterruptedException) {
                            break
                        }
                    }
                }
            }
            pollThread!!.start()
        return super.onStartCommand(intent, flags, startId)
    }



    /**
     * The service is only started, never bound; any bind attempt throws.
     */
    override fun onBind(intent: Intent): IBinder {
        throw UnsupportedOperationException("Not yet implemented")
    }

    private fun readStrem(inputStream: InputStream?): String {
        var reader: BufferedReader? = null
        val response = StringBuffer()
        try {
            reader = BufferedReader(InputStreamReader(inputStream))
            var line: String? = ""
            // Blocks the poll thread until the stream ends. A line "data: {...}" splits into ""
            // and " {...}", and index 1 is parsed as JSON. A bare "data:" gives two empty parts,
            // both dropped by dropLastWhile, so it is skipped.
            while (reader.readLine().also { line = it } != null) {
                // SSE events は「data:」という文字列から始まる。
                Log.d("ServerSentEvents", "SSE event: $line")
                // 「data:」という文字列で分割
                val splitArray = line!!.split(Regex("data:"), 0).dropLastWhile { it.isEmpty() }
                // A blank line or a line without "data:" carries no event.
                if (splitArray.size < 2) continue

                // デバッグ
                Log.d("推送"
                    , "splitLine1: " + splitArray[1]
                        + "splitLine2: " + splitArray[0]);

//                显示推送
                var dataj= JSONObject(splitArray[1])
                // Both branches read title, content, type, event_id, aid, xiaoxi_id and id; a
                // missing key throws JSONException, which is caught outside the loop, so the rest
                // of this stream is not read.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
                    val builder = Notification.Builder(this,id)
                        .setContentTitle(dataj.getString("title"))
                        .setContentText(dataj.getString("content"))
                        .setSmallIcon(android.R.drawable.stat_notify_more)
                        .setAutoCancel(true)
                    val stackBuilder: TaskStackBuilder = TaskStackBuilder.create(this)
                    val intent1 = Intent(this, XiaoXiActivity::class.java)

                    intent1.putExtra("push", 1)
                    intent1.putExtra("pushtype", ""+dataj.getString("type"))
                    intent1.putExtra("pushevent_id", ""+dataj.getString("event_id"))
                    intent1.putExtra("pushaid", dataj.getString("aid"))
                    intent1.putExtra("pushxiaoxi_id", ""+dataj.getString("xiaoxi_id"))

                    stackBuilder.addParentStack(XiaoXiActivity::class.java)
                    stackBuilder.addNextIntent(intent1)


                    val resultPendingIntent =
                        stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)
                    builder.setContentIntent(resultPendingIntent)


                    notification=builder.build()
                    val manager = this.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    manager.createNotificationChannel(NotificationChannel(id,name,
                        NotificationManager.IMPORTANCE_HIGH))

                    notificationid=dataj.getInt("id")
                    Log.d("notificationid", "notificationid: " + notificationid)


                    // Notifications that share an "id" replace each other and distinct ids stack;
                    // the same id is then passed to updatepush.
                    manager.notify(dataj.getInt("id"),notification)
                }else{
                    // 低于8.0
                    val builder = NotificationCompat.Builder(this)
                    // Below 8.0 no channel is needed, and DEFAULT_ALL turns on the default sound,
                    // vibration and lights.
                    builder.setSmallIcon(R.drawable.default_avatar)
                    builder.setContentTitle(dataj.getString("title"))
                    builder.setContentText(dataj.getString("content"))
                    builder.setAutoCancel(true)
                    builder.setDefaults(NotificationCompat.DEFAULT_ALL)
                    val intent = Intent(this, XiaoXiActivity::class.java)
                    intent.putExtra("push", 1)
                    intent.putExtra("pushtype",""+dataj.getString("type"))
                    intent.putExtra("pushevent_id", ""+dataj.getString("event_id"))
                    intent.putExtra("pushaid", dataj.getString("aid"))
                    intent.putExtra("pushxiaoxi_id",""+dataj.getString("xiaoxi_id"))
                    val stackBuilder = TaskStackBuilder.create(this)
                    stackBuilder.addParentStack(XiaoXiActivity::class.java)
                    stackBuilder.addNextIntent(intent)
                    val resultPendingIntent =
                        stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)
                    builder.setContentIntent(resultPendingIntent)
                    val notification = builder.build()
                    val manager = this.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    manager.notify(dataj.getInt("id"), notification)


                }
                //更新推送状态
                updatepush(dataj.getInt("id"))
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }catch (e: JSONException){
            e.printStackTrace()
        }
        finally {
            // Closing the reader also closes the wrapped connection stream.
            if (reader != null) {
                try {
                    reader.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
        return response.toString()
    }

    override fun onDestroy() {
        // Stops polling first; the code below then starts a fresh instance, whose onCreate posts
        // the foreground notification again.
        pollThread?.interrupt()

        var service = Intent(this, PushService::class.java)

        // Android 8.0使用startForegroundService启动服务
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            startForegroundService(service);

        } else {

            startService(service);

        }

        super.onDestroy()
    }
    /**
     * Sends a GET that carries the push id; the response and any error are only printed, and a
     * failed call is not retried.
     */
    fun updatepush(id:Int){
        val queue = (application as MyApplication).requestQueue
        val url = "http://www.mall.example/app/server/updatepush/id/"+id+"/state/UPDATE_PUSH_STATE_TOKEN"

// Request a JSON response from the provided URL.
        val jsonRequest = JsonObjectRequest(Request.Method.GET, url,null,
            Response.Listener<JSONObject> { response ->

                System.out.println("response=" + response)

            },
            Response.ErrorListener { error ->
                System.out.println("有问题！" + error)
            })


// Add the request to the RequestQueue.
        queue.add(jsonRequest)
        println("1111111111111111111")
    }
}
