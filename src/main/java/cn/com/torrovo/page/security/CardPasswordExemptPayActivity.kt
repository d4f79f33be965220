/*
 * Screen for turning password-free card payment on or off, using setting data taken from the
 * intent into the view model. Turning it on needs the agreement box ticked. It then requests bind
 * info, and the bind-info result picks biometric signing or OTP. An OTP outcome comes back through
 * EventBus in onMsgEvent. Turning it off calls the update straight away. When the view model's
 * flow reports a successful open or close result, the screen switches to its result layout and
 * posts a change event on EventBus. EventBus registration in onRestoreData is paired with
 * unregistering in onDestroy.
 */
package cn.com.torrovo.page.security

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import androidx.lifecycle.lifecycleScope
import cn.com.torrovo.R
import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import cn.com.torrovo.data.card.CardPaySettingData
import cn.com.torrovo.data.card.CardUpdatePaymentSettingData
import cn.com.torrovo.data.card.OtpNoticeBean
import cn.com.torrovo.page.html.NewHtmlActivity
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.ThreadMode
import unnamed.ActivityCardPasswordExemptPayBinding
import unnamed.BiometricSigner
import unnamed.BusinessCode
import org.greenrobot.eventbus.EventBus
import unnamed.KeyStoreHelper
import unnamed.OtpVerifyManager
import org.greenrobot.eventbus.Subscribe
import unnamed.ThemeHelper
import unnamed.ThemeUtils
import unnamed.UrlConfig
import unnamed.UserSession

class CardPasswordExemptPayActivity :
    BaseMvvmActivity<ActivityCardPasswordExemptPayBinding, CardPasswordExemptPayViewModel>() {

    /**
     * Once true, the next button only finishes the screen.
     */
    private var isResultShown = false
    /**
     * Lazily resolved theme color for the terms link text.
     */
    private val textColor by lazy { ThemeUtils.getAttrColor(this, R.attr.color_c1e1e1e_cebffffff) }

    /**
     * Called only after the update result reports true. The event tag picks the disabled or
     * enabled wording and is passed on in the broadcast.
     */
    private fun updateUiAfterStateChange(eventTag: String?) {
        isResultShown = true
        binding.layoutSetting.visibility = View.GONE
        binding.layoutAgreement.visibility = View.GONE
        binding.layoutResult.visibility = View.VISIBLE

        binding.tvNext.text = getString(R.string.confirm)
        binding.tvNext.setBackgroundResource(R.drawable.draw_shape_c1e1e1e_cebffffff_r100)
        binding.tvNext.setTextColor(
            ThemeUtils.getAttrColor(
                this,
                R.attr.color_cebffffff_c1e1e1e
            )
        )


        // For the final result screen
        if (eventTag == EVENT_KEY_CLOSE_RESULT) {
            binding.tvResultTitle.text = getString(R.string.password_exempt_pay_is_disabled)
            binding.tvResultTip.text = getString(R.string.you_can_go_service_enable_anytime)
        } else {
            binding.tvResultTitle.text = getString(R.string.password_exempt_pay)
            binding.tvResultTip.text = getString(R.string.you_can_go_service_disable_anytime)
        }

        // Lets other subscribers know the setting changed; the data tells whether it was opened or
        // closed.
        EventBus.getDefault().post(DataEvent(EVENT_KEY_RESULT, eventTag))
    }

    companion object {
        /**
         * Tag sent with OTP verify requests and matched in onMsgEvent to pick out this screen's
         * OTP result.
         */
        private const val EVENT_KEY_CARD_MSG = "CARD_OPEN_PASSWORD_EXEMPT_EVENT"
        private const val KEY_CARD_SETTING_DATA = "key_card_setting_data"

        /**
         * These three tags are matched against events collected from viewModel.eventFlow.
         */
        private const val EVENT_KEY_BIND_INFO_RESULT = "EVENT_KEY_BIND_INFO_RESULT"
        private const val EVENT_KEY_CLOSE_RESULT = "EVENT_KEY_CLOSE_RESULT"
        private const val EVENT_KEY_OPEN_RESULT = "EVENT_KEY_OPEN_RESULT"
        private const val EVENT_KEY_RESULT = "notice_card_password_exempt_change"


        /**
         * A null context does nothing. Null data is allowed, but then the screen keeps its layout
         * defaults and the next button does nothing.
         */
        fun start(context: Context?, data: CardPaySettingData?) {
            if (context == null) return
            val intent = Intent(context, CardPasswordExemptPayActivity::class.java)
            intent.putExtra(KEY_CARD_SETTING_DATA, data)
            context.startActivity(intent)
        }
    }

    /**
     * The single-argument getParcelableExtra is deprecated on newer Android versions.
     */
    @Suppress("DEPRECATION")
    override fun onRestoreData(savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)
        viewModel.cardPaySettingData = intent.getParcelableExtra(KEY_CARD_SETTING_DATA)
    }

    override fun initView() {
        val cardPaySettingData = viewModel.cardPaySettingData
        if (cardPaySettingData != null) {
            // Comparing the string form treats a value of 1 and "1" alike. Any other value,
            // including null ("null"), takes the enable branch.
            if (cardPaySettingData.isFrictionless.toString() != "1") { //without,need open secute model
                binding.layoutAgreement.visibility = View.VISIBLE
                binding.tvNext.text = getString(R.string.enable)
                binding.tvTip.text =
                    getString(R.string.turn_on_password_payment_certain_conditions)
            } else { // with ,need close it
                binding.layoutAgreement.visibility = View.GONE
                binding.tvNext.text = getString(R.string.disable)
                binding.tvTip.text =
                    getString(R.string.by_disabling_password_this_service)
            }
        }
        // The terms text is set up even when no setting data arrived.
        setupTermsText()
    }

    private fun setupTermsText() {
        val termsText = getString(R.string.terms_and_conditions)
        val fullText = getString(R.string.i_read_and_x_exempt_pay, termsText)
        // If the terms phrase is not found inside the formatted sentence, the sentence is shown as
        // plain text with no link.
        val startIndex = fullText.indexOf(termsText)

        if (startIndex == -1) {
            binding.tvTerms.text = fullText
            return
        }

        val endIndex = startIndex + termsText.length
        // Without LinkMovementMethod the ClickableSpan would not receive taps.
        binding.tvTerms.movementMethod = LinkMovementMethod.getInstance()
        val spannableString = SpannableString(fullText)
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(view: View) {
                NewHtmlActivity.startPage(
                    this@CardPasswordExemptPayActivity,
                    UrlConfig.getTermsUrl()
                )
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = true
                // Together with the transparent highlightColor below, this removes the colored box
                // shown while the link is pressed.
                ds.bgColor = Color.TRANSPARENT
                ds.color = textColor
            }
        }

        // The span covers exactly the terms phrase, from startIndex up to endIndex exclusive.
        spannableString.setSpan(clickableSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        binding.tvTerms.text = spannableString
        binding.tvTerms.highlightColor = Color.TRANSPARENT
    }

    private fun requestBindInfo() {
        viewModel.requestUserBindInfoApi()
    }

    override fun onInitListener() {

        // Collection runs in lifecycleScope, so it stops when the activity is destroyed.
        lifecycleScope.launch {
            viewModel.eventFlow.collect { dataEvent ->
                if (dataEvent !is DataEvent) {
                    return@collect
                }
                when (dataEvent.tag) {
                    EVENT_KEY_BIND_INFO_RESULT -> {
                        // Only a Boolean true takes this branch; false, null or any other data
                        // goes straight to OTP.
                        if (dataEvent.data == true) {
                            hideLoading()
                            // Looks up the private key stored under the current user's key alias.
                            val secretKey = KeyStoreHelper.getPrivateKey(UserSession.getKeyAlias())
                            // With no private key for the alias, OTP verification starts
                            // instead.
                            if (secretKey == null) {
                                OtpVerifyManager.requestVerify(
                                    BusinessCode.CARD_OPEN_PASSWORD_EXEMPT,
                                    eventTag = EVENT_KEY_CARD_MSG
                                )
                            }
                            secretKey?.let {
                                // A successful biometric signature enables the setting with the
                                // signature, an empty srcId and verifyMethod "0".
                                BiometricSigner.INSTANCE.authenticateWithSignature(
                                    this@CardPasswordExemptPayActivity,
                                    it,
                                    getString(R.string.biometric_verification),
                                    { signature ->
                                        viewModel.updatePaySettingApi(
                                            isFrictionless = 1,
                                            srcId = "",
                                            sign = signature,
                                            verifyMethod = "0"
                                        )
                                    },
                                    { errorCode, errString ->
                                        if (errorCode == 7) {
                                            // Only error code 7 falls back to OTP; any other
                                            // biometric error leaves the screen as it is.
                                            OtpVerifyManager.requestVerify(
                                                BusinessCode.CARD_OPEN_PASSWORD_EXEMPT,
                                                eventTag = EVENT_KEY_CARD_MSG
                                            )
                                        }
                                    },
                                    null
                                )
                            }
                        } else {
                            OtpVerifyManager.requestVerify(
                                BusinessCode.CARD_OPEN_PASSWORD_EXEMPT,
                                eventTag = EVENT_KEY_CARD_MSG
                            )
                        }
                    }

                    EVENT_KEY_CLOSE_RESULT -> {
                        // The safe cast means data of another type, or a result that is not true,
                        // leaves the screen unchanged.
                        val tag = dataEvent.data as? CardUpdatePaymentSettingData
                        if (tag?.result == true) {
                            updateUiAfterStateChange(EVENT_KEY_CLOSE_RESULT)
                        }
                    }

                    EVENT_KEY_OPEN_RESULT -> {
                        val tag = dataEvent.data as? CardUpdatePaymentSettingData
                        if (tag?.result == true) {
                            updateUiAfterStateChange(EVENT_KEY_OPEN_RESULT)
                        }
                    }
                }
            }
        }
    }

    /**
     * Balances the register call made in onRestoreData.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMsgEvent(dataEvent: DataEvent) {
        // The OTP outcome enables the setting with the returned srcId (empty if null), an empty
        // signature and verifyMethod "1". Data that is not an OtpNoticeBean is ignored.
        if (dataEvent.tag == EVENT_KEY_CARD_MSG) {
            val bean = dataEvent.data as? OtpNoticeBean ?: return
            viewModel.updatePaySettingApi(
                isFrictionless = 1,
                srcId = bean.srcId ?: "",
                sign = "",
                verifyMethod = "1"
            )
        }
    }

    override fun onAfterInit() {
        // The checkbox only restyles the button; the click handler checks isChecked itself before
        // requesting.
        binding.cbAgree.setOnCheckedChangeListener { button, isChecked ->
            if (isChecked) {
                binding.tvNext.setBackgroundResource(R.drawable.draw_shape_c1e1e1e_cebffffff_r100)
                binding.tvNext.setTextColor(ThemeUtils.getAttrColor(this, R.attr.color_cebffffff_c1e1e1e))
            } else {
                binding.tvNext.setBackgroundResource(R.drawable.draw_shape_c1f1e1e1e_c1fffffff_r100)
                binding.tvNext.setTextColor(ThemeUtils.getAttrColor(this, R.attr.color_c1e1e1e_cebffffff))
            }
        }
        binding.tvNext.setOnClickListener { view ->
            val cardPaySettingData = viewModel.cardPaySettingData ?: return@setOnClickListener
            // After a result is shown the button reads Confirm, so a tap just closes the screen.
            if (isResultShown) {
                finish()
                return@setOnClickListener
            }
            // Enabling needs the agreement ticked; an unticked tap does nothing.
            if (cardPaySettingData.isFrictionless.toString() != "1") { // without,need
                // open
                if (binding.cbAgree.isChecked) {
                    requestBindInfo()
                }
            } else {
                // Disabling sends isFrictionless 0 with empty srcId, sign and verifyMethod, with
                // no verification step and no agreement check.
                viewModel.updatePaySettingApi(0, "", "", "")
            }
        }
    }

}
