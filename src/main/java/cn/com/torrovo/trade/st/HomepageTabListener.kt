/*
 * Sends a text view's primary and secondary actions to the homepage fragment, and only the primary
 * action runs the base helper's handling first.
 */
package cn.com.torrovo.trade.st

import android.widget.TextView
import unnamed.TextViewActionHelper

internal class HomepageTabListener(
    private val main: StHomepageFragmentMain<*, *>,
    view: TextView,
) : TextViewActionHelper(view, main) {

    override fun onPrimaryAction() {
        super.onPrimaryAction()
        StHomepageFragmentMain.handlePrimaryAction(main)
    }

    override fun onSecondaryAction() {
        StHomepageFragmentMain.handleSecondaryAction(main)
    }
}
