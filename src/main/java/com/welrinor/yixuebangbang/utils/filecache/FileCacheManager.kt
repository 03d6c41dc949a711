/*
 * Stores school and grade-class lists as JSON strings under two keys of one disk LRU cache in the
 * app cache directory, and reads them back. Each method opens the cache, does a single edit or get
 * on its key, and closes the cache before it returns. Only the school list carries an age:
 * cacheSchoolList records the save time in UserContext after a commit, and loadCachedSchoolList
 * compares against that time before it touches the disk.
 */
package com.welrinor.yixuebangbang.utils.filecache

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.jakewharton.disklrucache.DiskLruCache
import com.welrinor.yixuebangbang.account.data.bean.GradeClassesBean
import com.welrinor.yixuebangbang.account.data.bean.SchoolBean
import com.welrinor.yixuebangbang.account.data.context.UserContext
import java.io.BufferedWriter
import java.io.File
import java.io.IOException
import java.io.OutputStreamWriter

/**
 * 经纬度请求不在这里处理，
 */
object FileCacheManager {
    private const val TAG = "FileCacheManager"
    private const val CACHE_DIR_NAME = "yi_study_cache"
    /**
     * The limit covers both keys together, since each method opens the same directory; entries
     * past it are evicted least recently used first.
     */
    private const val CACHE_SIZE = 1024 * 1024 // 1MB
    private const val SCHOOL_LIST_FILE_NAME = "school_list"
    private const val CLASSES_LIST_FILE_NAME = "classes_list"
    private const val CACHE_AGE = 2592000L // 30天（秒）

    /**
     * 保存学校列表到磁盘缓存
     */
    @Throws(IOException::class)
    fun cacheSchoolList(context: Context, list: List<SchoolBean>) {

        // App version 1 and one value per key; if the version passed here changes, the library
        // discards the existing entries on open.
        val diskLruCache = DiskLruCache.open(File(context.cacheDir, CACHE_DIR_NAME), 1, 1, CACHE_SIZE.toLong())
        // edit returns null while another edit of the same key is open, and then nothing is
        // written.
        val editor: DiskLruCache.Editor? = diskLruCache.edit(SCHOOL_LIST_FILE_NAME)
        if (editor != null) {
            try {
                //写入
                val outputStream = editor.newOutputStream(0) // 0 代表索引，可以理解为“第0个文件”
                val writer = BufferedWriter(OutputStreamWriter(outputStream))
                writer.write(Gson().toJson(list))
                writer.flush()
                writer.close()
                editor.commit()
                // The time is set only after commit returns, so the expiry check counts from the
                // last successful write.
                UserContext.getInstance().updateCacheSchoolListTime(System.currentTimeMillis())
                Log.i(TAG, "cacheSchoolList: 成功")
            } catch (e: Exception) {
                // 如果出错，回滚
                editor.abort()
                Log.e(TAG, "cacheSchoolList: $e")
            }
        }
        diskLruCache.close()
    }

    /**
     * 从磁盘缓存读取学校列表
     */
    @Throws(IOException::class)
    fun loadCachedSchoolList(context: Context): List<SchoolBean>? {
        val mLastCacheSchoolTime = UserContext.getInstance().mLastCacheSchoolTime
        // 检查是否过期
        if (System.currentTimeMillis() - mLastCacheSchoolTime > 30 * 24 * 60 * 60 * 1000L) {
            Log.i(TAG, "loadCachedSchoolList: 缓存过期")
            return null // 缓存过期
        }

        val diskLruCache = DiskLruCache.open(File(context.cacheDir, CACHE_DIR_NAME), 1, 1, CACHE_SIZE.toLong())
        val snapshot: DiskLruCache.Snapshot? = diskLruCache.get(SCHOOL_LIST_FILE_NAME)
        // The snapshot's stream is open already, so the cache can close before it is read.
        diskLruCache.close()
        if (snapshot != null) {
            try {
                // use closes the reader and the snapshot's stream once the text has been read.
                val jsonString: String = snapshot.getInputStream(0).bufferedReader().use { it.readText() }
                Log.i(TAG, "loadCachedSchoolList: $jsonString")
                val gson = Gson()
                // The list was written by Gson as a JSON array, so it is read back as an array and
                // turned into a list; malformed text throws into the catch and yields null.
                val schools: Array<SchoolBean> = gson.fromJson(jsonString, Array<SchoolBean>::class.java)
                return schools.toList()
            } catch (e: Exception) {
                snapshot.close()
                Log.e(TAG, "loadCachedSchoolList: $e")
            }
        }
        return null // 缓存不存在或读取失败
    }

    /**
     * 保存年级班级列表到磁盘缓存
     */
    fun cacheClassesList(context: Context, list: List<GradeClassesBean>) {
        val diskLruCache = DiskLruCache.open(File(context.cacheDir, CACHE_DIR_NAME), 1, 1, CACHE_SIZE.toLong())
        // Same write path as the school list, but no time is recorded, so this entry is returned
        // at any age.
        val editor: DiskLruCache.Editor? = diskLruCache.edit(CLASSES_LIST_FILE_NAME)
        if (editor != null) {
            try {
                val outputStream = editor.newOutputStream(0)
                val writer = BufferedWriter(OutputStreamWriter(outputStream))
                writer.write(Gson().toJson(list))
                writer.flush()
                writer.close()
                editor.commit()
                Log.i(TAG, "cacheClassesList: 成功")
            } catch (e: Exception) {
                // 如果出错，回滚
                editor.abort()
                Log.e(TAG, "cacheClassesList: $e")
            }
        }
        diskLruCache.close()
    }

    /**
     * 从磁盘缓存读取年级班级列表
     */
    fun loadCachedClassesList(context: Context): List<GradeClassesBean>? {

        val diskLruCache = DiskLruCache.open(File(context.cacheDir, CACHE_DIR_NAME), 1, 1, CACHE_SIZE.toLong())
        val snapshot: DiskLruCache.Snapshot? = diskLruCache.get(CLASSES_LIST_FILE_NAME)
        // The snapshot's stream is already open, so it can still be read after the cache is
        // closed, as in the school list.
        diskLruCache.close()
        if (snapshot != null) {
            try {
                val jsonString: String = snapshot.getInputStream(0).bufferedReader().use { it.readText() }
                Log.i(TAG, "loadCachedClassesList: $jsonString")
                val gson = Gson()
                val classes: Array<GradeClassesBean> = gson.fromJson(jsonString, Array<GradeClassesBean>::class.java)
                return classes.toList()
            } catch (e: Exception) {
                snapshot.close()
                Log.e(TAG, "loadCachedClassesList: $e")
            }
        }
        return null
    }
}
