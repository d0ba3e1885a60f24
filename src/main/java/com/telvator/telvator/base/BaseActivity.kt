/*
 * Base of the app's activities. onCreate sets the layout, then runs initData, initView and start
 * in that order, so data read in initData is ready for the view, and start can use the views built
 * in initView.
 */
package com.telvator.telvator.base

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.classic.common.MultipleStatusView

abstract class BaseActivity : AppCompatActivity() {

    /**
     * Set by a subclass in initView; a click on it runs start() again.
     */
    protected var mLayoutStatusView: MultipleStatusView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId())
        initData()
        initView()
        start()
        // Wired after initView because subclasses assign the status view there; a status view set
        // any later gets no retry click.
        mLayoutStatusView?.setOnClickListener(mRetryClickListener)
    }

    private val mRetryClickListener: View.OnClickListener = View.OnClickListener { start() }

    abstract fun layoutId(): Int

    abstract fun initData()

    abstract fun initView()

    abstract fun start()

    fun closeKeyBord(mEditText: EditText, mContext: Context) {
        val imm = mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(mEditText.windowToken, 0)
    }
}
