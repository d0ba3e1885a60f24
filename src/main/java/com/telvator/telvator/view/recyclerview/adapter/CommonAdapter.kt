/*
 * Generic RecyclerView adapter: a subclass supplies only bindData, while row creation, binding and
 * the count come from the constructor's list and layout id.
 */
package com.telvator.telvator.view.recyclerview.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.telvator.telvator.view.recyclerview.ViewHolder

/**
 * One row per item of mData, each inflated from mLayoutId and filled by bindData.
 */
abstract class CommonAdapter<T>(
    protected var mContext: Context,
    protected var mData: ArrayList<T>,
    private val mLayoutId: Int
) : RecyclerView.Adapter<ViewHolder>() {

    protected val mInflater: LayoutInflater = LayoutInflater.from(mContext)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView adds the row itself; the parent still
        // supplies the layout params.
        return ViewHolder(mInflater.inflate(mLayoutId, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        bindData(holder, mData[position], position)
    }

    override fun getItemCount(): Int {
        // Any change to mData must be followed by a notify call.
        return mData.size
    }

    protected abstract fun bindData(holder: ViewHolder, data: T, position: Int)
}
