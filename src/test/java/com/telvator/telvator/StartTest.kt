package com.telvator.telvator

import android.content.Context
import android.view.View
import android.widget.Button
import org.junit.Assert.assertEquals
import org.junit.Test

class StartTest : AppTest() {
    @Test
    fun firstStartGuideEntersMain() {
        val splash = launch(SplashActivity::class.java)
        val enter = splash.findViewById<Button>(R.id.btn_guide_enter)
        click(enter)
        assertEquals(MainActivity::class.java.name, nextStarted(splash)?.component?.className)
        assertEquals("yes", app.getSharedPreferences("shoucilunbotu", Context.MODE_PRIVATE).getString("islunbo", ""))
    }
}
