package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.data.account.MT4AccountTypeObj
import cn.com.torrovo.data.msg.PushBean
import cn.com.torrovo.data.msg.PushParam
import cn.com.torrovo.page.html.NewHtmlActivity
import cn.com.torrovo.page.setting.activity.ConfigAndUnlockActivity
import cn.com.torrovo.page.user.asicOpenAccount.activity.OpenAccoAsicActivity
import cn.com.torrovo.page.user.asicOpenAccount.activity.OpenAccountFirstActivity
import cn.com.torrovo.page.user.openAccoGuide.lv1.OpenAccoGuideLv1Activity
import cn.com.torrovo.page.user.openAccoGuide.same.OpenAccoSameNameActivity
import cn.com.torrovo.profile.activity.authentication.AuthenticationActivity
import cn.com.torrovo.signals.stsignal.activity.StSignalDetailsActivity

/**
 * Where the app sends the user from pushes, banners and pop-ups, and into account opening, KYC and
 * the app lock.
 */
object NavigationTarget {

    /**
     * Opens the page [bean] leads to: its address (urls.def) in the app's web page. Nothing opens
     * without a web address.
     */
    fun openJumpPage(context: Context?, bean: PushBean?) {
        val url = bean?.urls?.def
        if (context == null || url.isNullOrBlank() || !url.startsWith("http")) return
        NewHtmlActivity.startPage(context, url)
    }

    /**
     * Opens the page a tapped push of [type] leads to: "113" the signal provider whose id the push
     * carries.
     */
    fun handlePushJump(activity: Activity, type: String, param: PushParam?) {
        when (type) {
            "113" -> if (!param?.id.isNullOrBlank()) StSignalDetailsActivity.start(activity, param?.id)
        }
    }

    /** Opens the identity verification (KYC) page. */
    fun openKycVerify(context: Context) {
        AuthenticationActivity.start(context)
    }

    /**
     * Opens account opening for the user's account type: an applyTpe of 2 opens the same-name
     * account form, any other the step guide at [index].
     */
    fun openAccountGuide(
        context: Context,
        accountType: MT4AccountTypeObj? = null,
        index: Int = 0,
        isSelectedCopyTrading: Boolean = false,
        campaignId: String? = null,
    ) {
        val page = if (accountType?.applyTpe == 2) OpenAccoSameNameActivity::class.java else OpenAccoGuideLv1Activity::class.java
        val intent = Intent(context, page)
            .putExtra("index", index)
            .putExtra("isSelectedCopyTrading", isSelectedCopyTrading)
            .putExtra("campaignId", campaignId)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /**
     * Opens the live account form (the ASIC one for ASIC users); [extras], [keyVerify] and
     * [position] go with it.
     */
    fun openAccountOpen(
        activity: Activity?,
        extras: Bundle? = null,
        keyVerify: String? = null,
        position: String? = null,
    ) {
        activity ?: return
        val page = if (AppConfig.isAsic()) OpenAccoAsicActivity::class.java else OpenAccountFirstActivity::class.java
        val intent = Intent(activity, page)
        extras?.let { intent.putExtras(it) }
        keyVerify?.let { intent.putExtra("keyVerify", it) }
        position?.let { intent.putExtra("position", it) }
        activity.startActivity(intent)
    }

    /**
     * Opens the app lock (pattern or fingerprint, whichever is set), which on success goes on as
     * [messageType] says. Returns true when no lock is set, so that the caller goes on itself.
     */
    fun openUnlock(activity: Activity, messageType: String? = null): Boolean {
        val lock = when (SpManager.getSecurityOpenSetState()) {
            1 -> "pattern"
            2 -> "finger_print"
            else -> return true
        }
        ConfigAndUnlockActivity.startWithDefaults(activity, "unlock", lock, messageType = messageType)
        return false
    }
}
