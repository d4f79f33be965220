/*
 * Keeps the date parts captured when the view model is created, today's stored log entries and the
 * currently selected date. userLogsAddLog writes the entries for the selected date to a text file
 * in the app's files directory. It then uploads that file as a multipart form along with the
 * session token. A successful response posts its data to addLogLiveData, and a failed one shows
 * its message as a toast.
 */
package cn.com.torrovo.ui.mine.viewmodel

import androidx.lifecycle.MutableLiveData
import cn.com.torrovo.common.application.VauApplication
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.data.account.UserLogsData
import java.io.File
import java.util.Calendar
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import unnamed.ApiClient
import unnamed.DateFormatHelper
import unnamed.DateFormatter
import unnamed.DensityUtil
import unnamed.UserLogStore
import unnamed.FileUtils
import unnamed.ThemeHelper
import unnamed.ToastUtils
import unnamed.UserLogItem
import unnamed.UserSession
import unnamed.requestNetWithLoadingDefaults

class AccountActivityViewModel : BaseViewModel() {

    /**
     * Created once at construction and never updated, so the lazy date parts below always reflect
     * that moment.
     */
    val calendar = Calendar.getInstance()
    val mYear by lazy { calendar.get(Calendar.YEAR) }
    val mMonth by lazy { calendar.get(Calendar.MONTH) }
    val mDay by lazy { calendar.get(Calendar.DAY_OF_MONTH) }
    /**
     * Starts as today in dd/MM/yyyy; the activity replaces it when a date is picked in the popup.
     */
    var likeDateStr = DateFormatter.format(
        System.currentTimeMillis(),
        "dd/MM/yyyy"
    )
    var logFilePath = ""
    /**
     * The key is built in day/month/year order to match likeDateStr's pattern, with an empty list
     * if the store has nothing for that key.
     */
    val dataList: ArrayList<UserLogItem> by lazy {
        UserLogStore.getDefault().get(
            DensityUtil.twoDigits(mDay) + "/" + DensityUtil.twoDigits(mMonth + 1) + "/" + mYear
        ) as ArrayList<UserLogItem>? ?: ArrayList()
    }
    val addLogLiveData = MutableLiveData<UserLogsData>()

    /**
     * Calendar.MONTH is zero-based, so 1 is added; January arrives as 0 and is formatted as 1.
     */
    fun getTopTime(): String = DateFormatHelper.getInstance()
        .formatDate(mYear, mMonth + 1, mDay, "MM dd, yyyy")

    fun userLogsAddLog() {
        // Reads the selected date rather than dataList, so the upload covers whatever day the
        // popup last chose.
        val dateTimeList = UserLogStore.getDefault().get(likeDateStr) as ArrayList<UserLogItem>? ?: ArrayList()
        val logContent = StringBuffer()
        // The file starts with an "Android" line, followed by one "dateTime  content ;" line per
        // entry.
        logContent.append("Android\n")
        for (i in dateTimeList) {
            logContent.append(i.dateTime + "  " + i.content + " ;\n")
        }
        val time = System.currentTimeMillis()
        // The millisecond timestamp gives each upload its own file name, and the path is kept on
        // the view model.
        logFilePath = VauApplication.context.filesDir.path + "/aLog" + time + ".txt"
        FileUtils.writeString(logContent.toString(), logFilePath)

        val file = File(logFilePath)
        val multipartBody = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("token", UserSession.getToken())
            .addFormDataPart("logContent", "")
            .addFormDataPart("logFile", file.name, file.asRequestBody("multipart/form-data".toMediaTypeOrNull()))
            .build()
        requestNetWithLoadingDefaults(
            request = { ApiClient.networkApi().addUserLog(multipartBody) },
            onSuccess = {
                if (!it.isSuccess()) {
                    // On a non-success response no value is posted, so the activity shows no
                    // dialog.
                    ToastUtils.showToast(it.message())
                } else {
                    addLogLiveData.value = it.data()
                }
            },
            showLoading = true)
    }

}
