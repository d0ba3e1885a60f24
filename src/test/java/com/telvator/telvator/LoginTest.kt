/*
 * Drives the login screen and the WeChat callback screen under Robolectric. It checks the toasts,
 * the app's in-memory user and login type, and what is written to the "userinfo" shared
 * preferences. The login helper fills both fields and taps the button, so one launched screen can
 * try several inputs in turn. The WeChat test counts users and endpoint hits on the fake server,
 * so its steps must run in order: a cancelled answer, then a granted code, then an extra callback
 * screen.
 */
package com.telvator.telvator

import android.content.Context
import android.widget.EditText
import com.telvator.telvator.activity.LoginActivity
import com.telvator.telvator.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class LoginTest : AppTest() {
    /**
     * Does not wait for the server, so a check that depends on its answer must go through waitFor.
     */
    private fun login(activity: LoginActivity, mobile: String, password: String) {
        activity.findViewById<EditText>(R.id.userName).setText(mobile)
        activity.findViewById<EditText>(R.id.passWord).setText(password)
        click(activity.findViewById(R.id.btnLogin))
    }

    /**
     * Null means the key was never written; values are stored as strings, so uid 2 reads back as
     * "2".
     */
    private fun stored(key: String) = app.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString(key, null)

    @Test
    fun loginStoresTheUserAndWeChatNeedsTheApp() {
        val activity = launch(LoginActivity::class.java)
        assertEquals("您还没有登录，请登录！", lastToast())
        click(activity.findViewById(R.id.btnWxLogin))
        // The test device has no WeChat app, so the WeChat button gives this toast instead of
        // signing in.
        assertEquals("您手机尚未安装微信，请安装后再登录", lastToast())

        login(activity, SELLER, SELLER_PASSWORD)
        // A successful login finishes the screen, so isFinishing marks the end of the asynchronous
        // request.
        waitFor("logged in") { activity.isFinishing }
        assertEquals("登录成功", lastToast())
        assertEquals(listOf(2L, "卖家老李", "putong"), listOf(app.userInfo!!.uid, app.userInfo!!.nickname, app.loginType))
        assertEquals(listOf("2", SELLER_PASSWORD, "putong"), listOf(stored("uid"), stored("password"), stored("logintype")))
    }

    @Test
    fun loginChecksEmptyFieldsAndShowsTheServersRefusal() {
        val activity = launch(LoginActivity::class.java)
        login(activity, "", "")
        assertEquals("用户名输入不能为空", lastToast())
        login(activity, BUYER, "")
        assertEquals("密码输入不能为空", lastToast())
        login(activity, BUYER, "wrong")
        waitFor("refused") { lastToast() == "手机号或密码错误" }
        // A refused login leaves the screen open and the login type empty, and stores no uid other
        // than "0".
        assertFalse(activity.isFinishing)
        assertEquals(listOf("", "0"), listOf(app.loginType, stored("uid") ?: "0"))
    }

    @Test
    fun weChatCallbackLogsInTheWeChatUser() {
        // a cancelled sign-in has no code: back in the app, its token request is refused and nobody logs in
        val users = server.list("users").size
        val cancelled = Robolectric.buildActivity(WXEntryActivity::class.java).setup()
        cancelled.get().onResp(SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL })
        assertEquals("登录失败", lastToast())
        cancelled.pause().resume()
        // The wait is expected to run out; runCatching keeps that from ending the test, and the
        // wait only gives a stray login time to show up.
        runCatching { waitFor("a login that must not come", 3000) { app.loginType == "wx" } }
        assertEquals("" to users, app.loginType to server.list("users").size)

        // resp belongs to the class, not to one screen, so it is cleared before a new callback
        // screen and again at the end of the test.
        WXEntryActivity.resp = null
        val controller = Robolectric.buildActivity(WXEntryActivity::class.java).setup()
        // what the WeChat SDK hands on after the user allowed the sign-in, then the screen resumes
        val resp = SendAuth.Resp()
        resp.errCode = 0
        resp.code = "standin_auth_code"
        controller.get().onResp(resp)
        controller.pause().resume()
        waitFor("WeChat login") { app.loginType == "wx" && app.userInfo!!.uid > 3 }
        // the one-time code is exchanged once, and a later callback screen exchanges nothing
        Robolectric.buildActivity(WXEntryActivity::class.java).setup()
        waitFor("the login posted") { server.hits("https:app/i/appwxlogin") == 1 }
        assertEquals(1, server.hits("https:sns/oauth2/access_token"))
        val wxUser = server.list("users").single { it["openid"] == "wx_openid_standin" }
        assertEquals(wxUser["uid"], app.userInfo!!.uid.toDouble())
        assertEquals(listOf("微信用户", wxUser["password"]), listOf(app.userInfo!!.nickname, app.userInfo!!.password))
        assertEquals(listOf("wx", wxUser["uid"].toString().removeSuffix(".0")), listOf(stored("logintype"), stored("uid")))
        WXEntryActivity.resp = null
    }
}
