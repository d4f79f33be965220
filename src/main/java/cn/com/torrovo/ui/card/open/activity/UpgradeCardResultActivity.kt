/*
 * Shows the outcome of a card upgrade request from a bean passed in the launching intent. start
 * packs the bean as an extra, onRestoreData reads it back into cardBean, and initView then fills
 * in the yearly amount, the single-payment limit, a fixed progress bar, and either an approved or
 * an under-review message. The confirm button and back both open the card main screen for the
 * bean's card id when a bean is present, and initData2 posts an event on EventBus.
 */
package cn.com.torrovo.ui.card.open.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import cn.com.torrovo.R
import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingActivity
import cn.com.torrovo.data.card.UpgradeCardBean
import cn.com.torrovo.ui.card.main.CardMainActivity
import unnamed.AmountFormatter
import org.greenrobot.eventbus.EventBus
import unnamed.LogUtil
import unnamed.ThemeUtils
import unnamed.UpgradeCardResultBinding

class UpgradeCardResultActivity : BaseMvvmBindingActivity<UpgradeCardResultBinding>() {

    companion object {
        fun start(context: Context, cardBean: UpgradeCardBean?) {
            val intent = Intent(context, UpgradeCardResultActivity::class.java).apply {
                // The key must match the one read in onRestoreData; if a null bean is passed
                // through, initView sets nothing.
                putExtra("key_upgrade_card_data", cardBean)
            }
            context.startActivity(intent)
        }

        // When the amount wraps onto several lines, shrink the whole text
        private fun UpgradeCardResultActivity.applySmallSpan(fullText: String) {
            // lineCount only reflects the text after layout, which is why initView calls this
            // through post; when the text wraps, the split sizing is replaced by one 20dp size
            // over the whole text, amount included.
            if (binding.tvMaxYearlyAmount.lineCount > 1) {
                val spannableString = SpannableString(fullText)
                spannableString.setSpan(AbsoluteSizeSpan(20, true), 0, fullText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                binding.tvMaxYearlyAmount.text = spannableString
            }
        }

        private fun UpgradeCardResultActivity.onCardMainClick() {
            cardBean?.let {
                // A null card id is passed as an empty string; with no bean nothing is opened, but
                // the screen still finishes.
                CardMainActivity.start(this, it.cardId ?: "")
            }
            finish()
        }
    }


    private var cardBean: UpgradeCardBean? = null

    override fun onRestoreData(savedInstanceState: Bundle?) {
        // The bean is read from the launch intent rather than from savedInstanceState.
        cardBean = intent.getParcelableExtra("key_upgrade_card_data")
        LogUtil.log("UpgradeCardResultActivity", "initParam cardBean:$cardBean")
    }

    override fun initView() {
        // Copied into a local so the mutable nullable property can be smart-cast; a null bean
        // leaves every view at its layout default.
        val cardBean = this.cardBean
        if (cardBean != null) {
            val maxAmount = AmountFormatter.format(cardBean.maxYearlyAmt)
            val currency = cardBean.maxYearlyAmtCurrency

            val fullCreditText = "$maxAmount $currency"
            val spannableCredit = SpannableString(fullCreditText)
            // The template always puts a space after the formatted amount, so "5000 USD" gives
            // index 4 and the 20dp span covers " USD", leaving the amount at its layout size; the
            // first space wins if the amount holds one.
            val spaceIndex = fullCreditText.indexOf(" ")
            if (spaceIndex != -1) {
                spannableCredit.setSpan(
                    AbsoluteSizeSpan(20, true),
                    spaceIndex,
                    fullCreditText.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            binding.tvMaxYearlyAmount.text = spannableCredit

            binding.tvMaxYearlyAmount.post {
                applySmallSpan(fullCreditText)
            }

            val maxLimit = "${AmountFormatter.format(cardBean.perMaxPayAmt)} ${cardBean.perMaxPayAmtCurrency}"
            binding.tvSingleMaximum.text = getString(R.string.single_maximum_x, maxLimit)

            // Fixed at 90% of the bar's max whatever the bean holds, e.g. max 100 gives 90.
            binding.progressLimit.progress = (0.9f / 1.0f * binding.progressLimit.max).toInt()

            val upgradeStatus = cardBean.upgradeStatus
            // Only "3" counts as approved; any other value, null included, shows the
            // submitted-and-under-review state.
            if (upgradeStatus == "3") {
                // 3.审核通过
                binding.tvResultTitle.text = getString(R.string.upgrade_successfully)
                binding.tvReviewTip.visibility = View.GONE
            } else {
                // 其它的状态显示都是审核中
                binding.tvResultTitle.text = getString(R.string.upgrade_submit_successfully)

                binding.tvReviewTip.visibility = View.VISIBLE
                val businessDaysNum = "7"
                val businessDays = getString(R.string.x_business_days, businessDaysNum)
                val fullText = getString(R.string.the_application_usually_to_x, businessDays)
                val spannableString = SpannableString(fullText)
                // The color runs from the start of the business-days phrase to the end of the tip,
                // so any text after the phrase is colored too.
                val targetIndex = fullText.indexOf(businessDays)
                val primaryColorId = ThemeUtils.getAttrColor(this, R.attr.color_c1e1e1e_cffffff)
                val colorSpan = ForegroundColorSpan(primaryColorId)
                spannableString.setSpan(colorSpan, targetIndex, fullText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                binding.tvReviewTip.text = spannableString

            }
        }
    }

    override fun enableBackHandler(): Boolean {
        return true
    }

    /**
     * Runs the base back handling first, then opens the card main screen; unlike the confirm
     * button, this method does not call finish itself.
     */
    override fun onBackPressedHandled() {
        super.onBackPressedHandled()
        cardBean?.let {
            CardMainActivity.start(this@UpgradeCardResultActivity, it.cardId ?: "")
        }
    }


    override fun initData2() {
        super.initData2()
        // Any EventBus subscriber receives this under the "notice_card_success" key, with this
        // screen's name as the pair's first value.
        EventBus.getDefault().post(DataEvent("notice_card_success", "UpgradeCardResultActivity" to ""))
    }

    override fun onAfterInit() {
        binding.tvConfirm.setOnClickListener {
            onCardMainClick()
        }
    }
}
