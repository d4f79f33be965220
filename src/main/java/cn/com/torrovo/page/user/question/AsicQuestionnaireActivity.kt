/*
 * Runs a questionnaire screen. The presenter loads questions into its own dataList, and the
 * adapter holds that same list, so after the presenter changes the list's contents it only calls
 * refreshAdapter. Tapping tvNext passes the adapter's selection map to the presenter, and outcomes
 * return through onSubmitResult and showIncorrectAnswerDialog. Depending on the result code, the
 * screen shows a retry dialog, shows a dialog with a clickable link, returns result 101 to the
 * caller, or clears the selections. Both back paths, the title bar and the system button, open
 * AccountManagerActivity before finishing only when the "from" extra is "235".
 */
package cn.com.torrovo.page.user.question

import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat

import cn.com.torrovo.R
import cn.com.torrovo.common.base.activity.BaseFrameActivity
import cn.com.torrovo.data.account.AuditQuestionData
import cn.com.torrovo.page.user.accountManager.activity.AccountManagerActivity
import cn.com.torrovo.widget.dialog.CenterActionDialog

import unnamed.ActivityAsicQuestionnaireBinding
import unnamed.AsicQuestionnaireAdapter
import unnamed.AsicQuestionnaireView
import unnamed.DialogCenterActionBinding

class AsicQuestionnaireActivity : BaseFrameActivity<AsicQuestionnairePresenter, AsicQuestionnaireModel>(),
    AsicQuestionnaireView {

    /**
     * The binding is inflated on first access; setContentView in onCreate is what first touches
     * it.
     */
    private val binding by lazy { ActivityAsicQuestionnaireBinding.inflate(layoutInflater) }

    private var adapter: AsicQuestionnaireAdapter? = null
    /**
     * Holds the launching "from" extra, and both back paths compare it against "235".
     */
    private var from: String? = null

    override fun initData() {
        super.initData()
        // The elvis fallback covers a missing intent, missing extras or a null value, so from
        // becomes "" rather than null.
        from = intent?.extras?.getString("from", "") ?: ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
    }

    override fun initView() {
        super.initView()

        binding.titleBar.setBackClickListener { onBackNavigation() }

        // The adapter receives presenter.dataList itself, so the presenter's clear and addAll on
        // that list become visible here once refreshAdapter runs.
        adapter = AsicQuestionnaireAdapter(this, presenter.dataList)
        binding.rvContent.adapter = adapter

        binding.tvNext.setOnClickListener(this)
        // Starts the first load, and the list arrives asynchronously through refreshAdapter.
        presenter.getQustionList()

        // The callback is tied to this activity's lifecycle and gives system back the same rule as
        // the title-bar button.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (from == "235") {
                    openActivity(AccountManagerActivity::class.java)
                }
                finish()
            }
        })
    }

    /**
     * This is the same branch as the back callback, so the two must change together to keep back
     * behaviour consistent.
     */
    private fun onBackNavigation() {
        if (from == "235") {
            openActivity(AccountManagerActivity::class.java)
        }
        finish()
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.tvNext -> {
                // If the adapter is null, a null map is still sent, and the presenter's
                // minimum-answer check then decides.
                presenter.submitAnswer(adapter?.getSelectMap())
            }

        }
    }


    override fun refreshAdapter() {
        adapter?.notifyDataSetChanged()
    }

    /**
     * Builds a single-button dialog whose message is incorrectAnswerPrompt, with the first
     * occurrence of jumpLink made clickable. Both the button and the link end in
     * navigateToAccountManager.
     */
    override fun showIncorrectAnswerDialog(
        incorrectAnswerPrompt: String?,
        jumpLink: String?
    ) {

        val dialog = CenterActionDialog.CenterActionDialogBuilder(this)
            .setTitle(
                getString(R.string.you_have_not_passed_the_questionnaire)
            )
            .setSingleButton(true)
            .setSingleButtonText(getString(R.string.confirm))
            .setOnSingleButtonListener { v -> onIncorrectPromptConfirmClick(v) }
            .build()

        val contentBinding = dialog.getContentViewBinding() as DialogCenterActionBinding
        val contentText = incorrectAnswerPrompt ?: ""
        val spannableString = SpannableString(contentText)

        // Example: prompt "Read the guide here" with jumpLink "guide" gives startIndex 9 and
        // endIndex 14. A null jumpLink searches for "", which matches at 0 and yields a span from
        // 0 to 0.
        val startIndex = contentText.indexOf(jumpLink ?: "")
        val endIndex = startIndex + (jumpLink?.length ?: 0)

        // The jump link part of the prompt becomes a clickable, underlined span
        if (startIndex != -1 && endIndex <= contentText.length) {
            val clickableSpan = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    onJumpLinkClick()
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.isUnderlineText = true
                    ds.color = ContextCompat.getColor(this@AsicQuestionnaireActivity, R.color.ce35728)
                }
            }

            spannableString.setSpan(
                clickableSpan,
                startIndex,
                endIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )


            contentBinding.tvContent.apply {
                // LinkMovementMethod routes touches on the text to the ClickableSpan; without it
                // the span is drawn but ignores taps. The transparent highlight hides the tint
                // that would otherwise flash on tap.
                movementMethod = LinkMovementMethod.getInstance()
                highlightColor = ContextCompat.getColor(activityContext, R.color.transparent)
            }
        }

        // The content is set whether or not a span was added, so a prompt without the link text
        // still shows as plain text.
        dialog.setContent(spannableString)
        dialog.showDialog()
    }

    private fun onIncorrectPromptConfirmClick(view: TextView) {
        navigateToAccountManager()
    }

    private fun onJumpLinkClick() {
        navigateToAccountManager()
    }

    /**
     * CLEAR_TOP with SINGLE_TOP brings an existing AccountManagerActivity in the task forward and
     * drops the activities above it instead of stacking a new copy. This screen then finishes
     * itself.
     */
    private fun navigateToAccountManager() {
        Intent(this, AccountManagerActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }.also {
            startActivity(it)
        }
        finish()
    }

    /**
     * The result is routed by resultCode: "1010100103" shows the retry dialog, "1010100088" shows
     * the link dialog, and "V00000" returns result 101 and finishes. Any other code clears the
     * selections and redraws the list.
     */
    override fun onSubmitResult(result: AuditQuestionData) {
        when (result.resultCode) {
            "1010100103" -> {
                showFailedDialog()
            }
            "1010100088" -> {
                showIncorrectAnswerDialog(
                    result.data.incorrectAnswerPrompt,
                    result.data.jumpLink
                )
            }
            "V00000" -> {
                // The submitResult extra is added to this activity's own launch intent, which is
                // then sent back as the result data.
                setResult(101, intent.putExtra("submitResult", true))
                finish()
            }
            else->{
                adapter?.getSelectMap()?.clear()
                adapter?.notifyDataSetChanged()
            }
        }
    }

    private fun showFailedDialog() {
        CenterActionDialog.CenterActionDialogBuilder(this)
            .setTitle(activityContext.getString(R.string.you_have_not_passed_the_questionnaire))
            .setContent(activityContext.getString(R.string.failed_asic_questionnaire))
            .setStartText(activityContext.getString(R.string.return_to_home))
            .setEndText(activityContext.getString(R.string.try_again))
            .setOnStartListener { view -> onReturnHomeClick(view) }
            .setOnEndListener { view -> onRetryClick(view) }
            .build()
            .showDialog()
    }

    /**
     * Return home only hides loading and finishes; no other screen is opened.
     */
    private fun onReturnHomeClick(view: TextView) {
        hideLoading()
        finish()
    }

    /**
     * Retry clears the selections, scrolls back to the first question and reloads from the server.
     * The presenter replaces dataList only when the new list is non-empty.
     */
    private fun onRetryClick(view: TextView) {
        adapter?.getSelectMap()?.clear()
        adapter?.notifyDataSetChanged()
        binding.rvContent.scrollToPosition(0)
        presenter.getQustionList()
    }


}
