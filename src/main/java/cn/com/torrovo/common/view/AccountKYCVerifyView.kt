/*
 * A LinearLayout that inflates the KYC prompt layout into itself, titles it from a guidance level,
 * and hands taps on either the text or the icon to one callback set by the owner.
 */
package cn.com.torrovo.common.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import cn.com.torrovo.R
import cn.com.torrovo.data.account.KycVerifyLevelGuidance
import unnamed.AccountKycVerifyBinding
import unnamed.clickNoRepeat
import unnamed.toDisplayText
import unnamed.toIntSafe

class AccountKYCVerifyView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private var binding: AccountKycVerifyBinding? = null
    /**
     * Shared by both click handlers; it stays null until setOnVerifyCallback, so taps before that
     * do nothing.
     */
    private var onVerifyCallback: (() -> Unit)? = null

    init {
        binding = AccountKycVerifyBinding.inflate(LayoutInflater.from(context), this)
        binding?.tvGoVerify?.clickNoRepeat { onVerifyTextClick(it) }
        binding?.ivGoVerify?.clickNoRepeat { onVerifyImageClick(it) }
    }

    private fun onVerifyTextClick(@Suppress("UNUSED_PARAMETER") view: View) {
        onVerifyCallback?.invoke()
    }

    private fun onVerifyImageClick(@Suppress("UNUSED_PARAMETER") view: View) {
        onVerifyCallback?.invoke()
    }

    /**
     * Maps a level code to a step name, then wraps it in the complete_x template. Codes 1, 2, 3,
     * 11 and 12 each have a name. Any other code, including whatever toIntSafe yields for a
     * missing level, falls back to the personal details label. For example, level 11 gives
     * complete_x filled with bank_transfer_verification.
     */
    private fun getLevelLabel(levelStatus: Int): String {
        val levelName = when (levelStatus) {
            1 -> context.getString(R.string.personal_details_verification)
            2 -> context.getString(R.string.identity_verification)
            3 -> context.getString(R.string.residency_address_verification)
            11 -> context.getString(R.string.bank_transfer_verification)
            12 -> context.getString(R.string.face_verification)
            else -> context.getString(R.string.personal_details_verification)
        }
        return context.getString(R.string.complete_x, levelName)
    }

    @SuppressLint("SetTextI18n")
    fun setKycVerifyState(guidance: KycVerifyLevelGuidance?) {
        // A null guidance still sets a title, through the fallback in getLevelLabel.
        binding?.tvVerifyTitle?.text = getLevelLabel(guidance?.level.toIntSafe())
        binding?.tvVerifyDesc?.text = guidance?.i18nLevelDesc.toDisplayText()
    }

    fun setOnVerifyCallback(callback: () -> Unit) {
        onVerifyCallback = callback
    }
}
