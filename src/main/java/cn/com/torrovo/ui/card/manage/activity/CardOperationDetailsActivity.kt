/*
 * Displays one card-operation history record that was passed as a Parcelable in the launch intent.
 * `start` puts the bean in the intent, `onRestoreData` reads it back into a field, and `initView`
 * maps its codes to labels and fills the text views. Every field read tolerates a null bean by
 * showing a placeholder or a default.
 */
package cn.com.torrovo.ui.card.manage.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingActivity
import cn.com.torrovo.data.card.CardOperationHistoryItemBean
import unnamed.ActivityCardOperationDetailsBinding
import unnamed.DateFormatter
import unnamed.Tracker

/**
 * [VCard] 历史操作记录详情页
 */
class CardOperationDetailsActivity : BaseMvvmBindingActivity<ActivityCardOperationDetailsBinding>() {

    companion object Launcher {
        private const val KEY_CARD_OPERATION_HISTORY_BEAN = "key_card_operation_history_bean"

        /**
         * 启动
         */
        fun start(context: Context?, bean: CardOperationHistoryItemBean?) {
            if (context != null) {
                val intent = Intent(context, CardOperationDetailsActivity::class.java)
                // bean may be null. The details screen still opens and shows placeholders.
                intent.putExtra(KEY_CARD_OPERATION_HISTORY_BEAN, bean)

                context.startActivity(intent)
            }
        }
    }

    /**
     * 卡片操作记录实体信息
     */
    private var bean: CardOperationHistoryItemBean? = null

    override fun onRestoreData(savedInstanceState: Bundle?) {
        bean = intent.getParcelableExtra(KEY_CARD_OPERATION_HISTORY_BEAN)
    }

    override fun initView() {
        // Codes 1 to 5 map to labels. Any other code, or a null bean, shows "-".
        binding.typeText.text = when (bean?.operationType) {
            1 -> getString(R.string.apply_for_card)
            2 -> getString(R.string.freeze_card)
            3 -> getString(R.string.unfreeze_card)
            4 -> getString(R.string.terminate_card)
            5 -> getString(R.string.upgrade_card)
            else -> "-"
        }
        // Only the string "0" counts as virtual. Any other value, including a null bean, shows
        // "Physical".
        binding.cardTypeText.text = if (bean?.cardType == "0") {
            "Virtual"
        } else {
            "Physical"
        }
        binding.cardNoText.text = bean?.cardNo
        // A null bean or time formats as 0L, that is, the epoch in the device time zone.
        binding.timeText.text = DateFormatter.format(bean?.createTimeMillis ?: 0L, "yyyy-MM-dd HH:mm:ss")
        binding.noteText.text = bean?.note ?: "-"
        // Always shows the success label, whatever the record contains.
        binding.statusText.text = getString(R.string.card_successful)

        // Sends this tracking event each time initView runs.
        Tracker.track("CardOperationHistoryPage_View")
    }

}
