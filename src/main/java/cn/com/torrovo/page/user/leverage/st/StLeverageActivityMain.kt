/*
 * Runs the leverage-change screen. It takes the account identifiers from the intent, asks the view
 * model for the leverage list, and shows the current leverage along with a selected one. The user
 * can pick a different value from a bottom list dialog and then confirm it. The text of
 * tvSelectLeverage is the shared state: onItemClick and showCurrentLeverage write it, and confirm
 * and saveLeverage read it back by splitting on ":" and taking the part at getValueIndex().
 * Confirming either saves at once or first queries the view model, and its queryProClientLiveData
 * answer decides between an upgrade prompt and saving.
 */
package cn.com.torrovo.page.user.leverage.st

import android.os.Bundle
import android.view.View
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.page.html.NewHtmlActivity
import cn.com.torrovo.page.user.leverage.viewmodel.StLeverageViewModel
import cn.com.torrovo.widget.dialog.CenterActionDialog
import cn.com.torrovo.widget.dialog.base.BottomListDialog
import unnamed.ActivityStLeverageBinding
import unnamed.BottomListAdapter
import unnamed.LabelProvider
import unnamed.DomainConfig
import unnamed.ToastUtils
import unnamed.compareNumber
import unnamed.toIntSafe

/**
 * Type parameters are bounded by the st binding and view model, so subclasses can narrow them
 * while reusing all screen logic.
 */
open class StLeverageActivityMain<VB : ActivityStLeverageBinding, VM : StLeverageViewModel> :
    BaseMvvmActivity<VB, VM>() {

    /**
     * 默认取值数组索引，即value值的第一个
     */
    private var defaultValueIndex = 0

    /**
     * The dialog is built once, on first use. Only showLeverageList triggers that, after checking
     * that the list is not empty.
     */
    private val dialogLazy = lazy { createLeverageDialog() }

    /**
     * 获取取值数组索引，
     * 例如 100:1 取第一个值，1:100 取第二个值
     */
    open fun getValueIndex(): Int {
        // The base format is "N:1", so index 0 is used; "100:1" gives "100".
        return defaultValueIndex
    }

    /**
     * 显示杠杠说明
     */
    open fun showLeverageExplain(selectLeverage: String) {
        // The thresholds depend on whether the value is "1000". For example, "2000" yields 5000
        // for item 2 and 1000/10000 for item 3.
        binding.tvLeverageExplain.text =
            "${getString(R.string.leverage_explain_title, selectLeverage)}\n\n1. ${
                getString(
                    R.string.leverage_explain_item_2,
                    if ("1000" == selectLeverage) "40000" else "5000"
                )
            }\n\n2. ${
                getString(
                    R.string.leverage_explain_item_3,
                    if ("1000" == selectLeverage) "500" else "1000",
                    if ("1000" == selectLeverage) "45000" else "10000"
                )
            }\n\n3. ${getString(R.string.leverage_explain_item_4)}\n\n4. ${getString(R.string.leverage_explain_item_5)}"
    }

    /**
     * 显示当前的杠杠数
     */
    open fun showCurrentLeverage(currentLeverage: String) {
        binding.tvCurrentLeverage.text = currentLeverage
        binding.tvSelectLeverage.text =
            viewModel.leverageList.firstOrNull()?.showItemValue ?: "100:1"
        if ("1000:1" == binding.tvSelectLeverage.text.toString() || "2000:1" == binding.tvSelectLeverage.text.toString()) {
            binding.tvLeverageExplain.visibility = View.VISIBLE
            // "2000:1" splits to ["2000", "1"], and part 0, "2000", is passed on.
            showLeverageExplain(binding.tvSelectLeverage.text.split(":").getOrNull(0) ?: "")
        }
    }

    override fun onRestoreData(savedInstanceState: Bundle?) {
        // Without extras, both fields stay null.
        viewModel.accountCd = intent?.extras?.getString("accountCd")
        viewModel.accountServer = intent?.extras?.getString("accountServer")
    }

    override fun initView() {
        // The declaration is three string resources separated by blank lines.
        binding.tvDeclaration.text =
            "${getString(R.string.by_requesting_a_have_deposited)}\n\n${getString(R.string.i_agree_that_or_notifications)}\n\n${getString(R.string.i_understand_that_significant_lossess)}"
    }

    override fun onInitListener() {
        // oldLeverageLiveData fills the display. queryProClientLiveData resolves a confirm that
        // needed checking: true shows the upgrade prompt, and false saves as usual.
        viewModel.oldLeverageLiveData.observe(this) { currentLeverage ->
            showCurrentLeverage(currentLeverage)
        }

        viewModel.queryProClientLiveData.observe(this) {
            if (it) {
                showUpgradeDialog()
            } else {
                saveLeverage()
            }
        }
    }

    override fun onClick(view: View?) {
        super.onClick(view)
        when (view?.id) {
            R.id.ctlLeverageChange -> {
                showLeverageList()
            }

            R.id.tvConfirm -> {
                // In the "1:N" subclass, "1:500" gives "500". If the part is missing, the leverage
                // falls back to "0" before conversion.
                val selectLeverage = binding.tvSelectLeverage.text.toString().trim().split(":")
                    .getOrNull(getValueIndex())
                val leverage = (selectLeverage ?: "0").toIntSafe()

                // The remote check runs only when the stored flag is "1" and leverage exceeds 30.
                // For example, 50 with flag "1" queries first, while 30 saves directly.
                if (SpManager.getSuperviseNum("") == "1" && leverage > 30) {
                    viewModel.queryProClientApi()
                } else {
                    saveLeverage()
                }
            }
        }
    }

    override fun initData2() {
        viewModel.getLeverageApi()
    }

    override fun onAfterInit() {
        super.onAfterInit()
        // Pull-to-refresh only ends the animation after 100 ms and reloads nothing.
        binding.refreshLayout.setEnableLoadMore(false)
        binding.refreshLayout.setOnRefreshListener {
            binding.refreshLayout.finishRefresh(100)
        }
        // Both views route their taps through onClick above.
        binding.ctlLeverageChange.setOnClickListener(this)
        binding.tvConfirm.setOnClickListener(this)
    }

    /**
     * 获取杠杠列表dialog
     */
    private fun getLeverageDialog(): BottomListDialog? {
        return dialogLazy.value
    }

    /**
     * 创建杠杠列表adapter
     */
    private fun getLeverageAdapter(): BottomListAdapter<LabelProvider> {
        return BottomListAdapter(showCheck = false)
    }

    /**
     * 创建杠杠列表dialog
     */
    private fun createLeverageDialog(): BottomListDialog? {
        // This is read on the next line, so the adapter is created immediately.
        val leverageAdapter by lazy { getLeverageAdapter() }
        leverageAdapter.setNewInstance(viewModel.leverageList)
        // The entry at the view model's selectIndex is pre-marked. An out-of-range index marks
        // nothing.
        leverageAdapter.selectedValue = leverageAdapter.data.getOrNull(viewModel.selectIndex)?.showItemValue

        leverageAdapter.setOnItemClickListener { _, _, position ->
            onItemClick(leverageAdapter, position)
        }

        return BottomListDialog.Builder(this)
            .setTitle(getString(R.string.leverage_change))
            .setAdapter(leverageAdapter)
            .create()
    }

    /**
     * 杠杠列表item点击事件
     */
    private fun onItemClick(leverageAdapter: BottomListAdapter<LabelProvider>, position: Int) {
        // Tapping the entry that is already selected returns early and leaves the dialog open.
        if (viewModel.selectIndex == position) {
            return
        }
        viewModel.selectIndex = position
        binding.tvSelectLeverage.text =
            viewModel.leverageList.getOrNull(position)?.showItemValue ?: ""
        val selectLeverage = binding.tvSelectLeverage.text.toString().trim().split(":").getOrNull(getValueIndex())
            ?: ""
        // The explanation is shown unless compareNumber against "1000" returns -1, and is hidden
        // in that case.
        if (selectLeverage.compareNumber(
                "1000"
            ) != -1
        ) {
            binding.tvLeverageExplain.visibility = View.VISIBLE
            showLeverageExplain(selectLeverage)
        } else {
            binding.tvLeverageExplain.visibility = View.GONE
        }
        // The check mark moves to the tapped entry before the dialog closes.
        leverageAdapter.selectedValue = leverageAdapter.data.getOrNull(position)?.showItemValue
        leverageAdapter.notifyDataSetChanged()
        getLeverageDialog()?.dismiss()
    }

    private fun showLeverageList() {
        // With an empty list, only a toast appears and the dialog is never created.
        if (viewModel.leverageList.isEmpty()) {
            ToastUtils.showToast(getString(R.string.the_leverage_selected_unavailable))
            return
        }
        getLeverageDialog()?.showDialog()
    }

    /**
     * 保存杠杠
     */
    private fun saveLeverage() {
        // This may pass "" if the text lacks the indexed part. The checkbox state is sent with the
        // value.
        val selectLeverage = binding.tvSelectLeverage.text.toString().trim().split(":").getOrNull(getValueIndex())
            ?: ""
        viewModel.saveCurrentLeverageApi(selectLeverage, binding.checkBox.isChecked)
    }

    /**
     * 提示升级为Pro账户
     */
    private fun showUpgradeDialog() {
        CenterActionDialog.CenterActionDialogBuilder(this)
            .setContent(getString(R.string.upgrade_to_pro_content))
            .setSingleButton(true)
            .setSingleButtonText(getString(R.string.upgrade_to_pro))
            .setOnSingleButtonListener {
                // The single button opens the page built from the current H5 base address in
                // NewHtmlActivity.
                val domainUrl = DomainConfig.getCurrentH5Url()
                val url = "${domainUrl}h5/feature/nativeTitle/pro/index"
                NewHtmlActivity.startPage(this, url)
            }
            .build()
            .showDialog()
    }
}
