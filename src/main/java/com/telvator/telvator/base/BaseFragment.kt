package com.telvator.telvator.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.classic.common.MultipleStatusView

abstract class BaseFragment : Fragment() {

    /**
     * lazyLoad has run for the current view.
     */
    private var hasLoadData = false

    /**
     * Set by a subclass in initView; a click on it runs lazyLoad() again.
     */
    protected var mLayoutStatusView: MultipleStatusView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        mLayoutStatusView?.setOnClickListener(mRetryClickListener)
    }

    override fun onResume() {
        super.onResume()
        lazyLoadIfShown()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) lazyLoadIfShown()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        hasLoadData = false
    }

    /**
     * Runs lazyLoad the first time the view is resumed and not hidden.
     */
    private fun lazyLoadIfShown() {
        if (!hasLoadData && view != null && isResumed && !isHidden) {
            hasLoadData = true
            lazyLoad()
        }
    }

    private val mRetryClickListener: View.OnClickListener = View.OnClickListener { lazyLoad() }

    abstract fun getLayoutId(): Int

    abstract fun initView()

    abstract fun lazyLoad()
}
