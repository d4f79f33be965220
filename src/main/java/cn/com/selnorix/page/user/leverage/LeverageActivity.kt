/*
 * Screen for viewing and changing a trading account's leverage, acting as the view half of a
 * presenter/model pair. The account code and server from the intent extras go into the presenter,
 * which loads the current leverage and the list of choices; showLeverage then fills the screen.
 * Picking an entry in the bottom popup updates the shown value and the explanation text. The
 * confirm button either saves at once or, when supervise_num is "1" and the leverage is over 30,
 * first asks the presenter to check pro-client status, which then calls confirmSave or
 * showUpgradeDialog.
 */
package cn.com.selnorix.page.user.leverage

import android.os.Bundle
import android.view.View

import cn.com.selnorix.R
import cn.com.selnorix.common.base.activity.BaseFrameActivity
import cn.com.selnorix.common.view.dialog.GenericDialog
import cn.com.selnorix.common.view.popup.BottomSelectPopup
import cn.com.selnorix.page.html.HtmlActivity

import unnamed.AccountPopupAdapter
import unnamed.ActivityLeverageBinding
import unnamed.LeverageView
import unnamed.PreferenceHelper
import unnamed.compareNumber
import unnamed.toIntOrDefault

class LeverageActivity : BaseFrameActivity<LeveragePresenter, LeverageModel>(), LeverageView {
    /**
     * Inflated lazily on first access, which is the setContentView call in onCreate; every other
     * view access goes through binding.
     */
    private val viewBinding by lazy { ActivityLeverageBinding.inflate(layoutInflater) }
    /**
     * Built once, on the first getPopup call, so the adapter receives the presenter's leverageList
     * and selectIndex as they stand at that moment.
     */
    private val leveragePopup by lazy { createLeveragePopup() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
    }

    override fun initData() {
        super.initData()
        mPresenter.getLeverage()
    }

    override fun initListener() {
        super.initListener()
        binding.layoutTitle.ivLeft.setOnClickListener(this)
        binding.ctlLeverageChange.setOnClickListener(this)
        binding.tvConfirm.setOnClickListener(this)
    }

    override fun initParam() {
        super.initParam()
        mPresenter.apply {
            // Either value may be null when the extra is missing; the presenter sends a missing
            // value as an empty string in the leverage request.
            accountCd = intent?.extras?.getString("accountCd")
            accountServer = intent?.extras?.getString("accountServer")
        }
    }

    override fun initView() {
        super.initView()
        binding.layoutTitle.tvTitle.text = getString(R.string.leverage)
        // Three agreement paragraphs joined with a blank line between each.
        binding.tvAgreement.text = getString(R.string.by_requesting_a_have_deposited) + "\n\n" +
                getString(R.string.i_agree_that_or_notifications) + "\n\n" +
                getString(R.string.i_understand_that_significant_lossess)
    }

    val binding: ActivityLeverageBinding
        get() {
            return viewBinding
        }

    fun getPopup(): BottomSelectPopup {
        return leveragePopup
    }

    override fun hidePopup() {
        getPopup()?.G()
    }

    /**
     * Expects a bare number such as "1000". The figures depend only on whether it equals "1000":
     * "1000" gives 15000, 1000 and 20000, while any other value, such as "2000", gives 5000, 2000
     * and 10000.
     */
    fun showLeverageExplain(leverage: String) {
        binding.tvLeverageExplain.text = "${getString(R.string.leverage_explain_title, leverage)}\n" +
                "\n" +
                "${getString(R.string.leverage_explain_item_1)}\n\n" +
                getString(
                    R.string.leverage_explain_item_2,
                    if ("1000" == leverage) "15000" else "5000"
                ) + "\n\n" +
                getString(
                    R.string.leverage_explain_item_3,
                    if ("1000" == leverage) "1000" else "2000",
                    if ("1000" == leverage) "20000" else "10000"
                ) +
                "\n\n" +
                "${getString(R.string.leverage_explain_item_4)}\n\n" +
                getString(R.string.leverage_explain_item_5)
    }

    override fun showUpgradeDialog() {
        GenericDialog.Builder()
            .setShowCloseIcon(true)
            .setDetailString(getString(R.string.upgrade_to_pro_content))
            .setOneButton(true)
            .setOneButtonString(getString(R.string.upgrade_to_pro))
            .setOneButtonClick { openTradeHtml() }
            .show(this@LeverageActivity)
    }

    override fun showLeverage(leverageTip: String) {
        binding.tvCurrentLeverage.text = leverageTip
        // Preselects the last entry, matching the presenter setting selectIndex to the last
        // position; an empty list falls back to "100:1".
        binding.tvLeverage.text = mPresenter.leverageList.lastOrNull()?.showItemValue ?: "100:1"
        // Only the exact texts "1000:1" and "2000:1" reveal the explanation here; for other values
        // its visibility is left unchanged.
        if ("1000:1" == binding.tvLeverage.text.toString() || "2000:1" == binding.tvLeverage.text.toString()) {
            binding.tvLeverageExplain.visibility = View.VISIBLE
            showLeverageExplain(
                binding.tvLeverage.text.split(":").getOrNull(0) ?: ""
            )
        }
    }

    /**
     * Sends the part before the colon ("500:1" gives "500") with the agreement checkbox state; the
     * presenter refuses the save while the box is unchecked.
     */
    override fun confirmSave() {
        (binding.tvLeverage.text.toString().trim().split(":").getOrNull(0) ?: "").also { selectLeverage ->
            mPresenter.saveCurrentLeverage(
                selectLeverage,
                binding.cbAgree.isChecked
            )
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.ivLeft -> {
                finish()
            }
            R.id.ctlLeverageChange -> {
                mPresenter.selectLeverage()
            }
            R.id.tvConfirm -> {
                // Same parsing as confirmSave; a text with no colon yields the whole text.
                val selectLeverage = binding.tvLeverage.text.toString().trim().split(":").getOrNull(0)
                // With supervise_num "1", a leverage above 30 (such as "500" from "500:1") needs a
                // pro-client check first; the presenter's reply then calls confirmSave or
                // showUpgradeDialog.
                if (PreferenceHelper.getString("supervise_num", "") == "1" &&
                    (selectLeverage ?: "0").toIntOrDefault() > 30
                ) {
                    mPresenter.queryProClient()
                } else {
                    confirmSave()
                }
            }
        }
    }

    private fun openTradeHtml() {
        val bundle = Bundle()
        bundle.putInt("tradeType", 21)
        openActivity(HtmlActivity::class.java, bundle)
    }

    private fun createLeveragePopup(): BottomSelectPopup {
        // The adapter hides its selected mark, so the select title is what marks the current
        // choice.
        val selectAdapter by lazy { AccountPopupAdapter(showSelectedMark = false) }
        selectAdapter.setList(mPresenter.leverageList)
        // The title starts at the presenter's selectIndex; getOrNull gives null when the index is
        // -1 or the list is empty.
        selectAdapter.setSelectTitle(selectAdapter.data.getOrNull(mPresenter.selectIndex)?.showItemValue)
        selectAdapter.setOnItemClickListener { _, _, position ->
            selectAdapter.onLeverageSelect(position)
        }
        return BottomSelectPopup.create(this, getString(R.string.leverage_change), selectAdapter)
    }

    /**
     * Runs on a popup item tap. It updates selectIndex and the shown leverage, toggles the
     * explanation, then refreshes the adapter's title and rows. Tapping the row that is already
     * selected does nothing.
     */
    private fun AccountPopupAdapter.onLeverageSelect(position: Int) {
        if (mPresenter.selectIndex == position) {
            return
        }
        mPresenter.selectIndex = position
        binding.tvLeverage.text =
            mPresenter.leverageList.getOrNull(position)?.showItemValue ?: ""

        (binding.tvLeverage.text.toString().trim().split(":").getOrNull(0) ?: "").also { leverage ->
            if (compareNumber(leverage, "1000") != -1) {
                // Shown unless compareNumber returns -1 when the value is compared with "1000";
                // otherwise the explanation is hidden.
                binding.tvLeverageExplain.visibility = View.VISIBLE
                showLeverageExplain(leverage)
            } else {
                binding.tvLeverageExplain.visibility = View.GONE
            }
        }

        // Refreshed after selectIndex changes so the adapter reflects the newly chosen row.
        setSelectTitle(data.getOrNull(position)?.showItemValue)
        notifyDataSetChanged()

        getPopup()?.n()
    }

}
