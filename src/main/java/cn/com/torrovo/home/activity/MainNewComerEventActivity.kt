/*
 * Shows a newcomer reward event screen with four lists (open account, deposit, trade, refer) and
 * routes taps on their items to web pages, login, KYC or account-opening flows. onCreate sets the
 * content view from a lazily inflated binding, initView builds one EventAdapter per presenter
 * list, and initData asks the presenter for status data, which updateView uses to show sections
 * and refresh the lists. Item taps pass through the companion's onEventItemClick into
 * handleEventClick. When the open-account task is not done and the wallet check fails,
 * handleEventClick asks the presenter for the account state, and the answer arrives later in
 * onAccountStateResult. Most of handleEventClick's branches close this screen after navigating.
 */
package cn.com.torrovo.home.activity

import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import cn.com.torrovo.R
import cn.com.torrovo.common.base.activity.BaseFrameActivity
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.data.account.MT4AccountTypeObj
import cn.com.torrovo.data.discover.WbpStatusData
import cn.com.torrovo.home.model.MainNewComerEventModel
import cn.com.torrovo.home.presenter.MainNewComerEventPresenter
import cn.com.torrovo.page.html.HtmlActivity
import cn.com.torrovo.page.html.NewHtmlActivity
import cn.com.torrovo.page.user.login.LoginActivity
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import unnamed.AnalyticsTracker
import unnamed.EventAdapter
import unnamed.ImageLoader
import unnamed.ListUtils
import unnamed.MT4AccountStateListener
import unnamed.MainNewComerEventBinding
import unnamed.NavigationTarget
import unnamed.ToastUtils
import unnamed.UrlConfig
import unnamed.UserSession

class MainNewComerEventActivity :
    BaseFrameActivity<MainNewComerEventPresenter, MainNewComerEventModel>(),
    MT4AccountStateListener {

    private var openEventAdapter: EventAdapter? = null
    private var depositEventAdapter: EventAdapter? = null
    private var tradeEventAdapter: EventAdapter? = null
    private var referEventAdapter: EventAdapter? = null
    /**
     * The binding is inflated on first access, which is normally the setContentView call in
     * onCreate; every later use shares that single instance.
     */
    private val bindingLazy = lazy { createBinding(this) }
    private val binding: MainNewComerEventBinding
        get() = bindingLazy.value

    companion object {
        private fun createBinding(activity: MainNewComerEventActivity): MainNewComerEventBinding {
            return MainNewComerEventBinding.inflate(activity.layoutInflater)
        }

        /**
         * Receives the adapter's click callback for all four lists and forwards it unchanged.
         */
        private fun onEventItemClick(
            activity: MainNewComerEventActivity,
            position: Int,
            eventPosition: Int,
        ) {
            activity.handleEventClick(
                position,
                eventPosition
            )
        }
    }

    /**
     * The checks run in a fixed order and the first match wins. linkType comes first, then login
     * state, then the open-account completion flag, and only then the item's activityUrl code.
     */
    private fun handleEventClick(position: Int, eventPosition: Int) {
        // 1: open account, 2: deposit, 3: trade, anything else: refer
        val data = when (eventPosition) {
            // data can be null. Every later test puts the constant first and uses data?., so a
            // null item skips those branches and ends on the terms page. For example,
            // eventPosition 4 falls to else and reads the refer list.
            1 -> ListUtils.getOrNull(presenter.openEventList, position)
            2 -> ListUtils.getOrNull(
                presenter.depositEventList,
                position
            )

            3 -> ListUtils.getOrNull(
                presenter.tradeEventList,
                position
            )

            else -> ListUtils.getOrNull(presenter.referEventList, position)
        }
        // This branch sits before the login check, so an item with linkType "2" opens its own page
        // even for a logged-out user. The title and URL fall back to "" when missing.
        if ("2" == data?.linkType) {
            val bundle = Bundle()
            bundle.putInt("tradeType", 3)
            bundle.putString("title", data.textContent ?: "")
            bundle.putString("url", data.activityUrl ?: "")
            openActivity(HtmlActivity::class.java, bundle)
            val params = Bundle()
            params.putString("Position", "Welcome Bundle")
            params.putString("Eligibility", "-")
            AnalyticsTracker.logEvent(
                "promo_referral_bonus_page_view",
                params
            )
            finish()
            return
        }
        // Without a session, every other tap goes to login and closes this screen.
        if (!UserSession.isLoggedIn()) {
            openActivity(LoginActivity::class.java)
            finish()
            return
        }
        val newerGiftActivity = presenter.wbpDataBean?.newerGiftActivity
        // An unfinished open-account task overrides whatever the tapped item links to, in any
        // list. The method returns without finish() so that the asynchronous account-state result
        // still has an activity to act on.
        if ("0" == newerGiftActivity?.openAccountActivities?.isDone) {
            if (SpManager.isEligibleForWallet()) {
                NavigationTarget.openKycVerify(activityContext)
            } else {
                // The same item is handed on, and it comes back as the data argument of
                // onAccountStateResult.
                presenter.queryMT4AccountState(data)
            }
            return
        }
        // activityUrl is used here as a code, not a URL. "3" always opens the deposit page.
        if ("3" == data?.activityUrl) {
            NewHtmlActivity.startPage(
                this,
                UrlConfig.getDepositUrl()
            )
            finish()
            return
        }
        // For code "4", an unfinished deposit task wins. If deposits are done but trading is not,
        // the screen just closes. If both are done, the code falls through to the terms page.
        if ("4" == data?.activityUrl && "0" == newerGiftActivity?.depositActivities?.isDone) {
            NewHtmlActivity.startPage(
                this,
                UrlConfig.getDepositUrl()
            )
            finish()
            return
        }
        if ("4" == data?.activityUrl && "0" == newerGiftActivity?.tradeActivities?.isDone) {
            finish()
            return
        }
        // This fallback opens the same terms page as the tvTc link, using the presenter's tcLink.
        val bundle2 = Bundle()
        bundle2.putInt("tradeType", 3)
        bundle2.putString("title", getString(R.string.tcs_event_newcomer))
        bundle2.putString("url", presenter.wbpDataBean?.newerGiftActivity?.tcLink ?: "")
        openActivity(HtmlActivity::class.java, bundle2)
        val attributes = Bundle()
        attributes.putString("Position", "Welcome Bundle")
        attributes.putString("Eligibility", "-")
        AnalyticsTracker.logEvent(
            "promo_referral_bonus_page_view",
            attributes
        )
        finish()
    }

    override fun initData() {
        super.initData()
        // Starts the status request. updateView and handleEventClick read its result through
        // presenter.wbpDataBean.
        presenter.newerGiftActivityGetWBPStatusApi()
    }

    override fun initListener() {
        super.initListener()
        // Both views use this activity as their listener, so their clicks land in onClick.
        binding.ifvBack.setOnClickListener(this)
        binding.tvTc.setOnClickListener(this)
        // The ?. calls only attach listeners if initView has already created the adapters.
        openEventAdapter?.setOnItemClickListener { position, eventPosition ->
            onEventItemClick(
                this,
                position,
                eventPosition
            )
        }
        depositEventAdapter?.setOnItemClickListener { position, eventPosition ->
            onEventItemClick(
                this,
                position,
                eventPosition
            )
        }
        tradeEventAdapter?.setOnItemClickListener { position, eventPosition ->
            onEventItemClick(
                this,
                position,
                eventPosition
            )
        }
        referEventAdapter?.setOnItemClickListener { position, eventPosition ->
            onEventItemClick(
                this,
                position,
                eventPosition
            )
        }
    }

    /**
     * A positive reply needs both applyTpe 7 and item code "1". Status 5 then opens the terms page
     * and keeps the screen, and any other status shows a toast. For example, applyTpe 7 with code
     * "2" takes the else branch: it opens the account guide when objData is non-null, and closes
     * the screen either way.
     */
    override fun onAccountStateResult(objData: MT4AccountTypeObj?, data: WbpStatusData.Activity?) {
        if (objData?.applyTpe == 7 && "1" == data?.activityUrl) {
            if (objData?.status == 5) {
                val bundle = Bundle()
                bundle.putInt("tradeType", 3)
                bundle.putString("title", getString(R.string.tcs_event_newcomer))
                bundle.putString("url", presenter.wbpDataBean?.newerGiftActivity?.tcLink ?: "")
                openActivity(HtmlActivity::class.java, bundle)
            } else {
                ToastUtils.showToast(getString(R.string.you_have_an_existing_processed))
            }
        } else {
            if (objData != null) {
                NavigationTarget.openAccountGuide(
                    this,
                    objData
                )
            }
            finish()
        }
    }

    override fun initView() {
        super.initView()
        // Lets the layout draw under a translucent status bar.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        binding.tvTc.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        // The adapters are numbered 1 to 4 to match the codes handleEventClick switches on, and 4
        // reaches it through the else branch.
        openEventAdapter = EventAdapter(
            activityContext,
            presenter.openEventList,
            1
        )
        depositEventAdapter = EventAdapter(
            activityContext,
            presenter.depositEventList,
            2
        )
        tradeEventAdapter = EventAdapter(
            activityContext,
            presenter.tradeEventList,
            3
        )
        referEventAdapter = EventAdapter(
            activityContext,
            presenter.referEventList,
            4
        )
        binding.rvOpenAccount.adapter = openEventAdapter
        binding.rvDeposit.adapter = depositEventAdapter
        binding.rvTrade.adapter = tradeEventAdapter
        binding.rvRefer.adapter = referEventAdapter
    }

    @SensorsDataInstrumented
    override fun onClick(v: View) {
        super.onClick(v)
        val id = v?.id
        // A null id or any id other than back is checked against tvTc, so views other than back
        // and tvTc do nothing here. The click is reported to tracking in every case.
        if (id == null || id != R.id.ifvBack) {
            if (id != null && id == R.id.tvTc) {
                val bundle = Bundle()
                bundle.putInt("tradeType", 3)
                bundle.putString("title", getString(R.string.tcs_event_newcomer))
                bundle.putString("url", presenter.wbpDataBean?.newerGiftActivity?.tcLink ?: "")
                openActivity(HtmlActivity::class.java, bundle)
            }
        } else {
            finish()
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
    }

    /**
     * Each section is visible only when its isShow is exactly "1", so a missing wbpDataBean hides
     * them all.
     */
    override fun updateView() {
        binding.layoutTimeLimit.visibility = if ("1" == presenter.wbpDataBean?.timeLimitActivity
                ?.isShow
        ) android.view.View.VISIBLE else android.view.View.GONE
        val newerGiftActivity = presenter.wbpDataBean?.newerGiftActivity
        binding.layoutOpenAccount.visibility = if ("1" == newerGiftActivity?.openAccountActivities
                ?.isShow
        ) android.view.View.VISIBLE else android.view.View.GONE
        binding.layoutDeposit.visibility = if ("1" == newerGiftActivity?.depositActivities
                ?.isShow
        ) android.view.View.VISIBLE else android.view.View.GONE
        binding.layoutTrade.visibility = if ("1" == newerGiftActivity?.tradeActivities
                ?.isShow
        ) android.view.View.VISIBLE else android.view.View.GONE
        binding.layoutRefer.visibility = if ("1" == newerGiftActivity?.referActivities
                ?.isShow
        ) android.view.View.VISIBLE else android.view.View.GONE
        // The separate layout needs both isShow "1" and isJoinTogether "0". For example, isShow
        // "1" with isJoinTogether "1" shows layoutOpenAccount but hides layoutOpenAccountSeparate.
        binding.layoutOpenAccountSeparate.visibility =
            if ("1" == newerGiftActivity?.openAccountActivities?.isShow && "0" == newerGiftActivity?.openAccountActivities
                    ?.isJoinTogether
            ) android.view.View.VISIBLE else android.view.View.GONE
        binding.layoutDepositSeparate.visibility =
            if ("1" == newerGiftActivity?.depositActivities?.isShow && "0" == newerGiftActivity?.depositActivities
                    ?.isJoinTogether
            ) android.view.View.VISIBLE else android.view.View.GONE
        binding.layoutTradeSeparate.visibility =
            if ("1" == newerGiftActivity?.tradeActivities?.isShow && "0" == newerGiftActivity?.tradeActivities?.isJoinTogether) android.view.View.VISIBLE else android.view.View.GONE
        binding.layoutReferSeparate.visibility =
            if ("1" == newerGiftActivity?.referActivities?.isShow && "0" == newerGiftActivity?.referActivities?.isJoinTogether) android.view.View.VISIBLE else android.view.View.GONE
        // A missing background URL is passed as an empty string.
        ImageLoader.loadImage(
            activityContext,
            newerGiftActivity?.backgroundImage ?: "",
            binding.ivBackground
        )
        // The adapters are redrawn after the presenter data arrives so their rows match the
        // current lists.
        openEventAdapter?.notifyDataSetChanged()
        depositEventAdapter?.notifyDataSetChanged()
        tradeEventAdapter?.notifyDataSetChanged()
        referEventAdapter?.notifyDataSetChanged()
    }
}
