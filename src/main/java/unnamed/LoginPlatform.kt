package unnamed

/**
 * The third-party platforms that a user can log in with; [id] is the platform's thirdpartyType code
 * (4 is Telegram, which logs in through its own page).
 */
enum class LoginPlatform(val id: Int) {
    FacebookLoginPlatformType(1),
    GoogleLoginPlatformType(2)
}
