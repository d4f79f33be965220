package cn.com.torrovo

import android.view.View
import cn.com.torrovo.data.init.NewerGiftActivityBean
import kotlinx.coroutines.delay

/**
 * After a 100 ms delay, shows the side event image only if the bean's showSide is "1" and tab 0 is
 * selected. A null bean hides it. The new-version guide is then shown.
 */
internal suspend fun showSideView(main: MainFragmentMain<*, *>, bean: NewerGiftActivityBean?) {
    delay(100)
    main.binding.ivPageEvent.let {
        it.visibility = if ("1" == bean?.showSide && main.binding.mainTabLayout.select == 0) View.VISIBLE else View.GONE
    }
    main.showNewVersionGuide()
}
