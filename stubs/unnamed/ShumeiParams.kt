// Stand-in for the options type of the device-risk SDK that ShumeiHelper wraps (no registry here
// serves it).
package unnamed

/** The options that the anti-fraud SDK starts with: the organisation the device is reported under. */
data class ShumeiParams(val organization: String)
