/*
 * Base screen where the user accepts an authority condition and a deposit condition before asking
 * to become a signal provider. initData2 requests the conditions and the deposit amount, and for
 * the RU package it also loads a terms page into the web view. onAfterInit wires the clicks and
 * collects the view model's eventFlow. Its "update_ui", "deposit_amount" and "finish_page" tags
 * refresh the checkmarks and the Next button, fill in the deposit text, or close the screen.
 * Subclasses override initView and updateUI to change which rows are shown.
 */
package cn.com.torrovo.signals.stsignal.activity

import android.view.View

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope

import cn.com.torrovo.R
import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.page.html.NewHtmlActivity
import cn.com.torrovo.signals.stsignal.viewmodel.StProviderToPublicViewModel

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

import unnamed.ActivityStProviderToPublicTradeBinding
import unnamed.AppConfig
import unnamed.DomainConfig
import unnamed.UrlConfig
import unnamed.clickNoRepeat
import unnamed.finishSP
import unnamed.resolveThemeAttr

open class StProviderToPublicTradeActivityMain <VB : ActivityStProviderToPublicTradeBinding, VM : StProviderToPublicViewModel> : BaseMvvmActivity<VB,VM>() {

    /**
     * Lazy because resolving a theme attribute needs the activity's theme, which is not ready at
     * construction.
     */
    val disabledTextColor: Int by lazy {
        resolveThemeAttr(R.attr.color_c731e1e1e_c61ffffff)
    }
    val enabledTextColor: Int by lazy {
        resolveThemeAttr(R.attr.color_cebffffff_c1e1e1e)
    }

    /**
     * Left empty so subclasses can call super.initView without side effects.
     */
    override fun initView() {
    }

    open fun updateUI(){
        // The link becomes INVISIBLE and keeps its space, while the checkmark in the same row
        // becomes GONE when not accepted.
        binding.tvDepositGo.visibility = if (viewModel.isDepositAccepted) View.INVISIBLE else View.VISIBLE
        binding.tvAuthorityAgree.visibility = if (!viewModel.isAuthorityAccepted) View.VISIBLE else View.INVISIBLE
        binding.ivDepositChecked.visibility = if (viewModel.isDepositAccepted) View.VISIBLE else View.GONE
        binding.ivAuthorityChecked.visibility = if (viewModel.isAuthorityAccepted) View.VISIBLE else View.GONE
        // Next is enabled only when both conditions are accepted. Disabled, it only shows the dim
        // background and text color, because its click listener ignores taps.
        val isEnable = viewModel.isAuthorityAccepted && viewModel.isDepositAccepted
        binding.tvNext.setBackgroundResource(if (isEnable) R.drawable.draw_shape_c1e1e1e_cebffffff_r100 else R.drawable.draw_shape_c0a1e1e1e_c0affffff_r100)
        binding.tvNext.setTextColor(if (isEnable)enabledTextColor else disabledTextColor)
        // The listener is re-set on each call, so a tap acts on the isEnable computed at the last
        // update.
        binding.tvNext.setOnClickListener{
            if (isEnable){
                viewModel.userBecomeSignalApi()
                finishSP("ct_profile_become_sp_submit_btn_click")
            }
        }
    }

    override fun initData2() {
        super.initData2()
        // Only the RU package shows the terms in the web view. Other builds leave it unloaded.
        if (AppConfig.isRuPackage()) {
            binding.webView.apply {
                setBackgroundColor(this@StProviderToPublicTradeActivityMain.resolveThemeAttr(R.attr.mainLayoutBg))
                isVerticalScrollBarEnabled = true
            }.run {
                // The theme query parameter comes from SpManager.getStyleState(0), so the page can
                // match the app's style.
                val url = DomainConfig.getCurrentH5Url() + "h5/feature/noTitle/signalProviderTerms?theme=${SpManager.getStyleState(0)}"
                loadUrl(url)
            }
        }
        // The results arrive later as eventFlow events handled in onAfterInit, not as return
        // values.
        viewModel.accountOpenConditionApi(true)
        viewModel.accountGetDepositAuthorityAmountApi()
    }

    override fun onAfterInit() {
        super.onAfterInit()
        binding.tvDepositGo.clickNoRepeat {
            NewHtmlActivity.startPage(this@StProviderToPublicTradeActivityMain, UrlConfig.getTermsUrl())
        }
        binding.tvAuthorityAgree.clickNoRepeat {
            viewModel.conditionAcceptedApi()
        }
        lifecycleScope.launch {
            // Events are collected only while the activity is RESUMED, and collectLatest cancels a
            // handler still running when a new event arrives. Anything that is not a DataEvent, or
            // has an unknown tag, is ignored.
            viewModel.eventFlow.flowWithLifecycle(lifecycle, Lifecycle.State.RESUMED).collectLatest{
                if (it is DataEvent) {
                    when (it.tag) {
                        "update_ui" -> {
                            updateUI()
                        }
                        "deposit_amount" -> {
                            // The event data is turned into text with toString and placed into the
                            // formatted deposit string.
                            binding.tvDepositDesc.text = getString(R.string.single_deposit_of_x_trading_account,it.data.toString())
                        }
                        "finish_page" -> {
                            finish()
                        }
                    }
                }
            }
        }
    }

}
