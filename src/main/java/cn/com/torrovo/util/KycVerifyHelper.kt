package cn.com.torrovo.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import cn.com.torrovo.R
import cn.com.torrovo.page.user.openAccoGuide.same.OpenAccoSameNameActivity
import cn.com.torrovo.page.user.sumsub.SumSubJumpHelper
import cn.com.torrovo.page.user.sumsub.SumsubPromptActivity
import cn.com.torrovo.profile.activity.authentication.AuthenticationActivity
import cn.com.torrovo.widget.dialog.CenterActionDialog
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import unnamed.ActivityStack
import unnamed.ApiClient
import unnamed.ListUtils
import unnamed.ToastUtils

/**
 * KYC entry of the wallet flow. The params name what the user wants to do ("code": "1" verify
 * identity to a level, "2" open a live or copy trading account, "3" set an account up) and may
 * carry the level asked for ("nextLevel") and flags for the next page. The server's guidance level
 * tells whether the user must verify first: then the verification of that level opens; otherwise
 * the caller's pass callback runs, or the page of the requested action opens.
 */
object KycVerifyHelper {

    fun startVerify(
        context: Context?,
        params: Map<String, Any?>,
        isPassCallback: (() -> Unit)? = null
    ) {
        val activity = context as? AppCompatActivity
            ?: (ListUtils.lastOrNull(ActivityStack.getInstance().getActivityList()) as? AppCompatActivity)
            ?: return
        val body = HashMap<String, Any>()
        params.forEach { (key, value) -> if (value != null) body[key] = value }
        SumSubJumpHelper.showLoading(activity)
        activity.lifecycleScope.launch {
            try {
                val response = ApiClient.hgwApi().getGuidanceLevel(body)
                if (!response.isSuccess()) {
                    ToastUtils.showToast(response.message())
                    return@launch
                }
                val guidance = response.data()?.obj
                if (guidance?.isGuidance == true) {
                    val level = guidance.nextLevel?.toString() ?: params["nextLevel"]?.toString()
                    SumsubPromptActivity.Launcher.start(activity, level)
                } else if (isPassCallback != null) {
                    isPassCallback.invoke()
                } else {
                    openPassed(activity, params)
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                e.printStackTrace()
                ToastUtils.showToast(e.localizedMessage ?: e.toString())
            } finally {
                SumSubJumpHelper.hideLoading(activity)
            }
        }
    }

    /**
     * Asks the user to verify first; "Verify now" starts [startVerify] with the same params.
     */
    fun showKycDialog(activity: Activity, params: Map<String, Any?>) {
        CenterActionDialog.CenterActionDialogBuilder(activity)
            .setTitle(activity.getString(R.string.id_verification_required))
            .setContent(activity.getString(R.string.complete_id_verification))
            .setStartText(activity.getString(R.string.not_now))
            .setEndText(activity.getString(R.string.verify_now))
            .setOnEndListener { startVerify(activity, params) }
            .build()
            .show()
    }

    /**
     * The level the H5 page explains: [titleString] and [descriptionString], with a button that
     * verifies the user to [nextLevel] (face verification at once when [isJumpFace]).
     */
    fun showLevel(
        activity: Activity,
        nextLevel: Int,
        titleString: String,
        descriptionString: String,
        source: String = "",
        isJumpFace: Boolean = false,
    ) {
        CenterActionDialog.CenterActionDialogBuilder(activity)
            .setTitle(titleString)
            .setContent(descriptionString)
            .setStartText(activity.getString(R.string.not_now))
            .setEndText(activity.getString(R.string.verify_now))
            .setOnEndListener {
                if (isJumpFace) {
                    SumsubPromptActivity.Launcher.start(activity, nextLevel.toString())
                } else {
                    startVerify(
                        activity,
                        mapOf("code" to "1", "nextLevel" to nextLevel.toString(), "source" to source)
                    )
                }
            }
            .build()
            .show()
    }

    /** What a verification level means, with one button that closes it. */
    fun showDescription(activity: Activity, descriptionString: String) {
        CenterActionDialog.CenterActionDialogBuilder(activity)
            .setTitle(activity.getString(R.string.identity_verification))
            .setContent(descriptionString)
            .setSingleButton(true)
            .setEndText(activity.getString(R.string.ok))
            .build()
            .show()
    }

    /**
     * The user already holds the level: account requests open the same-name account page with
     * the params as extras, the others the verification status page.
     */
    private fun openPassed(activity: Activity, params: Map<String, Any?>) {
        when (params["code"]?.toString()) {
            "2", "3" -> {
                val extras = bundleOf(*params.map { (key, value) -> key to value?.toString() }.toTypedArray())
                activity.startActivity(Intent(activity, OpenAccoSameNameActivity::class.java).putExtras(extras))
            }
            else -> AuthenticationActivity.start(activity)
        }
    }
}
