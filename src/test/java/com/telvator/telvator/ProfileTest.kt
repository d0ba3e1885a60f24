/*
 * Drives the profile screen and the single-field edit screen. Each change shows at once on the
 * screen, is uploaded to the fake server, and is read back from its users table through buyer().
 * Dialogs and the bottom picker are driven through their views: confirmPicker finds the sheet by
 * its confirm button's text, takes the wheels from that button's grandparent, lets the caller set
 * them, and confirms. Intents the screen starts for the gallery, camera and crop are answered with
 * receiveResult, as the system would. Before each answer, writeJpeg puts a real 88x88 JPEG where
 * the screen will read it.
 */
package com.telvator.telvator

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import com.telvator.telvator.activity.EditGrxxActivity
import com.telvator.telvator.activity.GrxxActivity
import com.telvator.telvator.net.RetrofitManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

class ProfileTest : AppTest() {
    private fun buyer() = server.list("users").first { it["mobile"] == BUYER }

    private fun shown(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * A depth-first search that returns the first TextView whose text matches exactly, or null.
     */
    private fun findText(v: View, text: String): View? {
        if (v is TextView && v.text.toString() == text) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) findText(v.getChildAt(i), text)?.let { return it }
        return null
    }

    /** The picker sheet shown under the content view: [choose] sets its wheels, then 确定 is tapped. */
    private fun confirmPicker(activity: Activity, choose: (List<NumberPicker>) -> Unit = {}) {
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        waitFor("picker") { findText(content, "确定") != null }
        val confirm = findText(content, "确定")!!
        // Relies on the sheet's layout: the confirm button's grandparent holds the row of wheels
        // as its second child.
        val wheels = (confirm.parent.parent as ViewGroup).getChildAt(1) as ViewGroup
        choose((0 until wheels.childCount).map { wheels.getChildAt(it) }.filterIsInstance<NumberPicker>())
        click(confirm)
    }

    private fun writeJpeg(file: File) {
        file.parentFile!!.mkdirs()
        ImageIO.write(BufferedImage(88, 88, BufferedImage.TYPE_INT_RGB).apply { setRGB(1, 1, 0x3366CC) }, "jpg", file)
    }

    @Test
    fun profileShowsUserAndUploadsEachChange() {
        // External storage must read as mounted, because the avatar steps below use files there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        loginAs(BUYER)
        val activity = launch(GrxxActivity::class.java)
        assertEquals(listOf("买家小王", "男", "1990-1-1"), listOf(R.id.nickname, R.id.gender, R.id.birth).map { shown(activity, it) })

        click(activity.findViewById(R.id.qqk))
        val edit = nextStarted(activity)!!
        assertEquals(listOf(EditGrxxActivity::class.java.name, ""), listOf(edit.component?.className, edit.getStringExtra("qq")))
        // The answer comes back with result code 902 and the new QQ number, and the field shows it
        // at once.
        shadowOf(activity).receiveResult(edit, 902, Intent().putExtra("qq", "10001"))
        assertEquals("10001", shown(activity, R.id.qq))

        // a password the server refuses: its answer is shown
        activity.userInfo.password = "wrong"
        click(activity.findViewById(R.id.genderk))
        val genderDialog = ShadowDialog.getLatestDialog()
        click(genderDialog.findViewById(R.id.radioNv))
        click(genderDialog.findViewById(R.id.tv_finish))
        waitFor("refusal") { lastToast() == "用户名或密码错误" }
        // With the right password back, only finish is tapped; the screen then shows the choice
        // made in the refused attempt.
        activity.userInfo.password = BUYER_PASSWORD
        click(activity.findViewById(R.id.genderk))
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_finish))
        assertEquals("女", shown(activity, R.id.gender))
        // The server keeps gender as "2", while the screen and the preferences hold the label.
        waitFor("gender uploaded") { buyer()["gender"] == "2" && lastToast() == "修改成功" }
        assertEquals("女", app.getSharedPreferences("userinfo", 0).getString("gender", null))

        click(activity.findViewById(R.id.resideprovincek))
        // Confirming the wheels without touching them gives their first entries, which are the
        // province and city checked next.
        confirmPicker(activity)
        assertEquals(listOf("江苏省", "南京市"), listOf(shown(activity, R.id.resideprovince), shown(activity, R.id.residecity)))
        waitFor("place uploaded") { buyer()["resideprovince"] == "江苏省" && buyer()["residecity"] == "南京市" }

        click(activity.findViewById(R.id.birthk))
        confirmPicker(activity) { it[0].value = 1991 - 1900; it[1].value = 4; it[2].value = 19 } // wheels from 1900, January, the 1st
        assertEquals("1991-05-20", shown(activity, R.id.birth))
        // The server stores the month and day as zero-padded strings.
        waitFor("birthday uploaded") { listOf("birthyear", "birthmonth", "birthday").map { buyer()[it] } == listOf("1991", "05", "20") }

        // avatar: gallery pick or camera photo -> crop -> upload, each answer delivered as the system would
        click(activity.findViewById(R.id.headImg))
        click(ShadowDialog.getLatestDialog().findViewById(R.id.buttonLocal))
        val pick = nextStarted(activity)!!
        assertEquals(Intent.ACTION_GET_CONTENT, pick.action)
        val picked = File(Environment.getExternalStorageDirectory(), "DCIM/picked.jpg").also { writeJpeg(it) }
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        // A picked image goes straight to a crop intent, with the picked file's uri as its data.
        assertEquals(listOf("com.android.camera.action.CROP", Uri.fromFile(picked)), nextStarted(activity)!!.let { listOf(it.action, it.data) })
        click(ShadowDialog.getLatestDialog().findViewById(R.id.buttonCamera))
        val capture = nextStarted(activity)!!
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        writeJpeg(File(Environment.getExternalStorageDirectory(), "temp_head_image.jpg"))
        // The camera answers without data; the crop then takes the capture's output uri, where the
        // photo was written just before.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null)
        val crop = nextStarted(activity)!!
        assertEquals(listOf("com.android.camera.action.CROP", capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)), listOf(crop.action, crop.data))
        // The cropped picture is written to the crop's output path before the answer, so the
        // upload has a file to send.
        writeJpeg(File(crop.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.path!!))
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, Intent())
        waitFor("avatar uploaded") { server.avatar(1) != null && lastToast() == "头像上传成功" }
        assertTrue(server.avatar(1)!!.isNotEmpty())
    }

    @Test
    fun editFieldUploadsAndReturnsIt() {
        loginAs(BUYER)
        val intent = Intent(app, EditGrxxActivity::class.java).putExtra("nickname", "买家小王")
        val activity = launch(EditGrxxActivity::class.java, intent)
        val field = activity.findViewById<EditText>(R.id.nickname)
        assertEquals(listOf("修改昵称", "买家小王"), listOf(shown(activity, R.id.tv_header_title), field.text.toString()))
        field.setText("小王")
        click(activity.findViewById(R.id.tv_fenxiang))
        // Saving answers result code 901 with the edited value and finishes the screen; the upload
        // itself is checked after.
        assertEquals(901, shadowOf(activity).resultCode)
        assertEquals("小王", shadowOf(activity).resultIntent.getStringExtra("nickname"))
        assertTrue(activity.isFinishing)
        // The wait needs both the server's new nickname and the toast, so the app has handled the
        // answer before the in-memory user is checked.
        waitFor("uploaded") { buyer()["nickname"] == "小王" && lastToast() == "修改成功" }
        assertEquals("小王", app.userInfo!!.nickname)
        // the next login returns the saved field
        assertEquals("小王", RetrofitManager.service.getLoginRes(BUYER, "", BUYER_PASSWORD).blockingFirst().logininfo.nickname)
    }
}
