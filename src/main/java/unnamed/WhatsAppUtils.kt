package unnamed

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

/** Contacting customer service over WhatsApp. */
object WhatsAppUtils {

    private const val PACKAGE = "com.whatsapp"

    @JvmStatic
    fun isInstalled(context: Context): Boolean = try {
        context.packageManager.getPackageInfo(PACKAGE, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    /** Opens a chat with [number] (international format, digits only are used) with [text] typed in. */
    @JvmStatic
    fun sendMessage(context: Context, number: String, text: String) {
        val digits = number.filter { it.isDigit() }
        val uri = Uri.parse("https://api.whatsapp.com/send?phone=$digits&text=${Uri.encode(text)}")
        context.startActivity(Intent(Intent.ACTION_VIEW, uri).setPackage(PACKAGE))
    }

    @JvmStatic
    fun openWhatsApp(context: Context) {
        val intent = context.packageManager.getLaunchIntentForPackage(PACKAGE) ?: return
        context.startActivity(intent)
    }

    /** Opens WhatsApp's page in the app store, or in the browser when there is no store. */
    @JvmStatic
    fun openStore(context: Context) {
        val market = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$PACKAGE"))
        if (market.resolveActivity(context.packageManager) != null) {
            context.startActivity(market)
        } else {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$PACKAGE")))
        }
    }
}
