package unnamed

import java.io.File

/**
 * The account activity entries kept on the device, one file a day (key "dd/MM/yyyy"), one entry
 * a line: the time, a tab, then what happened.
 */
class UserLogStore private constructor(private val dir: File) {

    /** The entries stored for [date] ("dd/MM/yyyy"); empty when none are stored for that day. */
    @Synchronized
    fun get(date: String): ArrayList<UserLogItem> {
        val list = ArrayList<UserLogItem>()
        val file = File(dir, date.replace('/', '_') + ".log")
        if (!file.isFile) return list
        file.forEachLine { line ->
            if (line.isBlank()) return@forEachLine
            val tab = line.indexOf('\t')
            if (tab < 0) {
                list.add(UserLogItem("", line))
            } else {
                list.add(UserLogItem(line.substring(0, tab), line.substring(tab + 1)))
            }
        }
        return list
    }

    companion object {
        private const val DIR_NAME = "user_log"

        @Volatile
        private var instance: UserLogStore? = null

        @JvmStatic
        fun getDefault(): UserLogStore = instance ?: synchronized(this) {
            instance ?: UserLogStore(File(AppContextProvider.getContext().filesDir, DIR_NAME)).also { instance = it }
        }
    }
}
