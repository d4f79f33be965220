/*
 * Drives a three-step proof-of-address flow in a ViewPager2 with swiping turned off, so pages move
 * forward only when the view model posts to nextLiveData and move back only through the header
 * back button or system back. onRestoreData copies the launch extras into the view model and then
 * fires two requests, whose results arrive through the LiveData observers set up in
 * onInitListener. The proof result picks the next screen: the KYC result page, an upgrade-result
 * query, or the open-card result page, and each of these finishes this Activity. On the first
 * page, going back shows an exit dialog whose text depends on fromPage and cardLevel.
 */
package cn.com.torrovo.ui.card.kyc.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannedString
import androidx.core.text.buildSpannedString
import androidx.core.text.color
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import cn.com.torrovo.data.card.OpenCardBean
import cn.com.torrovo.data.card.UpgradeCardBean
import cn.com.torrovo.data.kyc.KycExitDataBean
import cn.com.torrovo.data.kyc.KycResultBean
import cn.com.torrovo.data.kyc.LastIdentifiyProofResultObjBean
import cn.com.torrovo.page.customerservice.HelpCenterActivity
import cn.com.torrovo.ui.card.kyc.fragment.KycPoaVerificationApplicantFragment
import cn.com.torrovo.ui.card.kyc.fragment.KycPoaVerificationDocumentFragment
import cn.com.torrovo.ui.card.kyc.fragment.KycPoaVerificationUploadFragment
import cn.com.torrovo.ui.card.kyc.vm.KycPoaVerificationViewModel
import cn.com.torrovo.ui.card.open.activity.OpenCardResultActivity
import cn.com.torrovo.ui.card.open.activity.UpgradeCardResultActivity
import cn.com.torrovo.ui.card.utils.CardKycRequestHelper
import unnamed.ActivityKycPoaVerificationBinding
import org.greenrobot.eventbus.EventBus
import unnamed.KycExitDialogHelper
import unnamed.LogUtil
import unnamed.ThemeUtils
import unnamed.TabHelper

/**
 * POA认证Activity
 */
class KycPoaVerificationActivity : BaseMvvmActivity<ActivityKycPoaVerificationBinding, KycPoaVerificationViewModel>() {

    /**
     * Resolved from the theme on first read and then cached; it colors the highlighted part of the
     * exit dialog text.
     */
    private val textColor: Lazy<Int> = lazy { ThemeUtils.getAttrColor(this, R.attr.color_c1e1e1e_cffffff) }

    /**
     * Built once per Activity instance. The list order is the page order, so index 0 is where back
     * opens the exit dialog and index 2 is the last step.
     */
    private val fragments: Lazy<List<Fragment>> = lazy {
        listOf(
            KycPoaVerificationApplicantFragment.newInstance(),
            KycPoaVerificationDocumentFragment.newInstance(),
            KycPoaVerificationUploadFragment.newInstance()
        )
    }

    private fun getTextColor(): Int = textColor.value

    private fun getFragments(): List<Fragment> = fragments.value

    override fun onInitListener() {
        // Each emission moves one page forward but stops at the last page: with 3 pages and
        // currentItem 2, nextIndex is 3 and the pager stays on 2. Nothing happens if no adapter is
        // set.
        viewModel.nextLiveData.observe(this) { integer ->
            binding.viewPager.adapter?.apply {
                val size = itemCount
                val currentItem = binding.viewPager.currentItem
                LogUtil.log(
                    "KycPoaVerificationActivity",
                    "size:$size, currentItem:$currentItem"
                )
                val nextIndex = currentItem + 1
                val newIndex = if (nextIndex >= size) {
                    size - 1
                } else {
                    nextIndex
                }
                binding.viewPager.currentItem = newIndex
            }

        }
        viewModel.poaProofResultLiveData.observe(this) {
            LogUtil.log("KycPoaVerificationActivity", "进入poa 认证结果页")
            // Posted before the branch, so listeners refresh their verification state whichever
            // result screen follows.
            EventBus.getDefault().post("kyc_verification_state_refresh")
            // A status of "3" opens the KYC result page with the card data. Any other status,
            // including a null result, goes to the card result flow instead.
            if (it?.status == "3") {
                val kycResultBean = KycResultBean(
                    "kyc_type_poa",
                    status = it?.status ?: "4",
                    cardBean = viewModel.cardBean,
                )
                KycResultActivity.launch(
                    this,
                    kycResultBean,
                    cardLevel = viewModel.cardLevel,
                    cardId = viewModel.cardId,
                    fromPage = viewModel.fromPage ?: ""
                )
                finish()
            } else {
                // For upgrades the Activity stays open until queryCardUpgradeResultLiveData
                // answers. The open-card path finishes at once.
                if(viewModel.fromPage == "from_page_upgrade_card"){
                    viewModel.requestQueryCardUpgradeResult()
                }else{
                    OpenCardResultActivity.start(
                        this,
                        currentCardLevel = viewModel.cardLevel ?: "",
                        upgradeCardLevel = ""
                    )
                    finish()
                }
            }
        }
        // Fires only after requestQueryCardUpgradeResult, so it closes the upgrade branch of the
        // proof result.
        viewModel.queryCardUpgradeResultLiveData.observe(this) {
            UpgradeCardResultActivity.start(this, it)
            finish()
        }
    }

    override fun onRestoreData(savedInstanceState: Bundle?) {
        // The extras are copied before the two requests start, so the view model already holds
        // cardLevel, cardId, fromPage and cardBean when the observers read them. jumpIndex falls
        // back to 0 when the extra is missing.
        viewModel.jumpIndex = intent?.getIntExtra("key_jump_index", 0) ?: 0
        viewModel.cardLevel = intent?.getStringExtra("key_card_level")
        viewModel.cardId = intent?.getStringExtra("key_card_id")
        viewModel.fromPage = intent?.getStringExtra("key_from_page")
        viewModel.cardBean = intent?.getParcelableExtra("key_card_data")
        viewModel.requestGetData()
        viewModel.requestLastIdentifiyProof2Api()
    }

    /**
     * Turns on the base class back handling, so system back calls onBackPressedHandled instead of
     * closing the screen.
     */
    override fun enableBackHandler(): Boolean = true

    override fun onAfterInit() {
        binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                binding.viewPager.adapter?.apply {
                    val mCurrentPage = position
                    val mCount = itemCount
                    // This uses integer division, so with 3 pages the bar reads 33, 66, then 100.
                    // The last page is forced to 100 so it does not stop at 99.
                    binding.progressBar.progress =
                        if (mCurrentPage == mCount - 1) {
                            100
                        } else {
                            100 / mCount * (mCurrentPage + 1)
                        }
                }
            }
        })

        // Header back takes the same path as system back.
        binding.headerBar.setBackClickListener { goToPreviousPage() }
        binding.headerBar.setEndIconClickListener { openActivity(HelpCenterActivity::class.java) }
    }

    /**
     * 初始化View
     */
    override fun initView() {
        binding.apply {
            TabHelper.setupViewPager(
                viewPager,
                getFragments(),
                arrayListOf(),
                supportFragmentManager,
                this@KycPoaVerificationActivity
            )
            // Keeping every page offscreen keeps all three fragments alive while the user moves
            // between steps.
            viewPager.offscreenPageLimit = getFragments().size
            // Swiping is off, so after the initial jump the step changes only through nextLiveData
            // and goToPreviousPage.
            viewPager.isUserInputEnabled = false

            // Opens on the page given by the launch extra, which onRestoreData must store before
            // this runs.
            viewPager.currentItem = viewModel.jumpIndex
        }
    }

    /**
     * 构建文本内容
     */
    private fun buildColoredText(content: String, subStr: String): SpannedString {
        // content is appended plain and subStr in the theme color, for example the address text
        // followed by the black diamond card name.
        return buildSpannedString {
            append(content)
            color(getTextColor()) {
                append(subStr)
            }
        }
    }

    /**
     * 返回上一页
     */
    private fun goToPreviousPage() {
        // Moves back one page; on the first page it asks instead whether to leave the flow.
        binding.viewPager.currentItem.let {
            if (it == 0) {
                showExitDialog()
            } else {
                binding.viewPager.currentItem = it - 1
            }
        }
    }

    override fun onBackPressedHandled() {
        goToPreviousPage()
    }

    /**
     * 显示退出弹窗
     */
    private fun showExitDialog() {
        val isBlackCard = viewModel.cardLevel == "3"
        val title: String
        val contentStr: CharSequence
        val suffixStr: CharSequence
        // Both upgrade and lite open-card sources use the upgrade wording, and the same check sets
        // isUpgrade below.
        if (viewModel.fromPage == "from_page_upgrade_card" || viewModel.fromPage == "from_page_lite_open_card") {
            title = getString(R.string.applying_for_upgrade_card)
            contentStr = getString(R.string.please_by_submit_address_verification)
            suffixStr = getString(R.string.enjoy_higher_spending_security_guarantee)
        } else {
            // A cardLevel of "3" builds the content from the black_diamond_card string with an
            // empty suffix. Other levels take both parts from KycExitDialogHelper, based on
            // cardBean.
            if (isBlackCard) {
                title = getString(R.string.applying_for_new_card)
                contentStr = buildColoredText(
                    getString(
                        R.string.complete_the_address_the_x,
                        ""
                    ), getString(R.string.black_diamond_card)
                )
                suffixStr = ""
            } else {
                val pair = KycExitDialogHelper.getApplyCardText(this, viewModel.cardBean, getTextColor())
                title = getString(R.string.applying_for_new_card)
                contentStr = pair.first
                suffixStr = pair.second

            }
        }
        // Confirming returns RESULT_OK to the caller and closes the screen. onEnsureNotUpgrade
        // sends a card KYC request only when the flow came from from_page_open_card.
        KycExitDialogHelper.showExitDialog(
            kycExitDataBean = KycExitDataBean(
                cardLevel = viewModel.cardLevel,
                isPoi = false,
                isUpgrade = viewModel.fromPage == "from_page_upgrade_card" || viewModel.fromPage == "from_page_lite_open_card",
                title = title,
                content1 = contentStr,
                content2 = suffixStr,
            ),
            context = this,
            onEnsureClick = {
                setResult(Activity.RESULT_OK)
                finish()
            },
            onEnsureNotUpgrade = {
                if (viewModel.fromPage == "from_page_open_card") {
                    CardKycRequestHelper.requestCardKyc(this, viewModel.cardLevel)
                }
            },

            )
    }


    companion object {
        /**
         * Returns silently for a null context. cardId defaults to an empty string and cardBean to
         * null, and both are still written as extras.
         */
        fun startActivity(
            context: Context?,
            jumpIndex: Int = 0,
            cardLevel: String?,
            fromPage: String?,
            cardId: String = "",
            cardBean: OpenCardBean? = null
        ) {
            if(context == null){
                return
            }
            val intent = Intent(context, KycPoaVerificationActivity::class.java)
            intent.putExtra("key_jump_index", jumpIndex)
            intent.putExtra("key_card_level", cardLevel)
            intent.putExtra("key_from_page", fromPage)
            intent.putExtra("key_card_id", cardId)
            intent.putExtra("key_card_data", cardBean)
            context.startActivity(intent)
        }

        /**
         * Puts the same extras as startActivity but returns the Intent so the caller can launch
         * it, for example to receive the RESULT_OK set by the exit dialog.
         */
        fun createIntent(
            context: Context,
            jumpIndex: Int = 0,
            cardLevel: String?,
            fromPage: String?,
            cardId: String = "",
            cardBean: OpenCardBean? = null
        ): Intent {
            val intent = Intent(context, KycPoaVerificationActivity::class.java)
            intent.putExtra("key_jump_index", jumpIndex)
            intent.putExtra("key_card_level", cardLevel)
            intent.putExtra("key_from_page", fromPage)
            intent.putExtra("key_card_id", cardId)
            intent.putExtra("key_card_data", cardBean)
            return intent
        }
    }

}
