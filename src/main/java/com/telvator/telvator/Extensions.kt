package com.telvator.telvator

import android.content.Context
import android.widget.Toast
import androidx.fragment.app.Fragment

fun Context.showToast(content: String) {
    Toast.makeText(this, content, Toast.LENGTH_SHORT).show()
}

/**
 * Shows nothing while the fragment is not attached to a context.
 */
fun Fragment.showToast(content: String) {
    context?.showToast(content)
}

@JvmName("showToastIn")
fun showToast(context: Context, content: String) {
    context.showToast(content)
}

@JvmName("showToastIn")
fun showToast(fragment: Fragment, content: String) {
    fragment.showToast(content)
}
