/*
 * Shows the KYC verification screen: a header with the verified-state text, a completed-count line
 * and the user icon, above a pager that starts with a single standard tab. The icon and state come
 * from the launch extras, and the icon falls back to the session picture. A Plus tab is appended
 * once the shared view model's statusPlus emits a non-empty list. Level data is requested again on
 * every resume and whenever the "socket_kyc_level_changed" event-bus tag arrives. A "level"
 * DataEvent collected from eventFlow rewrites both header texts.
 */
package cn.com.torrovo.profile.activity.kycAuth

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import cn.com.torrovo.R
import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import cn.com.torrovo.data.account.PrimaryDependOnLevel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.UserSession
import unnamed.ActivityKycAuthBinding
import unnamed.ImageLoader
import unnamed.IndicatorStyle
import unnamed.TabHelper
import unnamed.orIfNull

class KycAuthActivity : BaseMvvmActivity<ActivityKycAuthBinding,KycAuthViewModel>() ,View.OnClickListener{
    override fun isEventBusEnabled() = true

    /**
     * Guard that keeps the Plus tab from being added more than once, because statusPlus can emit
     * again after each level request.
     */
    private var plusTabAdded = false

    // Adds the Plus tab once plus levels are available
    private fun showPlusTab(list: MutableList<PrimaryDependOnLevel>?) {
        // A null list, an empty list or an already-added tab leaves the pager unchanged.
        list?.takeIf { it.isNotEmpty() && !plusTabAdded }?.let {
            plusTabAdded = true
            TabHelper.addTab(
                binding.viewPager,
                KycAuthFragment.newInstance("plus"),
                getString(R.string.plus)
            )
        }
    }

    companion object {
        /**
         * The extra keys "icon" and "VerifiedState" must match the keys read by the icon property
         * and initView, and null arguments fall through to the defaults there.
         */
        fun start(context: Context, icon: String? = null, verifiedState: String? = null) {
            val intent = Intent(context, KycAuthActivity::class.java)
            intent.putExtra("icon",icon)
            intent.putExtra("VerifiedState",verifiedState)
            context.startActivity(intent)
        }
    }

    /**
     * Lazy, so the intent is read on first use, and a missing extra falls back to the session user
     * picture.
     */
    private val icon: String? by lazy {
        intent.getStringExtra("icon") ?: UserSession.getUserPic()
    }


    override fun initView() {
        // The completed count is derived from the displayed text: only an exact match with the
        // verified string gives "3", so a passed partially-verified string shows "0".
        binding.tvVerifiedState.text = intent.getStringExtra("VerifiedState") ?: getString(R.string.unverified)
        binding.tvStandardCompleted.text = getString(R.string.x_3_standard_verification_completed,
            if (binding.tvVerifiedState.text == getString(R.string.verified)) { "3" } else "0" )
        // A null icon reaches the loader as an empty string.
        ImageLoader.loadImage(this,icon ?: "",binding.ivIcon)
        // Only the standard tab exists at first, and showPlusTab appends the plus tab later.
        var tabList:MutableList<String> = listOf(getString(R.string.standard)).toMutableList()
        val fragments = listOf<Fragment>(
            KycAuthFragment.newInstance("standard")
        ).toMutableList()

        val vp = binding.viewPager

        TabHelper.setupViewPager(
            vp, fragments, tabList, supportFragmentManager,
            this@KycAuthActivity
        )
        TabHelper.bindTabLayout(
            binding.tabLayout, vp, tabList,
            IndicatorStyle.LINE_INDICATOR
        )
        // Sized from the initial fragment count, which is 1, so a tab added later is not included
        // in this limit.
        vp.offscreenPageLimit = fragments.size
        vp.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
    }


    /**
     * Maps a level to the state text: 3 gives verified, 0 gives unverified, and any other value,
     * including null, gives partially verified, so for example 2 shows partially verified.
     */
    fun getVerificationText(level: Int?) =
        getString(
            when (level) {
                3 -> R.string.verified
                0 -> R.string.unverified
                else -> R.string.partially_verified
            }
        )

    override fun onInitListener() {
        super.onInitListener()
        viewModel.statusPlus.observe(this) {
            showPlusTab(it)
        }
        // flowWithLifecycle collects only while the activity is at least STARTED, and
        // collectLatest cancels handling of an older event when a newer one arrives.
        lifecycleScope.launch {
            viewModel.eventFlow.flowWithLifecycle(lifecycle)
                .collectLatest { event ->
                    when (event) {
                        is DataEvent -> {
                            when (event.tag) {
                                "level" -> {
                                    // Data that is not an Int becomes null here and therefore
                                    // shows partially verified.
                                    binding.tvVerifiedState.text = getVerificationText(event.data as? Int)
                                    binding.tvStandardCompleted.text = getString(R.string.x_3_standard_verification_completed, event.data.orIfNull("0"))
                                }
                            }
                        }
                    }
                }
        }
    }

    /**
     * Issues both view-model requests, so the status is refreshed each time the screen resumes and
     * when the level-change event arrives.
     */
    fun requestLevelData(){
        viewModel.userQueryUserLevelApi()
        viewModel.userMyVerificationCenterApi()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onMsgEvent(eventTag: String) {
        // Tags other than the KYC level change are ignored.
        when (eventTag) {
            "socket_kyc_level_changed" -> {
                requestLevelData()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        requestLevelData()
    }
}
