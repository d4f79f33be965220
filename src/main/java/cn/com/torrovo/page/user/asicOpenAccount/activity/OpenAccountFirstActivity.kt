/*
 * Runs the first step of opening an account, where the user enters first, middle and last name,
 * date of birth, nationality and email. Launch extras set the viewModel's source and reset flags
 * and whether the email must be confirmed. Tagged DataEvents from viewModel.eventFlow prefill the
 * form, open the next step, offer to link an existing email or navigate away. Text watchers, the
 * date picker and the nationality result keep the floating labels and the canNext flag current.
 * Next is gated by canNext, may pass through an email confirmation dialog, and ends in
 * submitStep1Data sending a step "1-1" map to the viewModel.
 */
package cn.com.torrovo.page.user.asicOpenAccount.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import cn.com.torrovo.R
import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import cn.com.torrovo.data.account.RealAccountCacheObj
import cn.com.torrovo.data.account.SelectNationalityObjDetail
import cn.com.torrovo.page.common.selectNation.NewSelectNationalityActivity
import cn.com.torrovo.page.customerservice.HelpCenterActivity
import cn.com.torrovo.page.html.HtmlActivity
import cn.com.torrovo.page.user.asicOpenAccount.viewmodel.AsicOpenViewModel
import cn.com.torrovo.page.user.bindEmail.BindEmailActivity
import cn.com.torrovo.util.KeyboardUtil
import cn.com.torrovo.widget.dialog.CenterActionDialog
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.ActivityNavigator
import unnamed.ActivityOpenAccountFirstBinding
import unnamed.DateTimeUtil
import unnamed.EmailValidator
import unnamed.PlaceOfBirthBean
import com.google.android.material.internal.TextWatcherAdapter
import unnamed.ThemeUtils
import unnamed.ifNull
import java.util.Calendar

@SuppressLint("SetTextI18n", "NotifyDataSetChanged")
class OpenAccountFirstActivity : BaseMvvmActivity<ActivityOpenAccountFirstBinding, AsicOpenViewModel>() {

    /**
     * True by default and cleared only when launched with source -1; when true, Next shows a
     * confirmation dialog before submitting, and when false a prefilled email field is locked.
     */
    private var isEmailConfirm = true
    /**
     * Recomputed by updateNextButton and read in onClick; the button is never disabled, so this
     * flag is the only thing stopping an incomplete submit.
     */
    private var canNext = false

    /**
     * Reads launch extras into the viewModel; missing extras fall back to 0 and false.
     */
    override fun onRestoreData(savedInstanceState: Bundle?) {
        super.onRestoreData(savedInstanceState)
        viewModel.isFrom = intent?.extras?.getInt("souce_open_acount") ?: 0
        viewModel.isResetQuestion = intent?.extras?.getBoolean("isResetQuestion") ?: false
        // A source of -1 works only as a flag. It turns off email confirmation and is then set to
        // 0, so the viewModel and the second step see 0. For example, extra -1 gives
        // isEmailConfirm false and isFrom 0, while extra 2 leaves both unchanged.
        if (viewModel.isFrom == -1) {
            isEmailConfirm = false
        }
        if (viewModel.isFrom == -1) {
            viewModel.isFrom = 0
        }
    }

    /**
     * Each label and hint marks required fields with an asterisk; the middle name is labelled
     * optional.
     */
    override fun initView() {
        binding.run {
            tvFirstName.text = "${getString(R.string.first_name)}*"
            tvLastName.text = "${getString(R.string.last_name)}*"
            tvDateOfBirth.text = "${getString(R.string.date_of_birth)}*"
            tvNationality.text = "${getString(R.string.nationality)}*"
            tvEmail.text = "${getString(R.string.email)}*"

            etFirstName.hint = "${getString(R.string.first_name)}*"
            etLastName.hint = "${getString(R.string.last_name)}*"
            etMiddleName.hint = "${getString(R.string.middle_name)} ${getString(R.string.optional)}"
            // The hint shows the same DD/MM/YYYY shape that showDatePicker writes and
            // submitStep1Data splits on "/".
            etDateOfBirth.hint = "${getString(R.string.date_of_birth)}* (DD/MM/YYYY)"
            etNationality.hint = "${getString(R.string.nationality)}*"
            etEmail.hint = "${getString(R.string.email)}*"
        }
        viewModel.sensorsOpenIdentityPageView()
    }

    override fun isEventBusEnabled(): Boolean {
        return true
    }

    /**
     * The middle name is not required. The place of birth stored by onDataEvent plays no part in
     * this check. Only the button background changes, so onClick has to check canNext itself.
     */
    private fun updateNextButton() {
        if (binding.etEmail.length() > 0
            && binding.etFirstName.length() > 0
            && binding.etLastName.length() > 0
            && !TextUtils.isEmpty(binding.etNationality.text.toString())
            && !TextUtils.isEmpty(binding.etDateOfBirth.text.toString())
        ) {
            canNext = true
            binding.btnNext.setBackgroundResource(R.drawable.bitmap_icon2_next_active)
        } else {
            canNext = false
            binding.btnNext.setBackgroundResource(R.drawable.bitmap_icon2_next_inactive)
        }
    }

    /**
     * A field's floating label shows only while the field is visible and has text. The Next state
     * is then recomputed, so every keystroke in a watched field refreshes both.
     */
    fun updateLabelVisibility() {
        binding.run {
            tvFirstName.visibility = if (!TextUtils.isEmpty(etFirstName.text) && etFirstName.visibility == View.VISIBLE) View.VISIBLE else View.GONE
            tvMiddleName.visibility = if (!TextUtils.isEmpty(etMiddleName.text) && etMiddleName.visibility == View.VISIBLE) View.VISIBLE else View.GONE
            tvLastName.visibility = if (!TextUtils.isEmpty(etLastName.text) && etLastName.visibility == View.VISIBLE) View.VISIBLE else View.GONE
            tvNationality.visibility = if (!TextUtils.isEmpty(etNationality.text) && etNationality.visibility == View.VISIBLE) View.VISIBLE else View.GONE
            tvDateOfBirth.visibility = if (!TextUtils.isEmpty(etDateOfBirth.text) && etDateOfBirth.visibility == View.VISIBLE) View.VISIBLE else View.GONE
            tvEmail.visibility = if (!TextUtils.isEmpty(etEmail.text) && etEmail.visibility == View.VISIBLE) View.VISIBLE else View.GONE
        }
        updateNextButton()
    }

    fun openPrivacyPolicy() {
        val htmlBundle = Bundle()
        // The HTML page gets tradeType 15 plus the privacy-policy title as its extras.
        htmlBundle.putInt("tradeType", 15)
        htmlBundle.putString("title", getString(R.string.privacy_policy))
        startActivityDelayed(HtmlActivity::class.java, htmlBundle)
    }

    /**
     * All fields are trimmed before sending. The `!!` requires viewModel.selectNationData to be
     * set before Next is pressed, for example by a nationality chosen through onActivityResult.
     */
    fun submitStep1Data() {
        val firstName = binding.etFirstName.text.toString().trim()
        val middleName = binding.etMiddleName.text.toString().trim()
        val lastName = binding.etLastName.text.toString().trim()
        val dateOfBirth = binding.etDateOfBirth.text.toString().trim()
        val email = binding.etEmail.text.toString().trim()
        // The DD/MM/YYYY text is reordered for the API. For example, "05/09/1990" splits into
        // ["05","09","1990"] and is sent as "1990-09-05".
        val parts = dateOfBirth.split("/")
        viewModel.saveStep1Data(
            mapOf<String, Any>(
                "apiVersion" to 1,
                "step" to "1-1",
                "email" to email,
                "firstName" to firstName,
                "middleName" to middleName,
                "lastName" to lastName,
                "nationalityId" to (viewModel.selectNationData!!.id ?: -1).toString(),
                // Displayed as DD/MM/YYYY, sent as YYYY-MM-DD
                "dob" to "${parts.getOrNull(2)}-${parts.getOrNull(1)}-${parts.getOrNull(0)}",
                "supervisionType" to viewModel.cacheData?.supervisionType.ifNull()
            )
        )
        // Tracks the click right after the save request. Moving on to the next screen waits for
        // the save event collected in onInitListener.
        viewModel.sensorsTrackClick()
    }

    private fun onBackIconClick() {
        // Back and close both just finish the activity, and nothing entered is saved.
        finish()
    }

    private fun onCloseIconClick() {
        finish()
    }

    private fun openHelpCenter() {
        openActivity(HelpCenterActivity::class.java)
    }

    override fun onInitListener() {
        super.onInitListener()
        // flowWithLifecycle collects only while the activity is RESUMED and restarts when it
        // resumes. collectLatest cancels an unfinished handler when a newer event arrives. Events
        // that are not DataEvents are ignored.
        lifecycleScope.launch {
            viewModel.eventFlow
                .flowWithLifecycle(lifecycle, Lifecycle.State.RESUMED)
                .collectLatest { event ->
                    if (event !is DataEvent) {
                        return@collectLatest
                    }
                    when (event.tag) {
                        "event_tag_asic_first_get_data" -> {
                            // A payload of the wrong type becomes null, so every field falls back
                            // to an empty string.
                            val data = event.data as? RealAccountCacheObj
                            binding.run {
                                tvPrivacy.text = "${getString(com.brand.config.R.string.brand_global_prime_pty_ltd)}'s ${getString(R.string.privacy_policy)}"
                                // Only the "privacy policy" part of the combined text is
                                // clickable, and it opens openPrivacyPolicy.
                                tvPrivacy.addLink(getString(R.string.privacy_policy), ThemeUtils.getAttrColor(this@OpenAccountFirstActivity, R.attr.color_c1e1e1e_cebffffff)) {
                                    openPrivacyPolicy()
                                }
                                // The email is editable only when the data allows updateEmail.
                                // With confirmation off, a non-empty email is locked no matter
                                // what that flag says.
                                etEmail.isEnabled = data?.updateEmail == true
                                etEmail.setText(data?.email ?: "")
                                if (!isEmailConfirm && !TextUtils.isEmpty(etEmail.text.toString())) {
                                    etEmail.isEnabled = false
                                }
                                etFirstName.setText(data?.firstName ?: "")
                                etMiddleName.setText(data?.middleName ?: "")
                                etLastName.setText(data?.lastName ?: "")
                                etNationality.setText(data?.nationalityName ?: "")
                                // The stored dob is YYYY-MM-DD and is shown reversed. For example,
                                // "1990-09-05" becomes "05/09/1990". Fewer than three parts leave
                                // the field untouched.
                                val parts = data?.dob?.split("-")
                                if (parts != null && parts.size >= 3) {
                                    etDateOfBirth.setText("${parts[2]}/${parts[1]}/${parts[0]}")
                                }
                                // Check whether the email is already registered once the field loses focus
                                etEmail.setOnFocusChangeListener { v, hasFocus ->
                                    val email = etEmail.text.toString().trim()
                                    // The existence check runs only when the field loses focus and
                                    // holds a validly formatted address, not on every keystroke.
                                    if (!hasFocus && EmailValidator.isValidEmail(email)) {
                                        viewModel.emailIsExistApi(email)
                                    }
                                }
                            }
                            // Called after all the setText calls, so labels and the Next state
                            // match the prefilled values whether or not the text watchers are
                            // attached yet.
                            updateLabelVisibility()
                        }

                        "event_tag_asic_first_save_data" -> {
                            val secondBundle = Bundle()
                            // Passes the source value, already set to 0 if it was -1, and the
                            // reset flag on to the second step. The string post informs any
                            // EventBus subscriber for the open-account guide.
                            secondBundle.putInt("souce_open_acount", viewModel.isFrom)
                            secondBundle.putBoolean("isResetQuestion", viewModel.isResetQuestion)
                            startActivityDelayed(OpenAccountFirstSecondActivity::class.java, secondBundle)
                            EventBus.getDefault().post("refresh_open_account_guide")
                        }

                        "event_tag_asic_first_exist_email" -> {
                            // The email is captured for the dialog's Link action, which passes it
                            // to BindEmailActivity; Cancel only closes the dialog.
                            val email = event.data as? String
                            CenterActionDialog.CenterActionDialogBuilder(this@OpenAccountFirstActivity)
                                .setContent(getString(com.brand.config.R.string.this_email_has_would_account))
                                .setStartText(getString(R.string.cancel))
                                .setEndText(getString(R.string.link))
                                .setOnEndListener {
                                    val bundle = Bundle()
                                    bundle.putString("email", email)
                                    startActivityDelayed(BindEmailActivity::class.java, bundle)
                                }
                                .build()
                                .show()
                        }

                        "event_tag_asic_first_email_is_global" -> {
                            ActivityNavigator.navigate(this@OpenAccountFirstActivity)
                        }
                    }
                }
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any RESULT_OK is handled as a nationality result whatever the requestCode; 100 is the
        // only request started here. A missing extra casts to null, which clears the selection and
        // the field.
        if (resultCode == Activity.RESULT_OK) {
            viewModel.selectNationData =
                data?.getSerializableExtra("select_nationality_data") as SelectNationalityObjDetail?

            binding.run {
                etNationality.setText(viewModel.selectNationData?.nationality)
                // Nationality has no text watcher, so its label and the Next state are updated
                // here by hand.
                tvNationality.visibility = View.VISIBLE
            }
            updateNextButton()
        }
    }

    override fun onClick(view: View?) {
        super.onClick(view)
        when (view?.id) {
            R.id.etDateOfBirth -> {
                showDatePicker()
            }

            R.id.etNationality -> {
                val topDialogFragment = Bundle()
                // The current selection id is sent to the picker, or "0" when nothing is selected,
                // under request code 100.
                topDialogFragment.putString("param_select_nationality_id", viewModel.selectNationData?.id ?: "0")
                startActivityWithRequest(NewSelectNationalityActivity::class.java, topDialogFragment, 100)
            }

            R.id.btnNext -> {
                if (!canNext) {
                    return
                }
                // With confirmation on, submitting waits for the dialog's Confirm; otherwise the
                // data is sent at once.
                if (isEmailConfirm) {
                    showEmailConfirmDialog(binding.etEmail.text.toString())
                } else {
                    submitStep1Data()
                }
            }

        }
    }

    /**
     * Edit clears the email and reopens it for typing; Confirm submits the same way as the direct
     * path.
     */
    fun showEmailConfirmDialog(email: String) {
        CenterActionDialog.CenterActionDialogBuilder(this)
            .setTitle(getString(R.string.please_check_your_email) + ":")
            .setContent(email)
            .setStartText(getString(R.string.edit))
            .setEndText(getString(R.string.confirm))
            .setOnStartListener { clearEmailAndShowKeyboard(it) }
            .setOnEndListener { submitFromEmailDialog(it) }
            .build()
            .show()
    }

    private fun clearEmailAndShowKeyboard(view: TextView?) {
        binding.etEmail.setText(null)
        // Focusable is restored before requestFocus, so focus and the soft keyboard can land on
        // the field.
        binding.etEmail.isFocusable = true
        binding.etEmail.isFocusableInTouchMode = true
        binding.etEmail.requestFocus()
        KeyboardUtil.showSoftInput(binding.etEmail, this)
    }

    private fun submitFromEmailDialog(view: TextView?) {
        submitStep1Data()
    }

    fun showDatePicker() {
        val currentCalendar = Calendar.getInstance()
        // The picker opens on today's date but is clamped by the limits set below. Its result is
        // written in the same DD/MM/YYYY form the hint shows.
        val datePickerDialog = DatePickerDialog(
            this,
            R.style.VFXDateDialogTheme,
            { _, year, month, dayOfMonth ->
                val formattedDay = if (dayOfMonth < 10) "0$dayOfMonth" else "$dayOfMonth"
                // DatePicker months are 0-based. Month 8 (September) becomes "09", and month 9
                // becomes "10" with no padding.
                val formattedMonth = if (month < 9) "0${month + 1}" else "${month + 1}"
                binding.etDateOfBirth.setText("$formattedDay/$formattedMonth/$year")
                updateNextButton()
            },
            currentCalendar.get(Calendar.YEAR),
            currentCalendar.get(Calendar.MONTH),
            currentCalendar.get(Calendar.DAY_OF_MONTH)
        )
        // Selectable birth dates are limited to the range between 18 and 80 years ago
        val datePicker = datePickerDialog.datePicker
        // The latest selectable date is exactly 18 years ago.
        datePicker.maxDate = DateTimeUtil.yearsAgoMillis(18)
        datePickerDialog.datePicker.minDate = DateTimeUtil.offsetMillis(DateTimeUtil.yearsAgoMillis(80), -1)
        datePickerDialog.show()
    }

    /**
     * Runs on the main thread. Only a PlaceOfBirthBean with an empty code is stored; any other
     * payload is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDataEvent(dataEvent: DataEvent) {
        when (val data = dataEvent.data) {
            is PlaceOfBirthBean -> {
                if (TextUtils.isEmpty(data.code)) {
                    viewModel.selectPlaceOfBirth = data
                    updateNextButton()
                }
            }
        }
    }

    override fun initData2() {
        super.initData2()
        // Starts the viewModel load. The form is filled in by the get_data branch collected in
        // onInitListener.
        viewModel.getAccountSelect()
    }

    override fun onAfterInit() {
        super.onAfterInit()
        binding.run {
            // The three clickable views go through onClick; the title bar icons handle back, close
            // and help.
            btnNext.setOnClickListener(this@OpenAccountFirstActivity)
            etDateOfBirth.setOnClickListener(this@OpenAccountFirstActivity)
            etNationality.setOnClickListener(this@OpenAccountFirstActivity)
            titleBar.setBackClickListener { onBackIconClick() }
            titleBar.setEndIconClickListener { onCloseIconClick() }
            titleBar.setEndIcon1ClickListener { openHelpCenter() }
            // One watcher is shared by five fields. Nationality is left out because it changes
            // only through onActivityResult.
            val textWatcher = object : TextWatcherAdapter() {
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    updateLabelVisibility()
                }
            }
            etFirstName.addTextChangedListener(textWatcher)
            etMiddleName.addTextChangedListener(textWatcher)
            etLastName.addTextChangedListener(textWatcher)
            etDateOfBirth.addTextChangedListener(textWatcher)
            etEmail.addTextChangedListener(textWatcher)
        }
    }
}
