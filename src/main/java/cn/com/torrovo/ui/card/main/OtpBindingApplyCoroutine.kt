/*
 * Runs the pay-setting view model's bindingApplyOtpCollectOnce inside a coroutine scope, handing
 * each collected code to the activity. invoke creates a fresh instance and drives its state
 * machine. At label 0, it starts the call and either returns the suspend marker or finishes at
 * once. On resume at label 1, it only checks the result and returns Unit.
 */
package cn.com.torrovo.ui.card.main

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import unnamed.CoroutineIntrinsics
import kotlinx.coroutines.CoroutineScope as CoroutineScope2
import unnamed.ResultChecks
import unnamed.SuspendLambda

/**
 * OTP 验证码收集协程
 */
class OtpBindingApplyCoroutine(
    @JvmField val activity: CardMainActivity,
    continuation: Continuation<Any?>?
) : SuspendLambda(2, continuation), Function2<CoroutineScope2, Continuation<Any?>, Any?> {
    @JvmField
    var label = 0

    override fun create(value: Any?, completion: Continuation<Any?>): Continuation<Any?> {
        // The scope argument is not kept; the new instance holds only the activity.
        return OtpBindingApplyCoroutine(activity, completion)
    }

    override fun invoke(scope: CoroutineScope2, continuation: Continuation<Any?>): Any? {
        return (create(scope, continuation) as OtpBindingApplyCoroutine).invokeSuspend(Unit)
    }

    override fun invokeSuspend(result: Any?): Any? {
        val suspended = CoroutineIntrinsics.getSuspendedMarker()
        val state = label
        if (state != 0) {
            if (state != 1) {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            ResultChecks.throwOnFailure(result)
        } else {
            ResultChecks.throwOnFailure(result)
            val model = CardMainActivity.providePaySettingViewModel(activity)
            val function = { otp: String -> onOtpCollected(activity, otp) }
            // Set before the call starts so that a later resume enters the label-1 branch instead
            // of starting the collection again.
            label = 1
            // Runs the call with this coroutine as its continuation. A return other than the
            // marker means it finished without suspending, so Unit is returned at once.
            if ((suspend { model.bindingApplyOtpCollectOnce(function) }).startCoroutineUninterceptedOrReturn(this) === suspended) {
                return suspended
            }
        }
        return Unit
    }

    companion object {
        /**
         * Forwards the OTP to the activity's binding-apply handling and returns Unit to fit the
         * function type the view model takes.
         */
        fun onOtpCollected(activity: CardMainActivity, otp: String): Unit {
            CardMainActivity.onBindingApplyOtp(activity, otp)
            return Unit
        }
    }
}
