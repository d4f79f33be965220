/*
 * Runs the fifth step of the ASIC account-opening flow as a two-page pager: an identity page, then
 * an address page. The pages can't be swiped and only move when the code tells them to. Intent
 * extras read in onRestoreData choose the starting page, whether the view model's data request is
 * skipped, and the open type kept on the shared view model. An event-bus message moves the pager
 * forward, the exit dialog moves it back, view-model flow events show the step UI or hand off to a
 * web page, and a data event opens the result screen. startIndex and uiVisible must hold their
 * final values before getFragments first builds the lazy list, because the fragments take them as
 * arguments.
 */
package cn.com.torrovo.page.user.asicOpenAccount.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import cn.com.torrovo.R
import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import cn.com.torrovo.page.customerservice.HelpCenterActivity
import cn.com.torrovo.page.html.HtmlActivity
import cn.com.torrovo.page.user.asicOpenAccount.fragment.AsicStepFifthAddressFragment
import cn.com.torrovo.page.user.asicOpenAccount.fragment.AsicStepFifthIdentifyFragment
import cn.com.torrovo.page.user.asicOpenAccount.viewmodel.OpenAccoAsicViewModel
import cn.com.torrovo.page.user.openAccount.OpenAccountSuccessAsicActivity
import cn.com.torrovo.widget.dialog.CenterActionDialog
import org.greenrobot.eventbus.ThreadMode
import androidx.lifecycle.lifecycleScope
import unnamed.DomainConfig
import org.greenrobot.eventbus.EventBus
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import unnamed.OpenAccoAsicFifthBinding
import unnamed.OpenStep
import org.greenrobot.eventbus.Subscribe
import unnamed.TabHelper
import unnamed.UserSession

class OpenAccoAsicFifthActivity : BaseMvvmActivity<OpenAccoAsicFifthBinding, OpenAccoAsicViewModel>() {

    companion object {

        /**
         * With a null context nothing starts. The extra keys must match the ones read in
         * onRestoreData. newTask adds FLAG_ACTIVITY_NEW_TASK, which Android needs when the context
         * is not an Activity.
         */
        fun start(context: Context?, startIndex: Int = 0, skipApiRequest: Boolean = false, openType: Int = 1, newTask: Boolean = false) {
            context?.let {
                val intent = Intent(it, OpenAccoAsicFifthActivity::class.java)
                intent.putExtra("key_asic_open_fifth_into_index", startIndex)
                intent.putExtra("key_asic_open_fifth_skip_api_request", skipApiRequest)
                intent.putExtra("key_asic_open_fifth_open_type", openType)
                if (newTask) intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                it.startActivity(intent)
            }
        }

    }

    @JvmField
    var startIndex = 0

    @JvmField
    var skipApiRequest = false

    /**
     * Set in initView before the fragment list is built, so the identity fragment gets the value
     * chosen there. It stays false when the flow starts on page 1.
     */
    @JvmField
    var uiVisible = false

    override fun enableBackHandler(): Boolean = true

    /**
     * Built once, on the first getFragments call, so later changes to startIndex or uiVisible
     * never reach the fragments. Index 0 is the identity page and index 1 the address page, which
     * is what the startIndex and currentItem checks rely on.
     */
    private val stepFragments = lazy {
        ArrayList<Fragment>().apply {
            add(AsicStepFifthIdentifyFragment.newInstance(uiVisible))
            add(AsicStepFifthAddressFragment.newInstance(startIndex == 1))
        }
    }

    private fun getFragments(): List<Fragment> {
        return stepFragments.value
    }

    override fun onRestoreData(savedInstanceState: Bundle?) {
        super.onRestoreData(savedInstanceState)
        startIndex = intent.extras?.getInt("key_asic_open_fifth_into_index", 0) ?: 0
        skipApiRequest = intent.extras?.getBoolean("key_asic_open_fifth_skip_api_request", false) ?: false
        // A missing extra gives open type 1, the same default start uses.
        viewModel.openType = intent.extras?.getInt("key_asic_open_fifth_open_type", 1) ?: 1
        viewModel.currentStep = OpenStep.STEP_5
        // Only the first two pages exist; anything else starts at the first one
        if (startIndex != 0 && startIndex != 1) {
            startIndex = 0
        }
    }

    override fun initView() {
        // There are three cases. Page 0 with skip shows the bars at once. Page 0 without skip
        // hides both bars until the data request leads to the show_poi event. Page 1 shows only
        // the title bar, without its back icon.
        if (startIndex == 0) {
            if (skipApiRequest) {
                uiVisible = true
                binding.titleBar.visibility = View.VISIBLE
                binding.stepView.visibility = View.VISIBLE
                viewModel.showUIByStep5()
            } else {
                uiVisible = false
                binding.titleBar.visibility = View.GONE
                binding.stepView.visibility = View.GONE
                viewModel.getDataApi()
            }
        } else {
            binding.stepView.visibility = View.GONE
            binding.titleBar.visibility = View.VISIBLE
            binding.titleBar.setStartBackIconVisible(false)
        }
        TabHelper.setupViewPager(
            binding.viewPager2,
            getFragments(),
            ArrayList<String>(),
            supportFragmentManager,
            this
        )

        // Swiping is off, so only setCurrentItem calls change the page.
        binding.viewPager2.isUserInputEnabled = false
        updatePageIndicator()
    }

    override fun isEventBusEnabled(): Boolean = true

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDataEvent(event: DataEvent) {
        when (event.tag) {
            "event_tag_asic_fifth_goto_result_page" -> {
                // Open type 0 is sent to the result screen as 3. The event data must be a Boolean,
                // or the cast throws.
                if (viewModel.openType == 0) viewModel.openType = 3
                val isAppraisal = event.data as Boolean
                val bundle = Bundle().apply {
                    putInt("type", viewModel.openType)
                    putBoolean("isAppraisal", isAppraisal)
                }
                startActivityDelayed(OpenAccountSuccessAsicActivity::class.java,bundle)
                // The refresh message is posted before the view model and this screen are closed.
                EventBus.getDefault().post("refresh_account_manager")
                viewModel.closeActivity()
                this@OpenAccoAsicFifthActivity.finish()
            }
        }
    }

    override fun onBackPressedHandled() {
        super.onBackPressedHandled()
        handleBackPress()
    }

    private fun handleBackPress() {
        if (shouldConfirmExit()) {
            showExitDialog()
        } else {
            finish()
        }
    }

    fun showExitDialog() {
        CenterActionDialog.CenterActionDialogBuilder(this)
            .setTitle(getString(R.string.please_note))
            .setContent(getString(R.string.returning_to_the_this_screen))
            .setStartText(getString(R.string.cancel))
            .setEndText(getString(R.string.confirm))
            .setOnEndListener { backToFirstStep() }
            .build()
            .showDialog()
    }

    override fun onMsgEvent(eventTag: String) {
        super.onMsgEvent(eventTag)
        when (eventTag) {
            "event_tag_asic_fifth_goto_poa" -> {
                // goToSecondStep only acts on page 0, so a repeated event leaves page 1 as it is.
                goToSecondStep()
            }
        }
    }

    override fun onInitListener() {
        super.onInitListener()
        lifecycleScope.launch {
            // collectLatest runs in lifecycleScope and stops when the activity is destroyed.
            // Events that are not DataEvent are ignored.
            viewModel.eventFlow.collectLatest { event ->
                if (event is DataEvent) {
                    when (event.tag) {
                        "event_tag_asic_fifth_show_poi" -> {
                            binding.titleBar.visibility = View.VISIBLE
                            binding.stepView.visibility = View.VISIBLE
                            viewModel.showUIByStep5()
                        }

                        "event_tag_asic_fifth_to_h5" -> {
                            val bundle = Bundle().apply {
                                // The URL appends the session token as a query parameter to the
                                // current H5 base. The open type goes out under the same key start
                                // uses.
                                putString("url", DomainConfig.getCurrentH5Url() + "h5/feature/noTitle/greenId?token=${UserSession.getToken()}")
                                putInt("tradeType", 3)
                                putInt("key_asic_open_fifth_open_type", viewModel.openType)

                            }
                            startActivityDelayed(HtmlActivity::class.java, bundle)
                            // This screen closes as the web page opens, so back from the web page
                            // doesn't return here.
                            finish()
                        }
                    }
                }
            }
        }
    }

    override fun onAfterInit() {
        super.onAfterInit()
        binding.titleBar.setBackClickListener {
            handleBackPress()
        }
        // The end icon closes the screen with no confirmation, unlike the back button.
        binding.titleBar.setEndIconClickListener {
            finish()
        }
        binding.titleBar.setEndIcon1ClickListener {
            openActivity(HelpCenterActivity::class.java)
        }
    }

    private fun updatePageIndicator() {
        // Step numbers count from 1, so startIndex 1 shows step 2. Passing false jumps without
        // animation.
        binding.stepView.setStepNum(startIndex + 1)
        binding.viewPager2.setCurrentItem(startIndex, false)
    }

    fun goToSecondStep() {
        if (binding.viewPager2.currentItem == 0) {
            binding.stepView.setStepNum(2)
            binding.viewPager2.setCurrentItem(1, false)
        }
    }

    fun backToFirstStep() {
        if (binding.viewPager2.currentItem == 1) {
            binding.stepView.setStepNum(1)
            // This call uses setCurrentItem's default smooth scroll, unlike the forward move,
            // which jumps.
            binding.viewPager2.setCurrentItem(0)
        }
    }

    /**
     * Example: start at 0, goto_poa moves to page 1, and back shows the dialog, whose confirm
     * returns to page 0. If the flow started at 1, back simply finishes.
     */
    fun shouldConfirmExit(): Boolean {
        return startIndex == 0 && binding.viewPager2.currentItem == 1
    }

}
