package cn.com.torrovo.data.enums

/**
 * The order style of the k-line page; value is what the setting stores (NO_SETTING until the user
 * chose one).
 */
enum class OneTapState(val value: Int) {
    NO_SETTING(-1),
    STANDARD(0),
    ONE_TAP(1),
}
