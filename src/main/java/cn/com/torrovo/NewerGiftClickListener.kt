/*
 * Handles a click in the newcomer gift dialog. When isDirectJump is "1" it opens HtmlActivity with
 * a URL; otherwise it opens the newcomer event activity.
 */
package cn.com.torrovo

import android.os.Bundle
import cn.com.torrovo.data.init.NewerGiftActivityBean
import cn.com.torrovo.home.activity.MainNewComerEventActivity
import cn.com.torrovo.page.html.HtmlActivity
import unnamed.NewerGiftDialog

private class NewerGiftClickListener(
    private val bean: NewerGiftActivityBean,
    private val main: MainFragmentMain<*, *>,
) : NewerGiftDialog.OnClickListener {
    override fun onClick() {
        if ("1" == bean.isDirectJump) {
            // A jumpType of "1" picks tcLink, and any other value picks jumpUrl. A null link
            // becomes an empty URL.
            var tcUrl = if ("1" == bean.jumpType) bean.tcLink ?: "" else bean.jumpUrl ?: ""
            val bundle = Bundle()
            bundle.putString("url", tcUrl)
            bundle.putString("title", "")
            bundle.putInt("tradeType", 3)
            main.openActivity(HtmlActivity::class.java, bundle)
        } else {
            main.openActivity(MainNewComerEventActivity::class.java)
        }
    }
}
