package unnamed

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.spec.ECGenParameterSpec

/**
 * The signing keys that bind a user's fingerprint to card payments: one EC key pair a user, kept in
 * the Android key store; using the private key needs a fingerprint check.
 */
object FingerprintKeyStore {

    private const val PROVIDER = "AndroidKeyStore"

    private fun keyStore(): KeyStore = KeyStore.getInstance(PROVIDER).apply { load(null) }

    /** The key store alias of [userId]'s key. */
    @JvmStatic
    fun getKeyAlias(userId: String): String = "card_pay_fingerprint_$userId"

    @JvmStatic
    fun hasKey(userId: String): Boolean = runCatching { keyStore().containsAlias(getKeyAlias(userId)) }.getOrDefault(false)

    /** Makes a new key for [userId], replacing an old one; false when the key store refuses. */
    @JvmStatic
    fun generateKey(userId: String): Boolean = runCatching {
        val generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, PROVIDER)
        generator.initialize(
            KeyGenParameterSpec.Builder(getKeyAlias(userId), KeyProperties.PURPOSE_SIGN)
                .setAlgorithmParameterSpec(ECGenParameterSpec("secp256r1"))
                .setDigests(KeyProperties.DIGEST_SHA256)
                .setUserAuthenticationRequired(true)
                .build()
        )
        generator.generateKeyPair()
        true
    }.getOrDefault(false)

    @JvmStatic
    fun deleteKey(userId: String) {
        runCatching { keyStore().deleteEntry(getKeyAlias(userId)) }
    }
}
