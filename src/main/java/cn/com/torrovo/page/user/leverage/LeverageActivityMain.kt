/*
 * Runs the leverage change screen: the account code and server come from the intent extras, the
 * view model loads the leverage options, and the current leverage it reports fills the labels.
 * Picking an option in a bottom list dialog rewrites the selected label. Every later step reads
 * the leverage number back out of that label by splitting it on ":" at getLeverageIndex(). On
 * confirm, an account whose supervise number is "1" and that asks for more than 30 first goes
 * through a pro-client query, whose answer opens an upgrade prompt or saves. Subclasses change the
 * label format and the explanation text through the open methods.
 */
package cn.com.torrovo.page.user.leverage

import android.os.Bundle
import android.view.View
import android.widget.TextView
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import unnamed.DomainConfig
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.databinding.ActivityLeverageBinding
import cn.com.torrovo.page.html.NewHtmlActivity
import cn.com.torrovo.page.user.leverage.viewmodel.LeverageViewModel
import unnamed.ListUtils
import unnamed.NumberFormatUtils
import unnamed.ToastUtils
import cn.com.torrovo.widget.dialog.CenterActionDialog
import unnamed.BottomListAdapter
import unnamed.LabelProvider
import cn.com.torrovo.widget.dialog.base.BottomListDialog

//杠杆
open class LeverageActivityMain<VB : ActivityLeverageBinding, VM : LeverageViewModel> :
    BaseMvvmActivity<VB, VM>() {


    /**
     * Position of the number in an "N:1" label, e.g. "500" in "500:1".
     */
    private var mLeverageIndex = 0

    // 杠杆选择dialog
    private val dialogLazy: Lazy<BottomListDialog> = lazy {
        val data = BottomListAdapter<LabelProvider>()
        data.setList(viewModel.leverageList)
        data.selectedValue = (
            ListUtils.getOrNull(
                data.data,
                viewModel.selectIndex
            )?.showItemValue
        )
        data.setOnItemClickListener { _, _, position ->
            if (viewModel.selectIndex == position) return@setOnItemClickListener
            viewModel.selectIndex = position
            binding.tvSelectLeverage.text =
                ListUtils.getOrNull(viewModel.leverageList, position)?.showItemValue ?: ""
            //点击切换杠杆比例，杠杆不小于1000时展示杠杆说明，否则隐藏掉
            val selectLeverage = ListUtils.getOrNull(
                binding.tvSelectLeverage.text.toString().trim().split(":"),
                getLeverageIndex()
            ) ?: ""
            // Any result other than -1 counts as not less than 1000, so "2000:1" shows the
            // explanation and "500:1" hides it.
            if (NumberFormatUtils.compare(selectLeverage, "1000") != -1
            ) {
                binding.tvLeverageExplain.visibility = View.VISIBLE
                showLeverageExplain(selectLeverage)
            } else {
                //否则隐藏掉
                binding.tvLeverageExplain.visibility = View.GONE
            }

            //更新界面
            data.selectedValue = (
                ListUtils.getOrNull(
                    data.data,
                    position
                )?.showItemValue
            )
            // Refreshes the check mark before closing, because the same dialog instance reopens on
            // the new choice.
            data.notifyDataSetChanged()
            getBottomDialog()?.dismiss()
        }
        BottomListDialog.Builder(this)
            .setTitle(getString(R.string.leverage_change))
            .setAdapter(data)
            .create()
    }

    /**
     * Either value stays null when the intent has no such extra.
     */
    override fun onRestoreData(savedInstanceState: Bundle?) {
        viewModel.accountCd = intent?.extras?.getString("accountCd")
        viewModel.accountServer = intent?.extras?.getString("accountServer")
    }

    override fun initView() {
        binding.tvAgreement.text = getString(R.string.by_requesting_a_have_deposited) +
                "\n\n" +
                getString(R.string.i_agree_that_or_notifications) +
                "\n\n" +
                getString(R.string.i_understand_that_significant_lossess)
    }

    override fun initData2() {
        super.initData2()
        viewModel.getLeverageApi()
    }

    override fun onInitListener() {
        viewModel.oldLeverageLiveData.observe(this) { old: String? ->
            showCurrentLeverage(old)
        }
        // Answer to queryProClientApi: true blocks the save and offers the pro upgrade, and false
        // saves straight away.
        viewModel.queryProClientLiveData.observe(this) { isProUrl: Boolean ->
            if (isProUrl) {
                // 升级PRO 杠杆提示
                showUpgradeDialog()
                return@observe
            }
            saveLeverage()
        }
    }

    override fun onAfterInit() {
        super.onAfterInit()
        binding.refreshLayout.setEnableLoadMore(false)
        // Pull to refresh reloads nothing; it only ends the animation after 100 ms.
        binding.refreshLayout.setOnRefreshListener {
            binding.refreshLayout.finishRefresh(100)
        }
        binding.ctlLeverageChange.setOnClickListener(this)
        binding.tvConfirm.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.ctlLeverageChange -> showLeverageDialog()
            R.id.tvConfirm -> {
                val currentLeverage = ListUtils.getOrNull(
                    binding.tvSelectLeverage.text.toString().trim().split(":"),
                    getLeverageIndex()
                )
                // A missing part is parsed from "0", so the pro check fails and the save goes
                // ahead. For example, "500:1" at index 0 gives 500, which needs the query first
                // when the supervise number is "1".
                val currentLeverageNum =
                    NumberFormatUtils.toIntOrDefault(currentLeverage ?: "0")
                val registCode = SpManager.getSuperviseNum("")
                if ("1" == registCode && currentLeverageNum > 30) {
                    viewModel.queryProClientApi()
                } else {
                    saveLeverage()
                }
            }
        }
    }

    open fun getLeverageIndex(): Int {
        return mLeverageIndex
    }

    open fun showLeverageExplain(selectLeverage: String) {
        // Four items: "1000" uses the 40000 and 500/45000 figures, and every other value uses the
        // 5000 and 1000/10000 ones.
        binding.tvLeverageExplain.text =
            getString(
                R.string.leverage_explain_title,
                selectLeverage
            ) + "\n\n" + "1. " + (if ("1000" == selectLeverage) getString(
                R.string.leverage_explain_item_2,
                "40000"
            ) else getString(R.string.leverage_explain_item_2, "5000")) + "\n\n" + "2. " + (if ("1000" == selectLeverage) getString(
                R.string.leverage_explain_item_3,
                "500",
                "45000"
            ) else getString(
                R.string.leverage_explain_item_3,
                "1000",
                "10000"
            )) + "\n\n" + "3. " + getString(
                R.string.leverage_explain_item_4
            ) + "\n\n" + "4. " + getString(R.string.leverage_explain_item_5)
    }

    fun saveLeverage() {
        //保存当前杠杆比例
        //获取用户选中想修改的目标杠杆比
        val currentLeverage = ListUtils.getOrNull(
            binding.tvSelectLeverage.text.toString().trim().split(":"),
            getLeverageIndex()
        )
        // Sends an empty leverage when the label has no part at the index, together with whether
        // the agreement box is ticked.
        viewModel.saveCurrentLeverageApi(
            currentLeverage ?: "",
            binding.cbAgree.isChecked
        )
    }

    fun showLeverageDialog() {
        //没有可修改杠杆
        if (viewModel.leverageList.isEmpty()) {
            ToastUtils.showToast(getString(R.string.the_leverage_selected_unavailable))
            return
        }
        //弹框修改杠杆
        getBottomDialog()?.showDialog()
    }

    private fun getBottomDialog(): BottomListDialog? {
        return dialogLazy.value
    }

    //显示当前杠杆
    open fun showCurrentLeverage(currentLeverage: String?) {
        //显示当前杠杆
        binding.tvCurrentLeverage.text = currentLeverage
        // Preselects the first option, or "100:1" when there are none. The explanation appears
        // only for 1000:1 and 2000:1, and here the number is read at index 0 directly.
        binding.tvSelectLeverage.text =
            ListUtils.firstOrNull(viewModel.leverageList)?.showItemValue ?: "100:1"
        //如果选中杠杆是1000:1或2000:1，展示杠杆说明
        if ("1000:1" == binding.tvSelectLeverage.text.toString() || "2000:1" == binding.tvSelectLeverage.text.toString()) {
            binding.tvLeverageExplain.visibility = View.VISIBLE
            showLeverageExplain(
                ListUtils.getOrNull(
                    binding
                        .tvSelectLeverage.text.split(":"), 0
                ) ?: ""
            )
        }
    }

    fun showUpgradeDialog() {
        val dialog = CenterActionDialog.CenterActionDialogBuilder(this)
            .setContent(getString(R.string.upgrade_to_pro_content))
            .setSingleButtonText(getString(R.string.upgrade_to_pro))
            .setOnEndListener { view: TextView? -> openProPage(view) }
            .setCancelable(true)
            .build()
        dialog.showDialog()
    }

    private fun openProPage(view: TextView?) {
        // The tapped view is ignored; the page address is the configured H5 base plus a fixed
        // path.
        NewHtmlActivity.startPage(
            this,
            DomainConfig.getH5Url() + "h5/feature/nativeTitle/pro/index"
        )
    }

}
