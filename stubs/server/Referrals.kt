package server

import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO
import org.json.JSONObject

/**
 * Stand-in for the trading server's invitations (part of [TradingServer]; NetworkApi's getRefereeInfo,
 * which the share poster loads): each user's invite code, made from the user, the referral link that
 * carries it (and the strategy shared, when one is), and the link's QR code, a plain PNG picture that
 * this server makes with zxing and serves at the address that the answer gives.
 */
internal object Referrals {

    /** The invite code of [user]: the first six letters of the user's id. */
    private fun code(user: TradingServer.User) = user.id.replace("-", "").take(6).uppercase()

    private fun link(code: String, signalId: String) =
        "${TradingServer.base}register?inviteCode=$code" + if (signalId.isNotEmpty()) "&signalId=$signalId" else ""

    /** The invitation of the user whose token the request carries, else of the user signed in. */
    fun invitation(user: TradingServer.User?, params: JSONObject): JSONObject {
        user ?: return TradingServer.fail("Please log in")
        val code = code(user)
        val link = link(code, params.optString("signalId"))
        val qr = "${TradingServer.base}referral/qr/$code.png?signalId=${params.optString("signalId")}"
        return TradingServer.ok(JSONObject().put("obj", JSONObject().put("inviteCode", code).put("refereeUrl", link).put("qrcodeUrl", qr)))
    }

    /** The QR picture of the referral link that [path] names (referral/qr/CODE.png), or null for another path. */
    fun picture(path: String, signalId: String): ByteArray? {
        val code = Regex(".*/referral/qr/([A-Z0-9]+)\\.png").matchEntire(path)?.groupValues?.get(1) ?: return null
        val matrix = QRCodeWriter().encode(link(code, signalId), BarcodeFormat.QR_CODE, 200, 200)
        val image = BufferedImage(matrix.width, matrix.height, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until matrix.width) for (y in 0 until matrix.height) image.setRGB(x, y, if (matrix[x, y]) 0 else 0xFFFFFF)
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }
}
