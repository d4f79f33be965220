/*
 * Backs one step of the account-opening flow: it loads the saved process for step "5" and the
 * account select options, saves progress as a JSON body, and uploads a chosen photo as a multipart
 * form. Every result goes out through a MutableLiveData field that the screen observes. Several of
 * those fields only relay a UI event by setting a value, with no request behind them. eachUpload
 * feeds uploadPhotoLiveData either with a locally built success result or with the server's upload
 * response.
 */
package cn.com.torrovo.page.user.openAccoGuide.lv3.vm

import androidx.lifecycle.viewModelScope
import cn.com.torrovo.common.base.mvvm.BaseViewModel
import cn.com.torrovo.data.account.AccoSelectItem
import cn.com.torrovo.data.account.GetProcessObj
import cn.com.torrovo.data.account.UploadFileData
import cn.com.torrovo.data.account.UploadFileObj
import cn.com.torrovo.data.account.UploadImageBean
import cn.com.torrovo.util.GsonUtil
import java.util.HashMap
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import unnamed.UserSession
import unnamed.OpenAccountRepository
import unnamed.UploadItem
import unnamed.ToastUtils
import unnamed.UriUtils
import androidx.lifecycle.MutableLiveData
import unnamed.ifNull

class OpenLv3ViewModel : BaseViewModel() {
    private val repository by lazy {
        OpenAccountRepository()
    }

    /**
     * 提交数据
     */
    var openData : GetProcessObj?=null

    var inputAddress : String?=null

    /**
     * 现居国籍
     */
    var inputCityResidence : String?=null

    var getProcessLiveData= MutableLiveData<Any>()

    var accountSelectLiveData= MutableLiveData<Any>()

    var saveProcessLiveData2=MutableLiveData<Any>()

    var selectedPOAType : AccoSelectItem?=null

    var selectedPhotoLiveData= MutableLiveData<Any>()

    var uploadPhotoLiveData= MutableLiveData<Any>()

    var poaTypeLiveData= MutableLiveData<Any>()

    //销毁上传页面数据
    var destroyUploadPage= MutableLiveData<Any>()

    //初始化上传页面数据
    var initUploadPage= MutableLiveData<Any>()

    var environmentStoragePermission= MutableLiveData<Any>()

    fun getAccountSelect() {
        val call = repository.getAccountSelect()
        call.compose(applyLoading<Any>(true)).bindTLiveData(accountSelectLiveData)
    }


    fun getProcess(){
        // Asks with apiVersion 2, the current user id and step "5" as a string, and without the
        // loading wrapper that getAccountSelect and saveProcess use.
        val call=repository.getProcess( hashMapOf("apiVersion" to 2, "userId" to UserSession.getUserId(),"step" to "5"))
        call.bindTLiveData(getProcessLiveData)
    }

    fun pickPhoto(photo: UploadItem) {
        selectedPhotoLiveData.setValue(photo)
    }

    fun clearUploadData(){
        destroyUploadPage.setValue(true)
    }

    fun initUploadData(){
        initUploadPage.setValue(true)
    }

    fun getEnvironmentSuccessful(){
        environmentStoragePermission.setValue(true)
    }


    /**
     * Has three outcomes: a null photo posts a success with an empty path, a photo that already
     * has a path posts that path without a request, and otherwise the photo's uri is uploaded.
     */
    fun eachUpload(photo: UploadItem?) {
        if (photo==null){
            uploadPhotoLiveData.setValue(applyResult())
            return
        }
        if(photo.hasPath){
            uploadPhotoLiveData.setValue(applyResult(photo.path))
            return
        }
        photo.uri?.let {
            val token= UserSession.getToken()
            // The token part is added before the file part, so the form carries its parts in that
            // order.
            val bodyBuilder=MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("token",token)
            viewModelScope.launch {
                // If no stream can be opened, this block is skipped and uploadPhotoLiveData gets
                // no value.
                UriUtils.openInputStream(it)?.let { inputstream ->
                    val bytes = inputstream.use { stream -> stream.readBytes() }
                    // The whole file is read into memory, and the body covers bytes from offset 0
                    // to bytes.size.
                    val fileRequestBody = bytes.toRequestBody(
                        "multipart/form-data".toMediaTypeOrNull(),
                        0,
                        bytes.size
                    )
                    // The file name is the current time in milliseconds plus the photo's fileType;
                    // for example, 1234 ms and "jpg" give "1234.jpg".
                    bodyBuilder.addFormDataPart("imgFile", System.currentTimeMillis().toString() + "." + photo.fileType, fileRequestBody)
                    val requestBody=bodyBuilder.build()
                    repository.uploadFile(requestBody).bindTLiveData(uploadPhotoLiveData)
                }
            }

        } ?: let {
            // With no uri, the loading state is hidden and a toast is shown, but
            // uploadPhotoLiveData is not set.
            hideLiveDataLoading()
            ToastUtils.showToast("Failed to get the file")
        }
    }

    /**
     * 保存进度
     */

    fun saveProcess(param:HashMap<String,Any?>){
        // The whole param map is serialized with GsonUtil and sent as the application/json body.
        val json =  GsonUtil.toJson(param)
        val requestBody = json.toRequestBody("application/json".toMediaTypeOrNull())
        val call = repository.saveProcess(requestBody)
        call.compose( applyLoading<Any>(true)).bindTLiveData(saveProcessLiveData2)
    }


    /**
     * Builds a result with resultCode "V00000" that wraps the path. This lets eachUpload report an
     * outcome in the same form as a server response without making a request. The path defaults to
     * "" when it is omitted.
     */
    private fun applyResult(path:String?=""):UploadImageBean{
        val result = UploadImageBean()
        result.resultCode = "V00000"
        result.data = UploadFileData(UploadFileObj(path.ifNull()))
        return result
    }
}
