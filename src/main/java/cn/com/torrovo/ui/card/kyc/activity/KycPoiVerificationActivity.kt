/*
 * Runs the identity (POI) step of a card KYC flow as a three-page pager that the user cannot
 * swipe. Pages advance only when the view model emits on nextLiveData, and go back only through
 * the system back handler or the header back button. Launch extras are copied into the view model
 * in onRestoreData, and initView then opens the pager at the stored jumpIndex. Going back from the
 * first page, or tapping the header's second end icon, asks the user to confirm leaving. When the
 * view model reports a submit result, a refresh event is posted and the result screen replaces
 * this one.
 */
package cn.com.torrovo.ui.card.kyc.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import cn.com.torrovo.data.card.OpenCardBean
import cn.com.torrovo.data.kyc.KycExitDataBean
import cn.com.torrovo.data.kyc.KycResultBean
import cn.com.torrovo.page.customerservice.HelpCenterActivity
import cn.com.torrovo.ui.card.kyc.fragment.KycPoiVerificationApplicantFragment
import cn.com.torrovo.ui.card.kyc.fragment.KycPoiVerificationDocumentFragment
import cn.com.torrovo.ui.card.kyc.fragment.KycPoiVerificationUploadFragment
import cn.com.torrovo.ui.card.kyc.vm.KycPoiVerificationViewModel
import cn.com.torrovo.util.KeyboardUtil
import org.greenrobot.eventbus.EventBus
import unnamed.KycExitDialogHelper
import unnamed.KycPoiVerificationBinding
import unnamed.LogUtil
import unnamed.bindFragments
import unnamed.getAttrColor

class KycPoiVerificationActivity :
    BaseMvvmActivity<KycPoiVerificationBinding, KycPoiVerificationViewModel>() {

    //dark #1e1e1e light #ffffff
    private val themeColor by lazy {
        // Resolved from the current theme on first use, so it follows the light or dark palette,
        // and it highlights text in the exit dialog.
        getAttrColor(R.attr.color_c1e1e1e_cffffff)
    }

    /**
     * List order fixes the page indices: 0 applicant, 1 document, 2 upload. A jumpIndex of 1 sent
     * from the result screen therefore lands on the document page.
     */
    val fragments: List<Fragment> by lazy {
        listOf(
            KycPoiVerificationApplicantFragment.newInstance(),
            KycPoiVerificationDocumentFragment.newInstance(),
            KycPoiVerificationUploadFragment.newInstance()
        )
    }

    /**
     * Steps back one page; page 0 has nothing before it, so the exit confirmation is shown
     * instead.
     */
    private fun goToPreviousPage() {
        val currentItem = binding.viewPager.currentItem

        if (currentItem == 0) {
            showExitConfirmDialog()
        } else {
            binding.viewPager.currentItem = currentItem - 1
        }
    }

    override fun initView() {
        val attachedFragments = fragments

        binding.viewPager.bindFragments(
            fragments = attachedFragments,
            tabTitles = ArrayList(),
            fragmentManager = supportFragmentManager,
            lifecycleOwner = this,
        )

        // Keeping every page (3 here) within the offscreen limit stops ViewPager2 from tearing
        // pages down as the user moves between them.
        binding.viewPager.offscreenPageLimit = attachedFragments.size

        // Swiping is disabled, so a page can only change through the view model's next signal or
        // the back paths, and no step can be skipped by gesture.
        binding.viewPager.isUserInputEnabled = false

        // Relies on onRestoreData having already copied the launch extra into jumpIndex, which is
        // 0 when absent.
        binding.viewPager.currentItem = viewModel.jumpIndex
    }

    override fun enableBackHandler(): Boolean {
        return true
    }

    override fun onInitListener() {
        viewModel.nextLiveData.observe(this) {
            val adapter = binding.viewPager.adapter
            if (adapter != null) {
                val size = adapter.itemCount
                val currentItem = binding.viewPager.currentItem
                LogUtil.log("KycPoiVerificationActivity", "size:$size, currentItem:$currentItem")
                KeyboardUtil.hideSoftInput(window)
                // Clamped to the last index: with 3 pages, a next signal on page 2 stays on page 2
                // instead of going out of range.
                val nextIndex = currentItem + 1
                if (nextIndex < size) {
                    binding.viewPager.currentItem = nextIndex
                } else {
                    binding.viewPager.currentItem = size - 1
                }
            }
        }

        viewModel.submitStateResultLiveData.observe(this) {

            LogUtil.log("KycPoiVerificationActivity", "进入poi 进结果页")

            // Broadcasts a plain string on the default EventBus so that subscribers can reload KYC
            // state before this screen closes.
            EventBus.getDefault().post("kyc_verification_state_refresh")

            // Status and notes come from walletPoi. A null result passes a null status, which the
            // result screen treats as under review.
            KycResultActivity.launch(
                this, KycResultBean(
                    kycType = "kyc_type_poi",
                    status = it?.walletPoi?.status,
                    cardBean = viewModel.cardBean,
                    processedNotes = it?.walletPoi?.processedNotes
                )
            )

            // Finishing keeps the submitted form out of the back stack behind the result screen.
            this.finish()
        }
    }

    override fun onBackPressedHandled() {
        goToPreviousPage()
    }

    override fun initData2() {
        viewModel.requestGetAllLastProof(false)
        viewModel.requestGetDataApi()
    }

    override fun onRestoreData(savedInstanceState: Bundle?) {
        val intent = intent
        // A missing intent or extra falls back to page 0.
        viewModel.jumpIndex = intent?.getIntExtra("key_jump_index", 0) ?: 0
        viewModel.cardLevel = intent?.getStringExtra("key_card_info")
        viewModel.cardBean = intent?.getParcelableExtra("key_card_data")
    }

    override fun onAfterInit() {
        binding.viewPager.registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                val adapter = binding.viewPager.adapter
                if (adapter != null) {
                    val size = adapter.itemCount
                    val progress = if (position == size - 1) {
                        100
                    } else {
                        // This uses integer division. With 3 pages, 100 / 3 = 33, so pages 0 and 1
                        // show 33 and 66, and the last page is forced to 100 above to absorb the
                        // remainder.
                        100 / size * (position + 1)
                    }
                    binding.progressBar.progress = progress
                }
            }
        })

        binding.headerBar.setBackClickListener {
            goToPreviousPage()
        }

        binding.headerBar.setEndIconClickListener {
            openActivity(HelpCenterActivity::class.java)
        }

        binding.headerBar.setEndIcon1ClickListener {
            showExitConfirmDialog()
        }
    }

    private fun showExitConfirmDialog() {

        val (contentBuilder, tipsBuilder) = KycExitDialogHelper.getApplyCardText(
            context = this,
            cardBean = viewModel.cardBean,
            highlightColor = themeColor
        )

        // On confirm, RESULT_OK is set before finishing, so a caller that started this screen for
        // a result can see that the user chose to exit.
        KycExitDialogHelper.showExitDialog(
            kycExitDataBean = KycExitDataBean(
                cardLevel = viewModel.cardLevel,
                isPoi = true,
                isUpgrade = false,
                title = getString(R.string.applying_for_new_card),
                content1 = contentBuilder,
                content2 = tipsBuilder
            ),
            context = this,
            onEnsureClick = {
                setResult(Activity.RESULT_OK)
                finish()
            }
        )
    }

    companion object {

        /**
         * Builds the same intent that launch sends, for callers that start the activity
         * themselves; jumpIndex defaults to the first page.
         */
        fun createIntent(
            context: Context,
            jumpIndex: Int = 0,
            cardLevel: String?,
            cardBean: OpenCardBean?
        ): Intent {
            return Intent(context, KycPoiVerificationActivity::class.java).apply {
                putExtra("key_jump_index", jumpIndex)
                putExtra("key_card_info", cardLevel)
                putExtra("key_card_data", cardBean)
            }
        }

        fun launch(
            context: Context?,
            jumpIndex: Int,
            cardLevel: String?,
            cardBean: OpenCardBean?
        ) {
            // A null context turns the launch into a no-op.
            val appContext = context ?: return
            appContext.startActivity(
                Intent(appContext, KycPoiVerificationActivity::class.java).apply {
                    putExtra("key_jump_index", jumpIndex)
                    putExtra("key_card_info", cardLevel)
                    putExtra("key_card_data", cardBean)
                }
            )
        }

    }
}
