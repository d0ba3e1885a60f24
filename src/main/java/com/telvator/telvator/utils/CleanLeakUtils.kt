package com.telvator.telvator.utils

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object CleanLeakUtils {

    /**
     * Clears the input method manager's references to views of the given context, which otherwise
     * keep a finished activity alive. Fields this platform version lacks are skipped.
     */
    fun fixInputMethodManagerLeak(destContext: Context) {
        val imm = destContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager? ?: return
        for (name in arrayOf("mCurRootView", "mServedView", "mNextServedView")) {
            try {
                val field = InputMethodManager::class.java.getDeclaredField(name)
                field.isAccessible = true
                val view = field.get(imm)
                if (view is View && view.context === destContext) {
                    field.set(imm, null)
                }
            } catch (e: Exception) {
                // this platform version has no such field, or hides it: nothing to clear
            }
        }
    }
}
