package com.telvator.telvator.view.recyclerview

import android.util.SparseArray
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Views already found in this row, by id.
     */
    private val mViews = SparseArray<View>()

    @Suppress("UNCHECKED_CAST")
    fun <T : View> getView(viewId: Int): T {
        var view = mViews.get(viewId)
        if (view == null) {
            view = itemView.findViewById(viewId)
            mViews.put(viewId, view)
        }
        return view as T
    }

    fun setText(viewId: Int, text: CharSequence): ViewHolder {
        getView<TextView>(viewId).text = text
        return this
    }

    fun setViewVisibility(viewId: Int, visibility: Int): ViewHolder {
        getView<View>(viewId).visibility = visibility
        return this
    }

    /**
     * Hands the ImageView with this id and the loader's path to the loader.
     */
    fun setImagePath(viewId: Int, imageLoader: HolderImageLoader): ViewHolder {
        imageLoader.loadImage(getView(viewId), imageLoader.path)
        return this
    }

    /**
     * Listens for clicks on the whole row.
     */
    fun setOnItemClickListener(listener: View.OnClickListener) {
        itemView.setOnClickListener(listener)
    }

    abstract class HolderImageLoader(val path: String) {

        abstract fun loadImage(iv: ImageView, path: String)
    }
}
