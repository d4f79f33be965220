package cn.com.torrovo.data.enums

/**
 * The steps of loading an account's data, each refreshed on its own.
 */
enum class EnumInitStep {
    PRODUCT,
    ORDER,
    USERINFO,
    SIGNAL_SOURCE,
}
