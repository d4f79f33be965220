/*
 * Uploads one identity-document image and publishes the resulting file record through LiveData.
 * eachUpload has three outcomes: a null photo publishes an empty-path result, a photo that already
 * has a path publishes that path without a network call, and any other photo has its URI bytes
 * read into a multipart form with the session token and posted from viewModelScope. Server success
 * pushes the returned data into uploadPhotoLiveData, while rejection or error fires
 * hideLoadingNotify instead. Two tracking methods send page-view and click events tagged with
 * level ASIC.
 */
package cn.com.torrovo.page.user.asicOpenAccount.viewmodel

import androidx.lifecycle.viewModelScope
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.data.account.UploadFileData
import cn.com.torrovo.data.account.UploadFileObj
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import unnamed.ApiClient
import unnamed.EventLiveData
import unnamed.LogUtil
import unnamed.UploadItem
import unnamed.SensorsTracker
import unnamed.StringUtils
import unnamed.ToastUtils
import unnamed.UriUtils
import unnamed.UserSession
import androidx.lifecycle.MutableLiveData
import unnamed.requestNetWithLoadingDefaults

class OpenAsicUploadViewModel : BaseViewModel() {

    /** 当前上传的图片index - 全局  */
    var currentUploadIndex = 0

    var idDocPathResultList: MutableList<UploadFileObj> = mutableListOf()

    /**
     * Gets a value on each successful or short-circuited eachUpload call; obj carries the
     * resulting path.
     */
    var uploadPhotoLiveData = MutableLiveData<UploadFileData>()
    /**
     * Fired only when the server rejects the upload or the request errors, because the request
     * itself runs with showLoading = false.
     */
    var hideLoadingNotify = EventLiveData<Unit>()

    fun eachUpload(photo: UploadItem?) {
        // A null photo still emits a result, built with applyResult's empty-string default path.
        if (photo == null) {
            uploadPhotoLiveData.setValue(applyResult())
            return
        } else if (photo.hasPath) {
            uploadPhotoLiveData.setValue(applyResult(photo.path))
            return
        }
        // With neither a path nor a URI there is nothing to read, so the user gets a toast and no
        // LiveData value is emitted.
        if (photo.uri == null) {
            ToastUtils.showToast("Failed to get the file")
            return
        }
        photo.uri?.let {
            // Despite its name this is the multipart builder; the token part goes in first, and
            // the file part is added later inside the coroutine.
            val okHttpClient = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("token", UserSession.getToken())
            viewModelScope.launch{
                // If the stream cannot be opened, nothing is emitted and no toast is shown.
                UriUtils.openInputStream(it)?.let { inputStream ->
                    val readByte = inputStream.use { stream -> stream.readBytes() }
                    val fileContent = readByte.toRequestBody(
                        "multipart/form-data".toMediaTypeOrNull(), 0, readByte.size
                    )
                    val imgName =
                        System.currentTimeMillis().toString() + "." + photo.fileType
                    okHttpClient.addFormDataPart("imgFile", imgName, fileContent)
                    val requestBody: MultipartBody = okHttpClient.build()
                    requestNetWithLoadingDefaults({
                        ApiClient.networkApi()
                            .uploadFile(requestBody)
                    },
                        { response ->
                            if (response.isSuccess()) {
                                LogUtil.log("wj", "上传成功 ")
                                uploadPhotoLiveData.setValue(response.data)
                            } else {
                                ToastUtils.showToast(response.message())
                                LogUtil.log("wj", "上传失败 loading off")
                                hideLoadingNotify.setValue(Unit)
                            }
                        }
                        ,{onError:Throwable->
                            LogUtil.log("wj", "onError: loading off")
                            hideLoadingNotify.setValue(Unit)
                        }, showLoading = false
                    )
                }
            }
        }
    }

    /**
     * Wraps path in a fresh UploadFileData; when called without an argument it uses the
     * empty-string default.
     */
    private fun applyResult(path: String? = "") = UploadFileData().apply {
        obj = UploadFileObj(StringUtils.ifNull(path))
    }

    fun sensorsTrack() {
        val jsonObject = JSONObject()
        jsonObject.put("openidentity_level", "ASIC")
        SensorsTracker.track("OpenIdentityPage_View", jsonObject)
    }

    /**
     * Like sensorsTrack this tags level ASIC, and it adds an empty step and the caller's button
     * name.
     */
    fun sensorsTrackClick(buttonName: String) {
        val jsonObject = JSONObject()
        jsonObject.put("openidentity_level", "ASIC")
        jsonObject.put("openidentity_step", "")
        jsonObject.put("button_name", buttonName)
        SensorsTracker.track("OpenIdentityPage_Click", jsonObject)
    }
}
