package cn.com.torrovo.data.enums

/**
 * The login state: never logged in, or logged in with a virtual, demo or live account.
 */
enum class EnumLoginStatus {
    NEVER,
    LOGIN_VIRTUAL_ACCOUNT,
    LOGIN_DEMO,
    LOGIN_LIVE,
}
