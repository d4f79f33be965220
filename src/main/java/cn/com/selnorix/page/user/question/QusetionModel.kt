/*
 * Wraps the two questionnaire endpoints. Each method builds the request from the given params
 * through ApiClient's service and hands it, with the callback, to RxHelper.observable. It then
 * returns the callback's Disposable so that the presenter can track it.
 */
package cn.com.selnorix.page.user.question

import unnamed.ApiClient
import unnamed.Disposable
import unnamed.RxHelper
import unnamed.ResponseCallback

class QusetionModel: QuestionContract.Model {


    override fun getQustionList(
        params: HashMap<String, Any>,
        rd: ResponseCallback
    ): Disposable {
        val api = ApiClient.getService().auditQuestionList(params)
        RxHelper.observable(api, rd)
        return rd.getDisposable()
    }

    override fun submitAnswer(
        params: HashMap<String, Any>,
        rd: ResponseCallback
    ): Disposable {
        val api = ApiClient.getService().submitAuditQuestion(params)
        RxHelper.observable(api, rd)
        return rd.getDisposable()
    }
}
