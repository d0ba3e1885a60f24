/*
 * Covers the two version services against a server whose version code each test sets. runStarted
 * finds the service's start intent, runs the service until it calls stopSelf, and collects the
 * activities it started; showDialog then builds CustomVersionDialogActivity from one of those
 * intents and picks up the dialog it shows. Version code 1 is the one that yields 当前最新版本 and no
 * checkUpdate dialog, and only 2 offers an update. The version file is expected to be fetched only
 * over https.
 */
package com.telvator.telvator

import android.app.AlertDialog
import android.app.Service
import android.content.Intent
import android.os.Environment
import com.telvator.telvator.activity.AboutActivity
import com.telvator.telvator.activity.CustomVersionDialogActivity
import com.telvator.telvator.chongxie.version.core.VersionDialogActivity
import com.telvator.telvator.service.VersionMainService
import com.telvator.telvator.service.VersionService
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File
import java.net.URL

/** The version checks: VersionService from About and Mine, VersionMainService from checkUpdate. */
class VersionTest : AppTest() {
    private val description = "修复已知问题，提升稳定性。" // the seed's version description
    /**
     * The download URL the seeded version file points to, and the source of the bytes the download
     * is checked against.
     */
    private val apk = "http://www.update-host.example/download/telvator.apk"

    /** Runs the started [cls] service as the system would, until it stops itself; returns the dialogs it opened. */
    private fun runStarted(cls: Class<out Service>): List<Intent> {
        // Services started for other classes are drained and dropped; first throws when no service
        // of cls was started.
        val intent = generateSequence { shadowOf(app).nextStartedService }.first { it.component?.className == cls.name }
        // Activities started earlier are cleared, so the returned list holds only those this
        // service started.
        shadowOf(app).clearNextStartedActivities()
        @Suppress("UNCHECKED_CAST")
        val service = Robolectric.buildService(cls as Class<Service>, intent).create().startCommand(0, 1).get()
        // stopSelfId matches the startId 1 passed to startCommand, so the check passes once the
        // service has stopped that start.
        waitFor("the version check") { shadowOf(service).stopSelfId == 1 }
        // Drains every activity started since the clear; the list can be empty.
        return generateSequence { shadowOf(app).nextStartedActivity }.toList()
    }

    private fun showDialog(intent: Intent): Pair<CustomVersionDialogActivity, AlertDialog> {
        assertEquals(CustomVersionDialogActivity::class.java.name, intent.component?.className)
        val activity = Robolectric.buildActivity(CustomVersionDialogActivity::class.java, intent).setup().get()
        // The latest dialog is the one CustomVersionDialogActivity opened during setup.
        return activity to ShadowAlertDialog.getLatestAlertDialog()
    }

    @Test
    fun aboutVersionButtonSaysLatestForTheSameVersion() {
        val about = launch(AboutActivity::class.java)
        click(about.findViewById(R.id.rl_xbjiance))
        // The served code equals the installed one, so the service still opens the dialog
        // activity, with the up-to-date text; single requires exactly one.
        val (_, dialog) = showDialog(runStarted(VersionService::class.java).single())
        assertEquals("当前最新版本", shadowOf(dialog).title)
        assertEquals("无需更新！", shadowOf(dialog).message)
        assertTrue(dialog.isShowing)
    }

    @Test
    fun mineVersionButtonOffersAHigherVersionAndDownloadsIt() {
        server.setVersionCode(2)
        val main = launch(MainActivity::class.java)
        click(main.findViewById(R.id.tv_tab_mine))
        click(main.findViewById(R.id.tv_xbjiance))
        // one dialog, titled with the new version
        val (activity, dialog) = showDialog(runStarted(VersionService::class.java).single())
        assertEquals("检测到新版本:2.0", shadowOf(dialog).title)
        // Exactly one fetch of the version file, and over https.
        assertEquals(1, server.hits("https:version.xml"))
        assertEquals(apk, activity.intent.getStringExtra(VersionDialogActivity.EXTRA_DOWNLOAD_URL))
        assertTrue(shadowOf(dialog).message.startsWith(description))
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE))
        // A dialog titled 下载完成 marks the finished download.
        waitFor("the download") { shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title == "下载完成" }
        val file = File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "telvator.apk")
        // The saved file must match, byte for byte, a fresh fetch of the same URL into the app's
        // external downloads folder.
        assertArrayEquals(URL(apk).readBytes(), file.readBytes())
    }

    @Test
    fun checkUpdateShowsADialogOnlyForAHigherVersion() {
        // Pairs of served code and expected dialog: 1 (equal) and 0 (lower) give no dialog, only 2
        // (higher) gives one.
        for ((served, shown) in listOf(1 to false, 2 to true, 0 to false)) {
            server.setVersionCode(served)
            app.checkUpdate()
            val dialogs = runStarted(VersionMainService::class.java)
            if (!shown) {
                assertEquals("served version $served", emptyList<Intent>(), dialogs)
                continue
            }
            val d = dialogs.single()
            assertEquals("检测到新版本:2.0", d.getStringExtra(VersionDialogActivity.EXTRA_TITLE))
            assertEquals(apk, d.getStringExtra(VersionDialogActivity.EXTRA_DOWNLOAD_URL))
            assertTrue(d.getStringExtra(VersionDialogActivity.EXTRA_TEXT)!!.startsWith(description))
        }
        // the version file is fetched over TLS only
        assertEquals(3 to 0, server.hits("https:version.xml") to server.hits("http:version.xml"))
    }
}
