package unnamed

import android.app.Activity
import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import cn.com.torrovo.R
import cn.com.torrovo.data.card.OpenCardBean
import cn.com.torrovo.data.kyc.KycExitDataBean
import cn.com.torrovo.widget.dialog.CenterActionDialog

/**
 * 卡片 KYC 流程中途退出的挽留弹窗与其文案
 */
object KycExitDialogHelper {

    /**
     * The texts of the card being applied for: "Complete the address get the <card>." with the
     * card's name in [highlightColor], and the new-card bonus line ("" when the card has none).
     * Tier "1" and "2" cards are platinum, every other tier black diamond.
     */
    fun getApplyCardText(context: Context, cardBean: OpenCardBean?, highlightColor: Int): Pair<CharSequence, CharSequence> {
        val cardName = context.getString(
            if (cardBean?.tierCode == "1" || cardBean?.tierCode == "2") R.string.platinum_card else R.string.black_diamond_card
        )
        val content = SpannableStringBuilder(context.getString(R.string.complete_the_address_get_the)).append(" ")
        val start = content.length
        content.append(cardName)
        content.setSpan(ForegroundColorSpan(highlightColor), start, content.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        content.append(".")
        val bonus = cardBean?.applyBonus
        val bonusText = if (bonus.isNullOrBlank() || NumberFormatUtils.compare(bonus, 0) == 0) {
            ""
        } else {
            "${context.getString(R.string.apply_new_card_bonus)}: $bonus ${cardBean?.bonusCurrency.ifNull()}".trim()
        }
        return Pair(content, bonusText)
    }

    /**
     * Asks whether to leave the verification. Leaving runs [onEnsureNotUpgrade] (the caller's
     * follow-up for a new-card application) and then [onEnsureClick]; staying only closes the
     * dialog.
     */
    fun showExitDialog(
        kycExitDataBean: KycExitDataBean,
        context: Activity,
        onEnsureClick: () -> Unit,
        onEnsureNotUpgrade: () -> Unit = { }
    ) {
        CenterActionDialog.CenterActionDialogBuilder(context)
            .setTitle(kycExitDataBean.title)
            .setContent(buildContent(kycExitDataBean))
            .setStartText(context.getString(R.string.leave))
            .setEndText(context.getString(R.string.tv_continue))
            .setOnStartListener {
                onEnsureNotUpgrade()
                onEnsureClick()
            }
            .build()
            .showDialog()
    }

    /**
     * Offers to finish the address step: continuing runs [goSubmit], leaving runs [goContract].
     */
    fun show(data: KycExitDataBean, activity: Activity, goSubmit: () -> Unit, goContract: () -> Unit) {
        CenterActionDialog.CenterActionDialogBuilder(activity)
            .setTitle(data.title)
            .setContent(buildContent(data))
            .setStartText(activity.getString(R.string.leave))
            .setEndText(activity.getString(R.string.tv_continue))
            .setOnStartListener { goContract() }
            .setOnEndListener { goSubmit() }
            .build()
            .showDialog()
    }

    private fun buildContent(data: KycExitDataBean): CharSequence {
        val content = SpannableStringBuilder(data.content1 ?: "")
        val second = data.content2
        if (!second.isNullOrEmpty()) {
            if (content.isNotEmpty()) content.append("\n")
            content.append(second)
        }
        return content
    }
}
