package unnamed

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import androidx.credentials.CreatePublicKeyCredentialRequest
import androidx.credentials.CreatePublicKeyCredentialResponse
import androidx.credentials.CredentialManager
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetPublicKeyCredentialOption
import androidx.credentials.PublicKeyCredential
import androidx.credentials.exceptions.CreateCredentialProviderConfigurationException
import androidx.credentials.exceptions.CreateCredentialUnsupportedException

/**
 * Creates passkeys and signs login challenges with them through the system's credential manager,
 * from the options (JSON) that the server sends.
 */
class PasskeyHelper(private val activity: Activity) {

    private val credentialManager by lazy { CredentialManager.create(activity) }

    /** Passkeys need Android 9 or later. */
    fun isPasskeySupported(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P

    /**
     * Whether a credential provider can be reached: the system credential service from Android 14,
     * else Google Play services.
     */
    fun isCredentialServiceAvailable(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE &&
            activity.getSystemService(CREDENTIAL_SERVICE) != null
        ) {
            return true
        }
        return try {
            activity.packageManager.getPackageInfo(PLAY_SERVICES_PACKAGE, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * Creates a passkey for [requestJson]. Returns the response, or null after passing the failure
     * to [onError] (an [UnsupportedPasskeyException] when the device or provider cannot make one).
     */
    suspend fun createPasskey(requestJson: String, onError: (Exception) -> Unit): CreatePublicKeyCredentialResponse? {
        return try {
            credentialManager.createCredential(activity, CreatePublicKeyCredentialRequest(requestJson))
                as? CreatePublicKeyCredentialResponse
                ?: throw IllegalStateException("Not a public key credential response")
        } catch (e: CreateCredentialUnsupportedException) {
            onError(UnsupportedPasskeyException(e.message, e))
            null
        } catch (e: CreateCredentialProviderConfigurationException) {
            onError(UnsupportedPasskeyException(e.message, e))
            null
        } catch (e: Exception) {
            LogUtil.e("PasskeyHelper", e)
            onError(e)
            null
        }
    }

    /**
     * Signs the login challenge in [requestJson] with a saved passkey. Returns the signed response
     * (JSON), or null after passing the credential manager's failure to [onError].
     */
    suspend fun getPasskey(requestJson: String, onError: (Exception) -> Unit): String? {
        return try {
            val response = credentialManager.getCredential(
                activity, GetCredentialRequest(listOf(GetPublicKeyCredentialOption(requestJson)))
            )
            (response.credential as? PublicKeyCredential)?.authenticationResponseJson
                ?: throw IllegalStateException("Not a public key credential")
        } catch (e: Exception) {
            LogUtil.e("PasskeyHelper", e)
            onError(e)
            null
        }
    }

    companion object {
        private const val CREDENTIAL_SERVICE = "credential"
        private const val PLAY_SERVICES_PACKAGE = "com.google.android.gms"
    }
}
