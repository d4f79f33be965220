package unnamed

/**
 * Help pages that screens link to by name.
 */
object FeatureFlags {

    /** What a passkey is and how it signs the user in: a page of the help centre. */
    object VFSC_WHAT_IS_A_PASSKEY_ON_METATRADER_4 {
        val url: String get() = UrlConfig.getHelpUrl()
    }
}
