/*
 * Collects feedback text and sends it through FeedbackViewModel. A submit tap trims the input and
 * stops at a toast if nothing is left. Otherwise it stores the text on the view model and sends
 * it. When a result arrives on feedBackLiveData, a dialog is shown whose button closes the screen.
 */
package cn.com.torrovo.ui.mine.activity

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import cn.com.torrovo.data.account.UserLogsData
import cn.com.torrovo.ui.mine.viewmodel.FeedbackViewModel
import cn.com.torrovo.widget.dialog.CenterActionDialog
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import unnamed.ActivityFeedbackFormBinding
import unnamed.ToastUtils

class FeedbackFormActivity : BaseMvvmActivity<ActivityFeedbackFormBinding, FeedbackViewModel>() {

    /**
     * Trimming makes whitespace-only input count as empty, so "   " becomes "" and only shows the
     * toast.
     */
    private fun onSubmitClick(it: View) {
        val feedback = binding.etFeedback.text.toString().trim()
        if (TextUtils.isEmpty(feedback)) {
            ToastUtils.showToast(getString(R.string.please_enter_feedback))
        } else {
            // Must be set before sendFeedback, because the request reads this field.
            viewModel.feedbacks = feedback
            viewModel.sendFeedback()
        }
        // Every tap is tracked, whether or not the feedback was sent.
        SensorsDataAutoTrackHelper.trackViewOnClick(it)
    }

    private fun observeFeedback() {
        viewModel.feedBackLiveData.observe(this) { t ->
            showFeedbackSubmittedDialog(t)
        }
    }

    private fun showFeedbackSubmittedDialog(it: UserLogsData) {
        CenterActionDialog.CenterActionDialogBuilder(this)
            .setContent(getString(R.string.feedback_submitted))
            .setSingleButton(true)
            .setSingleButtonText(getString(R.string.confirm))
            .setOnSingleButtonListener {
                finishOnConfirm(it)
            }
            .build().show()
    }

    /**
     * Any press of the dialog's single button closes the form.
     */
    private fun finishOnConfirm(view: TextView) {
        finish()
    }

    /**
     * Only registers the observer; the submit listener is attached later in onAfterInit.
     */
    override fun initView() {
        observeFeedback()
    }

    override fun onAfterInit() {
        super.onAfterInit()
        binding.tvSubmit.setOnClickListener {
            onSubmitClick(it)
        }
    }

}
