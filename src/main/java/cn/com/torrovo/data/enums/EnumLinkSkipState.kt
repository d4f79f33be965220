package cn.com.torrovo.data.enums

/**
 * Where a link or button sends the user once the account state is known.
 */
enum class EnumLinkSkipState {
    DEFAULT,
    OPEN_APP,
    GOLDEN,
    NEWCOMER_EVENT_OPEN_ACCOUNT,
    NEWCOMER_EVENT_DEPOSIT,
    NEWCOMER_EVENT_REFER,
}
