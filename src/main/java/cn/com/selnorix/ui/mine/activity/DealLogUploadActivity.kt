/*
 * Takes a trimmed text entry and submits it through DealLogUploadViewModel, together with dates
 * read from the launching intent. The submit button stores the content in the view model before
 * the permission check, so submit works on the latest text whether it runs directly or after a
 * granted permission result. The result observer hides loading, then shows either the response
 * message or a confirmation dialog that closes the page.
 */
package cn.com.selnorix.ui.mine.activity

import android.content.pm.PackageManager
import android.os.Bundle
import androidx.activity.viewModels
import cn.com.selnorix.R
import cn.com.selnorix.common.base.activity.BaseActivity
import cn.com.selnorix.data.account.UserLogsData
import unnamed.ActivityDealLogUploadBinding
import unnamed.ConfirmDialog
import unnamed.DealLogUploadViewModel
import unnamed.PermissionHelper
import unnamed.ToastUtils

/**
 * 交易日志提交页
 */
class DealLogUploadActivity : BaseActivity() {

    private val binding by lazy { ActivityDealLogUploadBinding.inflate(layoutInflater) }
    private val viewModel by viewModels<DealLogUploadViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
    }

    override fun initListener() {
        super.initListener()
        binding.apply {
            titleBar.ivLeft.setOnClickListener { finish() }
            btnSubmit.setOnClickListener {
                // Trimming drops leading and trailing spaces; an empty entry is not rejected here
                // and is still passed on.
                viewModel.setContent(binding.etContent.text.toString().trim())
                checkPermissionAndSubmit()
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // As in the button path, one denied result shows the settings hint and stops; an
        // all-granted or empty result array submits.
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

    override fun initView() {
        super.initView()
        binding.titleBar.tvTitle.text = getString(R.string.report_a_bug)

        // 设置日期
        binding.tvDate.text = intent?.extras?.getString("log_date") ?: ""
        viewModel.setLikeDate(intent?.extras?.getString("like_date") ?: "")

        // 观察提交结果
        viewModel.result.observe(this) { result ->
            hideLoading()
            result.onFailure {
                return@observe
            }.onSuccess { bean ->
                // 成功返回数据
                val logData = bean as UserLogsData? ?: return@observe
                // Any resultCode other than "V00000" shows msgInfo; only "V00000" opens the dialog
                // whose confirm finishes the page.
                if ("V00000" != logData.resultCode) {
                    ToastUtils.show(logData.msgInfo)
                    return@observe
                }
                ConfirmDialog(this)
                    .setMessage(getString(R.string.submitted_successfully_we_as_possible))
                    .setCancelable(true)
                    .setOnConfirm {
                        finish()
                    }
                    .setConfirmText(getString(R.string.confirm))
                    .show()
            }
        }
    }

    private fun checkPermissionAndSubmit() {
        // Without the permissions held, nothing is submitted from this method.
        if (PermissionHelper.hasPermission(this, PermissionHelper.requiredPermissions())) {
            showLoading()
            viewModel.submit()
        }
    }
}
