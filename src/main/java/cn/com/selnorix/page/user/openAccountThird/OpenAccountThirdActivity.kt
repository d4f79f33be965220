/*
 * Drives one step of the live-account opening flow, where the user picks a trading platform, an
 * account type and a currency, and the presenter saves the choice. The presenter owns the three
 * data lists and the selected indices. The three adapters are built over those same lists, so the
 * activity only moves indices and asks for redraws, and the presenter calls back refreshAdapter
 * and showRealInfo when data or cached choices arrive. Picking a platform resets type and currency
 * to their first entries, and picking a type resets the currency. Back navigation reopens an
 * earlier step chosen by the stored supervise_num.
 */
package cn.com.selnorix.page.user.openAccountThird

import android.app.Activity
import android.os.Bundle
import android.view.KeyEvent
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import cn.com.selnorix.R
import cn.com.selnorix.common.base.DataEvent
import cn.com.selnorix.common.base.activity.BaseFrameActivity
import cn.com.selnorix.common.view.popup.BottomSelectPopup
import cn.com.selnorix.common.view.popup.SelectMt4ConfirmPopup
import cn.com.selnorix.common.view.popup.bean.AccountTypeTipBean
import cn.com.selnorix.data.account.RealAccountCacheObj
import cn.com.selnorix.page.msg.activity.customerService.CustomServiceActivity
import cn.com.selnorix.page.user.openAccountFirst.OpenAccountCacheModel
import cn.com.selnorix.page.user.openAccountFirst.OpenAccountCallback
import cn.com.selnorix.page.user.openAccountFirst.OpenAccountFirstActivity
import cn.com.selnorix.page.user.openAccountFirstSecondCIMA.OpenAccountFirstSecondActivity
import cn.com.selnorix.page.user.openAccountSecond.OpenAccountSecondActivity
import cn.com.selnorix.page.user.openAccountSecondOther.OpenAccountSecondSecondActivity

import java.util.Locale

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

import unnamed.ActivityStack
import unnamed.PreferenceHelper
import unnamed.PlatFormAdapter
import unnamed.AnalyticsTracker
import unnamed.AccountTipAdapter
import unnamed.OpenAccountThirdBinding

class OpenAccountThirdActivity : BaseFrameActivity<OpenAccountThirdPresenter, OpenAccountCacheModel>(), OpenAccountCallback{
    private val binding: OpenAccountThirdBinding by lazy {
        OpenAccountThirdBinding.inflate(layoutInflater)
    }

    /**
     * One popup is shared by the glossary and the platform cards, so each caller sets the title
     * and adapter again before showing it.
     */
    val popup: BottomSelectPopup? by lazy {
        BottomSelectPopup.create(this)
    }

    val confirmPopup: SelectMt4ConfirmPopup? by lazy {
        SelectMt4ConfirmPopup.create(this)
    }

    /**
     * Built on first use, so supervise_num is read once. For example, "1" gives the RAW CLASSIC
     * title and commission "5", "14" gives "6", and any other value, including the empty default,
     * gives "3".
     */
    private val accountTipAdapter by lazy {
        val superviseNum = PreferenceHelper.getString("supervise_num", "")
        AccountTipAdapter().apply {
            setList(arrayListOf(
                AccountTypeTipBean(
                    getString(R.string.standard_stp_account),
                    getString(R.string.spreads_from),
                    getString(R.string.trade_with_commissions),
                    getString(R.string.up_to_leverage)
                ),
                AccountTypeTipBean(
                    if (superviseNum == "1") "RAW CLASSIC ${getString(R.string.account)}" else getString(R.string.raw_ecn_account),
                    getString(R.string.spreads_from2),
                    String.format(
                        getString(R.string.trade_with_x_commissions_side),
                        if (superviseNum == "1") "5" else if (superviseNum == "14") "6" else "3"
                    ),
                    getString(R.string.up_to_leverage)
                )))
        }
    }

    /**
     * Lazy, so it captures platFormDataList as it is on the first tap of tvAccountPlatform, and
     * later changes to the list do not reach it. Cards follow the list order. Names match without
     * case, a name outside the three adds nothing, and a repeated name adds a repeated card.
     */
    private val platformTipAdapter by lazy {
        AccountTipAdapter().apply {
            val  data = arrayListOf<AccountTypeTipBean>()
            mPresenter.platFormDataList.forEach {
                if ("mt5" == it.platFormName?.lowercase(Locale.getDefault())) {
                    data.add(AccountTypeTipBean(
                        "PLATFORM 5th",
                        getString(R.string.comprehensive_features_ideal_for_experienced_traders),
                        getString(R.string.covers_a_wider_etfs_and_more),
                        getString(R.string.flexible_trading_options_indicators_and_timeframes),
                        recommendIcon = R.drawable.shape_cd2fc61_r45,
                        tipVal = getString(R.string.recommended)
                    ))
                }
                if ("mts" == it.platFormName?.lowercase(Locale.getDefault())) {
                    data.add(AccountTypeTipBean(
                        "Copy Trading",
                        getString(R.string.save_time_studying_perfect_of_traders),
                        getString(R.string.earn_up_to_ideal_their_capital),
                        recommendIcon = R.drawable.shape_c034854_r45,
                        tipVal = getString(R.string.popular),
                    ))
                }
                if ("mt4" == it.platFormName?.lowercase(Locale.getDefault())) {
                    data.add(AccountTypeTipBean(
                        "PLATFORM 4th",
                        getString(R.string.open_account_mt4_desc)
                    ))
                }
            }
            setNewInstance(data)
        }
    }

    /**
     * These are null until initView runs, so the ?. calls elsewhere do nothing before then.
     */
    private var platFormAdapter: PlatFormAdapter? = null
    private var accountTypeAdapter: AccountTypeAdapter? = null
    private var currencyAdapter: CurrencyAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun initView() {
        super.initView()
        binding.topInclude.ivBack.visibility = View.VISIBLE
        binding.topInclude.tvTitle.text = getString(R.string.open_live_account)
        // The adapter wraps the presenter's own list, so the presenter fills that list and
        // refreshAdapter only has to notify.
        platFormAdapter = PlatFormAdapter(this, mPresenter.platFormDataList)
        binding.fragmentRecyclerViewPlatform.adapter = platFormAdapter

        val gridLayoutManager = GridLayoutManager(this, 2)
        gridLayoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup(){
            override fun getSpanSize(position: Int): Int {
                // An entry whose accountTypeNum is 99 spans both grid columns. Positions past the
                // list end get one column instead of throwing.
                return if (mPresenter.accountTypeDataList.getOrNull(position)?.accountTypeNum == 99) {
                    2
                } else {
                    1
                }
            }
        })
        binding.fragmentRecyclerViewAccountType.layoutManager = gridLayoutManager
        // This one adapter backs both the grid and the linear list below, and selectPlatform shows
        // only one of the two views at a time.
        accountTypeAdapter = AccountTypeAdapter(this, mPresenter.accountTypeDataList)
        binding.fragmentRecyclerViewAccountType.adapter = accountTypeAdapter

        binding.fragmentRecyclerViewAccountTypeList.layoutManager = LinearLayoutManager(this)
        binding.fragmentRecyclerViewAccountTypeList.adapter = accountTypeAdapter

        binding.fragmentRecyclerViewCurrency.layoutManager = GridLayoutManager(this, 4)
        currencyAdapter = CurrencyAdapter(this, mPresenter.accountCurrencyDataList)
        binding.fragmentRecyclerViewCurrency.adapter = currencyAdapter

        trackIdentityPageView()
    }

    private fun trackIdentityPageView(){
        val extParams = JSONObject().apply {
            put("identity_level", "ASIC")
        }
        AnalyticsTracker.track(
            "OpenIdentityPage_View",
            extParams
        )
    }

    override fun initParam() {
        super.initParam()
        // A missing extra gives 0 from getInt, and null extras fall through to 0. goBack passes
        // this value on to the previous step.
        mPresenter.isFrom = intent?.extras?.getInt("souce_open_acount") ?: 0
    }

    override fun initListener() {
        super.initListener()
        binding.topInclude.ivLeftBack.setOnClickListener(this)
        binding.topInclude.ivBack.setOnClickListener(this)
        binding.topInclude.ivRight.setOnClickListener(this)
        binding.tvAccountTypeTip.setOnClickListener(this)
        binding.tvAccountPlatform.setOnClickListener(this)
        binding.tvNext.setOnClickListener(this)
        // These listeners depend on adapters already created in initView, and a null adapter means
        // no listener is attached.
        platFormAdapter?.setOnItemClickListener(object : PlatFormAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                selectPlatform(position)
                val select = mPresenter.platFormDataList.getOrNull(position)
                // Tapping mt4 selects it first. The popup can then move the selection to mt5.
                if ("mt4".equals(select?.platFormName, true)) {
                    //show confirm popup
                    showMt4Confirm()
                }
            }
        })
        accountTypeAdapter?.setOnItemClickListener(object : AccountTypeAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                mPresenter.accountTypeIndex = position
                // The currency index goes back to 0 so that an index from the previous type cannot
                // point past the new type's currency list.
                mPresenter.accountCurrencyIndex = 0
                currencyAdapter?.updateSelectIndex(mPresenter.accountCurrencyIndex)
                mPresenter.initAdapterData()
            }
        })
        currencyAdapter?.setOnItemClickListener(object : CurrencyAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                // Only the presenter index changes here, and then the whole currency grid is
                // redrawn.
                mPresenter.accountCurrencyIndex = position
                currencyAdapter?.notifyDataSetChanged()
            }
        })
    }

    override fun initData() {
        super.initData()
        mPresenter.getPlatFormAccountTypeCurrency()
    }

    /**
     * The actions are registered again on every show, so each one replaces the handler from the
     * last time.
     */
    private fun showMt4Confirm(){
        confirmPopup?.show()
        confirmPopup?.setConfirmAction{
            // falls back to the first platform when no MT5 entry exists
            selectPlatform(mPresenter.platFormDataList.indexOfFirst {
                "mt5".equals(it.platFormName, true)
            }.coerceAtLeast(0))
            confirmPopup?.dismiss()
        }
        confirmPopup?.setCancelAction{
            confirmPopup?.dismiss()
        }
    }

    /**
     * This is the single path for a platform change. It stores the index, swaps the account-type
     * view, then resets type and currency to 0 before the presenter rebuilds its adapter data.
     */
    private fun selectPlatform(index: Int) {
        mPresenter.platFormIndex = index
        platFormAdapter?.updateSelectIndex(index)
        val select = mPresenter.platFormDataList.getOrNull(index)
        // Only the mts platform uses the linear account-type list. Every other platform, including
        // an index with no entry, uses the two-column grid.
        if ("mts" == select?.platFormName?.lowercase(Locale.getDefault())) {
            binding.fragmentRecyclerViewAccountTypeList.visibility = View.VISIBLE
            binding.fragmentRecyclerViewAccountType.visibility = View.GONE
        } else {
            binding.fragmentRecyclerViewAccountTypeList.visibility = View.GONE
            binding.fragmentRecyclerViewAccountType.visibility = View.VISIBLE
        }
        mPresenter.accountTypeIndex = 0
        accountTypeAdapter?.updateSelectIndex(mPresenter.accountTypeIndex)
        mPresenter.accountCurrencyIndex = 0
        currencyAdapter?.updateSelectIndex(mPresenter.accountCurrencyIndex)
        mPresenter.initAdapterData()
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.ivLeftBack -> {
                goBack()
            }

            R.id.ivBack -> {
                // The top-left back closes the earlier steps and this screen, so the whole flow
                // ends instead of stepping back one screen.
                ActivityStack.getInstance().finishActivity(OpenAccountFirstActivity::class.java)
                ActivityStack.getInstance().finishActivity(OpenAccountFirstSecondActivity::class.java)
                ActivityStack.getInstance().finishActivity(OpenAccountSecondActivity::class.java)
                ActivityStack.getInstance().finishActivity(OpenAccountSecondSecondActivity::class.java)
                finish()
            }

            R.id.ivRight -> {
                openActivity(CustomServiceActivity::class.java)
            }

            R.id.tvAccountTypeTip -> {
                showAccountTypeTip()
            }

            R.id.tvAccountPlatform -> {
                // If no platform name matched, the popup is not shown at all.
                if (platformTipAdapter.data.isNotEmpty()) {
                    popup?.setTitle(getString(R.string.platform))
                    popup?.setAdapter(platformTipAdapter)
                    popup?.show()
                }
            }

            R.id.tvNext -> {
                // The save result arrives later through onSaveSuccess or onRequestError. The click
                // is tracked right away, whatever the outcome.
                mPresenter.saveRealInfo()
                trackIdentityNextClick()
            }
        }
    }

    private fun showAccountTypeTip() {
        popup?.setTitle(getString(R.string.glossary))
        popup?.setAdapter(accountTipAdapter)
        popup?.show()
    }

    /**
     * This screen finishes first, then the previous step is reopened unless it is already the top
     * of the stack. For example, supervise_num "1" leads to OpenAccountSecondActivity, and any
     * other value leads to OpenAccountSecondSecondActivity. isFrom is carried along in both cases.
     */
    fun goBack() {
        finish()
        if (PreferenceHelper.getString("supervise_num", "") == "1") {
            val tempActivity: Activity? = ActivityStack.getInstance().getTopActivity()
            if (tempActivity !is OpenAccountSecondActivity) {
                val bundle = Bundle()
                bundle.putInt("souce_open_acount", mPresenter.isFrom)
                openActivity(
                    OpenAccountSecondActivity::class.java,
                    bundle
                )
            }
        } else {
            val tempActivity: Activity? = ActivityStack.getInstance().getTopActivity()
            if (tempActivity !is OpenAccountSecondSecondActivity) {
                val bundle = Bundle()
                bundle.putInt("souce_open_acount", mPresenter.isFrom)
                openActivity(
                    OpenAccountSecondSecondActivity::class.java,
                    bundle
                )
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            // The hardware back key is consumed, so it follows goBack instead of the default
            // finish. All other keys go to the base class.
            KeyEvent.KEYCODE_BACK -> {
                goBack()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun showMessage(msg: String?) {
        super.showMessage(msg)
    }

    override fun onAccountCreated(
        email: String?,
        platform: String?,
        serverCode: String?,
        type: Int,
        bean: RealAccountCacheObj?
    ) {
    }

    override fun onRequestError(msg: String?) {
        super.onRequestError(msg)
    }

    /**
     * This puts the presenter's stored indices back into all three adapters before the data is
     * rebuilt. Unless supervise_num is "1", the progress bar shows step 5 of 6.
     */
    override fun showRealInfo(cacheObj: RealAccountCacheObj?) {
        platFormAdapter?.updateSelectIndex(mPresenter.platFormIndex)
        platFormAdapter?.notifyDataSetChanged()
        accountTypeAdapter?.updateSelectIndex(mPresenter.accountTypeIndex)
        accountTypeAdapter?.notifyDataSetChanged()
        currencyAdapter?.updateSelectIndex(mPresenter.accountCurrencyIndex)
        currencyAdapter?.notifyDataSetChanged()

        mPresenter.initAdapterData()

        if (PreferenceHelper.getString("supervise_num", "") != "1") {
            binding.fragmentProgressOpenAccount.setStepNum(5)
            binding.fragmentProgressOpenAccount.setStepNumTotal(6)
        }
    }

    /**
     * This is registered on the default bus in onCreate and removed in onDestroy. It runs on the
     * main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMsgEvent(event: DataEvent) {

    }

    private fun trackIdentityNextClick(){
        val extParams = JSONObject().apply {
            put("identity_level", "ASIC")
            // identity_step is always sent as an empty string.
            put("identity_step", "")
            put("button_name", "ASIC-Next")
        }
        AnalyticsTracker.track(
            "OpenIdentityPage_Click",
            extParams
        )
    }

    override fun onSaveSuccess() {
        super.onSaveSuccess()
        // The plain string is posted on the default bus, and subscribers that take a String can
        // react to it.
        EventBus.getDefault().post("refresh_open_account_guide")
    }

    override fun refreshAdapter() {
        // With zero or one platform, the platform section's visibility is left as it is and its
        // adapter is not notified. Account type and currency are always redrawn.
        if (mPresenter.platFormDataList.size > 1) {
            platFormAdapter?.notifyDataSetChanged()
            binding.layoutPlatform.visibility = View.VISIBLE
        }
        accountTypeAdapter?.notifyDataSetChanged()
        currencyAdapter?.notifyDataSetChanged()
    }
}
