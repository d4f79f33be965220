/*
 * Shows the outcome of a card authentication as an animation, a title and a description, chosen
 * from the integer result code that `start` puts in the launch intent. `initView` reads the code
 * lazily and picks one of four presentations. The confirm button closes the OTP screen and then
 * this screen through the shared activity stack.
 */
package cn.com.torrovo.ui.card.main

import android.content.Context
import android.content.Intent
import android.view.View
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingActivity
import cn.com.torrovo.ui.card.otp.activity.OTPActivity
import unnamed.ActivityCardPayResultBinding
import unnamed.ActivityStack

class CardPayResultActivity : BaseMvvmBindingActivity<ActivityCardPayResultBinding>() {

    /**
     * Read once on first access and cached. A missing extra falls back to RESULT_ERROR, so a bare
     * launch shows the failure screen.
     */
    private val resultCodeLazy: Lazy<Int> = lazy { intent.getIntExtra(KEY_RESULT, RESULT_ERROR) }

    companion object Launcher {
        private const val KEY_RESULT = "result"

        /**
         * 1 验证通过
         * 2 验证失败
         * 3 验证异常
         * 4 验证超时
         */
        const val RESULT_OK = 1
        const val RESULT_ERROR = 2
        const val RESULT_EXCEPTION = 3
        const val RESULT_TIME_OUT = 4

        /**
         * Callers should pass one of the four RESULT_ constants. Any other value matches no branch
         * in initView and shows no result-specific content.
         */
        fun start(context: Context, result: Int) {
            val intent = Intent(context, CardPayResultActivity::class.java)
            intent.putExtra(KEY_RESULT, result)

            context.startActivity(intent)
        }

        /**
         * Closes the OTP screen first and then this result screen, so the user does not return to
         * the OTP step.
         */
        fun onCloseClick(target: CardPayResultActivity, view: View) {
            ActivityStack.getInstance().finishActivity(OTPActivity::class.java)
            ActivityStack.getInstance().finishActivity(CardPayResultActivity::class.java)
        }
    }

    override fun initView() {
        with(binding) {
            // With an unknown code, e.g. 0, no branch runs. The layout keeps whatever the XML
            // sets, and playAnimation is still called.
            when (getResultCode()) {
                RESULT_OK -> {
                    lottieView.setAnimation(R.raw.lottie_dialog_ok)
                    titleText.text = getString(R.string.authentication_completed)
                    descriptionText.text = getString(R.string.you_hava_successfully_using_v_card)
                }
                RESULT_ERROR -> {
                    lottieView.setAnimation(R.raw.lottie_dialog_error)
                    titleText.text = getString(R.string.authentication_failed)
                    descriptionText.text = getString(R.string.for_security_resons_this_thank_your_understanding)
                }
                RESULT_EXCEPTION -> {
                    lottieView.setAnimation(R.raw.lottie_dialog_error)
                    titleText.text = getString(R.string.authentication_error)
                    descriptionText.text = getString(R.string.something_wrong_with_please_thank_your_understanding)
                }
                RESULT_TIME_OUT -> {
                    lottieView.setAnimation(R.raw.lottie_dialog_warning)
                    titleText.text = getString(R.string.authentication_timed_out)
                    descriptionText.text = getString(R.string.please_head_to_thank_your_understanding)
                }
            }
            // Plays whichever animation the branch above set. It runs after the when so that all
            // four cases share one call.
            lottieView.playAnimation()

            confirmButton.setOnClickListener { onCloseClick(this@CardPayResultActivity, it) }
        }
    }

    private fun getResultCode(): Int {
        return resultCodeLazy.value
    }
}
