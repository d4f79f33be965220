package unnamed

import cn.com.torrovo.data.account.AuditQuestionData

/** The ASIC questionnaire page, as its presenter drives it. */
interface AsicQuestionnaireView {
    fun showLoading()

    fun hideLoading()

    /** The questions were (re)loaded into the presenter's list. */
    fun refreshAdapter()

    /** Some answers were wrong: [incorrectAnswerPrompt] says why, [jumpLink] where to read up. */
    fun showIncorrectAnswerDialog(incorrectAnswerPrompt: String?, jumpLink: String?)

    fun onSubmitResult(result: AuditQuestionData)
}
