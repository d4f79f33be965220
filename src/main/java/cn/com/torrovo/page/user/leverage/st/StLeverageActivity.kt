/*
 * Specializes the shared leverage screen for leverage written as "1:N": it reads the number after
 * the colon and supplies its own explanation text and initial display. Loading, picking,
 * confirming and saving all stay in the base activity, which calls these three overrides wherever
 * it needs the value index, the explanation or the current leverage.
 */
package cn.com.torrovo.page.user.leverage.st

import android.view.View
import cn.com.torrovo.R
import cn.com.torrovo.page.user.leverage.viewmodel.StLeverageViewModel
import unnamed.ActivityStLeverageBinding

/**
 * st的杠杠逻辑
 */
class StLeverageActivity :
    StLeverageActivityMain<ActivityStLeverageBinding, StLeverageViewModel>() {

    /**
     * st杠杠选择索引取第二个值
     */
    override fun getValueIndex() = 1

    /**
     * 显示杠杠说明
     */
    override fun showLeverageExplain(selectLeverage: String) {
        // "1000" gets a five-item explanation. Every other value, including "2000" from a "1:2000"
        // pick, gets a six-item one listing both the 1000 and the 500 thresholds.
        binding.tvLeverageExplain.text = if ("1000" == selectLeverage) {
            "${getString(R.string.leverage_explain_title, selectLeverage)}\n\n1. ${
                getString(
                    R.string.leverage_explain_item_2, "20,000"
                )
            }\n\n2. ${
                getString(
                    R.string.leverage_explain_item_3, "500", "30,000"
                )
            }\n\n3. ${getString(R.string.leverage_explain_item_4)}\n\n4. ${getString(R.string.leverage_explain_item_5)}\n\n5. ${
                getString(
                    R.string.leverage_explain_item_6
                )
            }"
        } else {
            "${getString(R.string.leverage_explain_title, selectLeverage)}\n\n1. ${
                getString(
                    R.string.leverage_explain_item_2, "15,000"
                )
            }\n\n2. ${getString(R.string.leverage_explain_item_3, "1000", "20,000")}\n\n3. ${
                getString(
                    R.string.leverage_explain_item_3, "500", "30,000"
                )
            }\n\n4. ${getString(R.string.leverage_explain_item_4)}\n\n5. ${getString(R.string.leverage_explain_item_5)}\n\n6. ${
                getString(
                    R.string.leverage_explain_item_6
                )
            }"
        }
    }

    /**
     * 显示当前的杠杠数
     */
    override fun showCurrentLeverage(currentLeverage: String) {
        binding.tvCurrentLeverage.text = currentLeverage
        // The first list entry becomes the initial selection. If the list has not arrived or is
        // empty, "1:100" is shown instead.
        binding.tvSelectLeverage.text =
            viewModel.leverageList.firstOrNull()?.showItemValue ?: "1:100"
        // Only these two choices reveal the explanation. This method makes it visible but never
        // hides it; onItemClick in the base class handles hiding.
        if ("1:1000" == binding.tvSelectLeverage.text.toString() || "1:2000" == binding.tvSelectLeverage.text.toString()) {
            binding.tvLeverageExplain.visibility = View.VISIBLE
            // For example, "1:2000" splits into ["1", "2000"], and index 1 gives "2000".
            showLeverageExplain(binding.tvSelectLeverage.text.split(":").getOrNull(getValueIndex()) ?: "")
        }
    }
}
