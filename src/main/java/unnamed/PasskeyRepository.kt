package unnamed

import android.app.Activity

/**
 * Whether this device can create a passkey.
 */
class PasskeyRepository(activity: Activity) {

    private val helper = PasskeyHelper(activity)

    fun canCreatePasskey(): Boolean = helper.isPasskeySupported() && helper.isCredentialServiceAvailable()
}
