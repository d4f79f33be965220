/*
 * Runs a five-page account-opening wizard in a ViewPager2 whose page follows
 * viewModel.currentStep. The start extras give the first step: onRestoreData parses it into an
 * OpenStep, and initView jumps the pager there without animation. Forward moves come only from the
 * "event_tag_asic_go_next_step" string on the view model's eventFlow. Backward moves come from the
 * title-bar back button or the system back action; they cancel the leaving step's view-model jobs,
 * then move one page back, or finish the activity on STEP_1_1. Each show*Step method sets
 * currentStep, the indicator number and the pager index together so the three stay in step.
 */
package cn.com.torrovo.page.user.asicOpenAccount.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import cn.com.torrovo.page.customerservice.HelpCenterActivity
import cn.com.torrovo.page.user.asicOpenAccount.fragment.AsicStepFirstFragment
import cn.com.torrovo.page.user.asicOpenAccount.fragment.AsicStepFirstSecondFragment
import cn.com.torrovo.page.user.asicOpenAccount.fragment.AsicStepFourthFragment
import cn.com.torrovo.page.user.asicOpenAccount.fragment.AsicStepSecondFragment
import cn.com.torrovo.page.user.asicOpenAccount.fragment.AsicStepThirdFragment
import cn.com.torrovo.page.user.asicOpenAccount.viewmodel.OpenAccoAsicViewModel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import unnamed.ActivityOpenAccoAsicBinding
import org.greenrobot.eventbus.EventBus
import unnamed.LogUtil
import unnamed.OpenStep
import unnamed.SmoothScroller
import unnamed.initViewPager2

class OpenAccoAsicActivity :
    BaseMvvmActivity<ActivityOpenAccoAsicBinding, OpenAccoAsicViewModel>() {

    companion object {
        /**
         * A null context does nothing; step uses the same strings that parseStep accepts, and any
         * other string opens STEP_1_1.
         */
        fun start(
            context: Context?,
            step: String = "1-1",
            isResetQuestion: Boolean = false,
            isNewTask: Boolean = false
        ) {
            context?.let {
                Intent(it, OpenAccoAsicActivity::class.java).apply {
                    putExtra("key_asic_open_step", step)
                    putExtra("key_asic_is_reset_question", isResetQuestion)
                    if (isNewTask) {
                        // Assignment replaces any existing flags rather than adding to them; a new
                        // task is needed when the context is not an Activity.
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    }
                }.also { intent ->
                    it.startActivity(intent)
                }
            }
        }


        /**
         * List order fixes the pager indices 0 to 4 that the show*Step methods scroll to, so
         * reordering it breaks every step mapping.
         */
        private fun createStepFragments(): MutableList<Fragment> =
            mutableListOf(
                AsicStepFirstFragment(),
                AsicStepFirstSecondFragment(),
                AsicStepSecondFragment(),
                AsicStepThirdFragment(),
                AsicStepFourthFragment()
            )
    }

    /**
     * Built on first use, so binding.viewPager is read only when a smooth scroll is first
     * requested.
     */
    val smoothScroller by lazy {
        SmoothScroller(binding.viewPager, 300)
    }

    private val stepFragments by lazy {
        createStepFragments()
    }

    /**
     * syncPagerToStep in initView reads the currentStep set here, so a missing or unknown step
     * extra lands on the first page.
     */
    override fun onRestoreData(savedInstanceState: Bundle?) {
        super.onRestoreData(savedInstanceState)
        val stepRaw = intent.extras?.getString("key_asic_open_step", "1-1") ?: "1-1"
        viewModel.isResetQuestion = intent?.extras?.getBoolean("key_asic_is_reset_question", false) ?: false
        viewModel.currentStep = parseStep(stepRaw)
    }

    override fun initView() {
        // Back walks one step back through the wizard, while the end icon closes the whole flow at
        // once.
        binding.titleBar.setBackClickListener { handleBackPressed() }

        binding.titleBar.setEndIconClickListener { finish() }

        binding.titleBar.setEndIcon1ClickListener {
            openActivity(HelpCenterActivity::class.java)
        }

        //禁止滑动
        binding.viewPager.isUserInputEnabled = false
        // No titles are passed, so the pages are identified only by their index in stepFragments.
        binding.viewPager.initViewPager2(
            fragments = stepFragments,
            titles = mutableListOf(),
            fragmentManager = supportFragmentManager,
            lifecycleOwner = this
        )

        syncPagerToStep()
    }

    override fun enableBackHandler(): Boolean = true

    /**
     * Routes the system back action through the same step logic as the title-bar arrow.
     */
    override fun onBackPressedHandled() {
        super.onBackPressedHandled()
        handleBackPressed()
    }

    private fun handleBackPressed() {
        goToPreviousStep()
    }

    /**
     * Stops requests that the leaving step may still have running so they do not finish after the
     * user goes back; STEP_1_1 and any other step cancel nothing.
     */
    private fun cancelStepRequests(step: OpenStep) {
        when (step) {
            OpenStep.STEP_1_2 -> {
                viewModel.getDataJob?.cancel()
                viewModel.saveDataJob?.cancel()
                LogUtil.d("dev","clearRequestNet step1-2")
            }
            OpenStep.STEP_2 -> {
                viewModel.step2Job?.cancel()
                viewModel.getDataJob?.cancel()
                viewModel.saveDataJob?.cancel()
                LogUtil.d("dev","clearRequestNet step2")
            }
            OpenStep.STEP_3 -> {
                viewModel.step3Job?.cancel()
                viewModel.getDataJob?.cancel()
                viewModel.saveDataJob?.cancel()
                LogUtil.d("dev","clearRequestNet step3")
            }

            OpenStep.STEP_4 -> {
                viewModel.getDataJob?.cancel()
                viewModel.saveDataJob?.cancel()
                LogUtil.d("dev","clearRequestNet step4")
            }

            else -> {}
        }
    }

    /**
     * Example: "3" gives STEP_3 on pager index 3, while "5" or an empty string falls back to
     * STEP_1_1.
     */
    private fun parseStep(step: String): OpenStep = when (step) {
        "2" -> OpenStep.STEP_2
        "3" -> OpenStep.STEP_3
        "4" -> OpenStep.STEP_4
        "1-1" -> OpenStep.STEP_1_1
        "1-2" -> OpenStep.STEP_1_2
        else -> OpenStep.STEP_1_1
    }

    /**
     * Step names and method names are offset: STEP_1_2 (page index 1) advances via showThirdStep
     * to STEP_2 on page index 2; on STEP_4, the last page, nothing happens.
     */
    private fun goToNextStep() {
        when (viewModel.currentStep) {
            OpenStep.STEP_1_1 -> showSecondStep()
            OpenStep.STEP_1_2 -> showThirdStep()
            OpenStep.STEP_2 -> showFourthStep()
            OpenStep.STEP_3 -> showFifthStep()
            else -> {}
        }
    }

    /**
     * Example: on STEP_2 this cancels step2Job, getDataJob and saveDataJob, then showSecondStep
     * sets STEP_1_2 and scrolls to page index 1.
     */
    private fun goToPreviousStep() {
        when (viewModel.currentStep) {
            OpenStep.STEP_1_2 -> {
                cancelStepRequests(OpenStep.STEP_1_2)
                showFirstStep()
            }

            OpenStep.STEP_2 -> {
                cancelStepRequests(OpenStep.STEP_2)
                showSecondStep()
            }

            OpenStep.STEP_3 -> {
                cancelStepRequests(OpenStep.STEP_3)
                showThirdStep()
            }

            OpenStep.STEP_4 -> {
                cancelStepRequests(OpenStep.STEP_4)
                showFourthStep()
            }

            else -> finish()
        }
    }

    private fun syncPagerToStep() {
        when (viewModel.currentStep) {
            OpenStep.STEP_1_1 -> showFirstStep(smoothScroll = false)
            OpenStep.STEP_1_2 -> showSecondStep(smoothScroll = false)
            OpenStep.STEP_2 -> showThirdStep(smoothScroll = false)
            OpenStep.STEP_3 -> showFourthStep(smoothScroll = false)
            OpenStep.STEP_4 -> showFifthStep(smoothScroll = false)
            else -> {}
        }
    }

    override fun onInitListener() {
        super.onInitListener()

        // Runs until the activity's lifecycle ends; event strings other than the two handled here
        // are ignored.
        lifecycleScope.launch {
            viewModel.eventFlow.collectLatest { event ->
                when (event) {
                    "event_tag_asic_go_next_step" -> {
                        goToNextStep()
                        // Posted only after the step has advanced, on every forward move.
                        EventBus.getDefault().post("refresh_open_account_guide")
                    }

                    "event_tag_asic_close_activity" -> {
                        finish()
                    }
                }
            }
        }
    }

    // Step navigator
    fun showFirstStep(smoothScroll: Boolean = true) {
        // In each show method the indicator number is the pager index plus one, and currentStep is
        // set before scrolling.
        binding.apply {
            viewModel.currentStep = OpenStep.STEP_1_1
            stepIndicator.setStepNum(1)
            if (smoothScroll) smoothScroller.scrollTo(0) else viewPager.setCurrentItem(0, false)
        }
    }

    fun showSecondStep(smoothScroll: Boolean = true) {
        binding.apply {
            viewModel.currentStep = OpenStep.STEP_1_2
            stepIndicator.setStepNum(2)
            if (smoothScroll) smoothScroller.scrollTo(1) else viewPager.setCurrentItem(1, false)
        }
    }

    fun showThirdStep(smoothScroll: Boolean = true) {
        binding.apply {
            viewModel.currentStep = OpenStep.STEP_2
            stepIndicator.setStepNum(3)
            if (smoothScroll) smoothScroller.scrollTo(2) else viewPager.setCurrentItem(2, false)
        }
    }

    fun showFourthStep(smoothScroll: Boolean = true) {
        binding.apply {
            viewModel.currentStep = OpenStep.STEP_3
            stepIndicator.setStepNum(4)
            if (smoothScroll) smoothScroller.scrollTo(3) else viewPager.setCurrentItem(3, false)
        }
    }

    /**
     * Last page; goToNextStep has no branch for STEP_4, so forward events leave the wizard here.
     */
    fun showFifthStep(smoothScroll: Boolean = true) {
        binding.apply {
            viewModel.currentStep = OpenStep.STEP_4
            stepIndicator.setStepNum(5)
            if (smoothScroll) smoothScroller.scrollTo(4) else viewPager.setCurrentItem(4, false)
        }
    }
}
