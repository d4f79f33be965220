/*
 * Shows a proof-of-address step with three document choices. Each choice opens
 * `OpenFifthIdentifyActivity` with the received `skipType` and its own `pageType` of 1, 2 or 3.
 * Unless `fromType` is 1, it requests step-5 data and, while resumed, listens on the view model's
 * event flow. One event tag hides the content, and another opens a web page carrying the session
 * token and closes this screen. A page-view tracking event is sent once during `initView`.
 */
package cn.com.torrovo.page.user.asicOpenAccount.activity

import android.os.Bundle
import android.view.View

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope

import cn.com.torrovo.R
import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import cn.com.torrovo.page.customerservice.HelpCenterActivity
import cn.com.torrovo.page.html.HtmlActivity
import cn.com.torrovo.page.user.asicOpenAccount.viewmodel.AsicOpenViewModel
import cn.com.torrovo.page.user.openAccountFifth.OpenFifthIdentifyActivity

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

import org.json.JSONObject

import unnamed.ActivityOpenAccountFifthBinding
import unnamed.DomainConfig
import unnamed.SensorsTracker
import unnamed.UserSession

class OpenAccountFifthActivity : BaseMvvmActivity<ActivityOpenAccountFifthBinding, AsicOpenViewModel>() {

    /**
     * `Bundle.getInt` returns 0 for a missing key, so the fallback of 1 applies only when the
     * intent or its extras are null.
     */
    private val skipType: Int by lazy {
        intent?.extras?.getInt("skipType") ?: 1
    }

    /**
     * Same rule as `skipType`: a missing key yields 0, and 1 is the only value `initView` treats
     * specially.
     */
    private val fromType: Int by lazy {
        intent?.extras?.getInt("fromType") ?: 0
    }

    override fun initView() {
        // A `fromType` of 1 hides the choices and skips the step-5 request, so no events from that
        // request arrive.
        if (fromType == 1) {
            binding.contentLayout.visibility = View.GONE
        } else {
            viewModel.getStep5Data()
        }
        trackPageView()
    }

    private fun trackPageView() {
        val json = JSONObject().apply {
            put("openidentity_level", "ASIC")
        }
        SensorsTracker.track("OpenIdentityPage_View", json)
    }

    override fun onInitListener() {
        super.onInitListener()
        lifecycleScope.launch {
            // Collection pauses below RESUMED and restarts on return; `collectLatest` cancels
            // handling of an older event when a newer one arrives.
            viewModel.eventFlow.flowWithLifecycle(lifecycle, Lifecycle.State.RESUMED).collectLatest {
                // Events that are not `DataEvent`s, or that carry other tags, are ignored.
                if (it is DataEvent) {
                    when(it.tag){
                        "event_tag_asic_fifth_show_poi" -> {
                            binding.contentLayout.visibility = View.GONE
                        }
                        "event_tag_asic_fifth_to_h5" -> {
                            val bundle = Bundle().apply {
                                // The URL is built from the current H5 base plus a fixed path,
                                // with the session token appended as a query parameter.
                                putString("url", DomainConfig.getCurrentH5Url() + "h5/feature/noTitle/greenId?token=" + UserSession.getToken())
                                putInt("tradeType", 3)
                            }
                            startActivityDelayed(HtmlActivity::class.java, bundle)
                            // Finishing here means that going back from the web page skips this
                            // screen.
                            finish()
                        }
                    }
                }
            }
        }
    }

    override fun onClick(view: View?) {
        super.onClick(view)
        when (view?.id) {
            // All three branches forward the same `skipType` and differ only in `pageType` (1, 2
            // or 3), which the next screen receives.
            R.id.tvBankStatement -> {
                val bundle = Bundle().apply {
                    putInt("skipType", skipType)
                    putInt("pageType", 1)
                }
                startActivityDelayed(OpenFifthIdentifyActivity::class.java, bundle)
            }

            R.id.tvUtilityBills -> {
                val bundle = Bundle().apply {
                    putInt("skipType", skipType)
                    putInt("pageType", 2)
                }
                startActivityDelayed(OpenFifthIdentifyActivity::class.java, bundle)
            }

            R.id.tvLetterIssued -> {
                val bundle = Bundle().apply {
                    putInt("skipType", skipType)
                    putInt("pageType", 3)
                }
                startActivityDelayed(OpenFifthIdentifyActivity::class.java, bundle)
            }
        }
    }

    override fun onAfterInit() {
        super.onAfterInit()
        // Clicks from these three views are routed by id in `onClick`.
        binding.tvBankStatement.setOnClickListener(this)
        binding.tvUtilityBills.setOnClickListener(this)
        binding.tvLetterIssued.setOnClickListener(this)
        binding.titleBar.setBackClickListener {
            finish()
        }
        // The title bar's end icon opens the help centre without leaving this screen.
        binding.titleBar.setEndIconClickListener {
            openActivity(HelpCenterActivity::class.java)
        }
    }
}
