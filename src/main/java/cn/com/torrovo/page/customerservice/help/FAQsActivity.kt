package cn.com.torrovo.page.customerservice.help

import android.webkit.WebViewClient
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingActivity
import unnamed.ActivityFaqsBinding
import unnamed.UrlConfig

/**
 * The frequently asked questions of the help centre: the support help page, shown in place.
 */
class FAQsActivity : BaseMvvmBindingActivity<ActivityFaqsBinding>() {

    override fun initView() {
        binding.titleBar.setTitle(getString(R.string.faqs))
        binding.webView.settings.javaScriptEnabled = true
        binding.webView.webViewClient = WebViewClient()
        binding.webView.loadUrl(UrlConfig.getHelpUrl())
    }

    override fun onDestroy() {
        binding.webView.destroy()
        super.onDestroy()
    }
}
