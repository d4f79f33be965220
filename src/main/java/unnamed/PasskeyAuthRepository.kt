package unnamed

import android.app.Activity
import androidx.credentials.CredentialManager
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetPublicKeyCredentialOption
import androidx.credentials.PublicKeyCredential

/**
 * Signs in with a passkey: hands the server's authentication options (JSON) to the system's
 * credential manager and returns the signed assertion (JSON) for the server.
 */
class PasskeyAuthRepository(private val activity: Activity) {

    private val credentialManager by lazy { CredentialManager.create(activity) }

    /** The assertion for [jsonData], or null when the user cancels or no passkey answers. */
    suspend fun processJsonData(jsonData: String): String? {
        return try {
            val request = GetCredentialRequest(listOf(GetPublicKeyCredentialOption(jsonData)))
            val credential = credentialManager.getCredential(activity, request).credential
            (credential as? PublicKeyCredential)?.authenticationResponseJson
        } catch (e: Exception) {
            LogUtil.e("PasskeyAuthRepository", e)
            null
        }
    }
}
