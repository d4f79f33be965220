/*
 * Each constant's name is sent as-is, so renaming one changes the request.
 */
package unnamed

/**
 * 需要二次验证（OTP）的业务，发给服务端时使用其名称
 */
enum class BusinessCode {
    APPLY_CARD,
    APPLY_FREEZE_CARD,
    APPLY_UNFREEZE_CARD,
    CARD_OPEN_PASSWORD_EXEMPT,
    PAYMENT_AUTH_CARD,
    UPDATE_PHONE_NEW,
    VIEW_CARD_SENSITIVE_INFO
}
