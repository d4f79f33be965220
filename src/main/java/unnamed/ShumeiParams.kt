package unnamed

/** The options that the anti-fraud SDK starts with: the organisation the device is reported under. */
data class ShumeiParams(val organization: String)
