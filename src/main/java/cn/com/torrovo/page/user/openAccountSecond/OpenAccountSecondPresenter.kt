/*
 * Answers are kept per question id in employmentSelected, with -1 meaning unanswered. getListData
 * loads the questions and then chains into getRealInfo for the saved answers. saveRealInfo posts
 * every answer as JSON and carries goToNextStep, which the page sets after the V10032 dialog.
 * Success moves on to step three and closes this page.
 */
package cn.com.torrovo.page.user.openAccountSecond

import android.os.Bundle
import cn.com.torrovo.data.account.EmploymentBean
import cn.com.torrovo.data.account.EmploymentQuestionObj
import cn.com.torrovo.data.account.RealAccountCacheBean
import cn.com.torrovo.data.account.RealAccountCacheObj
import cn.com.torrovo.page.user.openAccountFirst.OpenAccountStepPresenter
import cn.com.torrovo.page.user.openAccountThird.OpenAccountThirdActivity
import cn.com.torrovo.util.GsonUtil
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import unnamed.ToastUtils
import unnamed.toIntSafe

/**
 * Step two of account opening: the employment questions, the chosen option of each (-1 while
 * unanswered) and their submission.
 */
class OpenAccountSecondPresenter : OpenAccountStepPresenter("2") {

    // 来源（传给下一步）
    var isFrom = 0
    /**
     * This is passed to step three under "isResetQuestion".
     */
    var isResetQuestion = false

    // 服务端建议开模拟账户（V10032）后用户仍选择继续时为 1
    var goToNextStep = 0

    // 题目
    val employmentList = mutableListOf<EmploymentQuestionObj>()

    // 题目 id -> 选中的选项 id
    val employmentSelected = HashMap<Int, Int>()

    /**
     * The questions first, then the answers saved before for this step.
     */
    override fun getListData() {
        // The dialog is hidden on a non-200 reply here, or later by getRealInfo or by the
        // observer's error path.
        mView?.showNetDialog()
        mModel?.getEmploymentData(observer<EmploymentBean> { t ->
            if (t.code != "200") {
                mView?.hideNetDialog()
                ToastUtils.showToast(t.msg)
                return@observer
            }
            employmentList.clear()
            employmentList.addAll(t.data.orEmpty())
            // getOrPut keeps answers that were already chosen, and only new questions get -1.
            // Answers for questions no longer in the list stay in the map and are sent too.
            employmentList.forEach { question ->
                employmentSelected.getOrPut(question.questionId.toIntSafe()) { -1 }
            }
            // The saved answers are requested only after the questions are in place, so the page
            // can match the two.
            getRealInfo()
        })
    }

    /**
     * Even on failure the page is given null, so it still shows the questions, just without saved
     * answers.
     */
    override fun onRealInfoFailed() {
        mView?.showRealInfo(null)
    }

    /**
     * Sends every answer as {questionId, optionId}. V10032 and V10031 go to the page's result
     * dialog; success opens step three.
     */
    override fun saveRealInfo() {
        mView?.showNetDialog()
        // Every entry is sent, including unanswered -1 ones: {3: -1, 5: 12} gives two answers.
        // HashMap order is not defined.
        val answers = employmentSelected.map { (questionId, optionId) ->
            mapOf("questionId" to questionId, "optionId" to optionId)
        }
        val map = hashMapOf<String, Any>(
            "apiVersion" to 1,
            "step" to step,
            "goToNextStep" to goToNextStep,
            "employmentAnswers" to answers
        )
        val body = GsonUtil.toJson(map).toRequestBody("application/json".toMediaTypeOrNull())
        mModel?.saveRealInfo(body, observer<RealAccountCacheBean> { t ->
            mView?.hideNetDialog()
            when (t.code) {
                "200" -> {
                    // This is cleared so that a later save does not carry the continue flag.
                    goToNextStep = 0
                    val bundle = Bundle()
                    bundle.putInt("souce_open_acount", isFrom)
                    bundle.putBoolean("isResetQuestion", isResetQuestion)
                    openActivity(OpenAccountThirdActivity::class.java, bundle)
                    // Finishing means Back from step three does not return to this page.
                    mView?.getHostActivity()?.finish()
                }

                "V10032", "V10031" -> mView?.showResultDialog(
                    t.code.orEmpty(),
                    t.msgInfo ?: t.msg.orEmpty(),
                    t.info.orEmpty(),
                    isFrom,
                    t.data ?: RealAccountCacheObj()
                )

                else -> ToastUtils.showToast(t.msg)
            }
        })
    }
}
