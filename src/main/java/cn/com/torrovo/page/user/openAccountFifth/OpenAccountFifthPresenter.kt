/*
 * Keeps the chosen photo URIs in identityPathList, and selectPosition decides whether the next
 * saved photo replaces one or is appended. initUpload takes a snapshot of the list and uploads it
 * one photo at a time. It then submits the returned file names joined by commas. The outcome is
 * broadcast as EventBus strings rather than through the view. Every request is added to
 * mRxManager, so all of them end with the presenter.
 */
package cn.com.torrovo.page.user.openAccountFifth

import android.net.Uri
import android.os.Bundle
import cn.com.torrovo.R
import cn.com.torrovo.data.account.RealAccountCacheBean
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import unnamed.BaseObserver
import unnamed.BasePresenter
import unnamed.SensorsTracker
import unnamed.ToastUtils
import unnamed.UriUtils
import unnamed.UserSession

/**
 * Step five of account opening: the photos of the proof of identity (currentUploadType 1) or of the
 * proof of address (2), their upload and submission.
 */
class OpenAccountFifthPresenter : BasePresenter<OpenAccountFifthView, OpenAccountFifthModel>() {

    // 证件类型：身份证明 1 护照 2 驾照 3 身份证；地址证明 1 银行账单 2 水电账单 3 公司信函
    var pageType = 1

    // 完成后去的页面类型（开户结果页）
    var skipType = 1

    // 1 身份证明，2 地址证明
    var currentUploadType = 1

    // 已选图片（uri）
    val identityPathList = mutableListOf<String>()

    // 点选的位置：已有图片为替换，末尾为新增
    private var selectPosition = 0

    /**
     * This is null until getRealInfo gets a "200" reply; after that it holds data?.appraisal,
     * which may itself be null.
     */
    private var appraisal: Boolean? = null

    fun isAppraisal(): Boolean? = appraisal

    fun getRealInfo() {
        val map = hashMapOf<String, Any>("apiVersion" to 1, "step" to "5")
        mModel?.getRealInfo(map, object : BaseObserver<RealAccountCacheBean>() {
            override fun onHandleSubscribe(d: Disposable) {
                mRxManager.add(d)
            }

            override fun onHandleSuccess(t: RealAccountCacheBean) {
                // A reply other than "200" only shows a toast; appraisal and the page stay as they
                // were.
                if (t.code != "200") {
                    ToastUtils.showToast(t.msg)
                    return
                }
                appraisal = t.data?.appraisal
                mView?.refreshRealInfo(t.data)
            }
        })
    }

    /**
     * A position equal to the list size is the add slot, so the following saveFilePath appends.
     */
    fun onItemSelect(position: Int) {
        selectPosition = position
        mView?.showSelectPopup()
    }

    fun deleteItem(position: Int) {
        // This guards against stale or NO_POSITION (-1) positions that come from the adapter.
        if (position !in identityPathList.indices) return
        identityPathList.removeAt(position)
        mView?.refreshAdapter()
    }

    /**
     * A picked or captured photo replaces the selected one, or is added after the others.
     */
    fun saveFilePath(uri: Uri?) {
        // A null uri leaves both the list and selectPosition unchanged.
        if (uri == null) return
        if (selectPosition in identityPathList.indices) {
            identityPathList[selectPosition] = uri.toString()
        } else {
            identityPathList.add(uri.toString())
        }
        // Resetting to the size means the next photo is appended unless an existing one is tapped
        // first. For example, after replacing index 0 of 3 photos, selectPosition becomes 3.
        selectPosition = identityPathList.size
        mView?.refreshAdapter()
    }

    /**
     * Opens the uploading page, uploads the photos one after another and submits their paths; the
     * uploading page hears the result through "upload_photo_succeed" / "upload_photo_fail".
     */
    fun initUpload() {
        if (identityPathList.isEmpty()) {
            ToastUtils.showToast(context.getString(R.string.take_a_picture_or_upload))
            return
        }
        mView?.toUploading()
        // The copy keeps edits made during the upload from changing what is sent or its order.
        val paths = identityPathList.toList()
        // concatMap uploads in list order, one at a time, and toList waits for all of them. That
        // way, results line up with paths and imgUrls keeps the photo order.
        val disposable = Observable.fromIterable(paths)
            .concatMap { path -> mModel!!.uploadFile(photoBody(path)) }
            .toList()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ results ->
                val files = results.map { it.data?.obj?.imgFile.orEmpty() }
                // A single unsuccessful reply or empty imgFile fails the whole batch, and nothing
                // is submitted. For example, 3 photos where the second returns no imgFile gives a
                // failure.
                if (results.any { !it.isSuccess } || files.any { it.isEmpty() }) {
                    EventBus.getDefault().post("upload_photo_fail")
                } else {
                    submitProof(files)
                }
            }, {
                EventBus.getDefault().post("upload_photo_fail")
            })
        // Disposing this cancels any uploads that are still pending.
        mRxManager.add(disposable)
    }

    private fun photoBody(path: String): MultipartBody {
        // An unreadable URI becomes an empty byte array, so an empty file part is still sent.
        val bytes = UriUtils.openInputStream(Uri.parse(path))?.use { it.readBytes() } ?: ByteArray(0)
        // The suffix is the text after the last dot. With no dot, or a suffix longer than 4
        // characters, it falls back to jpg: "a.png" gives png and "a.heif_tmp" gives jpg.
        val suffix = path.substringAfterLast('.', "jpg").takeIf { it.length <= 4 } ?: "jpg"
        return MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("token", UserSession.getToken())
            .addFormDataPart(
                "imgFile",
                "${System.currentTimeMillis()}.$suffix",
                bytes.toRequestBody("multipart/form-data".toMediaTypeOrNull(), 0, bytes.size)
            )
            .build()
    }

    private fun submitProof(files: List<String>) {
        // proofType comes from currentUploadType and docType from pageType.
        val map = hashMapOf<String, Any>(
            "token" to UserSession.getToken(),
            "proofType" to currentUploadType,
            "docType" to pageType,
            "imgUrls" to files.joinToString(",")
        )
        mModel?.submitProof(map, object : BaseObserver<Any>() {
            override fun onHandleSubscribe(d: Disposable) {
                mRxManager.add(d)
            }

            override fun onHandleSuccess(t: Any) {
                // Only an ApiResponse whose isSuccess is true counts as success; any other reply
                // object posts a failure.
                val ok = (t as? cn.com.torrovo.common.mvvm.network.ApiResponse<*>)?.isSuccess == true
                EventBus.getDefault().post(if (ok) "upload_photo_succeed" else "upload_photo_fail")
            }

            override fun onError(e: Throwable) {
                // Without the failure event, the uploading page would get no result for this
                // error.
                super.onError(e)
                EventBus.getDefault().post("upload_photo_fail")
            }
        })
    }

    /**
     * After a successful upload: the proof of identity goes on to the proof of address, the proof
     * of address to the result page.
     */
    fun nextStep() {
        // A type of 1 opens the address proof with skipType; any other value goes to the success
        // page.
        if (currentUploadType == 1) {
            val bundle = Bundle()
            bundle.putInt("skipType", skipType)
            openActivity(OpenFifthAddressSelectActivity::class.java, bundle)
        } else {
            mView?.toSuccessPage()
        }
    }

    fun sensorsTrack() {
        val jsonObject = JSONObject()
        jsonObject.put("openidentity_level", "ASIC")
        // A value of 1 is labelled POI, and any other value POA.
        jsonObject.put("openidentity_step", if (currentUploadType == 1) "POI" else "POA")
        SensorsTracker.track("OpenIdentityPage_View", jsonObject)
    }

    fun sensorsTrackClick(buttonName: String) {
        val jsonObject = JSONObject()
        jsonObject.put("openidentity_level", "ASIC")
        jsonObject.put("openidentity_step", if (currentUploadType == 1) "POI" else "POA")
        jsonObject.put("button_name", buttonName)
        SensorsTracker.track("OpenIdentityPage_Click", jsonObject)
    }
}
