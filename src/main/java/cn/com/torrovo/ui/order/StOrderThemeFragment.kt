/*
 * Order screen that recolours the red dot after the base view is built.
 */
package cn.com.torrovo.ui.order

import androidx.core.content.ContextCompat
import cn.com.torrovo.R

class StOrderThemeFragment : StOrderThemeFragmentMain() {

    override fun initView() {
        super.initView()
        // Runs after super.initView, so the layout already holds ivRedDot.
        binding.constraintLayout.getViewById(R.id.ivRedDot).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.cf44040))
    }

}
