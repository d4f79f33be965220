/*
 * Collects a card applicant's street, city, postal code and residence country, prefilled from the
 * server, and submits them through CardAddressViewModel. On start the card level is read from the
 * launch intent and the stored address is requested; that result fills the fields. A picker
 * screen's result sets both the shown country name and the view model's country id. Submit
 * validates each field locally, and a successful reply opens the result screen and closes the
 * earlier card-opening screens.
 */
package cn.com.torrovo.ui.card.address

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResult
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import cn.com.torrovo.common.view.OpenAccountLengthEditText
import cn.com.torrovo.data.card.CardOpenAddressBean
import cn.com.torrovo.data.card.CardSupplementAddressBean
import cn.com.torrovo.page.user.openAccoGuide.lv1.NewSelectCountryResidenceActivity
import cn.com.torrovo.ui.card.kyc.activity.KycPoaVerificationActivity
import cn.com.torrovo.ui.card.open.activity.OpenCardActivity
import cn.com.torrovo.ui.card.open.activity.OpenCardResultActivity
import cn.com.torrovo.util.KeyboardUtil
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import unnamed.ActivityStack
import unnamed.CardOpenAddressBinding
import unnamed.ifNull
import androidx.activity.result.contract.ActivityResultContracts

// 常量
private object CardAddressConstants {

    // 请求码
    const val REQUEST_COUNTRY_SELECT = 170

    // 键值对key
    const val REQUEST_KEY_FROM_HOME = "from_not_asic_lv1"
    const val REQUEST_KEY_REQUEST_CODE = "requestCode"
    const val REQUEST_KEY_ID = "id"
    const val REQUEST_KEY_NAME = "name"
    const val KEY_CARD_LEVEL = "key_card_level"

    // 输入限制
    const val MIN_INPUT_LENGTH = 0
}

class CardOpenAddressActivity : BaseMvvmActivity<CardOpenAddressBinding, CardAddressViewModel>() {

    /**
     * Matches angle brackets, ampersand, both quotes, braces, colon, semicolon, equals, and any
     * code point from À to ỹ, a span holding accented Latin letters and other scripts; one match
     * fails the field.
     */
    private val invalidCharsRegex = Regex("[<>&'\"{}:;=À-ỹà-ỹ]")

    /**
     * Lazy, so the binding is first read on the first submit click and not while the activity
     * object is built; each pair is a field and the prompt shown when it is empty.
     */
    private val requiredFields by lazy {
        listOf(
            Pair(binding.etAddress, getString(R.string.please_enter_your_address)),
            Pair(binding.etCity, getString(R.string.please_enter_the_town_city)),
            Pair(binding.etPostalCode, getString(R.string.please_enter_the_postal_code))
        )
    }

    /**
     * Registered as a property initializer, so registration happens before the activity starts, as
     * the Activity Result API requires. A result counts only if it is RESULT_OK and carries
     * requestCode 170. A missing extra reads as -1 and is ignored.
     */
    private val activityResultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode == RESULT_OK) {
                if (result.data?.getIntExtra(
                        CardAddressConstants.REQUEST_KEY_REQUEST_CODE,
                        -1
                    ) == CardAddressConstants.REQUEST_COUNTRY_SELECT
                ) {
                    binding.selectCountryView.setText(
                        result.data?.getStringExtra(CardAddressConstants.REQUEST_KEY_NAME).ifNull()
                    )

                    // The submit request sends this id, not the shown name, as residenceCountryId.
                    viewModel.curResidenceCountryId =
                        result.data?.getStringExtra(CardAddressConstants.REQUEST_KEY_ID).ifNull()
                }
            }
        }

    /**
     * Null when launched without the extra; the result screen then gets an empty level.
     */
    override fun onRestoreData(savedInstanceState: Bundle?) {
        viewModel.currentCardLevel = intent?.getStringExtra(CardAddressConstants.KEY_CARD_LEVEL)
    }

    override fun initView() {
        // The lambda builds the picker intent and passes the same 170 that the launcher callback
        // checks for.
        binding.selectCountryView.bindLauncher(activityResultLauncher) {
            NewSelectCountryResidenceActivity.createIntent(
                this,
                CardAddressConstants.REQUEST_KEY_FROM_HOME,
                CardAddressConstants.REQUEST_COUNTRY_SELECT
            )
        }
    }

    override fun onInitListener() {
        // Fires only after a successful submit, because the view model sets this LiveData only on
        // success.
        viewModel.submitAddressLiveData.observe(this) { data ->
            data?.let {
                handleSubmitAddressSuccess(it as CardOpenAddressBean)
            }
        }

        // The type check skips any value that is not an address record, which leaves the fields
        // empty.
        viewModel.queryUserAddressInfoLiveData.observe(this) { data ->
            data?.let {
                if (it is CardSupplementAddressBean) {
                    handleQueryAddressSuccess(it)
                }
            }
        }
    }

    override fun initData2() {
        viewModel.requestApplyAppQueryUserAddressInfoApi()
    }

    override fun onAfterInit() {
        // When the country field is tapped, focus is cleared and the keyboard is hidden, so no
        // text field stays active behind the picker.
        binding.selectCountryView.setClickCallback {
            clearAllFocus()
            KeyboardUtil.hideSoftInput(this)
        }

        binding.btnSubmit.setOnClickListener {
            handleSubmitClick()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }

    private fun handleSubmitClick() {
        var allValid = true

        // Validation does not stop at the first failure, so all prompts show at once. For example,
        // an address of "1 <A>" and an empty city both get prompts, and nothing is sent.
        requiredFields.forEach { field ->
            val result = validateField(field.first, field.second)
            if (!result) allValid = false
        }

        // Emptiness is judged by the shown country name, not by the stored id.
        if (binding.selectCountryView.getInputText().isEmpty()) {
            binding.countryPromptView.visibility = View.VISIBLE
            allValid = false
        } else {
            binding.countryPromptView.visibility = View.GONE
        }

        if (allValid) {
            viewModel.requestApplyAppCompleteUserAddress(
                binding.etAddress.textString,
                binding.etCity.textString,
                binding.selectCountryView.getInputText(),
                binding.etPostalCode.textString,
            )
        }
    }

    private fun containsInvalidChars(input: String): Boolean {
        return invalidCharsRegex.containsMatchIn(input)
    }

    private fun validateField(
        editText: OpenAccountLengthEditText,
        errorMessage: String
    ): Boolean {
        val input = editText.textString
        // The character check runs first, so non-empty text with a bad character fails with that
        // message. With MIN_INPUT_LENGTH at 0, any other text passes, and only empty text gets the
        // field's own prompt.
        return when {
            containsInvalidChars(input) -> {
                editText.setPromptVisible(true)
                editText.setPromptText(getString(R.string.the_input_contains_re_enter))
                false
            }

            input.length > CardAddressConstants.MIN_INPUT_LENGTH -> {
                editText.setPromptVisible(false)
                true
            }

            input.length == CardAddressConstants.MIN_INPUT_LENGTH -> {
                editText.setPromptVisible(true)
                editText.setPromptText(errorMessage)
                false
            }

            else -> true
        }
    }

    private fun clearAllFocus() {
        binding.etAddress.editText.clearFocus()
        binding.etCity.editText.clearFocus()
        binding.etPostalCode.editText.clearFocus()
    }

    private fun handleSubmitAddressSuccess(bean: CardOpenAddressBean) {
        OpenCardResultActivity.start(
            this,
            viewModel.currentCardLevel ?: "",
            bean.nextCardTier ?: ""
        )

        // Failures while closing the earlier screens are printed and ignored, so this screen still
        // finishes.
        try {
            ActivityStack.getInstance().apply {
                finishActivity(OpenCardActivity::class.java)
                finishActivity(KycPoaVerificationActivity::class.java)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        finish()
    }

    private fun handleQueryAddressSuccess(data: CardSupplementAddressBean) {
        data.let {
            fillAddressData(it)
        }
    }

    /**
     * Null server fields become empty text; the view model's query callback stores the country id
     * separately.
     */
    private fun fillAddressData(data: CardSupplementAddressBean) {
        binding.etAddress.setText(data.residenceStreet ?: "")
        binding.etCity.setText(data.residenceCity ?: "")
        binding.selectCountryView.setText(data.residenceCountry ?: "")
        binding.etPostalCode.setText(data.residencePostalCode ?: "")
    }

    companion object {
        /**
         * onRestoreData reads back the card level passed here.
         */
        fun start(context: Context, cardLevel: String) {
            val intent = Intent(context, CardOpenAddressActivity::class.java).apply {
                putExtra(CardAddressConstants.KEY_CARD_LEVEL, cardLevel)
            }
            context.startActivity(intent)
        }
    }
}
