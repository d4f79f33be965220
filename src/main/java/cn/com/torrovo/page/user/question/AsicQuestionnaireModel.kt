/*
 * Wraps the two API calls, getAppraisalList and submitAuditAnswers. Each is subscribed through
 * RxHelper with the caller's observer, and the method returns that observer's Disposable so the
 * presenter can track the request.
 */
package cn.com.torrovo.page.user.question

import okhttp3.RequestBody

import unnamed.ApiClient
import unnamed.BaseObserver
import unnamed.RxHelper
import io.reactivex.disposables.Disposable

class AsicQuestionnaireModel : AsicQuestionnaireContract.Model {
    override fun getQustionList(baseObserver: BaseObserver<*>): Disposable {
        RxHelper.subscribe(ApiClient.hgwApi().getAppraisalList(), baseObserver)
        return baseObserver.getDisposable()
    }

    override fun submitAnswer(body: RequestBody?, baseObserver: BaseObserver<*>): Disposable {
        RxHelper.subscribe(ApiClient.hgwApi().submitAuditAnswers(body), baseObserver)
        return baseObserver.getDisposable()
    }

}
