package cn.com.torrovo.page.user.openAccountFifth

import cn.com.torrovo.common.mvvm.network.ApiResponse
import cn.com.torrovo.data.account.UploadFileData
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.runBlocking
import okhttp3.MultipartBody
import unnamed.ApiClient
import unnamed.BaseModel
import unnamed.BaseObserver
import unnamed.RxHelper

class OpenAccountFifthModel : BaseModel {

    fun getRealInfo(map: HashMap<String, Any>, baseObserver: BaseObserver<*>): Disposable {
        RxHelper.subscribe(ApiClient.hgwApi().getVerificationDataRx(map), baseObserver)
        return baseObserver.getDisposable()
    }

    /**
     * One photo (token and imgFile as form parts); emits the uploaded file's reply.
     */
    fun uploadFile(body: MultipartBody): Observable<ApiResponse<UploadFileData>> =
        Observable.fromCallable { runBlocking { ApiClient.networkApi().uploadFile(body) } }
            .subscribeOn(Schedulers.io())

    /**
     * Submits the uploaded proof (the file paths, the proof kind and the document type).
     */
    fun submitProof(map: HashMap<String, Any>, baseObserver: BaseObserver<*>): Disposable {
        RxHelper.subscribe(
            Observable.fromCallable { runBlocking { ApiClient.networkApi().updateIdOrAddressProof(map) } },
            baseObserver
        )
        return baseObserver.getDisposable()
    }
}
