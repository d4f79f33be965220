/*
 * Builds a credential option from a request Bundle and context, tagged with the platform password
 * credential type string, which goes to the superclass constructor with both values.
 */
package unnamed

import android.os.Bundle

/**
 * Credential option of the password credential type.
 */
class PasswordCredentialOption(
    context: CredentialContext,
    requestData: Bundle,
) : fy(
    "android.credentials.TYPE_PASSWORD_CREDENTIAL",
    requestData,
    context,
) {

    companion object {
        /**
         * Any exception raised while constructing is replaced by a new CredentialParseException,
         * and the original exception is not attached.
         */
        @Throws(CredentialParseException::class)
        fun create(requestData: Bundle, context: CredentialContext): PasswordCredentialOption {
            try {
                return PasswordCredentialOption(
                    context = context,
                    requestData = requestData,
                )
            } catch (exception: Exception) {
                throw CredentialParseException()
            }
        }
    }
}
