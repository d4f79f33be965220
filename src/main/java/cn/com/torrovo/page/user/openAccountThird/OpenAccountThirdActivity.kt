/*
 * Runs one step of an account-opening flow, where the user picks a trading platform, an account
 * type and a currency from three RecyclerViews. The presenter owns the data lists and the three
 * selected indices; the adapters built in initView wrap those same lists, and the presenter calls
 * back through onDataChanged and showRealInfo to refresh them. Choosing a platform resets the type
 * and currency, and choosing a type resets the currency, before presenter.initAdapterData rebuilds
 * the data. Next hands the selection to presenter.saveRealInfo, and both back paths go through
 * goBackToSecondPage. Listeners in initListener attach only to adapters that already exist,
 * because each call uses ?. and is skipped while an adapter is still null.
 */
package cn.com.torrovo.page.user.openAccountThird

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import cn.com.torrovo.R
import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.common.base.activity.BaseFrameActivity
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.common.view.popup.BottomSelectMt4ConfirmDialog
import cn.com.torrovo.common.view.popup.BottomSelectPopup
import cn.com.torrovo.common.view.popup.bean.AccountTypeTipBean
import cn.com.torrovo.data.account.RealAccountCacheObj
import cn.com.torrovo.page.customerservice.HelpCenterActivity
import cn.com.torrovo.page.user.asicOpenAccount.activity.OpenAccountFirstActivity
import cn.com.torrovo.page.user.asicOpenAccount.activity.OpenAccountFirstSecondActivity
import cn.com.torrovo.page.user.openAccountFirst.OpenAccountCacheModel
import cn.com.torrovo.page.user.openAccountSecond.OpenAccountSecondActivity
import java.util.Locale
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import unnamed.ActivityStack
import unnamed.DividerItemDecoration
import unnamed.OpenAccountThirdBinding
import unnamed.OpenAccountView
import unnamed.PlatformAdapter
import unnamed.SensorsTracker
import unnamed.SpaceItemDecoration
import unnamed.AccountTypeTipAdapter
import unnamed.dp2px

class OpenAccountThirdActivity : BaseFrameActivity<OpenAccountThirdPresenter, OpenAccountCacheModel>(), OpenAccountView {

    /**
     * Shared by the glossary and the platform tips, so each caller sets title and adapter again
     * just before show.
     */
    private val popup by lazy { BottomSelectPopup.build(this) }
    val mt4ConfirmDialog by lazy { BottomSelectMt4ConfirmDialog.ConfirmDialogBuilder(this).build() }
    private val accountTypeTipAdapter by lazy { buildAccountTypeTipAdapter() }
    /**
     * Lazy, so it is built from platFormDataList on the first platform tap and is never rebuilt;
     * platforms added to the list after that do not show up in the tips.
     */
    private val platformTipAdapter by lazy { buildPlatformTipAdapter() }
    val binding by lazy { OpenAccountThirdBinding.inflate(layoutInflater) }
    /**
     * These three stay null until initView creates them over the presenter's lists.
     */
    private var platformAdapter: PlatformAdapter? = null
    private var accountTypeAdapter: AccountTypeAdapter? = null
    private var currencyAdapter: OpenAccountCurrencyAdapter? = null

    override fun onDataChanged() {
        // The platform row is made visible only when there are at least two platforms; with zero
        // or one, its visibility is left as the layout set it, and the platform adapter is not
        // notified.
        if (presenter.platFormDataList.size > 1) {
            platformAdapter?.notifyDataSetChanged()
            binding.layoutPlatform.visibility = View.VISIBLE
        }
        accountTypeAdapter?.notifyDataSetChanged()
        currencyAdapter?.notifyDataSetChanged()
    }

    /**
     * Restores saved choices by pushing the presenter's three indices into the adapters, then has
     * the presenter rebuild the dependent data.
     */
    override fun showRealInfo(data: RealAccountCacheObj?) {
        if (presenter.platFormDataList.size > 1) {
            binding.layoutPlatform.visibility = View.VISIBLE
        }
        platformAdapter?.setSelectPosition(presenter.platFormIndex)
        platformAdapter?.notifyDataSetChanged()
        accountTypeAdapter?.setSelectPosition(presenter.accountTypeIndex)
        accountTypeAdapter?.notifyDataSetChanged()
        currencyAdapter?.setSelectPosition(presenter.accountCurrencyIndex)
        currencyAdapter?.notifyDataSetChanged()
        presenter.initAdapterData()

        // Any stored value other than "1", including the "" default, switches the step indicator
        // to step 5 of 6.
        val result = SpManager.getSuperviseNum("")
        if ("1" != result) {
            binding.stepView.setStepNum(5)
            binding.stepView.setStepNumTotal(6)
        }
    }

    override fun onOpenAccountRefresh() {
        super.onOpenAccountRefresh()
        // Posts a plain string event on the default EventBus for subscribers of String events.
        EventBus.getDefault().post("refresh_open_account_guide")
    }

    override fun onOpenAccountError(errMsg: String?) {
        super.onOpenAccountError(errMsg)
    }

    override fun showResultDialog(
        resultCode: String,
        msgInfo: String,
        url: String,
        isFrom: Int,
        cacheData: RealAccountCacheObj
    ) {

    }

    override fun loadData() {
        super.loadData()
        presenter.getPlatFormAccountTypeCurrency()
    }

    override fun initListener() {
        super.initListener()
        binding.tvNext.setOnClickListener(this)
        binding.tvAccountPlatform.setOnClickListener(this)
        binding.tvAccountTypeTip.setOnClickListener(this)
        // Same path as the hardware back key in onKeyDown.
        binding.titleBar.setBackClickListener { goBackToSecondPage() }
        // Closes the earlier steps of the flow as well as this screen.
        binding.titleBar.setEndIconClickListener {
            ActivityStack.getInstance().finishActivity(OpenAccountFirstActivity::class.java)
            ActivityStack.getInstance().finishActivity(OpenAccountFirstSecondActivity::class.java)
            ActivityStack.getInstance().finishActivity(OpenAccountSecondActivity::class.java)
            finish()
        }
        binding.titleBar.setEndIcon1ClickListener { openActivity(HelpCenterActivity::class.java) }
        platformAdapter?.setOnItemClickListener(object : PlatformAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                selectPlatform(position)
                // Matches "mt4" ignoring case; getOrNull turns a position outside the list into
                // null, so no dialog is shown. The platform is already switched by then, so
                // cancelling keeps MT4 selected.
                if ("mt4".equals(presenter.platFormDataList.getOrNull(position)?.platFormName, true)) {
                    showMt4ConfirmDialog()
                }
            }
        })
        accountTypeAdapter?.setOnItemClickListener(object : AccountTypeAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                presenter.accountTypeIndex = position
                // The currency index drops back to 0 because the presenter rebuilds the data for
                // the new account type.
                presenter.accountCurrencyIndex = 0
                currencyAdapter?.setSelectPosition(presenter.accountCurrencyIndex)
                presenter.initAdapterData()
            }
        })
        currencyAdapter?.setOnItemClickListener(object : OpenAccountCurrencyAdapter.OnCurrencyItemClickListener {
            override fun onItemClick(position: Int) {
                presenter.accountCurrencyIndex = position
                currencyAdapter?.notifyDataSetChanged()
            }
        })
    }

    override fun initParam() {
        super.initParam()
        val intent = intent
        val bundle = intent?.extras
        // Falls back to 0 when the screen was started without extras.
        presenter.isFrom =
            if (intent != null && bundle != null) bundle.getInt("souce_open_acount") else 0
    }

    override fun initView() {
        super.initView()
        platformAdapter = PlatformAdapter(this, presenter.platFormDataList)
        binding.rvPlatform.adapter = platformAdapter
        binding.rvPlatform.addItemDecoration(DividerItemDecoration(12.dp2px()))
        val manager = GridLayoutManager(this, 2)
        manager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            // Account type 99 takes the whole row
            override fun getSpanSize(position: Int): Int {
                // getOrNull gives span 1 for a position outside the list. Example: types numbered
                // [1, 99, 2] get spans 1, 2, 1; item 99 does not fit beside item 1, so item 1 sits
                // alone on the first row and 2 starts the third.
                val bean = presenter.accountTypeDataList.getOrNull(position)
                if (bean != null && bean.accountTypeNum != null && bean.accountTypeNum == 99) {
                    return 2
                }
                return 1
            }
        })
        binding.rvAccountType.setLayoutManager(manager)
        accountTypeAdapter = AccountTypeAdapter(this, presenter.accountTypeDataList)
        binding.rvAccountType.setAdapter(accountTypeAdapter)
        binding.rvAccountType.addItemDecoration(SpaceItemDecoration(12f.dp2px()))
        // Currencies are laid out four per row.
        binding.rvCurrency.layoutManager = GridLayoutManager(this, 4)
        currencyAdapter = OpenAccountCurrencyAdapter(this, presenter.accountCurrencyDataList)
        binding.rvCurrency.setAdapter(currencyAdapter)
        binding.rvCurrency.addItemDecoration(SpaceItemDecoration(12f.dp2px()))
        trackPageView()
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.tvNext -> {
                // Saving goes through the presenter; the click is tracked right after the call.
                presenter.saveRealInfo()
                trackNextClick()
            }

            R.id.tvAccountTypeTip -> {
                showAccountTypeTip()
            }

            R.id.tvAccountPlatform -> {
                // The popup opens only if at least one platform is named mt5, mts or mt4;
                // otherwise the tap does nothing.
                if (!platformTipAdapter.data.isEmpty()) {
                    popup?.title = getString(R.string.platform)
                    popup?.adapter = platformTipAdapter
                    popup?.show()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        // Registration here is paired with unregister in onDestroy.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Returning true consumes the back key, so the default finish is replaced by
        // goBackToSecondPage.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBackToSecondPage()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMsgEvent(messageEvent: DataEvent) {
    }

    fun selectPlatform(position: Int) {
        presenter.platFormIndex = position
        platformAdapter?.setSelectPosition(position)
        val bean = presenter.platFormDataList.getOrNull(position)

        // A platform named "mts" (lowercased with the default locale) hides the account-type list;
        // any other name shows it again.
        if ("mts" == bean?.platFormName?.lowercase(Locale.getDefault())) {
            binding.rvAccountType.visibility = View.GONE
        } else {
            binding.rvAccountType.visibility = View.VISIBLE
        }


        // Switching platform always resets type and currency to the first entry before the
        // presenter rebuilds the lists.
        presenter.accountTypeIndex = 0
        accountTypeAdapter?.setSelectPosition(presenter.accountTypeIndex)
        presenter.accountCurrencyIndex = 0
        currencyAdapter?.setSelectPosition(presenter.accountCurrencyIndex)
        presenter.initAdapterData()
    }

    private fun buildAccountTypeTipAdapter(): AccountTypeTipAdapter {
        val adapter = AccountTypeTipAdapter()
        val list = mutableListOf(
            AccountTypeTipBean(
                getString(R.string.standard_stp_account),
                getString(R.string.spreads_from),
                getString(R.string.trade_with_commissions),
                getString(R.string.up_to_leverage)
            ),
            AccountTypeTipBean(
                getString(R.string.raw_classic_account),
                getString(R.string.spreads_from2),
                getString(R.string.trade_with_x_commissions_side, "2.5"),
                getString(R.string.up_to_leverage)
            )
        )
        // Two fixed entries; "2.5" fills the format argument of the commission string.
        adapter.setNewInstance(list)
        return adapter
    }

    private fun buildPlatformTipAdapter(): AccountTypeTipAdapter {
        val adapter = AccountTypeTipAdapter()
        val data = mutableListOf<AccountTypeTipBean>()

        // Tips follow the order of platFormDataList; each platform matches at most one name, and
        // names other than mt5, mts and mt4 add no entry.
        presenter.platFormDataList.forEach {

            if ("mt5" == it.platFormName?.lowercase(Locale.getDefault())) {
                data.add(AccountTypeTipBean(
                    "PLATFORM 5th",
                    getString(R.string.comprehensive_features_ideal_for_experienced_traders),
                    getString(R.string.covers_a_wider_etfs_and_more),
                    getString(R.string.flexible_trading_options_indicators_and_timeframes),
                    R.drawable.shape_ce35728_r100,
                    getString(R.string.recommended)
                ))
            }

            if("mts" == it.platFormName?.lowercase(Locale.getDefault())){
                data.add(AccountTypeTipBean(
                    "Copy Trading",
                    getString(R.string.save_time_studying_perfect_of_traders),
                    getString(R.string.earn_up_to_ideal_their_capital),
                    null,
                    R.drawable.shape_c034854_r100,
                    getString(R.string.popular)
                ))
            }

            // This entry uses the shorter constructor, with no fourth line, badge drawable or
            // label.
            if ("mt4" == it.platFormName?.lowercase(Locale.getDefault())){
                data.add(AccountTypeTipBean(
                    "PLATFORM 4th",
                    getString(R.string.fewer_built_in_features),
                    getString(R.string.limited_product_diversity)
                ))
            }
        }

        adapter.setList(data)
        return adapter
    }

    private fun goBackToSecondPage() {
        // The screen is finished first; if ActivityStack then reports something other than
        // OpenAccountSecondActivity as current, that step is started again with the same isFrom
        // value.
        finish()
        if (ActivityStack.getInstance().currentActivity() !is OpenAccountSecondActivity) {
            Bundle().apply {
                putInt("souce_open_acount", presenter.isFrom)
                openActivity(OpenAccountSecondActivity::class.java, this)
            }
        }
    }

    fun showMt4ConfirmDialog() {
        mt4ConfirmDialog.setContent(getString(R.string.are_you_sure_select_platform_4th))
        mt4ConfirmDialog.setOnConfirmListener { onMt4ConfirmSelectMt5() }
        mt4ConfirmDialog.setOnCancelListener { onMt4ConfirmCancel() }
        mt4ConfirmDialog.showDialog()
    }

    // Switches to the MT5 platform, or the first one when there is no MT5
    private fun onMt4ConfirmSelectMt5() {
        // Stays 0 when nothing matches. Example: [mt4, mt5] selects index 1, while [mt4] reselects
        // index 0, which is MT4 itself.
        var mt5Num = 0
        for (i in 0 until presenter.platFormDataList.size) {
            if ("mt5".equals(presenter.platFormDataList[i].platFormName, true)) {
                mt5Num = i
                break
            }
        }
        selectPlatform(mt5Num)
        mt4ConfirmDialog.dismissDialog()
    }

    private fun onMt4ConfirmCancel() {
        mt4ConfirmDialog.dismissDialog()
    }

    fun showAccountTypeTip() {
        popup?.title = getString(R.string.glossary)
        popup?.adapter = accountTypeTipAdapter
        popup?.show()
    }

    private fun trackPageView() {
        val properties = JSONObject()
        // The level is sent as the fixed value "ASIC" on both tracked events.
        properties.put("openidentity_level", "ASIC")
        SensorsTracker.track("OpenIdentityPage_View",properties)
    }

    private fun trackNextClick() {
        val properties = JSONObject()
        properties.put("openidentity_level", "ASIC")
        properties.put("openidentity_step", "")
        properties.put("button_name", "ASIC-Next")
        SensorsTracker.track("OpenIdentityPage_Click",properties)
    }
}
