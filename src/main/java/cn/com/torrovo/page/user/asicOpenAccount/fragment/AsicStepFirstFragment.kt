/*
 * Fills the first ASIC details form from the saved step data and saves it back. The view model's
 * stepDataLiveData delivers cached data tagged by step, and only STEP_1_1 data are shown here. The
 * nationality comes from a picker activity and the birth date from a dialog; the date is kept in
 * display form DD/MM/YYYY and converted when loading and saving. supervisionType is not edited
 * here but is carried from load to save.
 */
package cn.com.torrovo.page.user.asicOpenAccount.fragment

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContracts
import cn.com.torrovo.R
import cn.com.torrovo.data.account.RealAccountCacheObj
import cn.com.torrovo.data.account.SelectNationalityObjDetail
import cn.com.torrovo.page.common.selectNation.NewSelectNationalityActivity
import unnamed.DateTimeUtil
import unnamed.FragmentAsicStepFirstBinding
import unnamed.OpenStep
import java.util.Calendar

/**
 * ASIC step 1-1: name, date of birth, nationality and email. The saved answers are shown again
 * when the step opens; Next saves them and the activity moves to step 1-2.
 */
class AsicStepFirstFragment : AsicStepFragment<FragmentAsicStepFirstBinding>() {

    /**
     * Identifies this page; the stepDataLiveData observer filters on the same value.
     */
    override val step = OpenStep.STEP_1_1

    // 当前选中的国籍
    private var selectNationData: SelectNationalityObjDetail? = null

    // 已保存资料中的监管类型，保存时原样带回
    private var supervisionType: String? = null

    /**
     * Registered as a property initializer so it exists before the fragment is created, as the
     * Activity Result API requires. A cancelled pick leaves the previous nationality in place.
     */
    private val nationalityLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                selectNationData =
                    result.data?.getSerializableExtra("select_nationality_data") as SelectNationalityObjDetail?
                binding.etNationality.setText(selectNationData?.nationality)
            }
        }

    override fun initView() {
        binding.run {
            etFirstName.hint = "${getString(R.string.first_name)}*"
            etMiddleName.hint = "${getString(R.string.middle_name)} ${getString(R.string.optional)}"
            etLastName.hint = "${getString(R.string.last_name)}*"
            etDateOfBirth.hint = "${getString(R.string.date_of_birth)}* (DD/MM/YYYY)"
            etNationality.hint = "${getString(R.string.nationality)}*"
            etEmail.hint = "${getString(R.string.email)}*"
        }
        // Next is enabled only while every required field has text.
        bindNext(
            binding.tvNext,
            listOf(
                binding.etFirstName,
                binding.etLastName,
                binding.etDateOfBirth,
                binding.etNationality,
                binding.etEmail
            )
        )
    }

    override fun initListener() {
        super.initListener()
        viewModel.stepDataLiveData.observe(this) { (step, data) ->
            if (step == OpenStep.STEP_1_1) showStepData(data)
        }
        binding.etDateOfBirth.setOnClickListener { showDatePicker() }
        binding.etNationality.setOnClickListener {
            val intent = Intent(requireContext(), NewSelectNationalityActivity::class.java)
            // "0" is sent when nothing has been picked yet.
            intent.putExtra("param_select_nationality_id", selectNationData?.id ?: "0")
            nationalityLauncher.launch(intent)
        }
    }

    private fun showStepData(data: RealAccountCacheObj?) {
        supervisionType = data?.supervisionType
        // An empty nationalityId keeps any nationality already picked instead of clearing it.
        if (!data?.nationalityId.isNullOrEmpty()) {
            selectNationData = SelectNationalityObjDetail(id = data?.nationalityId, nationality = data?.nationalityName)
        }
        binding.run {
            etFirstName.setText(data?.firstName)
            etMiddleName.setText(data?.middleName)
            etLastName.setText(data?.lastName)
            // Saved as YYYY-MM-DD, shown as DD/MM/YYYY.
            etDateOfBirth.setText(data?.dob?.split("-")?.takeIf { it.size == 3 }?.reversed()?.joinToString("/"))
            etNationality.setText(selectNationData?.nationality)
            etEmail.setText(data?.email)
        }
    }

    private fun showDatePicker() {
        val currentCalendar = Calendar.getInstance()
        val datePickerDialog = DatePickerDialog(
            requireContext(),
            R.style.VFXDateDialogTheme,
            { _, year, month, dayOfMonth ->
                val formattedDay = if (dayOfMonth < 10) "0$dayOfMonth" else "$dayOfMonth"
                // DatePicker months are 0-based, so month 8 becomes "09" and month 11 becomes
                // "12"; day 7 becomes "07".
                val formattedMonth = if (month < 9) "0${month + 1}" else "${month + 1}"
                binding.etDateOfBirth.setText("$formattedDay/$formattedMonth/$year")
            },
            currentCalendar.get(Calendar.YEAR),
            currentCalendar.get(Calendar.MONTH),
            currentCalendar.get(Calendar.DAY_OF_MONTH)
        )
        // Birth dates between 18 and 80 years ago.
        datePickerDialog.datePicker.maxDate = DateTimeUtil.yearsAgoMillis(18)
        // The lower bound is 80 years ago shifted by -1 through offsetMillis.
        datePickerDialog.datePicker.minDate = DateTimeUtil.offsetMillis(DateTimeUtil.yearsAgoMillis(80), -1)
        datePickerDialog.show()
    }

    override fun saveStepData() {
        // "21/05/1990" splits into ["21","05","1990"] and is sent as "1990-05-21".
        val parts = binding.etDateOfBirth.text.toString().split("/")
        // nationalityId is "" when nothing was picked or loaded, and supervisionType sends back
        // the loaded value or "".
        viewModel.saveDataApi(
            mapOf(
                "apiVersion" to 1,
                "step" to "1-1",
                "email" to binding.etEmail.text.toString().trim(),
                "firstName" to binding.etFirstName.text.toString().trim(),
                "middleName" to binding.etMiddleName.text.toString().trim(),
                "lastName" to binding.etLastName.text.toString().trim(),
                "nationalityId" to selectNationData?.id.orEmpty(),
                // Shown as DD/MM/YYYY, sent as YYYY-MM-DD.
                "dob" to "${parts.getOrNull(2)}-${parts.getOrNull(1)}-${parts.getOrNull(0)}",
                "supervisionType" to supervisionType.orEmpty()
            )
        )
        // The click is tracked after the save request has been started.
        viewModel.sensorsTrackClick()
    }
}
