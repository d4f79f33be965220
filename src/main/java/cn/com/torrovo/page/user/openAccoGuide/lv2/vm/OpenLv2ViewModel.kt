/*
 * Keeps state for a multi-step account-opening flow and exposes LiveData channels that screens
 * observe for results and one-shot signals. Repository calls for the process, the account options
 * and process saves are bound straight into those channels. Photos arrive through pickPhoto.
 * eachUpload then posts an UploadImageBean to uploadPhotoLiveData, either built locally or
 * returned by a multipart upload of the picked Uri's bytes. The destroy, init and permission
 * channels only ever receive true.
 */
package cn.com.torrovo.page.user.openAccoGuide.lv2.vm

import androidx.lifecycle.viewModelScope
import cn.com.torrovo.common.base.mvvm.BaseViewModel
import cn.com.torrovo.data.account.AccoSelectItem
import cn.com.torrovo.data.account.GetProcessObj
import cn.com.torrovo.data.account.UploadFileData
import cn.com.torrovo.data.account.UploadFileObj
import cn.com.torrovo.data.account.UploadImageBean
import cn.com.torrovo.util.GsonUtil
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import unnamed.OpenAccountRepository
import unnamed.UploadItem
import unnamed.StringUtils
import unnamed.ToastUtils
import unnamed.UriUtils
import unnamed.UserSession
import androidx.lifecycle.MutableLiveData

class OpenLv2ViewModel : BaseViewModel() {

    private val repository: OpenAccountRepository by lazy {
        OpenAccountRepository()
    }
    var openData: GetProcessObj? = null

    //是否有特殊处理国家
    var specialCountry = -1

    //从钱包跳转过来
    var fromWallet: Boolean = false

    var accountSelectLiveData = MutableLiveData<Any>()
    var saveProcessLiveData1 = MutableLiveData<Any>()
    var saveProcessLiveData2 = MutableLiveData<Any>()

    //选择的图片
    var selectedPhotoLiveData = MutableLiveData<Any>()
    var uploadPhotoLiveData = MutableLiveData<Any>()
    /**
     * Builds a response-shaped bean locally with result code "V00000", so observers handle a known
     * path the same way as a real upload result. The path is passed through StringUtils.ifNull
     * first.
     */
    private fun applyResult(path: String? = ""): UploadImageBean {
        val bean = UploadImageBean()
        bean.resultCode = "V00000"
        bean.data = UploadFileData(UploadFileObj(StringUtils.ifNull(path)))
        return bean
    }
    fun pickPhoto(photo: UploadItem) {
        selectedPhotoLiveData.setValue(photo)
    }
    /**
     * The branch order matters. A null photo posts a local result with the default path. A photo
     * that already has a path reuses it without uploading. Only a photo with a Uri makes a network
     * request, and anything else shows a toast.
     */
    fun eachUpload(photo: UploadItem?) {
        if (photo == null) {
            uploadPhotoLiveData.setValue(applyResult())
        } else if (photo.hasPath) {
            uploadPhotoLiveData.setValue(applyResult(photo.path))
        } else if (photo.uri != null) {
            // Copying to a local lets the null check below narrow the type.
            val uri = photo.uri
            val builder = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("token", UserSession.getToken())
            if (uri != null) {
                // When openInputStream yields null, the let block is skipped and
                // uploadPhotoLiveData receives no value.
                viewModelScope.launch {
                    // read the picked file and upload it once the bytes are available
                    UriUtils.openInputStream(uri)?.let { stream ->
                        val data = stream.use { it.readBytes() }
                        // The file name is the current millis plus the photo's fileType, for
                        // example "12345.png".
                        builder.addFormDataPart(
                            "imgFile",
                            "${System.currentTimeMillis()}.${photo.fileType}",
                            data.toRequestBody(
                                "multipart/form-data".toMediaTypeOrNull(), 0, data.size
                            )
                        )
                        // build is called only after the file part has been added, so the request
                        // carries both the token and the image.
                        repository.uploadFile(builder.build()).bindTLiveData(uploadPhotoLiveData)
                    }
                }
            }
        } else {
            //error
            hideLiveDataLoading()
            ToastUtils.showToast("Failed to get the file")
        }
    }

    //销毁上传界面
    var destroyUploadPage = MutableLiveData<Any>()

    //初始化界面
    var initUploadPage = MutableLiveData<Any>()

    //选着的ID Type
    var selectedIDType: AccoSelectItem? = null
    var idTypeLiveData = MutableLiveData<Any>()

    var idSerialNum: String? = null

    var getProcessLiveData = MutableLiveData<Any>()



    /**
     * get开户流程
     */
    fun getProcess() {
        // The request asks for step "5" with apiVersion 2. Unlike the other calls, this one
        // composes no applyLoading.
        repository.getProcess(
                    hashMapOf(
                        "apiVersion" to 2,
                        "userId" to UserSession.getUserId(),
                        "step" to "5"
                    )
                ).bindTLiveData(
            getProcessLiveData)
    }

    /**
     * 接口通用(账户类型)
     */
    fun getAccountSelect() {
        repository.getAccountSelect().compose(applyLoading<Any>(true)).bindTLiveData(
            accountSelectLiveData)
    }

    /**
     * This sends the same request as saveProcessID3, but the result goes to saveProcessLiveData2,
     * which lets observers tell the two callers apart.
     */
    fun saveProcess(param: HashMap<String, Any>) {
        repository.saveProcess(
                GsonUtil.toJson(param).toRequestBody(
                    "application/json".toMediaTypeOrNull()
                )
            ).compose(applyLoading<Any>(true)).bindTLiveData(
            saveProcessLiveData2
        )
    }

    /**
     * This sends the same request as saveProcess, but the result goes to saveProcessLiveData1.
     */
    fun saveProcessID3(param: HashMap<String, Any>) {
        repository.saveProcess(
                GsonUtil.toJson(param).toRequestBody(
                    "application/json".toMediaTypeOrNull()
                )
            ).compose(applyLoading<Any>(true)).bindTLiveData(
            saveProcessLiveData1
        )
    }


    fun clearUploadData() {
        // This only signals observers, and no upload state is reset here.
        destroyUploadPage.setValue(true)
    }

    fun initUploadData() {
        initUploadPage.setValue(true)
    }

    var environmentStoragePermission = MutableLiveData<Any>()
    fun getEnvironmentSuccessful() {
        // Posts true so that observers can proceed once the storage permission is granted.
        environmentStoragePermission.setValue(true)
    }
}
