/*
 * Creates a themed dialog that shows the given layout and does not close when the user taps
 * outside it.
 */
package com.telvator.telvator.activity

import android.app.Dialog
import android.content.Context

class BaseDialog(context: Context, theme: Int, private val res: Int) :
    Dialog(context, theme) {

    init {
        setContentView(res)
        setCanceledOnTouchOutside(false)
    }
}
