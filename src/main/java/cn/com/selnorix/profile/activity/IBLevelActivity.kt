/*
 * Shows an IB screen with two fragment tabs in a view pager, either for the current user
 * (sourceType "my", the default) or for another user whose name, email and account id come from
 * the intent. initParam fills the fragment list and reads the extras. initData builds and styles
 * the tabs, hands one shared argument bundle to both fragments and, in "my" mode only, loads
 * transfer accounts. Accounts of type "3" become switchable commission accounts: the chosen code
 * is shown, saved under "ib_commission_account" and pushed to both fragments, first after loading
 * and again on each change in the switcher popup. The window is dimmed while the popup shows and
 * restored when it is dismissed.
 */
package cn.com.selnorix.profile.activity

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import cn.com.selnorix.R
import cn.com.selnorix.common.base.activity.BaseActivity
import cn.com.selnorix.data.depositcoupon.TransferAccountInfo
import cn.com.selnorix.data.depositcoupon.TransferAccountListBean
import com.google.android.material.tabs.TabLayout
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import unnamed.AccountSwitchPopup
import unnamed.ApiClient
import unnamed.CommissionAccountListener
import unnamed.Disposable
import unnamed.IbLevelBinding
import unnamed.IbLevelFirstFragment
import unnamed.IbLevelSecondFragment
import unnamed.PreferenceHelper
import unnamed.ProductPagerAdapter
import unnamed.ResponseCallback
import unnamed.RxHelper
import unnamed.ScreenUtils
import unnamed.ThemeManager
import unnamed.ToastUtils
import unnamed.UserSession
import unnamed.bold
import unnamed.normal

class IBLevelActivity : BaseActivity() {

    private val binding by lazy { IbLevelBinding.inflate(layoutInflater) }

    private var pagerAdapter: ProductPagerAdapter? = null

    /**
     * Order fixes the pages: index 0 is firstFragment and index 1 is secondFragment, matching the
     * tab labels set in initData.
     */
    private val fragments = ArrayList<Fragment>()
    private val firstFragment = IbLevelFirstFragment()
    private val secondFragment = IbLevelSecondFragment()

    /**
     * Only "my" shows the account switch and the localized title. Any other value hides the switch
     * and uses userName as the title.
     */
    var sourceType: String = ""
    private var userName = ""
    private var email = ""
    private var accountId = ""

    /**
     * Null until loadAccounts succeeds with data, and then holds only type "3" accounts.
     */
    var accountList: List<TransferAccountInfo>? = null
    var commissionAccount: String? = null
    /**
     * Index into accountList of the current choice. It starts at 0 to match the first account
     * picked in loadAccounts.
     */
    var selectedAccountIndex = 0

    /**
     * While false, onTabSelected only tracks the tab and onTabUnselected does nothing, so no
     * styling is applied before the custom tab views exist.
     */
    private var tabsInitialized = false

    /**
     * Created on first use, which is the dismiss-listener setup in initListener.
     */
    val accountSwitchPopup by lazy {
        AccountSwitchPopup(this, false)
    }

    /**
     * Set in initData. Before that, the ?. calls skip the update.
     */
    var firstListener: CommissionAccountListener? = null
    var secondListener: CommissionAccountListener? = null

    override fun initParam() {
        super.initParam()
        fragments.add(firstFragment)
        fragments.add(secondFragment)

        val extras = intent.extras
        sourceType = extras?.getString("sourceType") ?: "my"
        userName = extras?.getString("name") ?: ""
        email = extras?.getString("email") ?: ""
        accountId = extras?.getString("mt4AccountId") ?: ""
    }

    override fun initView() {
        super.initView()
        // The switch row is visible only in "my" mode, so showAccountSwitcher can only be reached
        // there.
        binding.ctlAccountSwitch.visibility = if ("my" == sourceType) View.VISIBLE else View.GONE
        binding.layoutTitle.ivLeft.setOnClickListener(this)
        binding.ctlAccountSwitch.setOnClickListener(this)

        // Shows the session account id until loadAccounts replaces it with the commission account
        // code.
        binding.tvAccount.text = UserSession.getAccountId()
    }

    override fun initData() {
        super.initData()
        val isMy = "my" == sourceType
        binding.layoutTitle.tvTitle.text = if (isMy) getString(R.string.ib_management) else userName
        firstListener = firstFragment
        secondListener = secondFragment
        pagerAdapter = ProductPagerAdapter(supportFragmentManager, fragments)
        binding.viewPager.adapter = pagerAdapter
        binding.tabLayout.addTab(
            binding.tabLayout.newTab()
                .setText(getString(if (isMy) R.string.my_clients else R.string.his_her_clients))
        )
        binding.tabLayout.addTab(
            binding.tabLayout.newTab()
                .setText(getString(if (isMy) R.string.my_sub_ib else R.string.his_her_sub_ib))
        )
        binding.tabLayout.setupWithViewPager(binding.viewPager)

        // Tab 0 starts selected, in bold with the primary color. Tab 1 gets normal weight and the
        // secondary color. The tab listener swaps these two styles as the selection moves.
        binding.tabLayout.getTabAt(0)?.setCustomView(R.layout.item_ib_tab_layout)
        val tabText0 = binding.tabLayout.getTabAt(0)?.customView?.findViewById<TextView>(R.id.tvTab)
        tabText0?.text =
            getString(if (isMy) R.string.my_clients else R.string.his_her_clients)
        tabText0?.setTextColor(
            ThemeManager.getInstance().getAttrColor(context, R.attr.color_c1d1d1d_cccffffff)
        )
        tabText0?.bold()

        binding.tabLayout?.getTabAt(1)?.setCustomView(R.layout.item_ib_tab_layout)
        val tabText1 = binding.tabLayout.getTabAt(1)?.customView?.findViewById<TextView>(R.id.tvTab)
        binding.tabLayout?.getTabAt(1)?.customView?.findViewById<TextView>(R.id.tvTab)?.text =
            getString(if (isMy) R.string.my_sub_ib else R.string.his_her_sub_ib)
        tabText1?.setTextColor(
            ThemeManager.getInstance().getAttrColor(context, R.attr.color_cb81d1d1d_c99ffffff)
        )
        tabText1?.normal()
        tabsInitialized = true

        // Both fragments get the same bundle, so their sourceType, email and account id always
        // match.
        val bundle = Bundle()
        bundle.putString("sourceType", sourceType)
        bundle.putString("email", email)
        bundle.putString("mt4AccountId", accountId)
        firstFragment.arguments = bundle
        secondFragment.arguments = bundle

        // Only the user's own view loads commission accounts. Otherwise accountList stays null and
        // the switcher is hidden.
        if ("my" == sourceType) {
            loadAccounts()
        }
    }

    override fun initListener() {
        super.initListener()
        binding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {}
            override fun onTabSelected(tab: TabLayout.Tab) {
                if (!tabsInitialized) {
                    SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab)
                    return
                }
                val tabText =
                    binding.tabLayout.getTabAt(tab.position)?.customView?.findViewById<TextView>(R.id.tvTab)
                tabText?.bold()
                tabText?.setTextColor(
                    ThemeManager.getInstance().getAttrColor(context, R.attr.color_c1d1d1d_cccffffff)
                )
                SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                if (!tabsInitialized) return
                val tabText =
                    binding.tabLayout.getTabAt(tab.position)?.customView?.findViewById<TextView>(R.id.tvTab)
                tabText?.normal()
                tabText?.setTextColor(
                    ThemeManager.getInstance().getAttrColor(context, R.attr.color_cb81d1d1d_c99ffffff)
                )
            }
        })
        // Undoes the 0.2f alpha set in showAccountSwitcher however the popup closes.
        accountSwitchPopup.setOnDismissListener { resetWindowAlpha() }
    }

    private fun resetWindowAlpha() {
        ScreenUtils.setWindowAlpha(this, 1.0f)
    }

    private fun loadAccounts() {
        // The loading dialog is hidden in both onSuccess and onError, so it closes on either
        // outcome.
        showLoadingDialog()
        val map = HashMap<String, String>()
        map["token"] = UserSession.getToken()
        map["loginUserId"] = UserSession.getUserId()
        map["mt4AccountId"] = UserSession.getAccountId()
        RxHelper.subscribe(ApiClient.getService().getTransferAccountList(map), object : ResponseCallback<TransferAccountListBean>() {
            override fun onHandleSubscribe(disposable: Disposable) {
                // The subscription is added to the base class's compositeDisposable.
                compositeDisposable.add(disposable)
            }

            override fun onSuccess(result: TransferAccountListBean?) {
                hideLoadingDialog()
                // A null result or any code other than "V00000" shows msgInfo and leaves
                // accountList and the displayed account unchanged.
                if ("V00000" != result?.resultCode) {
                    ToastUtils.showToast(result?.msgInfo)
                    return
                }
                // Only accounts of type "3" can receive IB commission
                accountList = result?.data?.obj?.fromMT4AccountList?.filter {
                    "3" == it.mt4AccountType
                }?.let { ArrayList(it) }
                // For example, accounts of types "1", "3" and "3" with codes A, B and C give
                // accountList [B, C] and commission account B. With no type "3" account, the code
                // is null, the label is empty and null is stored.
                commissionAccount = accountList?.firstOrNull()?.code
                binding.tvAccount.text = commissionAccount ?: ""
                PreferenceHelper.putString("ib_commission_account", commissionAccount)
                // Both fragments get the same code, the first through its listener and the second
                // directly.
                firstListener?.updateAccount(commissionAccount)
                secondFragment.updateAccount(commissionAccount)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                hideLoadingDialog()
            }
        })
    }

    private fun showAccountSwitcher() {
        // Covers both a null and an empty list: a toast is shown and the popup never opens.
        if ((accountList?.size ?: 0) == 0) {
            ToastUtils.showToast(getString(R.string.no_account_list))
            return
        }
        accountSwitchPopup
            .setData(accountList ?: ArrayList(),
                selectedAccountIndex,
                getString(R.string.switch_account))
            .setOnAccountSelectListener(object : AccountSwitchPopup.OnAccountSelectListener {
                override fun onAccountSelected(selectedIndex: Int) {
                    // Picking the current index again does nothing, so there is no storage write
                    // or fragment update.
                    if (selectedAccountIndex == selectedIndex) return
                    selectedAccountIndex = selectedIndex

                    // getOrNull turns an out-of-range index into a null code, which is stored as
                    // null and shown as an empty label.
                    val account = accountList?.getOrNull(selectedIndex)
                    commissionAccount = account?.code
                    binding.tvAccount.text = commissionAccount ?: ""
                    PreferenceHelper.putString("ib_commission_account", commissionAccount)
                    // Pass the newly selected account to both pages
                    if ("my" == sourceType) {
                        firstListener?.updateAccount(commissionAccount)
                        secondListener?.updateAccount(commissionAccount)
                    }
                }
            })
            .showAtLocation(binding.anchorView, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)
        // Dims the window to 20% opacity once the popup is shown. The dismiss listener restores it
        // to 1.0f.
        ScreenUtils.setWindowAlpha(this, 0.2f)
    }

    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        super.onClick(v)
        // A null view matches no branch but is still passed to tracking below.
        when (v?.id) {
            R.id.ivLeft -> finish()
            R.id.ctlAccountSwitch -> showAccountSwitcher()
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

    }
}
