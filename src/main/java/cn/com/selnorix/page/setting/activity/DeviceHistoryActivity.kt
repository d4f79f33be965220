/*
 * Shows the signed-in user's device history. initData shows the loader and requests the list with
 * the login token, and handleBean puts a successful result into the adapter. A link under the list
 * opens the change-password screen and closes this one.
 */
package cn.com.selnorix.page.setting.activity

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import cn.com.selnorix.R
import cn.com.selnorix.common.base.activity.BaseActivity
import cn.com.selnorix.data.account.DeviceHistoryBean
import cn.com.selnorix.profile.activity.changeLoginPWD.ChangeLoginPWDActivity
import unnamed.ActivityDeviceHistoryBinding
import unnamed.AnalyticsTracker2
import unnamed.ApiClient
import unnamed.DeviceHistoryAdapter
import unnamed.FontUtils
import unnamed.ResponseCallback
import unnamed.RxHelper
import unnamed.ScreenUtils
import unnamed.SpaceItemDecoration
import unnamed.ThemeManager
import unnamed.UserSession
import unnamed.te2

class DeviceHistoryActivity : BaseActivity() {

    private val binding: ActivityDeviceHistoryBinding by lazy {
        ActivityDeviceHistoryBinding.inflate(layoutInflater)
    }
    /**
     * Created lazily and handed to the RecyclerView in initViews, so handleBean fills the same
     * instance that the list displays.
     */
    private val adapter: DeviceHistoryAdapter by lazy { DeviceHistoryAdapter() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
    }

    /**
     * The page-view event is sent on every resume, so returning from another screen counts as a
     * new view.
     */
    override fun onResume() {
        super.onResume()
        AnalyticsTracker2.getInstance().trackEvent("general_device_history_page_view")
    }

    override fun initData() {
        super.initData()
        showLoading()
        loadDeviceHistory()
    }

    override fun initViews() {
        super.initViews()
        binding.layoutTitle.ivBack.setOnClickListener {
            finish()
        }
        binding.layoutTitle.tvTitle.text = getString(R.string.device_history)

        // The link colour comes from the current theme attribute. Tapping it opens
        // ChangeLoginPWDActivity, logs the click and closes this screen, so leaving the password
        // screen does not return here.
        binding.tvChangePassword.setLinkSpan(
            getString(R.string.change_your_account_password),
            ThemeManager.getInstance().getAttrColor(context, R.attr.color_cb81d1d1d_cd2fc61)) {
            openActivity(ChangeLoginPWDActivity::class.java)
            AnalyticsTracker2.getInstance().trackEvent("general_device_history_change_password_button_click")
            finish()
        }
        val typeface = FontUtils.getFont(context, R.font.at_hauss_retina)
        binding.tvChangePassword.typeface=typeface
        binding.recyclerView.run {
            layoutManager = LinearLayoutManager(this@DeviceHistoryActivity)
            adapter = this@DeviceHistoryActivity.adapter
            // Puts 16 dp of spacing, converted to pixels, between list items.
            addItemDecoration(SpaceItemDecoration(ScreenUtils.dp2px(16)))
        }
    }

    private fun loadDeviceHistory() {
        // The subscription is added to getDisposables in onSubscribed; on error only the loader is
        // hidden and the list stays as it was.
        RxHelper.subscribe(ApiClient.getService().queryDeviceHistory(UserSession.getLoginToken()), object : ResponseCallback<DeviceHistoryBean>() {
            override fun onSuccess(data: DeviceHistoryBean?) {
                handleBean(data)
            }

            override fun onSubscribed(disposable: te2?) {
                getDisposables().add(disposable);
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                hideLoading()
            }
        })
    }

    private fun handleBean(bean: DeviceHistoryBean?) {
        // The loader is hidden for every response; the list is filled only for resultCode "V00000".
        // A null bean or any other code leaves the list as it is.
        hideLoading()
        when (bean?.resultCode) {
            "V00000" -> {
                adapter.setList(bean?.data?.obj)
            }
        }
    }
}
