package com.telvator.telvator.utils

import android.content.Context
import android.os.Looper
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.cache.DiskCache
import java.io.File
import java.util.Locale

class GlideCacheUtil {

    /**
     * Empties Glide's disk cache (on a worker thread, waited for, when called from the main thread)
     * and, when called from the main thread, its memory cache.
     */
    fun clearImageAllCache(context: Context?) {
        if (context == null) return
        val glide = Glide.get(context)
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Thread { glide.clearDiskCache() }.apply { start(); join() }
            glide.clearMemory()
        } else {
            glide.clearDiskCache()
        }
    }

    /**
     * Size of Glide's disk cache folder as text, e.g. "0B", "12.50KB", "3.20MB".
     */
    fun getCacheSize(context: Context?): String {
        if (context == null) return formatSize(0)
        return formatSize(folderSize(File(context.cacheDir, DiskCache.Factory.DEFAULT_DISK_CACHE_DIR)))
    }

    private fun folderSize(file: File): Long {
        if (!file.exists()) return 0
        if (file.isFile) return file.length()
        return file.listFiles()?.sumOf { folderSize(it) } ?: 0
    }

    private fun formatSize(size: Long): String {
        val kb = size / 1024.0
        val mb = kb / 1024.0
        val gb = mb / 1024.0
        return when {
            kb < 1 -> size.toString() + "B"
            mb < 1 -> String.format(Locale.US, "%.2fKB", kb)
            gb < 1 -> String.format(Locale.US, "%.2fMB", mb)
            else -> String.format(Locale.US, "%.2fGB", gb)
        }
    }
}
