/*
 * Shows a signal provider's profile page. It reads the provider id from the launching intent, asks
 * the view model to load the details, and fills the header, the counters and a single strategies
 * tab each time the details LiveData emits. initData2 sends the id stored by onRestoreData, so
 * that hook must run first or a null id is sent. Each emission runs bindUserInfo, which also
 * pushes the strategies into the shared fragment and decides whether the signal-center button and
 * the not-public dialog appear. The collapsing app bar switches the title between empty and the
 * nickname.
 */
package cn.com.torrovo.signals.stsignal.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import cn.com.torrovo.page.customerservice.HelpCenterActivity
import cn.com.torrovo.signals.stsignal.center.activity.StSignalCenterActivity
import cn.com.torrovo.signals.stsignal.fragment.StSignalStrategyListFragment
import cn.com.torrovo.signals.stsignal.viewmodel.StSignalDetailsViewModel
import cn.com.torrovo.widget.dialog.BottomContentDialog
import cn.com.torrovo.widget.dialog.CenterActionDialog
import com.google.android.material.appbar.AppBarLayout
import kotlin.math.abs
import unnamed.ExpandStatus
import unnamed.ImageLoader
import unnamed.IndicatorStyle
import unnamed.StSignalDetailsBinding
import unnamed.TabHelper
import unnamed.TextFormatUtils
import unnamed.UserSession
import unnamed.ViewClickUtils
import com.brand.config.R as BrandR

@SuppressLint("SetTextI18n")
class StSignalDetailsActivity : BaseMvvmActivity<StSignalDetailsBinding, StSignalDetailsViewModel>() {
    companion object {
        /**
         * Stores the id under "st_user_id", the key onRestoreData reads back; a null id is passed
         * through unchanged.
         */
        fun start(context: Context, userId: String?) {
            val intent = Intent(context, StSignalDetailsActivity::class.java)
            intent.putExtra("st_user_id", userId)
            context.startActivity(intent)
        }
    }
    /**
     * Lazy single instance, so the pager page and bindUserInfo work on the same fragment.
     */
    val strategyListFragment by lazy { StSignalStrategyListFragment() }

    /**
     * The builder is reused, and each description dialog sets new content and calls build again.
     */
    val contentDialogBuilder by lazy { BottomContentDialog.BottomContentDialogBuilder(this) }
    private var stUserId: String? = null

    override fun onRestoreData(savedInstanceState: Bundle?) {
        // Reads the intent rather than savedInstanceState; the activity keeps its intent when it
        // is recreated.
        stUserId = intent.getStringExtra("st_user_id")
    }

    override fun initView() {
        // ViewPager2 hosts its pages in an inner RecyclerView at child 0; the type check makes
        // this a no-op otherwise.
        val mRecyclerView = binding.viewPager2.getChildAt(0)
        if (mRecyclerView is RecyclerView) {
            mRecyclerView.overScrollMode = View.OVER_SCROLL_NEVER
        }
        setupTabs()
        // Shows the launcher icon until bindUserInfo loads the real avatar.
        ImageLoader.loadImage(this, BrandR.mipmap.ic_launcher, binding.ivAvatar)
    }

    private fun setupTabs() {
        // Fragments and titles are matched by index, giving exactly one tab.
        val fragments = arrayListOf<Fragment>(strategyListFragment)

        val titles = arrayListOf<String>().apply {
            add(getString(R.string.strategies))
        }
        TabHelper.setupViewPager(binding.viewPager2, fragments, titles, supportFragmentManager, this)
        TabHelper.bindTabLayout(
            binding.tabLayout,
            binding.viewPager2,
            titles,
            IndicatorStyle.LINE_INDICATOR
        )
    }

    override fun onInitListener() {
        // The emitted value is ignored; bindUserInfo re-reads the current value itself.
        viewModel.signalDetailsLiveData.observe(this) {
            bindUserInfo()
        }
    }

    override fun onAfterInit() {
        // Clear the title while the app bar is not fully collapsed, and show the nickname once it is
        binding.appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { mAppBarLayout, verticalOffset ->
                if (abs(verticalOffset) < mAppBarLayout.totalScrollRange) {
                    // verticalOffset is zero or negative. With totalScrollRange 300, an offset of
                    // -120 gives 120 < 300, so the title is cleared; at -300 the nickname is
                    // shown.
                    binding.titleBar.setTitle("")
                } else {
                    binding.titleBar.setTitle(viewModel.signalDetailsLiveData.value?.userDto?.nickname ?: "")
                }
            })
        binding.titleBar.setEndIconClickListener {
            openActivity(HelpCenterActivity::class.java)
        }
        binding.tvDescription.setOnExpandStatusListener({
            when (it) {
                ExpandStatus.STATUS_EXPAND -> {
                    showDescriptionDialog()
                }
                else -> {}
            }
        }, false)
        ViewClickUtils.clickNoRepeat(binding.btnSignalCenter) {
            startActivity(StSignalCenterActivity.Companion.buildIntent(this))
        }
    }
    override fun initData2() {
        viewModel.stSignalDetailsApi(stUserId)
    }


    private fun bindUserInfo() {
        val signalDetails = viewModel.signalDetailsLiveData.value ?: return
        signalDetails.userDto?.let { userDto ->
            ImageLoader.loadImage(
                this,
                userDto.avatar,
                binding.ivAvatar,
                BrandR.mipmap.ic_launcher
            )
            binding.tvNickname.text = userDto.nickname
            // This sets the title whatever the collapse state, until the next offset change
            // overrides it.
            binding.titleBar.setTitle(userDto.nickname)

            if (!userDto.country.isNullOrBlank()) {
                binding.tvCountry.visibility = View.VISIBLE
                binding.tvCountry.text = userDto.country
            } else {
                binding.tvCountry.visibility = View.GONE
            }

            binding.tvProviderId.text =
                TextFormatUtils.formatBySeparator(getString(R.string.provider_id) + "：" + userDto.stUserId, "：")

            if (!userDto.description.isNullOrBlank()) {
                binding.tvDescription.visibility = View.VISIBLE
                // The blank check above ensures description is non-null here.
                binding.tvDescription.setContent(userDto.description!!)
            } else {
                binding.tvDescription.visibility = View.GONE
            }

            // Missing copiers default to the number 0. Fans and days are strings defaulting to
            // "0". The strategy count is the list size, or 0 when the list is null.
            binding.tvCopiers.text = (userDto.totalCopiers ?: 0).toString()
            binding.tvFansCount.text = userDto.totalFansCount ?: "0"
            binding.tvStrategyCount.text = (signalDetails.strategies?.size ?: 0).toString()
            binding.tvDaysJoined.text = userDto.daysJoin ?: "0"
        }

        // Runs even when userDto is null; orEmpty gives the fragment an empty list instead of
        // null.
        strategyListFragment.updateList(signalDetails.strategies.orEmpty())

        // Logged in with status true shows the button. Logged in with status false hides it and
        // calls the dialog. Logged out always hides it, and calls the dialog when status is false.
        if (UserSession.isLoggedIn()) {
            if (signalDetails.status) {
                binding.btnSignalCenter.visibility = View.VISIBLE
            } else {
                binding.btnSignalCenter.visibility = View.GONE
                showNotPublicDialog()
            }
        } else {
            binding.btnSignalCenter.visibility = View.GONE
            if (!signalDetails.status) {
                showNotPublicDialog()
            }
        }
    }

    private fun showNotPublicDialog() {
        val signalDetails = viewModel.signalDetailsLiveData.value ?: return
        // The dialog appears only when there are no strategies; a false status with strategies
        // shows nothing. Pressing OK closes this screen.
        if (signalDetails.strategies.isNullOrEmpty()) {
            CenterActionDialog.CenterActionDialogBuilder(this)
                .setContent(getString(R.string.the_signal_provider_not_public))
                .setSingleButton(true)
                .setSingleButtonText(getString(R.string.ok))
                .setOnSingleButtonListener { finish() }
                .build()
                .show()
        }
    }



    private fun showDescriptionDialog() {
        // Returns silently when no details have loaded or the description is null.
        val signalDetails = viewModel.signalDetailsLiveData.value?:return
        val description = signalDetails.userDto?.description?: return
        contentDialogBuilder
            .setContent(description)
            .build()
            .show()
    }
}
