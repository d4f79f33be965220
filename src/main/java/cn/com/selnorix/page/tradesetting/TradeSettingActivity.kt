/*
 * Builds the trade settings screen, with a quick-close switch and a leverage row, and acts as the
 * TradeSettingView that TradeSettingPresenter updates. Tapping the quick-close row asks the
 * presenter to send the opposite of the switch's current state. The switch changes only when the
 * presenter calls setFastCloseChecked after the server accepts. The leverage row opens
 * LeverageActivity, but only for account type "2", and passes the account code and server in the
 * intent extras.
 */
package cn.com.selnorix.page.tradesetting

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import cn.com.selnorix.R
import cn.com.selnorix.common.base.activity.BaseFrameActivity
import cn.com.selnorix.page.user.leverage.LeverageActivity
import unnamed.PreferenceHelper
import unnamed.TradeSettingBinding
import unnamed.TradeSettingView
import unnamed.ToastUtils
import unnamed.UserSession

class TradeSettingActivity : BaseFrameActivity<TradeSettingPresenter, TradeSettingModel>(), TradeSettingView {

    /**
     * Inflated on first access; every later access reuses the same binding.
     */
    private val m_binding by lazy { TradeSettingBinding.inflate(layoutInflater) }
    /**
     * Read from preferences once per activity instance, so the leverage text keeps the value found
     * at first access; a stored "100" is shown as "100:1".
     */
    private val m_leverageKey: String by lazy { PreferenceHelper.getString("leverage_trade") }

    companion object

    override fun setFastCloseChecked(isChecked: Boolean) {
        // The presenter calls this only after a successful server response, so the switch shows
        // the saved state rather than the tapped one.
        m_binding.quickCloseItem.switchButton.isChecked = isChecked
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(m_binding.root)
    }

    override fun initViews() {
        super.initViews()

        m_binding.titleBar.ivBack.setOnClickListener {
            finish()
        }
        m_binding.titleBar.tvTitle.text = getString(R.string.trades)

        with(m_binding.quickCloseItem) {
            tvTitle.text = getString(R.string.quick_close)
            // TextView's textSize setter takes scaled pixels, so this is 16sp.
            tvTitle.textSize = 16f
            // "1" means quick close is switched on
            switchButton.isChecked = TextUtils.equals(
                    "1",
                    UserSession.getFastCloseState()
            )
//------------------------------------------setOnClickListener------------------------------------------//
            root.setOnClickListener {
                (mPresenter as TradeSettingPresenter).setFastClose(!switchButton.isChecked)
            }
        }

        with(m_binding.leverageItem) {
            // When leverage is hidden the row is removed from layout, while its divider becomes
            // invisible and keeps its space.
            root.visibility = if (!UserSession.isLeverageHidden()) View.VISIBLE else View.GONE
            m_binding.leverageDivider.visibility = if (UserSession.isLeverageHidden()) View.INVISIBLE else View.VISIBLE
            tvTitle.text = getString(R.string.leverage)
            tvValue.text = "$m_leverageKey:1"
//------------------------------------------setOnClickListener------------------------------------------//
            root.setOnClickListener {
                // leverage can only be changed for account type "2"
                if (UserSession.getAccountType() != "2") {
                    ToastUtils.showToast(getString(R.string.this_function_is_accounts))
                    return@setOnClickListener
                }

                // Passes the current account code and server on to LeverageActivity as extras.
                val bundle = Bundle()
                bundle.putString("accountCd", UserSession.getAccountCd())
                bundle.putString("accountServer", UserSession.getAccountServer())
                startActivity(Intent(this@TradeSettingActivity, LeverageActivity::class.java).putExtras(bundle))
            }
        }
    }
}
