/*
 * Shows and saves the ASIC residential-address step. Country, state and suburb are picked in a
 * separate activity whose result comes back as an EventBus DataEvent rather than an activity
 * result, so the fragment stays subscribed for its whole life. Saved data from stepDataLiveData
 * fill the same selection, and both paths display it through showResidence. Only the ids of the
 * selection and the typed text fields are saved.
 */
package cn.com.torrovo.page.user.asicOpenAccount.fragment

import android.os.Bundle
import cn.com.torrovo.R
import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.data.account.RealAccountCacheObj
import cn.com.torrovo.page.common.selectResidence.activity.NewSelectResidenceActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.FragmentAsicStepFirstSecondBinding
import unnamed.OpenStep
import unnamed.SelectInfo
import unnamed.SelectResidenceEvent
import unnamed.StringUtils

/**
 * ASIC step 1-2: the residential address (country, state and suburb from the residence picker,
 * street address, unit and postcode). Next saves it and the activity moves to step 2.
 */
class AsicStepFirstSecondFragment : AsicStepFragment<FragmentAsicStepFirstSecondBinding>() {

    override val step = OpenStep.STEP_1_2

    // 选中的国家 / 州 / 城市
    private var selectResidence: SelectInfo = SelectInfo()

    /**
     * Registered in onCreate and unregistered in onDestroy, so events can arrive while the view is
     * gone; showResidence guards against that.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun initView() {
        binding.run {
            etCountryOfMainResidence.hint = "${getString(R.string.country_of_main_residence)}*"
            etAddress.hint = "${getString(R.string.address)}*"
            etUnitApt.hint = "${getString(R.string.unit_apt)} ${getString(R.string.optional)}"
            etPostcode.hint = "${getString(R.string.postcode)}*"
        }
        bindNext(binding.tvNext, listOf(binding.etCountryOfMainResidence, binding.etAddress, binding.etPostcode))
    }

    override fun initListener() {
        super.initListener()
        viewModel.stepDataLiveData.observe(this) { (step, data) ->
            if (step == OpenStep.STEP_1_2) showStepData(data)
        }
        binding.etCountryOfMainResidence.setOnClickListener {
            val bundle = Bundle()
            // The picker is opened with regulator "ASIC" in its bundle.
            bundle.putString("regulator", "ASIC")
            openActivity(NewSelectResidenceActivity::class.java, bundle)
        }
    }

    private fun showStepData(data: RealAccountCacheObj?) {
        // Replaces the whole selection, so fields missing from the saved data become null instead
        // of keeping an earlier pick.
        selectResidence = SelectInfo().apply {
            countryId = data?.countryId
            countryName = data?.countryName
            state = data?.state
            stateName = data?.stateName
            suburb = data?.suburb
            suburbName = data?.suburbName
        }
        binding.etAddress.setText(data?.address)
        binding.etUnitApt.setText(data?.unitApt)
        binding.etPostcode.setText(data?.postcode)
        showResidence()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDataEvent(eventObj: DataEvent) {
        // Any DataEvent whose data is not a SelectResidenceEvent is ignored.
        val data = eventObj.data as? SelectResidenceEvent ?: return
        selectResidence = data
        showResidence()
    }

    /**
     * Country, then state, then suburb; a state or suburb equal to the name before it is left out.
     */
    private fun showResidence() {
        if (isViewDestroyed()) return
        val names = mutableListOf<String>()
        // For example "Australia", "Victoria", "Victoria" shows "Australia Victoria". Null or
        // empty names are skipped, and each name is compared only with the last name kept.
        listOf(selectResidence.countryName, selectResidence.stateName, selectResidence.suburbName)
            .forEach { name ->
                if (!name.isNullOrEmpty() && name != names.lastOrNull()) names.add(name)
            }
        binding.etCountryOfMainResidence.setText(names.joinToString(" "))
    }

    override fun saveStepData() {
        // Sends the selection's ids, not its names, and the typed fields trimmed; unitApt may be
        // empty.
        viewModel.saveDataApi(
            mapOf(
                "apiVersion" to 1,
                "step" to "1-2",
                "unitApt" to binding.etUnitApt.text.toString().trim(),
                "countryId" to StringUtils.ifNull(selectResidence.countryId),
                "postcode" to binding.etPostcode.text.toString().trim(),
                "state" to StringUtils.ifNull(selectResidence.state),
                "suburb" to StringUtils.ifNull(selectResidence.suburb),
                "address" to binding.etAddress.text.toString().trim()
            )
        )
        viewModel.sensorsTrackClick()
    }
}
