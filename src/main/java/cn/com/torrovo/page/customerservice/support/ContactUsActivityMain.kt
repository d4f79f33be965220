/*
 * Base activity for the contact screen: after init it collects the view model's event flow while
 * the lifecycle is at least started, and hands each CSContactusData to showContactUs, which
 * subclasses may override. The extension string comes from the launching intent. It is written to
 * its own view on every update, even when no contact entry arrived.
 */
package cn.com.torrovo.page.customerservice.support

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import cn.com.torrovo.data.msg.CSContactusData
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import unnamed.ContactUsBinding

open class ContactUsActivityMain<VB : ContactUsBinding, VM : ContactUsViewModel> :
    BaseMvvmActivity<VB, VM>(), View.OnClickListener {

    /**
     * Read once on first use; a missing extras bundle or key yields an empty string.
     */
    val ext: String by lazy { intent.extras?.getString("ext", "") ?: "" }

    override fun initView() {
    }

    open fun showContactUs(bean: CSContactusData?) {
        val obj = bean?.obj?.getOrNull(0)
        if (obj != null) {
            binding.apply {
                tvArea.text = obj.area
                tvArea.isVisible = !obj.area.isNullOrEmpty()

                tvPhone.text = getString(R.string.tel) + ": ${obj.phonelist?.getOrNull(0) ?: ""}"
                // The phone row shows only when the first listed number is non-empty, so a null or
                // empty list hides it.
                tvPhone.isVisible = !obj.phonelist?.getOrNull(0).isNullOrEmpty()

                tvEmail.text = getString(R.string.email) + ": ${obj.email ?: ""}"
            }
        }

        binding.tvExt.text = ext
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
    }

    override fun onAfterInit() {
        super.onAfterInit()

        binding.refreshLayout.setEnableLoadMore(false)
        // Refresh triggers no reload; it only ends the spinner after 100 ms.
        binding.refreshLayout.setOnRefreshListener {
            binding.refreshLayout.finishRefresh(100)
        }

        lifecycleScope.launch {
            viewModel.eventFlow
                .flowWithLifecycle(lifecycle)
                .collectLatest { data ->
                    when (data) {
                        is CSContactusData -> {
                            showContactUs(data)
                        }

                        else -> {}
                    }
                }
        }
    }
}
