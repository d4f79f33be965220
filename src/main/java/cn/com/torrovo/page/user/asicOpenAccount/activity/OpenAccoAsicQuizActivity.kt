/*
 * Runs a questionnaire screen. It loads the question list through the view model, and the adapter
 * records each answer in the view model's shared `quizAnswerMap`. The submit button becomes active
 * only once every question has a non-empty answer. Submitting sends that same map to the view
 * model, and the LiveData observers turn its replies into one of three dialogs: success, rejection
 * with an optional tappable link, or failure with a retry. Because the adapter is lazy and reads
 * `viewModel`, it must first be touched only after the view model exists, which happens in
 * `initView`.
 */
package cn.com.torrovo.page.user.asicOpenAccount.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import cn.com.torrovo.data.account.AuditQuestionObjData
import cn.com.torrovo.page.user.accountManager.activity.AccountManagerActivity
import cn.com.torrovo.page.user.asicOpenAccount.viewmodel.OpenAccoAsicViewModel
import cn.com.torrovo.widget.dialog.CenterActionDialog

import unnamed.ActivityAsicQuestionnaireBinding
import unnamed.DialogCenterActionBinding
import unnamed.LogUtil
import unnamed.QuizAnswerAdapter
import unnamed.ThemeUtils
import unnamed.UserSession
import unnamed.ifNull

class OpenAccoAsicQuizActivity : BaseMvvmActivity<ActivityAsicQuestionnaireBinding, OpenAccoAsicViewModel>() {
    /**
     * Launch extra copied in `onRestoreData`; only the exact value "235" changes what leaving the
     * screen does.
     */
    private var from: String? = ""
    private val adapter by lazy { createAdapter() }

    companion object Launcher {
        fun start(context: Context?, from: String?) {
            context?.let {
                val intent = Intent(it, OpenAccoAsicQuizActivity::class.java)
                intent.putExtra("from", from.ifNull())
                it.startActivity(intent)
            }
        }
    }

    override fun onRestoreData(savedInstanceState: Bundle?) {
        super.onRestoreData(savedInstanceState)
        from = intent?.extras?.getString("from", "") ?: ""
    }

    /**
     * The adapter writes into the same map that `onClick` submits, and its callback fires on every
     * answer change so the button state is recomputed from that map.
     */
    private fun createAdapter() = QuizAnswerAdapter(viewModel.quizAnswerMap) { onAnswerChanged() }

    private fun onAnswerChanged() {
        updateSubmitButton()
    }

    private fun onRejectData(data: AuditQuestionObjData?) {
        showIncorrectDialog(data?.incorrectAnswerPrompt, data?.jumpLink)
    }

    /**
     * The `Unit` parameter exists only so this method matches the observer's signature; the
     * questions themselves are read from the view model.
     */
    private fun onQuestionListLoaded(unit: Unit) {
        adapter.setItems(viewModel.quizQuestionList)
        updateSubmitButton()
    }

    private fun onFailedNotify(unit: Unit) {
        showFailedDialog()
    }

    private fun onSuccessNotify(data: String?) {
        CenterActionDialog.CenterActionDialogBuilder(this)
            .setContent(data)
            .setEndText(getString(R.string.ok))
            .setOnEndListener(::onSuccessDialogConfirm)
            .setCanceledOnTouchOutside(true)
            .setCancelable(false)
            .build()
            .showDialog()
    }

    private fun onSuccessDialogConfirm(@Suppress("UNUSED_PARAMETER") view: TextView) {
        // Hands result code 101 back to the caller, with `submitResult` set to true on the
        // launching intent, and then closes the screen.
        setResult(101, intent.putExtra("submitResult", true))
        finish()
    }

    override fun initView() {
        binding.recyclerView.adapter = adapter
    }

    private fun finishWithRedirect() {
        // Launches that passed "235" also open the account manager on the way out; every other
        // launch simply finishes.
        if (from == "235") {
            openActivity(AccountManagerActivity::class.java)
        }
        finish()
    }

    override fun enableBackHandler(): Boolean {
        return true
    }

    private fun onBackPressedAction() {
        finishWithRedirect()
    }

    private fun updateSubmitButton() {
        LogUtil.log("wj", "quizAnswerMap.size: ${viewModel.quizAnswerMap.size}\nquizQuestionList.size: ${viewModel.quizQuestionList.size}")
        val condition1 = viewModel.quizAnswerMap.size == viewModel.quizQuestionList.size
        val condition2 = viewModel.quizAnswerMap.any { it.value.isEmpty() }
        LogUtil.log("wj", "1: $condition1\n2: ${!condition2}")

        // Example: with 3 questions and answers {q1:[a], q2:[b]}, 2 != 3, so the button stays off;
        // once q3 gets a non-empty answer it turns on. The emptiness check is needed because 0
        // questions and 0 answers would otherwise count as complete.
        val enableSubmit = viewModel.quizQuestionList.isNotEmpty() &&
                viewModel.quizAnswerMap.size == viewModel.quizQuestionList.size &&
                viewModel.quizAnswerMap.none { it.value.isEmpty() }

        // Disabling works by dropping the click listener, so taps on `tvNext` never reach
        // `onClick`; the background and text colour only mirror that state.
        binding.tvNext.setOnClickListener(if (enableSubmit) this else null)
        binding.tvNext.setBackgroundResource(
            if (enableSubmit)
                R.drawable.draw_shape_c1e1e1e_cebffffff_r100
            else
                R.drawable.draw_shape_c0a1e1e1e_c0affffff_r100
        )
        binding.tvNext.setTextColor(
            if (enableSubmit)
                ThemeUtils.getAttrColor(this, R.attr.color_cebffffff_c1e1e1e)
            else
                ThemeUtils.getAttrColor(this, R.attr.color_c731e1e1e_c61ffffff)
        )
    }

    override fun onInitListener() {
        super.onInitListener()
        // Each observer maps one view-model outcome to a UI reaction; they are registered before
        // `initData2` starts the first fetch.
        viewModel.rejectLiveData.observe(this, ::onRejectData)
        viewModel.loadQuestionNotify.observe(this, ::onQuestionListLoaded)
        viewModel.failedNotify.observe(this, ::onFailedNotify)
        viewModel.successfulLiveData.observe(this, ::onSuccessNotify)
    }

    override fun onClick(view: View?) {
        super.onClick(view)
        when (view?.id) {
            R.id.tvNext -> {
                // The result arrives asynchronously through the success, reject or failed
                // observers, not as a return value.
                viewModel.auditRightAnswerApi(viewModel.quizAnswerMap)
            }
        }
    }

    override fun onBackPressedHandled() {
        super.onBackPressedHandled()
        finishWithRedirect()
    }

    override fun initData2() {
        super.initData2()
        viewModel.getQustionListApi()
    }

    private fun showIncorrectDialog(incorrectAnswerPrompt: String?, jumpLink: String?) {
        val dialog = CenterActionDialog.CenterActionDialogBuilder(this)
            .setTitle(getString(R.string.you_have_not_passed_the_questionnaire))
            .setEndText(getString(R.string.confirm))
            .setOnEndListener(::onReturnClick)
            .setCancelable(false)
            .setCanceledOnTouchOutside(true)
            .build()

        val contentBinding = dialog.getContentViewBinding() as DialogCenterActionBinding
        val textView = contentBinding.tvContent
        val content = incorrectAnswerPrompt ?: ""
        val spannable = SpannableString(content)
        val link = jumpLink ?: ""
        // Finds where the link text sits inside the prompt. Example: prompt "Please contact us"
        // and link "contact" give start 7, so the span covers 7..14.
        val startIndex = content.indexOf(link)
        if (startIndex != -1 && startIndex + link.length <= content.length) {
            spannable.setSpan(object : ClickableSpan() {
                override fun updateDrawState(ds: TextPaint) {
                    ds.isUnderlineText = true
                    ds.color = ContextCompat.getColor(this@OpenAccoAsicQuizActivity, R.color.ce35728)
                }

                override fun onClick(widget: View) {
                    onSpanLinkClick()
                }
            }, startIndex, startIndex + link.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            // A `ClickableSpan` only receives taps when the TextView uses `LinkMovementMethod`;
            // the transparent highlight hides the default press tint.
            textView.movementMethod = LinkMovementMethod.getInstance()
            textView.highlightColor = ContextCompat.getColor(this, R.color.transparent)
        }

        // The spannable is set after the span is attached, so the dialog shows the styled,
        // clickable text.
        dialog.setContent(spannable)
        dialog.show()
    }

    private fun showFailedDialog() {
        CenterActionDialog.CenterActionDialogBuilder(this)
            .setTitle(getString(R.string.you_have_not_passed_the_questionnaire))
            .setContent(getString(R.string.failed_asic_questionnaire))
            .setEndText(getString(R.string.return_to_home))
            .setStartText(getString(R.string.try_again))
            .setOnEndListener(::onHomeClick)
            .setOnStartListener(::onTryAgainClick)
            .setCancelable(false)
            .build()
            .showDialog()
    }

    override fun onAfterInit() {
        super.onAfterInit()
        binding.titleBar.setBackClickListener { onBackPressedAction() }
    }

    private fun openAccountManager() {
        val intent = Intent(this, AccountManagerActivity::class.java).apply {
            // If the account manager is already in the back stack, `CLEAR_TOP` removes the screens
            // above it, and `SINGLE_TOP` reuses that instance instead of creating a new one.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        startActivity(intent)
        finish()
    }

    private fun onSpanLinkClick() {
        openAccountManager()
    }

    private fun onReturnClick(@Suppress("UNUSED_PARAMETER") view: TextView) {
        openAccountManager()
    }

    private fun onHomeClick(@Suppress("UNUSED_PARAMETER") view: TextView) {
        // Logged-in users go to the main screen; anyone else is sent to the account manager.
        if (UserSession.isLoggedIn()) {
            navigateToMain()
        } else {
            openAccountManager()
        }
    }

    private fun onTryAgainClick(@Suppress("UNUSED_PARAMETER") view: TextView) {
        // Clearing the answers before refetching turns the button off at once and removes stale
        // selections from the list while the new questions load.
        viewModel.quizAnswerMap.clear()
        adapter.notifyDataSetChanged()
        updateSubmitButton()
        binding.recyclerView.scrollToPosition(0)
        viewModel.getQustionListApi()
    }
}
