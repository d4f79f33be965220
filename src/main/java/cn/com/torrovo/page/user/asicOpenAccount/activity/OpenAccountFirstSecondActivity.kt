/*
 * Step 1-2 of the ASIC account-opening flow: it collects the country/state/suburb of residence,
 * address, optional unit and postcode, and saves them through AsicOpenViewModel. On start the view
 * model loads cached data, which comes back through eventFlow and fills the fields. The residence
 * text is set either from that load or from a DataEvent posted on EventBus by the selection
 * screen. Both paths store the selection in viewModel.selectResidenceEvent, which supplies the ids
 * sent on save. A shared text watcher keeps isFormValid and the Next button in step with the
 * fields, and submitStep12 refuses to run while the flag is false.
 */
package cn.com.torrovo.page.user.asicOpenAccount.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import cn.com.torrovo.R
import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import cn.com.torrovo.data.account.RealAccountCacheObj
import cn.com.torrovo.page.common.selectResidence.activity.NewSelectResidenceActivity
import cn.com.torrovo.page.customerservice.HelpCenterActivity
import cn.com.torrovo.page.user.asicOpenAccount.viewmodel.AsicOpenViewModel
import cn.com.torrovo.page.user.openAccountSecond.OpenAccountSecondActivity
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.ThreadMode
import unnamed.ActivityOpenAccountFirstSecondBinding
import unnamed.ActivityStack
import org.greenrobot.eventbus.EventBus
import unnamed.SelectResidenceEvent
import unnamed.SimpleTextWatcher
import unnamed.StringUtils
import org.greenrobot.eventbus.Subscribe
import unnamed.ToastUtils

class OpenAccountFirstSecondActivity : BaseMvvmActivity<ActivityOpenAccountFirstSecondBinding, AsicOpenViewModel>() {
    /**
     * Set only by updateNextButtonState. When it is false, a tap on Next does nothing and shows no
     * toast.
     */
    private var isFormValid = false

    override fun onRestoreData(savedInstanceState: Bundle?) {
        super.onRestoreData(savedInstanceState)
        // Missing extras fall back to 0 and false. These keys must match the ones written when
        // moving to the next step and when going back to the first step.
        viewModel.isFrom = intent?.extras?.getInt("souce_open_acount") ?: 0
        viewModel.isResetQuestion = intent?.extras?.getBoolean("isResetQuestion") ?: false
    }

    override fun enableBackHandler(): Boolean {
        return true
    }

    override fun initView() {
        // Required fields get a trailing "*" on both label and hint, while the unit field is
        // marked optional instead.
        binding.tvCountryOfMainResidence.text = "${getString(R.string.country_of_main_residence)}*"
        binding.etCountryOfMainResidence.hint = "${getString(R.string.country_of_main_residence)}*"

        binding.tvAddress.text = "${getString(R.string.address)}*"
        binding.etAddress.hint = "${getString(R.string.address)}*"

        binding.tvPostcode.text = "${getString(R.string.postcode)}*"
        binding.etPostcode.hint = "${getString(R.string.postcode)}*"

        binding.tvUnitApt.text = getString(R.string.unit_apt)
        binding.etUnitApt.hint = "${getString(R.string.unit_apt)} ${getString(R.string.optional)}"
        // The loaded data is not returned here. It arrives later as the
        // "event_tag_asic_first_second_get_data" event collected in onInitListener.
        viewModel.getStep12Data()

        viewModel.sensorsOpenIdentityPageView()

    }

    override fun isEventBusEnabled() = true

    /**
     * Each label above a field shows only while its field has text, and the button state is
     * rechecked after every change.
     */
    fun updateFieldVisibility() {
        binding.tvCountryOfMainResidence.visibility =
            if (!TextUtils.isEmpty(binding.etCountryOfMainResidence.text)) View.VISIBLE else View.GONE
        binding.tvAddress.visibility =
            if (!TextUtils.isEmpty(binding.etAddress.text)) View.VISIBLE else View.GONE
        binding.tvPostcode.visibility =
            if (!TextUtils.isEmpty(binding.etPostcode.text)) View.VISIBLE else View.GONE
        binding.tvUnitApt.visibility =
            if (!TextUtils.isEmpty(binding.etUnitApt.text)) View.VISIBLE else View.GONE
        updateNextButtonState()
    }

    fun submitStep12() {
        // The flag checks untrimmed lengths, so an address of "   " turns the button active, but
        // it trims to empty and is caught by the toast below.
        if (!isFormValid) return
        val address = binding.etAddress.text.trim().toString()
        val unitAptValue = binding.etUnitApt.text.trim().toString()
        val postcode = binding.etPostcode.text.trim().toString()

        val sRsp = binding.etCountryOfMainResidence.text.trim().toString()
        if (TextUtils.isEmpty(sRsp)) {
            ToastUtils.showToast(getString(R.string.please_select_your_place_of_residence))
            return
        }

        if (TextUtils.isEmpty(address)) {
            ToastUtils.showToast(getString(R.string.please_enter_your_residential_address))
            return
        }
        if (TextUtils.isEmpty(postcode)) {
            ToastUtils.showToast(getString(R.string.please_enter_postcode))
            return
        }
        // A postcode such as "- -" passes the check above but is empty once spaces and dashes are
        // removed, so it is rejected here.
        if (TextUtils.isEmpty(postcode.replace(" ","").replace("-",""))) {
            ToastUtils.showToast(getString(R.string.please_enter_correct_postcode))
            return
        }

        // The country, state and suburb ids come from the stored selection, not from the visible
        // residence text, so editing that text by hand does not change what is sent.
        val requestParams = mapOf(
            "apiVersion" to 1,
            "step" to "1-2",
            "unitApt" to unitAptValue,
            "countryId" to StringUtils.ifNull(viewModel.selectResidenceEvent.countryId),
            "postcode" to postcode,
            "state" to StringUtils.ifNull(viewModel.selectResidenceEvent.state),
            "suburb" to StringUtils.ifNull(viewModel.selectResidenceEvent.suburb),
            "address" to address,
        )

        // On success the view model emits "event_tag_asic_first_second_save_data", which starts
        // the next step.
        viewModel.saveStep12Data(requestParams)

        //埋点
        viewModel.sensorsTrackClick()


    }

    override fun onInitListener() {
        super.onInitListener()
        // Collection runs only while the screen is at least RESUMED.
        lifecycleScope.launch {
            viewModel.eventFlow
                .flowWithLifecycle(lifecycle, Lifecycle.State.RESUMED)
                .collect { data ->
                    when (data) {
                        is DataEvent -> {
                            when (data.tag) {
                                "event_tag_asic_first_second_get_data" -> {
                                    // If the payload is not a RealAccountCacheObj, objData is null
                                    // and the three fields are set to null text.
                                    val objData = (data.data as? RealAccountCacheObj)
                                    binding.etAddress.setText(objData?.address)
                                    binding.etUnitApt.setText(objData?.unitApt)
                                    binding.etPostcode.setText(objData?.postcode)

                                    val dataResult = viewModel.selectResidenceEvent
                                    // The residence text is rebuilt only when a state name exists,
                                    // as country, state and suburb with repeats dropped. Suburb =
                                    // state = country "X" gives "X". Suburb = state "NSW" with
                                    // country "Australia" gives "Australia NSW". State "NSW" with
                                    // suburb "Sydney" gives "Australia NSW Sydney".
                                    if (!TextUtils.isEmpty(dataResult?.stateName)) {
                                        var sRsp1 = dataResult?.countryName ?: ""
                                        val sRsp2 = dataResult?.suburbName ?: ""
                                        val sRsp3 = dataResult?.stateName ?: ""

                                        var sRsp = ""
                                        if (sRsp2 == sRsp3){
                                            if (sRsp3 == sRsp1){
                                                sRsp = sRsp1
                                            }else{
                                                sRsp = "$sRsp1 $sRsp3"
                                            }

                                        }else{
                                            sRsp = "$sRsp1 $sRsp3 $sRsp2"
                                        }

                                        binding.etCountryOfMainResidence.setText(sRsp)
                                    }
                                    // Called directly because the residence text may not have been
                                    // set above, so no watcher runs for it.
                                    updateNextButtonState()
                                }

                                "event_tag_asic_first_second_save_data" -> {
                                    // The same entry source and reset flag are passed on, and
                                    // "refresh_open_account_guide" is posted for EventBus
                                    // subscribers.
                                    val bundle = Bundle()
                                    bundle.putInt("souce_open_acount", viewModel.isFrom)
                                    bundle.putBoolean("isResetQuestion", viewModel.isResetQuestion)
                                    startActivityDelayed(OpenAccountSecondActivity::class.java,bundle)
                                    EventBus.getDefault().post("refresh_open_account_guide")
                                }
                            }
                        }
                    }
                }
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            // The label and the field both open the residence picker for the "ASIC" regulator. The
            // result returns through onDataEvent.
            R.id.tvCountryOfMainResidence, R.id.etCountryOfMainResidence -> {
                val bundle = Bundle()
                bundle.putString("regulator", "ASIC")
                startActivityDelayed(NewSelectResidenceActivity::class.java, bundle)
            }

            R.id.tvNext -> {
                submitStep12()
            }
        }
    }

    /**
     * Runs on the main thread. The selection is stored even when suburbName is empty, but the text
     * and button only change when it is non-empty. This differs from the load path, which checks
     * stateName instead.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDataEvent(eventObj: DataEvent) {
        if (eventObj.data is SelectResidenceEvent) {
            val data = eventObj.data as SelectResidenceEvent
            viewModel.selectResidenceEvent = data
            if (!TextUtils.isEmpty(data.suburbName)) {
                val sRsp1 = data.suburbName
                val sRsp2 = data.stateName
                val sRsp3 = data.countryName

                // This produces the same output as the load path. For suburb "Sydney", state "NSW"
                // and country "Australia" it gives "Australia NSW Sydney".
                if (sRsp1 == sRsp2){
                    if (sRsp2 == sRsp3){
                        binding.etCountryOfMainResidence.setText(sRsp3)
                    }else{
                        binding.etCountryOfMainResidence.setText("$sRsp3 $sRsp2")
                    }

                }else{
                    binding.etCountryOfMainResidence.setText("$sRsp3 $sRsp2 $sRsp1")
                }
                updateNextButtonState()
            }
        }

    }

    /**
     * System back takes the same route as the header back arrow.
     */
    override fun onBackPressedHandled() {
        super.onBackPressedHandled()
        returnToFirstStep()
    }

    override fun onAfterInit() {
        super.onAfterInit()
        binding.tvNext.setOnClickListener(this)
        binding.tvCountryOfMainResidence.setOnClickListener(this)
        binding.etCountryOfMainResidence.setOnClickListener(this)
        binding.headerBar.setBackClickListener {
            handleBack()
        }

        binding.headerBar.setEndIconClickListener {
            handleClose()
        }

        binding.headerBar.setEndIcon1ClickListener {
            handleHelp()
        }

        // One watcher is shared by all four fields, so any edit reruns both the label visibility
        // and the button check.
        val textWatcher = object : SimpleTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                updateFieldVisibility()
            }
        }

        // 添加文本监听器
        binding.etCountryOfMainResidence.addTextChangedListener(textWatcher)
        binding.etAddress.addTextChangedListener(textWatcher)
        binding.etUnitApt.addTextChangedListener(textWatcher)
        binding.etPostcode.addTextChangedListener(textWatcher)

    }

    /**
     * This screen finishes first. OpenAccountFirstActivity is then started with source -1 only
     * when ActivityStack does not report it as the current activity.
     */
    private fun returnToFirstStep() {
        finish()
        if (ActivityStack.getInstance().currentActivity() !is OpenAccountFirstActivity) {
            val bundle = Bundle()
            bundle.putInt("souce_open_acount", -1)
            bundle.putBoolean("isResetQuestion", viewModel.isResetQuestion)
            startActivityDelayed(OpenAccountFirstActivity::class.java, bundle)
        }
    }

    private fun handleBack() {
        returnToFirstStep()
    }

    private fun handleClose() {
        // Close removes the tracked first-step screen as well, leaving the flow entirely instead
        // of stepping back.
        ActivityStack.getInstance().finishActivity(OpenAccountFirstActivity::class.java)
        finish()
    }

    private fun handleHelp() {
        openActivity(HelpCenterActivity::class.java)
    }


    private fun updateNextButtonState() {
        // The unit field is not required. Address and postcode only need a length above 0 here,
        // and trimming is applied later in submitStep12.
        if (!TextUtils.isEmpty(binding.etCountryOfMainResidence.text.toString())&&binding.etAddress.length() > 0 && binding.etPostcode.length() > 0) {
            isFormValid = true
            binding.tvNext.setBackgroundResource(R.drawable.bitmap_icon2_next_active) // 激活背景
        } else {
            isFormValid = false
            binding.tvNext.setBackgroundResource(R.drawable.bitmap_icon2_next_inactive) // 禁用背景
        }
    }
}
