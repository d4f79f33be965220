/*
 * Supplies the inherited negativeColor from a color resource, resolved once on first read, which
 * needs the fragment attached.
 */
package cn.com.torrovo.history.ui

import androidx.core.content.ContextCompat
import cn.com.torrovo.R

class HistoryPositionFragment : HistoryPositionFragmentMain() {
    
    private val textColor by lazy {
        ContextCompat.getColor(requireActivity(), R.color.cf44040)
    }
    
    override val negativeColor: Int get() = textColor
}
