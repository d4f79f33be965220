/*
 * Runs the proof-of-address step of a KYC flow. It loads earlier form data, uploads the picked
 * document images, then either updates the user's latest address proof or submits a new one, and
 * finally asks for a KYC audit. submitKycPoaVerification drives the main path inside
 * viewModelScope: uploadAllFiles fills docPathResultList, requestGetLastIdentifiyProof chooses
 * update or submit, and the chosen request reads poaParamsMap and docPathResultList.
 * Callback-based network calls are wrapped in suspendCancellableCoroutine, so each step resumes
 * with a response or null. Results reach the screen through the LiveData fields, and the public
 * request methods can also be called on their own.
 */
package cn.com.torrovo.ui.card.kyc.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.common.mvvm.network.ApiResponse
import cn.com.torrovo.data.account.UploadFileData
import cn.com.torrovo.data.card.OpenCardBean
import cn.com.torrovo.data.card.UpgradeCardBean
import cn.com.torrovo.data.kyc.KycUploadBean
import cn.com.torrovo.data.kyc.LastIdentifiyProofResultObjBean
import cn.com.torrovo.util.GsonUtil
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import unnamed.UserSession
import unnamed.ApiClient
import unnamed.LogUtil
import unnamed.SelectItem
import unnamed.ToastUtils
import unnamed.UriUtils
import unnamed.requestNetWithLoadingDefaults

class KycPoaVerificationViewModel : BaseViewModel() {

    companion object {
        private const val TAG = "KycPoaVerificationViewModel"

        /**
         * Keys into poaParamsMap; both the submit and the update request copy these values into
         * body fields under other names, e.g. city becomes "suburb" and document_type becomes
         * "poaType".
         */
        const val POA_PARAMS_KEY_NATIONALITY = "nationality"
        const val POA_PARAMS_KEY_NATIONALITY_ID = "nationality_id"
        const val POA_PARAMS_KEY_COUNTRY = "country"
        const val POA_PARAMS_KEY_COUNTRY_ID = "country_id"
        const val POA_PARAMS_KEY_CITY = "city"
        const val POA_PARAMS_KEY_ADDRESS = "address"
        const val POA_PARAMS_KEY_DOCUMENT_TYPE = "document_type"
    }

    val nextLiveData by lazy { MutableLiveData<Any?>() }

    /**
     * Set by requestGetData with the data of a successful response; a failed response leaves the
     * old value in place.
     */
    val poaDataLiveData by lazy { MutableLiveData<Any?>() }
    /**
     * Filled by requestLastIdentifiyProof, which submitKycPoaVerification also calls after a
     * successful submission, so observers get the refreshed proof.
     */
    val poaProofResultLiveData by lazy { MutableLiveData<LastIdentifiyProofResultObjBean?>() }
    /**
     * A separate channel for the same query, filled only by requestLastIdentifiyProof2Api.
     */
    val poaProofResult2LiveData by lazy { MutableLiveData<LastIdentifiyProofResultObjBean?>() }

    /**
     * Set by requestQueryCardUpgradeResult only when the server reports success.
     */
    val queryCardUpgradeResultLiveData by lazy { MutableLiveData<UpgradeCardBean?>() }

    //page
    var fromPage: String? = ""
    /**
     * Sent as the "cardId" value of the card upgrade query.
     */
    var cardId: String? = ""
    var cardLevel: String? = ""

    // 页面参数
    var uploadList: List<KycUploadBean>? = null
    /**
     * Entries are uploaded in list order by uploadAllFiles; a null list counts as nothing to
     * upload and is treated as success.
     */
    var selectItem: SelectItem? = null
    var cardBean: OpenCardBean? = null
    var jumpIndex = 0
    /**
     * Server-side paths of the uploaded files, in uploadList order. Cleared at the start of each
     * submission; sent as a list when a new proof is submitted and as one comma-joined string when
     * an existing proof is updated.
     */
    private var docPathResultList = mutableListOf<String>()
    /**
     * Written by requestGetLastIdentifiyProof: true from the start of the query and cleared only
     * when the server reports success.
     */
    private var lastProofQueryFailed = false
    /**
     * Every key starts as an empty string and the screen replaces the whole map. The requests look
     * values up by key, so a key missing from a replacement map becomes null in the request body.
     */
    var poaParamsMap = mapOf<String, Any>(
        POA_PARAMS_KEY_NATIONALITY to "",
        POA_PARAMS_KEY_NATIONALITY_ID to "",
        POA_PARAMS_KEY_COUNTRY to "",
        POA_PARAMS_KEY_COUNTRY_ID to "",
        POA_PARAMS_KEY_CITY to "",
        POA_PARAMS_KEY_ADDRESS to "",
        POA_PARAMS_KEY_DOCUMENT_TYPE to ""
    )


    private suspend fun realUploadFile(uploadBean: KycUploadBean) : String{
        // A bean with this flag already holds a server path, so it is returned as is and nothing
        // is uploaded.
        if (uploadBean.isTakeForOpenDate) {
            return uploadBean.path?:""
        } else {
            with(uploadBean) {
                val uri = uri
                if (uri == null) {
                    return ""
                } else {
                    // Yields "" when the uri cannot be opened, the upload returns null or reports
                    // no success, or the response has no imgFile.
                    val raw = withContext(Dispatchers.IO) {
                        val inputSteam = UriUtils.openInputStream(uri)
                        if (inputSteam == null) {
                            return@withContext ""
                        }
                        // use closes the stream after requestUploadFile returns or throws; the
                        // bytes have already been read into memory by then.
                        val result = inputSteam.use {
                            requestUploadFile(it, type.orEmpty())
                        }
                        if (result == null || result.isSuccess != true) {
                            return@withContext ""
                        }
                        return@withContext result.data?.obj?.imgFile ?: ""
                    }
                    return raw
                }
            }
        }
    }

    /**
     * Stops at the first file that yields an empty path and returns false. Paths added before that
     * stay in docPathResultList until the next clear. Example: with three files where the second
     * fails, the list holds one path and false is returned.
     */
    private suspend fun uploadAllFiles(): Boolean = withContext(Dispatchers.IO) {
        val uploadList = uploadList ?: return@withContext true
        for (uploadBean in uploadList) {
            val filePath = realUploadFile(uploadBean)
            if (filePath.isNullOrEmpty()) {
                LogUtil.log(TAG, "上传图片 失败")
                return@withContext false
            }
            LogUtil.log(TAG, "上传图片 成功")
            docPathResultList.add(filePath)
        }
        true
    }

    /**
     * Suspending form of the last-proof query. It resumes with the response data, which may be
     * null, when the server reports success. It resumes with null after a server-reported failure
     * (with a toast) or a network error, and lastProofQueryFailed tells the two nulls apart.
     */
    private suspend fun requestGetLastIdentifiyProof() =
        suspendCancellableCoroutine<LastIdentifiyProofResultObjBean?> { continuation ->
            lastProofQueryFailed = true
            val jsonObject = hashMapOf<String, Any>("documentType" to 11, "auditType" to 1)
            fun onFailure() {
                LogUtil.log(TAG, "onError")
                // Once the caller's coroutine is cancelled the result is dropped.
                if (continuation.isCancelled) {
                    return
                }
                continuation.resume(null)
            }
            requestNetWithLoadingDefaults(
                { ApiClient.hgwApi().getLastIdentityProof(jsonObject) },
                {
                    if (continuation.isCancelled) {
                        return@requestNetWithLoadingDefaults
                    }

                    if (it.isSuccess!=true) {
                        ToastUtils.showToast(it.message())
                        continuation.resume(null)
                        return@requestNetWithLoadingDefaults
                    }

                    lastProofQueryFailed = false
                    continuation.resume(it.data)
                },
                { onFailure() },
                dismissOnSuccess = false
            )
        }

    //获取上次提交信息
    fun requestGetData() {
        val jsonObject = hashMapOf<String, Any>("token" to UserSession.getToken(), "step" to "5", "openAccountMethod" to 1)
        requestNetWithLoadingDefaults(
            { ApiClient.networkApi().getPoaData(jsonObject) },
            {
                // A failure only shows the server message; poaDataLiveData keeps its previous
                // value.
                if (!it.isSuccess) {
                    ToastUtils.showToast(it.message())
                    return@requestNetWithLoadingDefaults
                } else {
                    poaDataLiveData.value = it.data
                }
            },
            showLoading = true
        )
    }


    //  查询最后proof of add
    fun requestLastIdentifiyProof() {
        // Same query body as requestGetLastIdentifiyProof and requestLastIdentifiyProof2Api.
        val jsonObject = hashMapOf<String, Any>("documentType" to 11, "auditType" to 1)
        fun onFailure() {
            hideLoading()
        }
        // Every path hides the loading indicator: success, server failure and network error. After
        // a successful submission, submitKycPoaVerification leaves its indicator on until this
        // query ends.
        requestNetWithLoadingDefaults(
            { ApiClient.hgwApi().getLastIdentityProof(jsonObject) },
            {
                if (!it.isSuccess) {
                    ToastUtils.showToast(it.message())
                    hideLoading()
                    return@requestNetWithLoadingDefaults
                } else {
                    poaProofResultLiveData.value = it.data
                }
                hideLoading()
            },
            { onFailure() },
            dismissOnSuccess = false
        )
    }

    // 查询最后proof of add，结果发到 poaProofResult2LiveData
    fun requestLastIdentifiyProof2Api() {
        val jsonObject = hashMapOf<String, Any>("documentType" to 11, "auditType" to 1)
        // No failure callback is given here, and on a server failure only a toast is shown.
        requestNetWithLoadingDefaults(
            { ApiClient.hgwApi().getLastIdentityProof(jsonObject) },
            {
                if (!it.isSuccess) {
                    ToastUtils.showToast(it.message())
                    return@requestNetWithLoadingDefaults
                } else {
                    poaProofResult2LiveData.value = it.data
                }
            },
            dismissOnSuccess = false
        )
    }

    // 查询卡升级结果
    fun requestQueryCardUpgradeResult() {
        val jsonObject = mapOf("cardId" to cardId)
        requestNetWithLoadingDefaults(
            { ApiClient.hgwApi().queryCardUpgradeResult(GsonUtil.getGson().toJsonTree(jsonObject).asJsonObject) },
            {
                if (!it.isSuccess) {
                    ToastUtils.showToast(it.message())
                    return@requestNetWithLoadingDefaults
                }
                queryCardUpgradeResultLiveData.value = it.data
            },
            showLoading = true
        )
    }

    /**
     * Builds the body from poaParamsMap and the uploaded paths. It resumes with the response even
     * when isSuccess is false, after a toast, so the caller must check isSuccess; null means the
     * request itself failed.
     */
    private suspend fun requestSubmitUserPoa() = suspendCancellableCoroutine<ApiResponse<*>?> { continuation ->
        val jsonObject = hashMapOf(
            "nationalityName" to poaParamsMap[POA_PARAMS_KEY_NATIONALITY],
            "nationalityId" to poaParamsMap[POA_PARAMS_KEY_NATIONALITY_ID],
            "countryName" to poaParamsMap[POA_PARAMS_KEY_COUNTRY],
            "countryId" to poaParamsMap[POA_PARAMS_KEY_COUNTRY_ID],
            "suburb" to poaParamsMap[POA_PARAMS_KEY_CITY],
            "address" to poaParamsMap[POA_PARAMS_KEY_ADDRESS],
            "poaType" to poaParamsMap[POA_PARAMS_KEY_DOCUMENT_TYPE],
            "poaDocFilePathList" to docPathResultList,
            "openAccountMethod" to 1,
            "type" to 2,
        )
        fun onFailure() {
            if (continuation.isCancelled) {
                return
            }
            continuation.resume(null)
        }
        requestNetWithLoadingDefaults(
            { ApiClient.hgwApi().submitProof(GsonUtil.toJson(jsonObject).toRequestBody("application/json".toMediaTypeOrNull())) },
            {
                if (continuation.isCancelled) {
                    return@requestNetWithLoadingDefaults
                }
                if (it.isSuccess!=true) {
                    ToastUtils.showToast(it.message())
                }

                continuation.resume(it)
            },
            { onFailure() },
            dismissOnSuccess = false
        )
    }

    /**
     * The result is only logged and not awaited, so submitKycPoaVerification goes on to the proof
     * refresh without waiting for it.
     */
    private fun requestSubmitKycAuditApi() {
        val paramsMap = mapOf("kycType" to 3)
        requestNetWithLoadingDefaults(
            { ApiClient.hgwApi().applyKycAudit(GsonUtil.getGson().toJsonTree(paramsMap).asJsonObject) },
            {
                LogUtil.log(TAG, "用户提交KYC认证完成：${it.message()}")
            },
            dismissOnSuccess = false
        )
    }

    // 更新已有的地址证明
    private suspend fun requestUpdateIdOrAddressProof(
        documentId: String,
    ) = suspendCancellableCoroutine<ApiResponse<*>?> { continuation ->
        val jsonObject = hashMapOf(
            "nationalityName" to poaParamsMap[POA_PARAMS_KEY_NATIONALITY],
            "nationalityId" to poaParamsMap[POA_PARAMS_KEY_NATIONALITY_ID],
            "countryName" to poaParamsMap[POA_PARAMS_KEY_COUNTRY],
            "countryId" to poaParamsMap[POA_PARAMS_KEY_COUNTRY_ID],
            "suburb" to poaParamsMap[POA_PARAMS_KEY_CITY],
            "address" to poaParamsMap[POA_PARAMS_KEY_ADDRESS],
            "poaType" to poaParamsMap[POA_PARAMS_KEY_DOCUMENT_TYPE],
            "filePathList" to docPathResultList.joinToString(","),

            "documentId" to documentId,
            "documentType" to 11,
        )
        fun onFailure() {
            if (continuation.isCancelled) {
                return
            }
            continuation.resume(null)
        }
        // Compared with requestSubmitUserPoa, the body also carries documentId and documentType,
        // and the paths travel as one string, e.g. ["a","b"] becomes "a,b". As there, a
        // non-success response is still returned after a toast.
        requestNetWithLoadingDefaults(
            { ApiClient.networkApi().updateIdOrAddressProof(jsonObject as HashMap<String, Any>) },
            {
                if (continuation.isCancelled) {
                    return@requestNetWithLoadingDefaults
                }
                if (it.isSuccess!=true) {
                    ToastUtils.showToast(it.message())
                }
                continuation.resume(it)
            },
            { onFailure() },
            dismissOnSuccess = false
        )
    }

    //  上传文件
    private suspend fun requestUploadFile(inputStream: InputStream, type: String) =
        suspendCancellableCoroutine<ApiResponse<UploadFileData>?> { continuation ->
            val params = try {
                // Anything thrown while reading the stream or building the form resumes the caller
                // with null before any request is sent.
                val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("token", UserSession.getToken())

                // The whole file is read into memory to build the request body.
                val bytes = inputStream.readBytes()
                val fileBody = bytes.toRequestBody(
                    "multipart/form-data".toMediaTypeOrNull(), 0, bytes.size
                )
                builder.addFormDataPart(
                    "imgFile",
                    "${System.currentTimeMillis()}.$type",
                    fileBody
                )

                builder.build()
            } catch (t: Throwable) {
                LogUtil.log(t)
                if (continuation.isCancelled) {
                    return@suspendCancellableCoroutine
                }
                continuation.resume(null)
                return@suspendCancellableCoroutine
            }
            fun onFailure() {
                LogUtil.log(TAG, "onError")
                if (continuation.isCancelled) {
                    return
                }
                continuation.resume(null)
            }
            requestNetWithLoadingDefaults(
                { ApiClient.networkApi().uploadFile(params) },
                {
                    if (continuation.isCancelled) {
                        return@requestNetWithLoadingDefaults
                    }
                    LogUtil.log(TAG, "上传完成：${it.message()}")
                    if (it.isSuccess!=true) {
                        ToastUtils.showToast(it.message())
                    }
                    continuation.resume(it)
                },
                { onFailure() },
                dismissOnSuccess = false
            )
        }

    fun submitKycPoaVerification() {
        viewModelScope.launch {
            // One indicator covers the whole flow. Every early exit hides it, and on success
            // requestLastIdentifiyProof hides it.
            showLoading()
            // Clearing first keeps paths from an earlier attempt out of this submission.
            docPathResultList.clear()

            val uploadResult = uploadAllFiles()
            if (!uploadResult) {
                hideLoading()
                return@launch
            } else {
                LogUtil.log(TAG, "全部图片处理成功")
            }

            val getProofResult = requestGetLastIdentifiyProof()
            LogUtil.log(TAG, "查询审核状态 $getProofResult")
            // If the query failed or the server reported no success, nothing is submitted. A null
            // result from a successful query means there is no earlier proof.
            if (getProofResult == null && lastProofQueryFailed) {
                hideLoading()
                return@launch
            }

            // A null result from a successful query has a null status, so it falls to the else
            // branch and a new proof is submitted. Example: status "1" with id "7" updates
            // document "7"; a null id is sent as "".
            val result = when (getProofResult?.status){
                // 状态 0、1、4 更新已有证明，其余重新提交
                "0" , "1" , "4" -> {
                    requestUpdateIdOrAddressProof(getProofResult?.id?:"")
                }
                else -> {
                    requestSubmitUserPoa()
                }
            }
            LogUtil.log(TAG, "提交完成 isSuccess:${result?.isSuccess}")

            // On success an audit is requested and the proof is queried again for
            // poaProofResultLiveData; on failure or a null response the flow ends here.
            if (result?.isSuccess==true) {
                requestSubmitKycAuditApi()
                requestLastIdentifiyProof()
            } else {
                hideLoading()
            }
        }
    }

}
