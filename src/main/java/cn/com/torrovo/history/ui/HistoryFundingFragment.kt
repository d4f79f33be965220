/*
 * Gives the funding history screen red text, resolving the color once from resources on first use.
 */
package cn.com.torrovo.history.ui

import androidx.core.content.ContextCompat
import cn.com.torrovo.R

class HistoryFundingFragment : HistoryFundingFragmentMain() {

    private val redTextColor by lazy {
        ContextCompat.getColor(requireActivity(), R.color.cf44040)
    }

    override fun getTextColor(): Int {
        return redTextColor
    }
}
