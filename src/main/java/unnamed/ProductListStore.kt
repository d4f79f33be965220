package unnamed

import cn.com.torrovo.data.init.ShareProductData
import cn.com.torrovo.data.init.ShareProductGroupsData
import java.util.concurrent.CopyOnWriteArrayList

/** The products, groups, orders and accounts that the quote socket keeps up to date. */
typealias ProductListStore = ShareMarketManager

/** Every product of every group. */
fun ShareMarketManager.getAllProducts(): CopyOnWriteArrayList<ShareProductData> = getProductList()

/** The products on the user's watchlist. */
fun ShareMarketManager.getOptionalProducts(): CopyOnWriteArrayList<ShareProductData> = tempList

val ShareMarketManager.productGroups: CopyOnWriteArrayList<ShareProductGroupsData>
    get() = getProductGroups()
