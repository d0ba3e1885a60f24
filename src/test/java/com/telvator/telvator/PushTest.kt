package com.telvator.telvator

import android.app.Notification
import android.app.NotificationManager
import com.telvator.telvator.activity.XiaoXiActivity
import com.telvator.telvator.service.PushService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The push service (job 23). */
class PushTest : AppTest() {
    private fun Notification.title() = extras.getString(Notification.EXTRA_TITLE)
    private fun Notification.text() = extras.getString(Notification.EXTRA_TEXT)

    @Test
    fun pushServiceShowsDefaultPushThenPostsQueuedMessages() {
        val controller = Robolectric.buildService(PushService::class.java).create()
        val service = controller.get()
        // The default push from the seed replaces the service's first foreground text.
        waitFor("the default push") { shadowOf(service).lastForegroundNotification?.text() == "影视周边交易平台，正版周边每日上新" }
        assertEquals("ip商城", shadowOf(service).lastForegroundNotification.title())

        controller.startCommand(0, 1)
        try {
            val push = server.list("pushes").single()
            // The service polls every 15 s on its own thread.
            waitFor("the push marked sent", timeoutMs = 40000) { server.list("pushes").single()["sent"] == 1.0 }
            val notifications = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
            val posted = notifications.single { it.title() == push["title"] }
            assertEquals(push["content"], posted.text())
            val opens = shadowOf(posted.contentIntent).savedIntents.last()
            assertEquals(XiaoXiActivity::class.java.name, opens.component?.className)
            assertEquals((push["xiaoxi_id"] as Double).toInt().toString(), opens.getStringExtra("pushxiaoxi_id"))
        } finally {
            endPolling(service)
        }
    }

    /** The poll loop never ends by itself: a null id fails its next round, which ends the thread (quietly). */
    private fun endPolling(service: PushService) {
        PushService::class.java.getDeclaredField("shebeizhuce_id").apply { isAccessible = true }.set(service, null)
        Thread.getAllStackTraces().keys
            .filter { t -> t.stackTrace.any { it.className.startsWith(PushService::class.java.name + "$") } }
            .forEach { it.setUncaughtExceptionHandler { _, _ -> } }
    }
}
