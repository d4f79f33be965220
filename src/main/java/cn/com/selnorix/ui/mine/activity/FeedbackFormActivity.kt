/*
 * Checks a feedback text and submits it through FeedbackFormViewModel once the required
 * permissions are held. Non-empty content goes to submitFeedback first; then the permission check,
 * or a later granted permission result with code 85, calls submit, so the content is handed over
 * before submit runs. The result observer hides loading and shows either the server message or a
 * confirmation dialog that closes the page.
 */
package cn.com.selnorix.ui.mine.activity

import android.content.pm.PackageManager
import android.os.Bundle
import android.text.TextUtils
import androidx.activity.viewModels
import cn.com.selnorix.R
import cn.com.selnorix.common.base.activity.BaseActivity
import cn.com.selnorix.data.account.UserLogsData
import unnamed.ActivityFeedbackFormBinding
import unnamed.ConfirmDialog
import unnamed.FeedbackFormViewModel
import unnamed.PermissionHelper
import unnamed.ToastUtils

/**
 * 意见反馈表单页
 */
class FeedbackFormActivity : BaseActivity() {

    private val binding by lazy { ActivityFeedbackFormBinding.inflate(layoutInflater) }
    private val viewModel by viewModels<FeedbackFormViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
    }

    override fun initListener() {
        super.initListener()
        binding.apply {
            titleBar.ivLeft.setOnClickListener { finish() }
            btnSubmit.setOnClickListener {
                // 检查内容是否为空
                val content = binding.content.text.toString().trim()
                // Because the text is trimmed first, input of three spaces becomes "" and gets the
                // empty-content toast instead of being submitted.
                if (TextUtils.isEmpty(content)) {
                    // 如果内容为空，显示提示
                    ToastUtils.show(getString(R.string.please_enter_feedback))
                } else {
                    // 如果内容不为空，提交反馈并检查权限
                    viewModel.submitFeedback(content)
                    checkPermissionAndSubmit()
                }
            }
        }
    }

    override fun initView() {
        super.initView()
        binding.titleBar.tvTitle.text = getString(R.string.feedback)

        // 观察提交结果
        viewModel.result.observe(this) { result ->
            hideLoading()
            // A failure hides loading and returns with no message.
            result.onFailure {
                return@observe
            }.onSuccess { bean ->
                // 成功返回数据
                val feedbackData = bean as UserLogsData? ?: return@observe
                // Any resultCode other than "V00000" shows msgInfo; only "V00000" opens the dialog
                // whose confirm finishes the page.
                if ("V00000" != feedbackData.resultCode) {
                    ToastUtils.show(feedbackData.msgInfo)
                    return@observe
                }
                ConfirmDialog(this)
                    .setMessage(getString(R.string.feedback_submitted))
                    .setCancelable(true)
                    .setOnConfirm {
                        finish()
                    }
                    .setConfirmText(getString(R.string.confirm))
                    .show()
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // One denied result shows the settings hint and stops; an all-granted or empty result
        // array goes on to submit.
        if (requestCode == 85) {
            for (result in grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    ToastUtils.show(getString(R.string.please_give_us_settings))
                    return
                }
            }
            showLoading()
            viewModel.submit()
        }
    }

    private fun checkPermissionAndSubmit() {
        // Without the permissions held, submitFeedback has already run but submit is not called
        // here.
        if (PermissionHelper.hasPermission(this, PermissionHelper.requiredPermissions())) {
            showLoading()
            viewModel.submit()
        }
    }
}
