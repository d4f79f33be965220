/*
 * Collects identity-document (POI) form data and images and submits them for KYC review in a fixed
 * order. The screen first fills poiParamsMap and uploadList and loads POI data through
 * requestGetDataApi, and for the change path also loads the last proof through
 * requestGetAllLastProof(false). Both LiveData values are read again at submit time.
 * submitKycVerification uploads each image one by one into idDocPathResultList. It then sends the
 * identity fields, and after that sends either a changed-document or a new-document request. Only
 * when both responses succeed does it apply for audit and post the refreshed proof state. Each
 * callback-style launchRequestSuspend call is wrapped in suspendCancellableCoroutine so these
 * steps can run one after another.
 */
package cn.com.torrovo.ui.card.kyc.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.common.mvvm.network.ApiResponse
import cn.com.torrovo.data.card.OpenCardBean
import cn.com.torrovo.data.kyc.KycPoiDataResultBean
import cn.com.torrovo.data.kyc.KycPoiProofResultBean
import cn.com.torrovo.data.kyc.KycUploadBean
import cn.com.torrovo.data.kyc.UploadFileResultBean
import cn.com.torrovo.util.GsonUtil
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import unnamed.LogUtil
import unnamed.ToastUtils
import unnamed.UriUtils
import unnamed.UserSession
import unnamed.getService
import unnamed.launchRequestSuspend
import unnamed.toIntSafe

class KycPoiVerificationViewModel : BaseViewModel() {

    companion object{
        private const val TAG = "KycPoiVerificationViewModel"
        const val POI_PARAMS_KEY_FIRST_NAME = "firstName"
        const val POI_PARAMS_KEY_LAST_NAME = "lastName"
        const val POI_PARAMS_KEY_ID_TYPE = "idType"
        const val POI_PARAMS_KEY_ID_NUMBER = "idNumber"
        const val POI_PARAMS_KEY_POI_ISSUED_DATE = "poiIssuedDate"
        const val POI_PARAMS_KEY_POI_VALID_UNTIL = "poiValidUntil"
    }

    var jumpIndex = 0
    /**
     * Read only by uploadAllFiles; null counts as nothing to upload and lets the submit go on.
     */
    var uploadList: MutableList<KycUploadBean>? = null //上传的文件列表
    val nextLiveData by lazy {
        MutableLiveData<Any>()
    }
    val poiProofResultLiveData by lazy {
        MutableLiveData<Any>()
    }
    val poiDataResultLiveData by lazy {
        MutableLiveData<Any>()
    }
    val poiDataSyncResultLiveData by lazy {
        MutableLiveData<Any>()
    }
    val uploadDocumentTypeChangeLiveData by lazy {
        MutableLiveData<Any>()
    }
    val submitStateResultLiveData by lazy {
        MutableLiveData<KycPoiProofResultBean?>()
    }
    var cardBean: OpenCardBean? = null
    var cardLevel: String? = ""

    /**
     * Server paths of the uploaded images, in uploadList order, sent as docPaths or filePathList;
     * cleared at the start of each submit so paths from an earlier attempt are not sent again.
     */
    private var idDocPathResultList: MutableList<String> = mutableListOf<String>()

    /**
     * Every key starts as an empty string and is filled by the caller before submitting; the
     * values are read only when the request maps are built, so later edits affect the next submit.
     */
    var poiParamsMap = mutableMapOf<String, String>(
        POI_PARAMS_KEY_FIRST_NAME to "",
        POI_PARAMS_KEY_LAST_NAME to "",
        POI_PARAMS_KEY_ID_TYPE to "",
        POI_PARAMS_KEY_ID_NUMBER to "",
        POI_PARAMS_KEY_POI_ISSUED_DATE to "",
        POI_PARAMS_KEY_POI_VALID_UNTIL to "",
    )

    /**
     * 用户提交POI认证
     */
    private suspend fun handleKycVerification(secondRequest: suspend () -> ApiResponse<*>?) {
        // Runs on IO; each async is awaited before the next starts, so the two requests run one
        // after the other, never in parallel, and the second request is sent even when the first
        // one failed.
        withContext(Dispatchers.IO){

            //提交poi认证
            val submitPoiTask =  async { requestPoiSubmitStep1() }
            val result1 = submitPoiTask.await()
            //第一个请求完成后再提交第二个请求
            val submitHealthTask =  async { secondRequest() }
            val result2 = submitHealthTask.await()

            LogUtil.log(TAG,"result1:${result1?.isSuccess()}, result2:${result2?.isSuccess()}")

            // Switches to Main before touching toasts, loading state and the follow-up requests.
            withContext(Dispatchers.Main) {
                // Only when both responses are present and successful; loading stays up here
                // because requestGetAllLastProof(true) hides it once the proof state arrives.
                if (result1 != null && result1.isSuccess() && result2 != null && result2.isSuccess()){
                    requestSubmitKycAuditApi()
                    //提交审核后，获取上次上传的证件状态
                    requestGetAllLastProof(true)
                    return@withContext
                }

                // The first response's failure is reported before the second's, so when both fail
                // only result1's message is shown.
                if (result1 != null){
                    if (!result1.isSuccess()){
                        ToastUtils.showToast(result1.message())
                        hideLoading()
                        return@withContext
                    }
                }

                if (result2 != null){
                    if (!result2.isSuccess()){
                        ToastUtils.showToast(result2.message())
                        hideLoading()
                        return@withContext
                    }
                }
            }
        }
    }


    /**
     * 获取上次上传证件图片状态
     */
    fun requestGetAllLastProof(isSubmit:Boolean = true) {
        // isSubmit picks the target: true sends the data to submitStateResultLiveData and hides
        // loading (the end of a submit), false fills poiProofResultLiveData, whose walletPoi id
        // requestPoiSubmitStep2Change later sends as documentId.
        launchRequestSuspend(
            apiCall = { getService().getAllLastProof() },
            onSuccessCallBack = {
                if (!it.isSuccess()) {
                    ToastUtils.showToast(it.message())
                    if (isSubmit) hideLoading()
                }else{

                    if (isSubmit){
                        submitStateResultLiveData.value = it.data()
                        hideLoading()
                    }else {
                        poiProofResultLiveData.value = it.data()
                    }

                    LogUtil.log(TAG,"data:${it.data}")

                }
            },
            showLoading = false
        )
    }

    /**
     *  获取POI数据
     */
    fun requestGetDataApi() {
        // Posts to poiDataResultLiveData, whose nationalityId and walletPoiAuditStatus are read
        // again during submit; because of postValue the value shows up only after the main thread
        // runs.
        launchRequestSuspend(
            apiCall = { getService().getPoiData(5) },
            onSuccessCallBack = {
                if (!it.isSuccess()) {
                    ToastUtils.showToast(it.message())
                }else{

                    LogUtil.log(TAG,"data:${it.data}")
                    poiDataResultLiveData.postValue(it.data())

                }
            },
            autoDismissLoading = true)
    }

    /**
     * Same request as requestGetDataApi but posts to poiDataSyncResultLiveData, so it does not
     * change the bean that submit reads.
     */
    fun requestPoiFirstStepDataApi(){
        launchRequestSuspend(
            apiCall = { getService().getPoiData(5) },
            onSuccessCallBack = {
                if (!it.isSuccess()) {
                    ToastUtils.showToast(it.message())

                }else{
                    LogUtil.log(TAG,"data:${it.data}")
                    poiDataSyncResultLiveData.postValue(it.data())
                }
            },
            autoDismissLoading = true)
    }

    private suspend fun requestPoiSubmitStep1(): ApiResponse<Any>? {

        // Null when requestGetDataApi has not delivered data yet; nationalityId is then sent as
        // null.
        val bean = poiDataResultLiveData.value as KycPoiDataResultBean?
        val nationalityId = bean?.nationalityId

        val map = mapOf(
            "documentType" to 12,
            POI_PARAMS_KEY_FIRST_NAME to poiParamsMap[POI_PARAMS_KEY_FIRST_NAME],
            POI_PARAMS_KEY_LAST_NAME to poiParamsMap[POI_PARAMS_KEY_LAST_NAME],
            POI_PARAMS_KEY_ID_TYPE to poiParamsMap[POI_PARAMS_KEY_ID_TYPE].toIntSafe() ,
            POI_PARAMS_KEY_ID_NUMBER to poiParamsMap[POI_PARAMS_KEY_ID_NUMBER],

            "nationalityId" to nationalityId,

            "step" to 5
        )

        LogUtil.log(TAG,"requestPoiSubmitStep1  map:${map}")



        // Turns the callback into a suspend result: a server response (successful or not) resumes
        // with it, an error resumes with null, and the isCancelled check skips resuming once the
        // caller's coroutine is cancelled.
        return suspendCancellableCoroutine { cancellableContinuation ->
            launchRequestSuspend(
                apiCall = { getService().verificationV2(GsonUtil.getGson().toJsonTree(map).asJsonObject) },
                onSuccessCallBack = { res ->
                    if (!cancellableContinuation.isCancelled)
                        cancellableContinuation.resume(res)
                },
                onErrorCallBack = {
                    if (!cancellableContinuation.isCancelled)
                        cancellableContinuation.resume(null)
                },
                showLoading = false)
        }
    }

    /**
     * 修改POI证件后提交
     */
    private suspend fun requestPoiSubmitStep2Change(): ApiResponse<Any>? {
        // documentId depends on an earlier requestGetAllLastProof(false); without it the value is
        // null.
        val bean = poiProofResultLiveData.value as KycPoiProofResultBean?
        val documentId = bean?.walletPoi?.id

        // Carries the uploaded paths plus the issue and expiry dates from poiParamsMap against the
        // existing documentId.
        val map = mapOf(
            "documentId" to documentId,
            "docPaths" to idDocPathResultList,
            "documentType" to 12,
            "fileType" to 12,
            "statusModified" to 0,
            POI_PARAMS_KEY_POI_ISSUED_DATE to poiParamsMap[POI_PARAMS_KEY_POI_ISSUED_DATE],
            POI_PARAMS_KEY_POI_VALID_UNTIL to poiParamsMap[POI_PARAMS_KEY_POI_VALID_UNTIL]
        )

        return suspendCancellableCoroutine { cancellableContinuation ->
            launchRequestSuspend(
                apiCall = { getService().attachNewDocument(GsonUtil.getGson().toJsonTree(map).asJsonObject) },
                onSuccessCallBack = { res ->
                    if (!cancellableContinuation.isCancelled)
                        cancellableContinuation.resume(res)
                },
                onErrorCallBack = {
                    if (!cancellableContinuation.isCancelled)
                        cancellableContinuation.resume(null)
                },
                showLoading = false)
        }
    }

    /**
     * 新增POI证件后提交
     */
    private suspend fun requestPoiSubmitStep2New(): ApiResponse<Any?>? {

        // Unlike the change request there is no documentId; paths go under filePathList with an
        // auditType.
        val map = mapOf(
            "auditType" to 4,
            "filePathList" to idDocPathResultList,
            "fileType" to 12,
            POI_PARAMS_KEY_POI_ISSUED_DATE to poiParamsMap[POI_PARAMS_KEY_POI_ISSUED_DATE],
            POI_PARAMS_KEY_POI_VALID_UNTIL to poiParamsMap[POI_PARAMS_KEY_POI_VALID_UNTIL]
        )

        return suspendCancellableCoroutine { cancellableContinuation ->
            launchRequestSuspend(
                apiCall = { getService().updateUserIdAddress(GsonUtil.getGson().toJsonTree(map).asJsonObject) },
                onSuccessCallBack = { res ->
                    if (!cancellableContinuation.isCancelled)
                        cancellableContinuation.resume(res)
                },
                onErrorCallBack = {
                    if (!cancellableContinuation.isCancelled)
                        cancellableContinuation.resume(null)
                },
                showLoading = false)
        }
    }

    /**
     * Fire-and-forget: the response is only logged, so an audit failure shows no toast and does
     * not stop requestGetAllLastProof from running.
     */
    private fun requestSubmitKycAuditApi(){
        val map = mapOf(
            "kycType" to 1
        )

        launchRequestSuspend(
            apiCall = { getService().applyKycAudit(GsonUtil.getGson().toJsonTree(map).asJsonObject) },
            onSuccessCallBack = {
                LogUtil.log(TAG,"用户提交KYC认证完成：${it.message()}")
            },
            showLoading = false)
    }

    /**
     * Reads the whole stream into memory and builds a multipart form with the session token and a
     * timestamped file name; any exception while reading or building returns null before any
     * request is sent.
     */
    private suspend fun requestUploadFile(inputStream: InputStream): ApiResponse<UploadFileResultBean>? {
        val requestBody: MultipartBody ?
        try {
            val byteArray = inputStream.readBytes()
            val requestFileLength = byteArray.size
            val requestFile = byteArray.toRequestBody("multipart/form-data".toMediaTypeOrNull(), 0, requestFileLength) //选择文件类型

            requestBody = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("token", UserSession.getToken())
                .addFormDataPart(
                    "file", "Avatar${System.currentTimeMillis()}.jpg",
                    requestFile
                )
                .build()
        }catch (e:Throwable){
            LogUtil.e(e)
            return null
        }

        // A server response resumes with the response even when it is unsuccessful, after toasting
        // its message, while a transport error resumes with null; realUploadFile treats both cases
        // as failure.
        return suspendCancellableCoroutine { cancellableContinuation ->
            launchRequestSuspend(
                apiCall = { getService().uploadFile(requestBody) },
                onSuccessCallBack = {
                    if (!cancellableContinuation.isCancelled) {
                        LogUtil.log(TAG,"上传图片完成 " + it.message().toString())
                        if (!it.isSuccess()) {
                            ToastUtils.showToast(it.message())
                        }
                        cancellableContinuation.resume(it)
                    }

                },
                onErrorCallBack = {
                    LogUtil.log(TAG,"上传图片失败" )
                    if (!cancellableContinuation.isCancelled)
                        cancellableContinuation.resume(null)
                },
                showLoading = false)
        }
    }

    /**
     * Three outcomes: null means skip this item (no uri), an empty string means failure, and any
     * other string is the server path. Items flagged isTakeForOpenDate return their existing path
     * with no upload.
     */
    private suspend fun realUploadFile(uploadBean: KycUploadBean): String? {
        if (uploadBean.isTakeForOpenDate){
            return uploadBean.path
        }

        val uri = uploadBean.uri?: return null

        //上传Uri对应的文件，失败时返回空字符串
        return withContext(Dispatchers.IO){
            val inputStream = UriUtils.openInputStream(uri) ?: return@withContext ""
            // use closes the stream after the upload finishes, whether it returns normally or
            // throws.
            return@withContext inputStream.use {
                val res = requestUploadFile(inputStream)

                // A missing or unsuccessful response, or a successful one without obj, all become
                // an empty string.
                if (res == null || !res.isSuccess()){
                    return@use ""
                }else{
                    val res = res.data
                    return@use res?.obj ?: ""
                }
            }
        }
    }

    /**
     * 上传所有图片
     * @return 是否全部上传成功
     */
    private suspend fun uploadAllFiles(): Boolean {
        // Uploads run one at a time in list order. For example, with three items where the second
        // upload fails, the first path is kept, the third is never tried, and the result is false.
        return withContext(Dispatchers.IO){
            val list = uploadList ?: return@withContext true
            list.forEach {
                // The label on the return makes it skip only this item, so a null result neither
                // fails the batch nor adds a path.
                val media = realUploadFile(it) ?: return@forEach // return@forEach 继续遍历

                if (media.isEmpty()){
                    LogUtil.log(TAG,"上传图片 失败" )
                    return@withContext false
                }else {
                    LogUtil.log(TAG,"上传图片 成功" )
                    idDocPathResultList.add(media)
                }
            }
            return@withContext true
        }
    }

    /**
     * 提交身份认证信息
     */
    fun submitKycVerification(){
        try {
            LogUtil.log(TAG,"提交poi poiParamsMap:${poiParamsMap}")
            viewModelScope.launch {
                // Every exit hides this again: an upload failure below, a failed response in
                // handleKycVerification, or requestGetAllLastProof(true) after success.
                showLoading()

                //清空上次的图片信息
                idDocPathResultList.clear()

                // Read again here, so requestGetDataApi must have delivered before submit; with no
                // data the status is null and the new-document path is taken.
                val bean = poiDataResultLiveData.value as KycPoiDataResultBean?
                val walletPoiAuditStatus = bean?.walletPoiAuditStatus
                // These three status values send the existing document for change; any other
                // value, null included, submits a new document.
                if (walletPoiAuditStatus == "0" || walletPoiAuditStatus == "1" || walletPoiAuditStatus == "4"){
                    LogUtil.log(TAG,"1-开始改变POI信息")
                    //提交poi img接口
                    if (!uploadAllFiles()) {
                        hideLoading()
                        return@launch
                    }

                    //提交poi修改后认证接口
                    handleKycVerification { requestPoiSubmitStep2Change() }
                }else{
                    LogUtil.log(TAG,"1-开始提交POI信息")
                    if (!uploadAllFiles()) {
                        hideLoading()
                        return@launch
                    }

                    //提交poi新增认证接口
                    handleKycVerification { requestPoiSubmitStep2New() }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            hideLoading()
        }
    }
}
