package unnamed

import com.google.gson.Gson
import java.io.File

/**
 * The error log of the app: entries are appended, one JSON object a line, to a file in the app's
 * private files directory.
 */
class ErrorLogStore private constructor(private val file: File) {

    private val gson = Gson()

    @Synchronized
    fun insert(errorLog: ErrorLog) {
        file.appendText(gson.toJson(errorLog) + "\n")
    }

    companion object {
        private const val FILE_NAME = "error_log.txt"

        @Volatile
        private var instance: ErrorLogStore? = null

        @JvmStatic
        fun getInstance(): ErrorLogStore = instance ?: synchronized(this) {
            instance ?: ErrorLogStore(File(AppContextProvider.getContext().filesDir, FILE_NAME)).also { instance = it }
        }
    }
}
