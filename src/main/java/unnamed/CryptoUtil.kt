/*
 * Encrypts and decrypts strings with AES, making a new Cipher and deriving the key from the given
 * string on every call; decrypt reverses encrypt only with the same key.
 */
package unnamed

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * 请求数据加密：AES/ECB/PKCS5Padding，密钥为调用方传入的字符串（UTF-8），结果 Base64
 */
object CryptoUtil {

    private const val TRANSFORMATION = "AES/ECB/PKCS5Padding"

    @JvmStatic
    fun encrypt(plainText: String?, key: String): String {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, secretKey(key))
        // A null input is encrypted as an empty string, giving one 16-byte padding block.
        val encrypted = cipher.doFinal((plainText ?: "").toByteArray(Charsets.UTF_8))
        return Base64.encodeToString(encrypted, Base64.NO_WRAP)
    }

    @JvmStatic
    fun decrypt(cipherText: String?, key: String): String {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.DECRYPT_MODE, secretKey(key))
        return String(cipher.doFinal(Base64.decode(cipherText ?: "", Base64.NO_WRAP)), Charsets.UTF_8)
    }

    /** AES 只接受 16/24/32 字节的密钥：不足补 0，超出截断到最近的合法长度 */
    private fun secretKey(key: String): SecretKeySpec {
        val bytes = key.toByteArray(Charsets.UTF_8)
        val size = when {
            // For example, a 20-byte key grows to 24 bytes; a 40-byte key is cut to 32.
            bytes.size <= 16 -> 16
            bytes.size <= 24 -> 24
            else -> 32
        }
        return SecretKeySpec(bytes.copyOf(size), "AES")
    }
}
