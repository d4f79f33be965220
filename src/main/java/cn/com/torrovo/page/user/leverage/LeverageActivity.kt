/*
 * Shows leverage as "1:N", so the number sits after the colon at index 1 of the split label. It
 * overrides the explanation text and the first display of the shared leverage screen. The base
 * screen calls getLeverageIndex each time it parses the selected label, and calls
 * showLeverageExplain once a leverage of 1000 or more is picked.
 */
package cn.com.torrovo.page.user.leverage

import android.view.View
import cn.com.torrovo.R
import cn.com.torrovo.databinding.ActivityLeverageBinding
import cn.com.torrovo.page.user.leverage.viewmodel.LeverageViewModel
import unnamed.ListUtils

class LeverageActivity : LeverageActivityMain<ActivityLeverageBinding, LeverageViewModel>() {

    /**
     * Index into the ":"-split label: for "1:2000" it picks "2000".
     */
    private val mLeverageIndex = 1

    override fun getLeverageIndex(): Int {
        return mLeverageIndex
    }

    //杠杆说明文案样式不同
    override fun showLeverageExplain(selectLeverage: String) {
		// A value of "1000" gets five numbered items with a single 500/30,000 tier. Any other
		// value, such as "2000", gets six items, with an extra 1000/20,000 tier first.
		if ("1000" == selectLeverage) {
			binding.tvLeverageExplain.text =
				getString(R.string.leverage_explain_title, selectLeverage) + "\n\n" +
						  "1. " + getString(R.string.leverage_explain_item_2, "20,000") + "\n\n" +
						  "2. " + getString(R.string.leverage_explain_item_3,  "500", "30,000") + "\n\n" +
						  "3. " + getString(R.string.leverage_explain_item_4) + "\n\n" +
						  "4. " + getString(R.string.leverage_explain_item_5) + "\n\n" +
						  "5. " + getString(R.string.leverage_explain_item_6)
		} else {
			binding.tvLeverageExplain.text =
				getString(R.string.leverage_explain_title, selectLeverage) + "\n\n" +
						  "1. " + getString(R.string.leverage_explain_item_2, "15,000") + "\n\n" +
						  "2. " + getString(R.string.leverage_explain_item_3, "1000", "20,000") + "\n\n" +
						  "3. " + getString(R.string.leverage_explain_item_3, "500", "30,000") + "\n\n" +
						  "4. " + getString(R.string.leverage_explain_item_4) + "\n\n" +
						  "5. " + getString(R.string.leverage_explain_item_5) + "\n\n" +
						  "6. " + getString(R.string.leverage_explain_item_6)
		}
    }

    override fun showCurrentLeverage(currentLeverage: String?) {
        //显示当前杠杆
        binding.tvCurrentLeverage.text = currentLeverage
        binding.tvSelectLeverage.text =
            ListUtils.firstOrNull(viewModel.leverageList)?.showItemValue ?: "1:100"
        // Only the 1:1000 and 1:2000 labels reveal the explanation, and each passes the number
        // after the colon.
        if ("1:1000" == binding.tvSelectLeverage.text.toString() || "1:2000" == binding.tvSelectLeverage.text.toString()) {
            binding.tvLeverageExplain.visibility = View.VISIBLE
            showLeverageExplain(
                ListUtils.getOrNull(
                    binding.tvSelectLeverage.text.split(":"), getLeverageIndex()
                ) ?: ""
            )
        }
    }
}
