package unnamed

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.runBlocking
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * The requests of the account opening levels: the saved progress of a step, the account choices,
 * saving a step, and uploading a document photo. The results come as they are sent, untyped, for
 * the pages' LiveData.
 */
class OpenAccountRepository {

    /** The saved answers of a step ([params]: apiVersion, userId, step). */
    fun getProcess(params: Map<String, Any>): Observable<Any> =
        ApiClient.hgwApi().getProcessData(HashMap(params)).toObservable().map { it }

    /** The platforms, account types and currencies to choose from. */
    fun getAccountSelect(): Observable<Any> =
        ApiClient.hgwApi().getAccountSelectRx().toObservable().map { it }

    /** Saves a step; [body] is the step's answers as JSON. */
    fun saveProcess(body: RequestBody): Observable<Any> =
        ApiClient.hgwApi().getVerificationProcessRx(body).toObservable().map { it }

    /** Uploads a document photo ([body]: the token and the image as form parts); the answer comes on the main thread, for the LiveData. */
    fun uploadFile(body: MultipartBody): Observable<Any> =
        Observable.fromCallable<Any> { runBlocking { ApiClient.networkApi().uploadFile(body) } }
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
}
