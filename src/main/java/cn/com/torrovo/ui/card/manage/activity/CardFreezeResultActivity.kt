/*
 * Confirms that a card freeze or unfreeze has finished, using a single boolean passed through the
 * launch intent. `onRestoreData` copies that flag into a field, `initView` chooses the title and
 * description from it, and `onAfterInit` wires the Done button to close the screen.
 */
package cn.com.torrovo.ui.card.manage.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingActivity
import unnamed.ActivityCardFreezeResultBinding

class CardFreezeResultActivity : BaseMvvmBindingActivity<ActivityCardFreezeResultBinding>() {

    companion object Launcher {
        private const val KEY_IS_FREEZE = "key_is_freeze"

        /**
         * 启动
         */
        fun start(context: Context?, isFreeze: Boolean) {
            // A null context makes this a silent no-op, so no screen opens and nothing is
            // reported.
            if (context != null) {
                val intent = Intent(context, CardFreezeResultActivity::class.java)
                intent.putExtra(KEY_IS_FREEZE, isFreeze)

                context.startActivity(intent)
            }
        }

        /**
         * 监听点击 Done 按钮
         */
        fun onDoneClick(target: CardFreezeResultActivity, view: View) {
            target.finish()
        }
    }

    /**
     * Stays false until onRestoreData runs. initView relies on that call having come first, or it
     * always shows the unfreeze text.
     */
    private var isFreeze = false

    override fun onRestoreData(savedInstanceState: Bundle?) {
        // A missing extra reads as false, which shows the unfreeze wording.
        isFreeze = intent.getBooleanExtra(KEY_IS_FREEZE, false)
    }

    override fun initView() {
        if (isFreeze) {
            binding.titleText.text = getString(R.string.card_frozen_successfully)
            binding.descriptionText.text = getString(R.string.your_card_has_any_time)
        } else {
            binding.titleText.text = getString(R.string.card_unfreeze_successfully)
            binding.descriptionText.text = getString(R.string.your_card_has_and_consumption)
        }
    }

    override fun onAfterInit() {
        binding.doneButton.setOnClickListener { onDoneClick(this, it) }
    }
}
