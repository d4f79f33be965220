package unnamed

/** The products, groups, orders and accounts that the quote socket keeps up to date. */
typealias ProductListStore = ShareMarketManager
