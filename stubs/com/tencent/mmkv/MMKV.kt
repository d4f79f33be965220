// Stand-in for Tencent MMKV (com.tencent.mmkv): the real store is native code that the JVM host
// cannot load. One key-value store per id, kept in the app's SharedPreferences.
package com.tencent.mmkv

import android.content.Context
import android.content.SharedPreferences

class MMKV private constructor(private val prefs: SharedPreferences) {

    fun decodeString(key: String?, defaultValue: String?): String? = prefs.getString(key, defaultValue)

    fun getString(key: String?, defValue: String?): String? = prefs.getString(key, defValue)

    fun encode(key: String?, value: String?): Boolean = prefs.edit().putString(key, value).commit()

    companion object {
        private var context: Context? = null

        /** Must run before any store is opened; returns the folder the stores live in. */
        @JvmStatic
        fun initialize(context: Context): String {
            this.context = context.applicationContext
            return context.applicationContext.filesDir.absolutePath + "/mmkv"
        }

        @JvmStatic
        fun mmkvWithID(mmapID: String): MMKV {
            val appContext = context ?: throw IllegalStateException("You should Call MMKV.initialize() first.")
            return MMKV(appContext.getSharedPreferences("mmkv_$mmapID", Context.MODE_PRIVATE))
        }
    }
}
