/*
 * Loads the questionnaire items for the current user, then checks and sends the answers. Both
 * calls show the view's loading dialog and go through the model with a ResponseCallback whose
 * Disposable is added to mRxManager. They hide the dialog again on success or error. Fetched items
 * are copied into dataList, which the view's adapter was given. Submit replies reach the view's
 * showSubmitResult, sometimes only after an acknowledgment dialog.
 */
package cn.com.selnorix.page.user.question

import android.text.TextUtils
import cn.com.selnorix.R
import cn.com.selnorix.common.view.dialog.GenericDialog
import cn.com.selnorix.data.account.AuditQuestionData
import cn.com.selnorix.data.account.QuestionObj
import unnamed.Disposable
import unnamed.ResponseCallback
import unnamed.UserSession
import unnamed.ifNull
import unnamed.toast

class QuestionPresenter : QuestionContract.Presenter(){

    /**
     * 数据列表
     */
    var dataList = mutableListOf<QuestionObj>()

    override fun getQustionList() {
        val params = HashMap<String, Any>()
        mView?.showNetDialog()
        params["userId"] = UserSession.getUserId()
        mModel?.getQustionList(params, object : ResponseCallback() {
            override fun onHandleSuccess(value: Any?) {
                // The cast assumes the model delivers an AuditQuestionData; any other type throws
                // a ClassCastException here.
                val data = value as AuditQuestionData
                with(mView){
                    this?.hideNetDialog()
                }
                val isSuccess = data.resultCode == "V00000"
                if(isSuccess){
                    // An empty or missing list keeps the previous items and skips refreshList.
                    data.data.obj?.list?.also {dataList->
                        if(dataList.isNotEmpty()){
                            // The list is cleared and refilled in place, so the list object handed
                            // to the adapter stays the same.
                            this@QuestionPresenter.dataList.clear()
                            this@QuestionPresenter.dataList.addAll(dataList)
                            mView?.refreshList()
                        }
                    }
                }else if(data.resultCode == "V10034"){
                    // V10034 on fetch opens the same incorrect-answer dialog that the view shows
                    // after a submission.
                    mView?.showIncorrectAnswerDialog(data.data.obj?.incorrectAnswerPrompt, data.data.obj?.jumpLink)
                } else data.msgInfo.toast()
            }

            override fun onAddSubscribe(d: Disposable) {
                mRxManager.add(d)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                with(mView){
                    this?.hideNetDialog()
                }
            }
        })
    }

    override fun submitAnswer(selectMap: MutableMap<Int, String>?) {
        // First guard: fewer than 10 selected entries stops the submission with a toast.
        if(selectMap?.size.ifNull() < 10){
            val lifeStr = mView?.getAContext()?.getString(R.string.please_finish_the_questionnaire)
            lifeStr.toast()
            return
        }
        // params holds userId plus one entry per non-blank answer, so the size check of 11 below
        // needs at least 10 non-blank answers. For example, 12 questions with 10 answered give 11
        // entries and pass. Ten selections with one of them blank give 10 entries and are
        // rejected.
        val params = HashMap<String, Any>()
        params["userId"] = UserSession.getUserId()
        // Answers are looked up by list position, so selectMap keys must be question indices; a
        // key beyond the size of dataList is never sent.
        dataList.forEachIndexed { index, _ ->
            val answer = selectMap?.get(index).ifNull()
            if(!TextUtils.isEmpty(answer)){
                params["userAnswer[$index]"] = answer
            }
        }

        //本地判断漏填
        if(params.size < 11){
            val lifeStr = mView?.getAContext()?.getString(R.string.please_finish_the_questionnaire)
            lifeStr.toast()
            return
        }

        mView?.showNetDialog()
        mModel?.submitAnswer(params, object : ResponseCallback() {
            override fun onHandleSuccess(value: Any?) {
                val data = value as AuditQuestionData
                mView?.hideNetDialog()
                // V10033 and V10034 go straight to the view's dialogs; any other code first shows
                // msgInfo and calls showSubmitResult only when OK is tapped.
                if(data.resultCode == "V10033" || data.resultCode == "V10034"){
                    mView?.showSubmitResult(data)
                } else{
                    GenericDialog.Builder()
                        .setDetailString(data.msgInfo)
                        .setOneButton(true)
                        .setOneButtonString(getContext().getString(R.string.ok))
                        .setOneButtonClick {
                            mView?.showSubmitResult(data)
                        }.show(getContext())
                }
            }

            override fun onAddSubscribe(d: Disposable) {
                mRxManager.add(d)
            }

            override fun onError(e: Throwable) {
                // super.onError runs first, and then the loading dialog is hidden.
                super.onError(e)
                with(mView){
                    this?.hideNetDialog()
                }
            }
        })
    }


}
