package unnamed

import android.util.Base64
import java.io.ByteArrayOutputStream
import java.security.Key
import java.security.KeyFactory
import java.security.interfaces.RSAKey
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher

/**
 * RSA/ECB/PKCS1Padding with the key the caller passes (Base64: a PKCS#8 private key, or an X.509
 * public key); cipher text is Base64 and is decrypted block by block.
 */
object RSAUtil {

    private const val ALGORITHM = "RSA"
    private const val TRANSFORMATION = "RSA/ECB/PKCS1Padding"

    /** The plain text of [cipherText]; empty when the key or the text cannot be read. */
    @JvmStatic
    fun decrypt(cipherText: String?, key: String): String {
        if (cipherText.isNullOrEmpty()) return ""
        return try {
            val rsaKey = readKey(key)
            val cipher = Cipher.getInstance(TRANSFORMATION)
            cipher.init(Cipher.DECRYPT_MODE, rsaKey)
            val blockSize = ((rsaKey as RSAKey).modulus.bitLength() + 7) / 8
            val data = Base64.decode(cipherText, Base64.NO_WRAP)
            val out = ByteArrayOutputStream()
            var offset = 0
            while (offset < data.size) {
                val length = minOf(blockSize, data.size - offset)
                out.write(cipher.doFinal(data, offset, length))
                offset += length
            }
            String(out.toByteArray(), Charsets.UTF_8)
        } catch (e: Exception) {
            LogUtil.e("RSAUtil", e)
            ""
        }
    }

    private fun readKey(key: String): Key {
        val bytes = Base64.decode(key, Base64.NO_WRAP)
        val factory = KeyFactory.getInstance(ALGORITHM)
        return try {
            factory.generatePrivate(PKCS8EncodedKeySpec(bytes))
        } catch (e: Exception) {
            factory.generatePublic(X509EncodedKeySpec(bytes))
        }
    }
}
