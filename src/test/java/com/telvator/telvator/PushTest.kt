package com.telvator.telvator

import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import com.android.volley.CacheDispatcher
import com.android.volley.NetworkDispatcher
import com.telvator.telvator.activity.XiaoXiActivity
import com.telvator.telvator.service.PushService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

/** The push service. */
class PushTest : AppTest() {
    private fun Notification.title() = extras.getString(Notification.EXTRA_TITLE)
    private fun Notification.text() = extras.getString(Notification.EXTRA_TEXT)

    /** The service's poll threads. */
    private fun pollThreads() = Thread.getAllStackTraces().keys
        .filter { t -> t.stackTrace.any { it.className.startsWith(PushService::class.java.name + "$") } }

    /** Volley's dispatcher threads: each request queue starts its own, and they never end. */
    private fun volleyThreads() = Thread.getAllStackTraces().keys.count { it is NetworkDispatcher || it is CacheDispatcher }

    private fun post(url: String, form: String) = (URL(url).openConnection() as HttpURLConnection).run {
        requestMethod = "POST"
        doOutput = true
        outputStream.use { it.write(form.toByteArray()) }
        inputStream.use { it.readBytes() }
    }

    @Test
    fun pushServiceShowsDefaultPushThenPostsQueuedMessages() {
        // the device is the buyer's, and the seller's chat message to him is queued behind the seed's push
        app.updateshebeizhuce(app.shebeizhuce_id, 1)
        waitFor("the device registered") { server.devices()[app.shebeizhuce_id] == 1.0 }
        post("http://www.mall.example/app/shop/sendxiaoxi/", "uid=2&password=$SELLER_PASSWORD&touid=1&type=3&content=hello")
        app.requestQueue
        val dispatchers = volleyThreads()

        val controller = Robolectric.buildService(PushService::class.java).create()
        val service = controller.get()
        // The default push from the seed replaces the service's first foreground text.
        waitFor("the default push") { shadowOf(service).lastForegroundNotification?.text() == "影视周边交易平台，正版周边每日上新" }
        assertEquals("ip商城", shadowOf(service).lastForegroundNotification.title())

        controller.startCommand(0, 1)
        // started again (each MainActivity start does), and restarted by the system with no intent: still one poller
        controller.startCommand(0, 2)
        (service as Service).onStartCommand(null, 0, 3)
        assertEquals(1, pollThreads().size)

        val pushes = server.list("pushes")
        // The service polls every 15 s on its own thread; the stream ends each event with a blank line.
        waitFor("the pushes marked sent", timeoutMs = 40000) { server.list("pushes").all { it["sent"] == 1.0 } }
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        for (push in pushes) {
            val posted = notifications.single { it.title() == push["title"] }
            assertEquals(push["content"], posted.text())
            assertEquals(XiaoXiActivity::class.java.name, shadowOf(posted.contentIntent).savedIntents.last().component?.className)
        }
        assertEquals("卖家老李发来消息", pushes[1]["title"])
        // the default push and the marks went through the app's one queue
        assertEquals(dispatchers, volleyThreads())

        controller.destroy()
        waitFor("the poller stopped") { pollThreads().isEmpty() }
    }
}
