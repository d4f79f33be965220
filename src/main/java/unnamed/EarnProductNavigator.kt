package unnamed

import android.net.Uri
import cn.com.torrovo.page.html.NewHtmlActivity

/**
 * 理财产品详情（H5 页面）
 */
object EarnProductNavigator {

    /** Opens the H5 page of earn product [productNo] from the top activity. */
    @JvmStatic
    fun openProduct(productNo: String) {
        val url = Uri.parse(DomainConfig.getCurrentH5Url() + "h5/feature/earn/product").buildUpon()
            .appendQueryParameter("productNo", productNo)
            .appendQueryParameter("theme", ThemeHelper.getThemeName())
            .build().toString()
        NewHtmlActivity.startPage(ActivityStack.getInstance().currentActivity(), url)
    }
}
