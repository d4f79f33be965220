/*
 * Keeps EC signing keys in the Android Keystore under an alias. createKey makes a P-256 pair only
 * when hasKey finds none, and that key signs only after the user authenticates; getPrivateKey
 * reads the key and removePrivateKey deletes it. Each call opens and loads the keystore again
 * through keyStore(). Failures are caught, so callers get false, null or nothing instead of an
 * exception.
 */
package unnamed

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.PrivateKey
import java.security.spec.ECGenParameterSpec

/**
 * Android Keystore 中按别名保存的 EC 签名密钥（生物识别签名、免密支付）
 */
object KeyStoreHelper {

    private const val PROVIDER = "AndroidKeyStore"

    /**
     * The AndroidKeyStore must be loaded with null before use; on failure this logs and returns
     * null, which the callers treat as "no key".
     */
    private fun keyStore(): KeyStore? = runCatching {
        KeyStore.getInstance(PROVIDER).apply { load(null) }
    }.onFailure { LogUtil.e("KeyStoreHelper", it) }.getOrNull()

    @JvmStatic
    fun hasKey(alias: String): Boolean = runCatching { keyStore()?.containsAlias(alias) == true }.getOrDefault(false)

    /** 别名不存在时生成 P-256 密钥对；签名需要先通过生物识别 */
    @JvmStatic
    fun createKey(alias: String) {
        // An existing key is kept, so calling this again never replaces it.
        if (hasKey(alias)) return
        runCatching {
            val generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, PROVIDER)
            generator.initialize(
                KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_SIGN)
                    .setAlgorithmParameterSpec(ECGenParameterSpec("secp256r1"))
                    .setDigests(KeyProperties.DIGEST_SHA256)
                    .setUserAuthenticationRequired(true)
                    .build()
            )
            // The pair is stored in the keystore under the alias; the returned pair itself is not
            // needed.
            generator.generateKeyPair()
        }.onFailure { LogUtil.e("KeyStoreHelper", it) }
    }

    @JvmStatic
    fun getPrivateKey(alias: String): PrivateKey? =
        runCatching { keyStore()?.getKey(alias, null) as? PrivateKey }.getOrNull()

    @JvmStatic
    fun removePrivateKey(alias: String) {
        runCatching { keyStore()?.deleteEntry(alias) }.onFailure { LogUtil.e("KeyStoreHelper", it) }
    }
}
