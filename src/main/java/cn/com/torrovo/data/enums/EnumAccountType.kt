package cn.com.torrovo.data.enums

/**
 * What an opened account may do after its review: trade, only view, or nothing yet (not passed).
 */
enum class EnumAccountType {
    TRADE,
    ONLY_READ,
    NO_PASS,
}
