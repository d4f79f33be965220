package unnamed

/** The gateway API (wallet, card, KYC, address look-ups) at the current non-trade domain. */
val hgwApiService: HgwApiService
    get() = ApiClient.hgwApi()
