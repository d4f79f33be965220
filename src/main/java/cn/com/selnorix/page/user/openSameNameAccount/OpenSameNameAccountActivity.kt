/*
 * Drives the screen for requesting an additional account: the user picks a platform, an account
 * type and a currency, then confirms. The presenter holds the three lists and their selected
 * indices, and this activity reads them to fill the labels and the bottom pickers. Choosing a
 * platform resets the type and currency indices and asks the presenter to rebuild the type data.
 * Choosing a type asks it to rebuild the currency data. The next button runs the presenter's NDB
 * promo check, and onCheckResult then either shows the promo popup or opens the account with the
 * agreement checkbox state.
 */
package cn.com.selnorix.page.user.openSameNameAccount

import android.os.Bundle
import android.view.View
import cn.com.selnorix.R
import cn.com.selnorix.common.base.activity.BaseFrameActivity
import cn.com.selnorix.common.view.dialog.GenericDialog
import cn.com.selnorix.common.view.popup.BottomSelectPopup
import cn.com.selnorix.common.view.popup.NDBPromoPpw
import cn.com.selnorix.common.view.popup.SelectMt4ConfirmPopup
import cn.com.selnorix.common.view.popup.bean.AccountTypeTipBean
import cn.com.selnorix.data.account.PlatFormAccountData
import cn.com.selnorix.page.html.HtmlActivity
import java.util.Locale
import unnamed.AccountPopupAdapter
import unnamed.AccountTipAdapter
import unnamed.AnalyticsTracker2
import unnamed.AppEventBus
import unnamed.AppPopup
import unnamed.OpenSameNameAccountBinding
import unnamed.OpenSameNameAccountView
import unnamed.PreferenceHelper
import unnamed.ThemeManager
import unnamed.postDelayed
import unnamed.valueOrDefault

class OpenSameNameAccountActivity : BaseFrameActivity<OpenSameNameAccountPresenter, OpenSameNameAccountModel>(), OpenSameNameAccountView {

    /**
     * Taken from the "from" extra in readIntentExtras, with "-1" as the getString default when the
     * key is absent. The value "238" puts the presenter into copy-trading-only mode.
     */
    private var from: String? = ""
    /**
     * One popup instance serves every picker here: platform, glossary, platform tips, account type
     * and currency. Each caller sets the title and adapter again before calling show.
     */
    private val bottomSelectPopup by lazy { BottomSelectPopup.create(this) }
    /**
     * Kept so that onSubmitAccount can dismiss the promo it opened. It stays null until
     * showNdbPromo has run at least once.
     */
    private var promoPopup: NDBPromoPpw? = null


    // A result of 1 means the NDB promo has to be shown before the account is opened
    override fun onCheckResult(result: Int?) {
        if (result == 1){
            showNdbPromo()
        }else{
            // The checkbox state is read at this moment and passed to the presenter, so toggling
            // it later has no effect on this request.
            presenter.openSameAccount(binding.cbAgree.isChecked)
        }
    }

    private fun showNdbPromo() {
        // The builder result is cast back to NDBPromoPpw so that setOnExit and dismiss can be
        // called on the typed reference.
        promoPopup = AppPopup.Builder(this)
                .setDismissOnTouchOutside(true)
                .setHasShadow(false)
                .setBackgroundColor(ThemeManager.instance.getAttrColor(context, R.attr.color_cffffff_c272727))
                .build(NDBPromoPpw(this)) as NDBPromoPpw?
        promoPopup?.setOnExit ({ exitNdbPromo() })
        // Leaving through the promo's exit hook hands control to the presenter. Submitting from it
        // arrives through onSubmitAccount.
        promoPopup?.show()
    }

    private fun exitNdbPromo(){
        presenter.exitNdbPromo()
    }


    private fun openRiskWarningNotice(){
        val riskWaringNotice = "https://www.broker.example/legal-documentation/risk_warning_notice"
        openHtml(riskWaringNotice, -3)
    }

    private fun openKeyFactsSummary(){
        val firstLink = "https://www.broker.example/legal-documentation/key_facts_summary"
        openHtml(firstLink, -3)
    }

    private fun openClientAgreement(){
        val firstLink = "https://www.broker.example/legal-documentation/client_agreement"
        openHtml(firstLink, -3)
    }

    private fun openPrivacyPolicy() {
        val firstLink  = "https://www.broker.example/pdf/Broker_Ltd_MU_(FSC)_Privacy_Policy.pdf?v=5"
        openHtml(firstLink, -3)
    }

    /**
     * Each legal-document opener routes through here, and every shown caller passes -3 as the
     * trade type.
     */
    private fun openHtml(firstLink: String, vFSC: Int) {
        val bundle= Bundle().apply {
            putString("title", getString(R.string.app_name_upper))
            putString("url", firstLink)
            // HtmlActivity receives the title, the url and this int under these keys.
            putInt("tradeType", vFSC)
        }

        openActivity(HtmlActivity::class.java,bundle)
    }

    override fun onSubmitAccount() {
        // The promo may never have been shown, so the safe call skips the dismiss when promoPopup
        // is still null.
        promoPopup?.dismiss()
        presenter.openSameAccount(binding.cbAgree.isChecked)
    }

    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.ivLeft -> finish()
            R.id.tvMetaTraderDes -> {
                // The tip list is rebuilt from platFormDataList on each access. If no platform
                // name matches a known tip, the list is empty and the popup does not open.
                if (platformTipAdapter.data.isNotEmpty()) {
                    bottomSelectPopup?.setTitle(getString(R.string.platform))
                    bottomSelectPopup?.setAdapter(platformTipAdapter)
                    bottomSelectPopup?.show()
                }
            }
            R.id.tvMetaTraderType -> {
                // In copy-trading-only mode the platform label is inert, so the platform cannot be
                // changed.
                if (!presenter.isOnlyCopyTrading)
                    showPlatFormSelector()
            }
            R.id.tvAccountTypeDesc -> {
                // The glossary entries are fixed, but they are offered only once the account types
                // have loaded.
                if (presenter.accountTypeDataList.isNotEmpty()) {
                    bottomSelectPopup?.setTitle(getString(R.string.glossary))
                    bottomSelectPopup?.setAdapter(glossaryAdapter)
                    bottomSelectPopup?.show()
                }
            }
            R.id.tvAccountType -> {
                if (presenter.accountTypeDataList.isNotEmpty()) {
                    showAccountTypeSelector()
                }
            }
            R.id.tvCurrencyType -> {
                if (presenter.accountCurrencyDataList.isNotEmpty()) {
                    showCurrencySelector()
                }
            }
            R.id.tvNext -> {
                // The promo check and the analytics event run after a delay, not directly inside
                // the click.
                postDelayed {
                    presenter.checkNdbPromo()

                    // This comparison is case-sensitive: a platform named "MTS" is not tracked
                    // here, although the tip list matches it after lowercasing.
                    if (presenter.platFormDataList.getOrNull(presenter.platFormIndex)?.platFormName == "mts") {
                        AnalyticsTracker2.instance.track("st_register_3")
                    }
                }
            }
        }
    }

    override fun readIntentExtras() {
        super.readIntentExtras()
        // If extras is null the safe call yields null, which is passed on to valueOrDefault
        // together with "-1".
        from=valueOrDefault(intent.extras?.getString("from", "-1"),"-1")
        presenter.selectedCopyTrading = intent.extras?.getBoolean("isSelectedCopyTrading", false)
        // The comparison is written constant-first, so a null from still yields false.
        presenter.isOnlyCopyTrading = "238" == from
    }

    override fun loadPlatformData() {
        super.loadPlatformData()
        // The presenter's fetch supplies the platform, type and currency lists that every picker
        // and label here reads.
        presenter.getPlatFormAccountTypeCurrency()
    }

    /**
     * Lazy inflation means onCreate and initViews both use one binding instance, whichever runs
     * first.
     */
    private val binding: OpenSameNameAccountBinding by lazy {
        OpenSameNameAccountBinding.inflate(layoutInflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
    }

    override fun initViews() {
        super.initViews()
        with(binding) {
            includeTitle.tvTitle.text = getString(R.string.request_an_additional_account)
            includeTitle.ivLeft.setOnClickListener(this@OpenSameNameAccountActivity)
            tvMetaTraderDes.setOnClickListener(this@OpenSameNameAccountActivity)
            tvMetaTraderType.setOnClickListener(this@OpenSameNameAccountActivity)
            tvAccountTypeDesc.setOnClickListener(this@OpenSameNameAccountActivity)
            tvAccountType.setOnClickListener(this@OpenSameNameAccountActivity)
            tvCurrencyType.setOnClickListener(this@OpenSameNameAccountActivity)
            tvNext.setOnClickListener(this@OpenSameNameAccountActivity)
            // Runs inside the with block, but it calls through the activity and reads the binding
            // property directly.
            setupSupervisionText()
        }
    }



    override fun updatePlatformText() {
        // An index outside the list, including an empty list, shows an empty label rather than
        // throwing.
        binding.tvMetaTraderType.text = presenter.platFormDataList.getOrNull(presenter.platFormIndex)?.displayPlatFormName ?: ""
        // Rebuilding the type data here means any platform change, whether from the picker or from
        // the mt4 fallback, refreshes the account types as well.
        presenter.initAccountTypeData()
    }

    override fun updateAccountTypeText() {
        // Reads the current accountTypeIndex, so callers must set the index before calling this.
        binding.tvAccountType.text = presenter.accountTypeDataList.getOrNull(presenter.accountTypeIndex)?.accountTypeName ?: ""
    }

    private fun setupRiskLinks() {
        val linkColor = ThemeManager.instance.getAttrColor(context,R.attr.color_c1d1d1d_cccffffff)
        // addLink returns the view, so the second link is chained onto the same text; linkVfsc3
        // gets no link.
        binding.linkVfsc1.addLink(getString(R.string.link_vfsc_1_1), linkColor) { openRiskWarningNotice() }
                .addLink(
                        getString(R.string.link_vfsc_1_2),
                        linkColor
                ) { openKeyFactsSummary() }
        binding.linkVfsc2.addLink(getString(R.string.link_vfsc_2_1), linkColor) { openClientAgreement() }
        binding.linkVfsc4.addLink(getString(R.string.link_vfsc_4_1), linkColor) { openPrivacyPolicy() }
    }

    private fun setupSupervisionText(){
        // A missing preference reads as an empty string and falls into the plain-text branch.
        val superviseNum = PreferenceHelper.getString("supervise_num","")

        binding.rowVfsc1.visibility =if (superviseNum=="1") View.VISIBLE else View.GONE
        binding.rowVfsc2.visibility =if (superviseNum=="1") View.VISIBLE else View.GONE
        binding.rowVfsc3.visibility =if (superviseNum=="1") View.VISIBLE else View.GONE

        // With "1", rows 1 to 3 are shown and linkVfsc1, linkVfsc2 and linkVfsc4 get clickable
        // links. With any other value the rows are hidden and all four lines, plus
        // supervisionText, get plain strings.
        if (superviseNum=="1") {
            setupRiskLinks()
        }else{
            binding.linkVfsc1.text = getString(R.string.i_we_acknowledge_and_fx_x, getString(R.string.app_name))
            binding.linkVfsc2.text = getString(R.string.i_we_agree_future)
            binding.linkVfsc3.text = getString(R.string.i_we_understand_cfds)
            binding.linkVfsc4.text = getString(R.string.i_we_understand_products)
            binding.supervisionText.text = getString(R.string.i_we_hereby_x_data_verification, getString(R.string.app_name))
        }

    }

    override fun setNextEnabled(enabled: Boolean) {
        // Only clickability and focusability are toggled here; the view's appearance is left as
        // is.
        binding.tvNext.isClickable = enabled
        binding.tvNext.isFocusable = enabled
    }

    override fun showSuccessDialog() {
        GenericDialog.Builder()
                .setTitle(getString(R.string.congratulations))
                .setIconRes(ThemeManager.instance.getAttrResId(context,R.attr.icon2FASuccessful))
                .setDetailString(getString(R.string.you_ll_receive_confirmation_account))
                .setOneButtonString(getString(R.string.ok))
                .setOneButton(true)
                .setOneButtonClick {
                    // Other screens listening for "refresh_account_manager" are notified before
                    // this activity closes.
                    AppEventBus.getDefault().post("refresh_account_manager")
                    finish()
                }.show(this)
    }


    /**
     * The glossary content is fixed at two entries, standard STP and raw ECN, so it is built once
     * and reused.
     */
    private val glossaryAdapter by lazy { createGlossaryAdapter() }

    private fun createGlossaryAdapter(): AccountTipAdapter {
        return AccountTipAdapter().apply {
            setList(mutableListOf(
                    AccountTypeTipBean(
                            itemTitle = getString(R.string.standard_stp_account),
                            itemDes = getString(R.string.standard_stp_account_desc)
                    ),

                    AccountTypeTipBean(
                            itemTitle = getString(R.string.raw_ecn_account),
                            itemDes = getString(R.string.raw_ecn_account_desc)
                    )
            ))
        }
    }

    private val accountTypeAdapter by lazy { createAccountTypeAdapter() }

    private fun createAccountTypeAdapter(): AccountPopupAdapter<PlatFormAccountData.PlatFormAccountType> {
        return AccountPopupAdapter<PlatFormAccountData.PlatFormAccountType>(isShowCheck = false).apply {
            // The list is fixed at first creation, but showAccountTypeSelector sets it again each
            // time because the types change with the platform.
            setList(presenter.accountTypeDataList)
            setSelectedItem(data.getOrNull(presenter.accountTypeIndex)?.showItemValue)
            setOnItemClickListener { _, _, position ->
                presenter.accountTypeIndex = position
                // The type label is updated first, and then the currency data is rebuilt for the
                // new type.
                updateAccountTypeText()
                presenter.initAccountCurrencyData()
                // The check mark is moved to the new item, and notifyDataSetChanged redraws the
                // rows.
                setSelectedItem(data.getOrNull(presenter.accountTypeIndex)?.showItemValue)

                notifyDataSetChanged()

                bottomSelectPopup?.dismiss()
            }
        }
    }


    private val currencyAdapter by lazy { createCurrencyAdapter() }

    private fun createCurrencyAdapter(): AccountPopupAdapter<PlatFormAccountData.Currency> {
        return AccountPopupAdapter<PlatFormAccountData.Currency>(isShowCheck = false).apply {
            setList(presenter.accountCurrencyDataList)
            setSelectedItem(data.getOrNull(presenter.accountCurrencyIndex)?.showItemValue)
            setOnItemClickListener { _, _, position ->
                bottomSelectPopup?.dismiss()

                // The popup is dismissed before this check, so tapping the current currency only
                // closes the picker.
                if (presenter.accountCurrencyIndex == position) return@setOnItemClickListener

                presenter.accountCurrencyIndex = position
                setSelectedItem(data.getOrNull(presenter.accountCurrencyIndex)?.showItemValue)
                notifyDataSetChanged()

                updateCurrencyText()
            }
        }
    }


    private val platFormAdapter by lazy { createPlatFormAdapter() }

    private fun createPlatFormAdapter(): AccountPopupAdapter<PlatFormAccountData.Obj> {
        return AccountPopupAdapter<PlatFormAccountData.Obj>(isShowCheck = false).apply {
            // Unlike the type and currency pickers, this list is set only once, when the adapter
            // is first created; showPlatFormSelector just re-marks the current item.
            setList(presenter.platFormDataList)
            setSelectedItem(data.getOrNull(presenter.platFormIndex)?.showItemValue)
            setOnItemClickListener { _, _, position ->
                selectPlatForm(position)
                bottomSelectPopup?.dismiss()

                // The match ignores case. The index has already been applied by selectPlatForm, so
                // the confirm popup's confirm action has to move the selection away again.
                if ("mt4".equals(presenter.platFormDataList.getOrNull(position)?.platFormName, ignoreCase = true)){
                    showMt4Confirm()
                }
            }
        }
    }


    /**
     * This is a getter, not a lazy property, so each access builds a new adapter.
     */
    private val platformTipAdapter get() = createPlatformTipAdapter()

    /**
     * The list is built on each use from platFormDataList, in its order. Names are matched
     * lowercased, and names other than mt5, mts and mt4 get no tip entry.
     */
    private fun createPlatformTipAdapter(): AccountTipAdapter {
        return AccountTipAdapter().apply {
            val arrAvailablePlatform = mutableListOf<AccountTypeTipBean>()
            presenter.platFormDataList.forEach {
                if ("mt5" == it.platFormName?.lowercase(Locale.getDefault())) {
                    arrAvailablePlatform.add(AccountTypeTipBean(
                            itemTitle = "PLATFORM 5th",
                            itemDes = getString(R.string.comprehensive_features_ideal_for_experienced_traders),
                            itemDes1 = getString(R.string.covers_a_wider_etfs_and_more),
                            itemDes2 = getString(R.string.flexible_trading_options_indicators_and_timeframes),
                            colorId = R.drawable.shape_cd2fc61_r45,
                            tipText = getString(R.string.recommended)
                    )
                    )
                }
                if ("mts" == it.platFormName?.lowercase(Locale.getDefault())) {
                    arrAvailablePlatform.add(
                            AccountTypeTipBean(
                                    itemTitle = "Copy Trading",
                                    itemDes = getString(R.string.save_time_studying_perfect_of_traders),
                                    itemDes1 = getString(R.string.earn_up_to_ideal_their_capital),
                                    colorId = R.drawable.shape_c034854_r45,
                                    tipText = getString(R.string.popular)
                            )
                    )
                }
                if ("mt4" == it.platFormName?.lowercase(Locale.getDefault())) {
                    arrAvailablePlatform.add(AccountTypeTipBean(
                            itemTitle = "PLATFORM 4th",
                            itemDes = getString(R.string.open_account_mt4_desc)
                    )
                    )
                }
            }
            // A platform list containing only unknown names gives an empty tip list, which the
            // tvMetaTraderDes click treats as nothing to show.
            setNewInstance(arrAvailablePlatform)
        }
    }


    fun showAccountTypeSelector() {

        // For example, after a platform switch rebuilds the types, this picks up the new list and
        // marks the item at accountTypeIndex, which selectPlatForm reset to 0.
        accountTypeAdapter.setList(presenter.accountTypeDataList)
        accountTypeAdapter.setSelectedItem(
                accountTypeAdapter.data.getOrNull(presenter.accountTypeIndex)?.showItemValue
        )

        bottomSelectPopup?.setTitle(getString(R.string.account_type))
        bottomSelectPopup?.setAdapter(accountTypeAdapter)
        bottomSelectPopup?.show()
    }


    fun showCurrencySelector() {
        currencyAdapter.setList(presenter.accountCurrencyDataList)
        currencyAdapter.setSelectedItem(
                currencyAdapter.data.getOrNull(presenter.accountCurrencyIndex)?.showItemValue
        )

        bottomSelectPopup?.setTitle(getString(R.string.currency))
        bottomSelectPopup?.setAdapter(currencyAdapter)
        bottomSelectPopup?.show()
    }

    override fun updateCurrencyText() {
        // A null currencyName or an out-of-range index leaves the label empty.
        binding.tvCurrencyType.text = presenter.accountCurrencyDataList.getOrNull(presenter.accountCurrencyIndex)?.currencyName
    }


    private fun showPlatFormSelector() {

        // The list is not reset here, so the picker shows platFormDataList as it was when the
        // adapter was first built.
        platFormAdapter.setSelectedItem(
                platFormAdapter.data.getOrNull(presenter.platFormIndex)?.showItemValue
        )


        bottomSelectPopup?.setTitle(getString(R.string.platform))
        bottomSelectPopup?.setAdapter(platFormAdapter)

        bottomSelectPopup?.show()
    }

    private fun showMt4Confirm() {
        // The confirm and cancel actions are attached after show is called, and they are assigned
        // again on each call, replacing the previous ones.
        mt4ConfirmPopup?.show()

        mt4ConfirmPopup?.onConfirmAction = {
            // Falls back to the first platform when no MT5 entry exists
            var mt5Index = 0
            for ((index, obj) in presenter.platFormDataList.withIndex()) {
                // The match ignores case, and break keeps the first mt5 entry. For a list of [mt4,
                // mt5] the index is 1. For [mt4, mts] it stays 0, and selectPlatForm is called
                // directly without passing through the picker's mt4 check.
                if ("mt5".equals(obj.platFormName, ignoreCase = true)) {
                    mt5Index = index
                    break
                }
            }
            selectPlatForm(mt5Index)
            mt4ConfirmPopup?.dismiss()
        }
        mt4ConfirmPopup?.onCancelAction = {
            mt4ConfirmPopup?.dismiss()
        }
    }

    private val mt4ConfirmPopup by lazy { SelectMt4ConfirmPopup.createPopup(this) }


    private fun selectPlatForm(position: Int) {
        // For example, choosing position 2 sets platFormIndex to 2 and resets account type and
        // currency to their first entries, because the old indices may not exist in the new lists.
        presenter.platFormIndex = position
        presenter.accountTypeIndex = 0
        presenter.accountCurrencyIndex = 0

        updatePlatformText()

        platFormAdapter.setSelectedItem(
                platFormAdapter.data.getOrNull(position)?.showItemValue
        )
        // The check mark is moved to the new position and the rows are redrawn, which also covers
        // calls that come from the mt4 confirm action rather than from the picker.
        platFormAdapter.notifyDataSetChanged()
    }
}
