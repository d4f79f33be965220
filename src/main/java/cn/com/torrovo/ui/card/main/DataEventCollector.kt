/*
 * Receives each value from an event stream and, when the value is a DataEvent, acts on its tag.
 * The actions dismiss the Touch ID dialog, show exemption, limits or card-info UI, or start a
 * biometric signature or OTP check for password-free payment. invoke creates a fresh instance that
 * holds the value in data and runs it straight through. It never suspends, so label stays 0. The
 * companion functions are the callbacks of the biometric signing step: one sends the signature to
 * the card view model and one falls back to OTP.
 */
package cn.com.torrovo.ui.card.main

import cn.com.torrovo.common.base.DataEvent
import unnamed.BiometricSigner
import unnamed.BusinessCode
import kotlin.coroutines.Continuation
import unnamed.CoroutineIntrinsics
import unnamed.KeyStoreHelper
import unnamed.OtpVerifyManager
import unnamed.ResultChecks
import unnamed.SuspendLambda
import unnamed.ThemeHelper
import unnamed.UserSession

/**
 * 统一事件订阅，按 tag 分发
 */
class DataEventCollector(
    @JvmField val activity: CardMainActivity,
    continuation: Continuation<Any?>?
) : SuspendLambda(2, continuation), Function2<Any?, Continuation<Any?>, Any?> {
    /**
     * Only 0 is accepted; invokeSuspend throws for any other value.
     */
    @JvmField
    var label = 0

    /**
     * The value handed to create, read once by invokeSuspend.
     */
    @JvmField
    var data: Any? = null

    override fun create(value: Any?, completion: Continuation<Any?>): Continuation<Any?> {
        val dataEventCollector = DataEventCollector(activity, completion)
        dataEventCollector.data = value
        return dataEventCollector
    }

    override fun invoke(value: Any?, continuation: Continuation<Any?>): Any? {
        return (create(value, continuation) as DataEventCollector).invokeSuspend(Unit)
    }

    override fun invokeSuspend(result: Any?): Any? {
        CoroutineIntrinsics.getSuspendedMarker()
        if (label != 0) {
            throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        ResultChecks.throwOnFailure(result)
        val value = data
        // Values that are not a DataEvent are ignored and complete with Unit.
        if (value !is DataEvent) {
            return Unit
        }
        val event = value
        val tag = event.tag
        // Tags not listed here fall through and the call just returns Unit.
        when (tag) {
            "EVENT_KEY_BIND_RESULT" -> {
            }
            "EVENT_KEY_BINDING_APPLY_FAIL" -> {
                // The Touch ID dialog may not exist, in which case nothing is dismissed.
                val dialog = CardMainActivity.provideTouchIdDialog(activity)
                if (dialog != null) {
                    dialog.dismiss()
                }
            }
            "EVENT_KEY_OPEN_RESULT" -> CardMainActivity.showPasswordExemptEnabledAsync(activity)
            "EVENT_SHOW_LIMIT_DIALOG" -> CardMainActivity.showLimitsDialogOnLoad(activity)
            "EVENT_SHOW_CARD_INFO_DIALOG" -> CardMainActivity.loadWebPageOnLoad(activity, event.data.toString())
            "CARD_MAIN_EVENT_KEY_BIND_INFO_RESULT" -> {
                // Only data equal to true takes the biometric path. False, null or any other value
                // goes to OTP verification instead.
                if (event.data == true) {
                    activity.showLoadDialog()
                    // If the current user has no stored private key, no signing starts and the
                    // loading is hidden again.
                    val key = KeyStoreHelper.getPrivateKey(UserSession.getKeyAlias())
                    if (key != null) {
                        val cardMainActivity = activity
                        // On success the signature goes to updatePaySetting. On failure (a cancelled
                        // prompt too), the loading is hidden and the code and message go to
                        // onPasswordExemptResult.
                        BiometricSigner.INSTANCE.authenticateWithSignature(
                            cardMainActivity,
                            key,
                            ThemeHelper.getThemeName(),
                            { signature: String -> updatePaySetting(cardMainActivity, signature) },
                            { code: Int, msg: String -> cardMainActivity.hideLoading(); onPasswordExemptResult(code, msg) },
                            null
                        )
                    } else {
                        activity.hideLoading()
                    }
                } else {
                    OtpVerifyManager.requestVerify(
                        BusinessCode.CARD_OPEN_PASSWORD_EXEMPT,
                        eventTag = "CARD_MAIN_CARD_OPEN_PASSWORD_EXEMPT_EVENT"
                    )
                }
            }
            "EVENT_KEY_OPEN_EXEMPT_FAIL" -> CardMainActivity.onPasswordExemptFailedAsync(activity)
        }
        return Unit
    }

    companion object {
        /**
         * Called with the signature from a successful biometric prompt. It passes that signature
         * to the card view model's pay-setting update along with fixed other arguments.
         */
        fun updatePaySetting(activity: CardMainActivity, signature: String): Unit {
            CardMainActivity.provideCardViewModel(activity).updatePaySettingApi(1, "", signature, "0")
            return Unit
        }

        fun onPasswordExemptResult(code: Int, msg: String): Unit {
            // Only code 7 falls back to OTP verification for password-free opening. Every other
            // failure code ends here, after the loading was already hidden by the caller.
            if (code == 7) {
                OtpVerifyManager.requestVerify(
                    BusinessCode.CARD_OPEN_PASSWORD_EXEMPT,
                    eventTag = "CARD_MAIN_CARD_OPEN_PASSWORD_EXEMPT_EVENT"
                )
            }
            return Unit
        }
    }
}
