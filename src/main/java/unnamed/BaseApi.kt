package unnamed

/**
 * The common type of the Retrofit service interfaces (NetworkApi, HgwApiService,
 * StrategyTradeApi). ApiClient creates each of them from its interface class.
 */
interface BaseApi
