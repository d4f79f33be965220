/*
 * Drives a help-center screen whose entry rows are shown according to view-model data. initData2
 * requests the department data and a channel key. The view model answers through eventFlow, which
 * is collected only while the screen is resumed: a department event fills in and shows rows, and a
 * channel-key event sets up the chat channel. Tapping the live-chat row either reuses the stored
 * key or fetches it again, so the chat can open once the channel is ready. onAfterInit registers
 * this activity as the click listener, and onClick routes every row tap.
 */
package cn.com.torrovo.page.customerservice

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import cn.com.torrovo.R
import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import cn.com.torrovo.page.customerservice.help.FAQsActivity
import cn.com.torrovo.page.customerservice.support.ContactUsActivity
import cn.com.torrovo.page.customerservice.viewmodel.HelpCenterViewModel
import cn.com.torrovo.widget.dialog.CenterActionDialog
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import unnamed.ChatHelper
import unnamed.HelpCenterBinding
import unnamed.ToastUtils
import unnamed.ViewClickUtils
import unnamed.WhatsAppUtils
import unnamed.ifNull

/**
 * FAQS、帮助中心
 */
@SuppressLint("SetTextI18n")
open class HelpCenterActivityMain<VB : HelpCenterBinding, VM : HelpCenterViewModel> : BaseMvvmActivity<VB, VM>() {

    override fun initView() {
        binding.run {
            tvWelcome.text = getString(R.string.hello_welcome_to_x, getString(R.string.app_name))
        }
    }

     /**
      * A stored key is used at once. Without one, the key is requested with true, and the
      * channel-key event handler later passes the event's Boolean data on as isAutoIntoCS.
      */
     private fun loadChannelKey() {
         if (viewModel.channelKey.isNullOrEmpty()) {
             viewModel.getChannelKey(true)
        } else {
            showCustomerServiceEntry(true)
        }
    }

    /**
     * Does nothing while no key is stored. The chat opens in the initChannel callback only when
     * isAutoIntoCS is true. The live-chat row is also shown here if the data lists cs04 and
     * supervision is not "CIMA". This covers a key that arrives after bindConsultItems has already
     * run.
     */
    private fun showCustomerServiceEntry(isAutoIntoCS: Boolean) {
        if (!viewModel.channelKey.isNullOrEmpty()) {
            ChatHelper.initChannel(viewModel.channelKey.ifNull()) {
                if (isAutoIntoCS) {
                    openZendeskChat()
                }
            }
            // cs04实时客服在线客服服务时间，CIMA的不显示
            val value = viewModel.data?.items?.find {
                it.code == "cs04"
            }
            value?.let {
                val supervision = viewModel.data?.supervision
                if (supervision != "CIMA") {
                    binding.ctlCs.visibility = View.VISIBLE
                }
            }
        }
    }

    open fun openZendeskChat() {
        lifecycleScope.launch {
            ChatHelper.openChat(this@HelpCenterActivityMain, viewModel.data?.zendeskInfo)
        }
    }

    /**
     * Walks the department items and fills in and shows the row for each known code. Unknown codes
     * are ignored, so a row is shown only when its code is present.
     */
    private fun bindConsultItems() {
        viewModel.data?.let { data ->
            val supervision = data.supervision.ifNull()
            data.items?.forEach {
                when (it.code) {
                    "cs01" -> {
                        binding.tvFaqs.text = it.name
                        binding.ctlFaqs.visibility = View.VISIBLE
                    }

                    "cs03" -> {
                        binding.tvContactUs.text = it.name
                        binding.ctlContactUs.visibility = View.VISIBLE
                    }

                    "cs04" -> {
                        // For "CIMA" the cs04 row stays hidden, and a coming-soon toast appears
                        // each time the department data is bound.
                        if (supervision == "CIMA") {
                            ToastUtils.showToast(getString(R.string.coming_soon))
                        } else {
                            binding.tvCs.text = it.name
                            binding.tvCsTime.text = data.extInfo?.customerTime
                            // The row is shown only if the key has already arrived; otherwise
                            // showCustomerServiceEntry shows it once the key event comes in.
                            if (!viewModel.channelKey.isNullOrEmpty()) {
                                // cs04实时客服在线客服服务时间，CIMA的不显示
                                binding.ctlCs.visibility = View.VISIBLE
                            }
                            if (data.hasVipCustomerService == true) {
                                binding.vipLabel.visibility = View.VISIBLE
                            }
                        }
                    }

                    "cs07" -> {
                        binding.tvWhatsApp.text = it.name
                        // The localized availability text with " 24/7" appended.
                        binding.tvWhatsAppTime.text = getString(R.string.customer_service_available) + " 24/7"
                        binding.ctlWhatsApp.visibility = View.VISIBLE
                    }

                    else -> {}
                }
            }
        }
    }

    override fun onInitListener() {
        super.onInitListener()
        // flowWithLifecycle with RESUMED pauses collection while the screen is not resumed, and
        // collectLatest cancels an unfinished handler when a newer event arrives.
        lifecycleScope.launch {
            viewModel.eventFlow
                .flowWithLifecycle(lifecycle, Lifecycle.State.RESUMED)
                .collectLatest { value ->
                    if (value is DataEvent) {
                        if (value.tag == "event_tag_channelkey") {
                            // The tag decides the handler: a channel-key event passes its Boolean
                            // data on as the auto-open flag, and a department event binds the
                            // rows.
                            showCustomerServiceEntry(value.data as Boolean)
                        } else if (value.tag == "event_tag_department") {
                            bindConsultItems()
                        }
                    }
                }
        }
    }

    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.ctlFaqs -> { // FAQs
                openActivity(FAQsActivity::class.java)
            }

            R.id.ctlCs -> { // 实时客服
                ViewClickUtils.runDelayed {
                    loadChannelKey()
                }
            }

            R.id.ctlWhatsApp -> { // WhatsApp
                // When WhatsApp is installed, it messages the configured number and falls back to
                // just opening WhatsApp if there is no number or the send throws. Otherwise a
                // dialog offers to download it from the store.
                if (WhatsAppUtils.isInstalled(this)) {
                    val number = viewModel.data?.whatsAppInfo?.number
                    try {
                        if (!number.isNullOrEmpty()) {
                            WhatsAppUtils.sendMessage(this, number, "")
                        } else {
                            WhatsAppUtils.openWhatsApp(this)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        WhatsAppUtils.openWhatsApp(this)
                    }
                } else {
                    CenterActionDialog.CenterActionDialogBuilder(this)
                        .setTitle(getString(R.string.you_have_not_installed_whatsapp))
                        .setContent(getString(R.string.you_cannot_start_please_app_first))
                        .setStartText(getString(R.string.cancel))
                        .setEndText(getString(R.string.download))
                        .setOnEndListener { WhatsAppUtils.openStore(this@HelpCenterActivityMain) }
                        .build().show()
                }
            }

            R.id.ctlContactUs -> { // 联系我们
                // ContactUsActivity gets the row's label under "name" and the contact time under
                // "ext", which may be null.
                val bundle = Bundle()
                bundle.putString("name", binding.tvContactUs.text.toString())
                bundle.putString("ext", viewModel.data?.extInfo?.contactUsTime)
                startActivityDelayed(ContactUsActivity::class.java, bundle)
            }
        }
        // Tracking runs after the switch, for every click including views with no matching id.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    override fun initData2() {
        super.initData2()
        // Both requests start together. The key fetch passes false here, unlike the true passed by
        // loadChannelKey after a tap.
        viewModel.initDepartment()
        viewModel.getChannelKey(false)
    }

    override fun onAfterInit() {
        super.onAfterInit()
        binding.refreshLayout.run {
            setEnableLoadMore(false)
            // Pull-to-refresh reloads nothing; it only ends the refresh animation after 100 ms.
            setOnRefreshListener {
                finishRefresh(100)
            }
        }
        binding.ctlFaqs.setOnClickListener(this)
        binding.ctlCs.setOnClickListener(this)
        binding.ctlWhatsApp.setOnClickListener(this)
        binding.ctlContactUs.setOnClickListener(this)
    }

}
