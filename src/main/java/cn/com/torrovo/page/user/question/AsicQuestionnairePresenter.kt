/*
 * Loads the questionnaire and submits answers for the view, keeping the loaded questions in
 * dataList, which the activity's adapter reads directly. Each request shows loading first, hides
 * it on response or error, and registers its Disposable with mRxManager. Responses are cast to
 * AuditQuestionData and routed by code: a loaded list refreshes the adapter, "1010100088" opens
 * the link dialog, and other outcomes become a toast, a message dialog or a direct onSubmitResult
 * call.
 */
package cn.com.torrovo.page.user.question

import android.app.Activity
import cn.com.torrovo.R
import cn.com.torrovo.data.account.AuditQuestionData
import cn.com.torrovo.data.account.QuestionObj
import cn.com.torrovo.util.GsonUtil
import cn.com.torrovo.widget.dialog.CenterActionDialog

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

import unnamed.AsicQuestionnaireView
import unnamed.BaseObserver
import unnamed.ToastUtils
import io.reactivex.disposables.Disposable
import unnamed.ifNull

class AsicQuestionnairePresenter : AsicQuestionnaireContract.Presenter() {

    /**
     * Filled from each successful load; nothing else in these files reads it.
     */
    var questionNum: String = ""
    /**
     * Mutated in place with clear and addAll, never reassigned here, so the adapter keeps
     * referring to the same list object.
     */
    var dataList: MutableList<QuestionObj> = mutableListOf()

    override fun getQustionList() {

        (mView as? AsicQuestionnaireView)?.showLoading()
        (mModel as? AsicQuestionnaireContract.Model)?.getQustionList(object : BaseObserver<Any>() {
            override fun onSubscribe(d: Disposable) {
                mRxManager.add(d)
            }

            override fun onNext(data: Any) {
                onQuestionListLoaded(data as AuditQuestionData)
            }

            private fun onQuestionListLoaded(data: AuditQuestionData) {
                (mView as? AsicQuestionnaireView)?.hideLoading()
                if (data.code == "200") {
                    val list = data.data.list
                    questionNum = data.data.questionNum.ifNull()
                    // An empty or null list keeps the previous questions and skips the refresh.
                    if (!list.isNullOrEmpty()) {
                        dataList.clear()
                        dataList.addAll(list)
                        (mView as? AsicQuestionnaireView)?.refreshAdapter()
                    }
                } else if (data.code == "1010100088") {
                    (mView as? AsicQuestionnaireView)?.showIncorrectAnswerDialog(
                        data.data.incorrectAnswerPrompt,
                        data.data.jumpLink
                    )
                } else {
                    ToastUtils.showToast(data.msg)
                }
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                (mView as? AsicQuestionnaireView)?.hideLoading()
            }
        })
    }

    override fun submitAnswer(selectMap: Map<Int, String>?) {
        // At least 10 answers are required before submitting
        if (selectMap?.size.ifNull() < 10) {
            ToastUtils.showToast(context.getString(R.string.please_finish_the_questionnaire))
            return
        }
        val list = mutableListOf<String>()
        // Walks the questions in order and looks up each index in selectMap, so the answer list
        // follows question order and empty results are dropped. Example: 12 questions with answers
        // at indices 0 to 9 and 11 send 11 strings, with index 11's answer last.
        dataList.forEachIndexed { index, questionObj ->
            val text = selectMap?.get(index).ifNull()
            if (text.isNotEmpty()) {
                list.add(text)
            }
        }
        // The JSON body carries only a userAnswers array of answer strings, with no question
        // indices.
        val resultMap = hashMapOf(
            "userAnswers" to list
        )
        (mView as? AsicQuestionnaireView)?.showLoading()
        (mModel as? AsicQuestionnaireContract.Model)?.submitAnswer(
            GsonUtil.toJson(resultMap).toRequestBody("application/json".toMediaTypeOrNull()),
            object : BaseObserver<Any>() {
                override fun onSubscribe(d: Disposable) {
                    mRxManager.add(d)
                }

                override fun onNext(data: Any) {
                    onSubmitResponse(data as AuditQuestionData)
                }

                private fun onSubmitResponse(data: AuditQuestionData) {
                    (mView as? AsicQuestionnaireView)?.hideLoading()
                    // These two codes go straight to the view. Every other code, success included,
                    // first shows a non-cancelable message dialog, and only its button passes the
                    // data on to onSubmitResult.
                    if (data.code == "1010100103" || data.code == "1010100088") {
                        (mView as? AsicQuestionnaireView)?.onSubmitResult(data)
                    } else {
                        CenterActionDialog.CenterActionDialogBuilder(context as Activity)
                            .setContent(data.msg)
                            .setSingleButton(true)
                            .setSingleButtonText(context.getString(R.string.ok))
                            .setOnSingleButtonListener { v ->
                                (mView as? AsicQuestionnaireView)?.onSubmitResult(data)
                            }
                            .setCancelable(false)
                            .build()
                            .showDialog()
                    }
                }

                // Here only the loading state is cleared, so selections and dialogs stay as they
                // were.
                override fun onError(e: Throwable) {
                    super.onError(e)
                    (mView as? AsicQuestionnaireView)?.hideLoading()
                }
            }
        )
    }

}
