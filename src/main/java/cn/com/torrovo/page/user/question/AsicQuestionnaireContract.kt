/*
 * Declares the questionnaire's model and presenter contract. The model issues the two network
 * calls and returns their Disposable, while the presenter loads questions and submits a map of
 * chosen answers keyed by question index.
 */
package cn.com.torrovo.page.user.question

import unnamed.AsicQuestionnaireView
import okhttp3.RequestBody

import unnamed.BaseModel
import unnamed.BaseObserver
import unnamed.BasePresenter
import io.reactivex.disposables.Disposable

interface AsicQuestionnaireContract {

    interface Model : BaseModel {
        fun getQustionList(baseObserver: BaseObserver<*>): Disposable
        fun submitAnswer(body: RequestBody?, baseObserver: BaseObserver<*>): Disposable
    }

    abstract class Presenter : BasePresenter<AsicQuestionnaireView, Model>() {
        abstract fun getQustionList()
        abstract fun submitAnswer(selectMap: Map<Int, String>?)
    }
}
