/*
 * Shows bottom-sheet dialogs about card verification: a KYC dialog with identity and address rows,
 * and an upgrade dialog with only the address row. Each dialog has a single button whose click
 * hands the caller a numeric code from getKycStateCode or getUpgradeStateCode. showKycStatus shows
 * a shared LoadingDialog, fetches audit progress through KycStatusViewModel and, once data
 * arrives, opens the upgrade popup and drops the loading dialog. The object keeps that loading
 * dialog in currentDialog across calls and registers itself on the activity lifecycle so onDestroy
 * can dismiss and clear it. Status strings "0" to "4" pick the texts and icons, and
 * buildVerificationStatus picks the badge styling.
 */
package cn.com.torrovo.ui.card.utils

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.data.card.CardProgressResultBean
import cn.com.torrovo.data.card.OpenCardVerificationStatusBean
import cn.com.torrovo.util.GsonUtil
import cn.com.torrovo.widget.dialog.BottomActionWithIconDialog
import cn.com.torrovo.widget.dialog.base.BottomDialog
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import kotlinx.coroutines.Job
import unnamed.ApiClient
import unnamed.DensityUtil
import unnamed.DialogCardKycStatusBinding
import unnamed.LayoutCardKycDialogTopBinding
import unnamed.LoadingDialog
import unnamed.StringUtils
import unnamed.ThemeUtils
import unnamed.ToastUtils
import unnamed.Tracker
import unnamed.ViewClickUtils
import unnamed.requestNetWithLoading

/**
 * Singleton observer: one currentDialog field is shared by every activity that calls in, and
 * onDestroy of any observed owner clears it.
 */
object CardKycStateDialogHelper : DefaultLifecycleObserver {

    /**
     * Loading dialog shown while the audit request runs. ensureDialog creates it, and it is set
     * back to null after a result or on destroy so the next call builds one for the current
     * activity.
     */
    private var currentDialog: LoadingDialog? = null

    /**
     * Obtained through ViewModelProvider(activity), so repeated calls from one activity reuse the
     * same instance and its job field.
     */
    class KycStatusViewModel : BaseViewModel() {
        /**
         * Holds only the latest request; each new call overwrites it, so cancelRequest stops only
         * that one.
         */
        private var job: Job? = null

        fun cancelRequest() {
            job?.cancel()
            job = null
        }

        /**
         * A non-success result shows a toast and still calls back with result.data. A null data
         * therefore reaches the caller the same way a network error does.
         */
        fun requestAuditProgress(cardholderId: String?, callback: (CardProgressResultBean?) -> Unit) {
            val params = mapOf("cardholderId" to cardholderId)
            job = requestNetWithLoading(
                api = {
                    val jsonParams = GsonUtil.getGson().toJsonTree(params).asJsonObject
                    ApiClient.hgwApi().queryAuditProgress(jsonParams)
                },
                success = { result ->
                    if (!result.isSuccess()) {
                        ToastUtils.showToast(result.message())
                    }
                    callback.invoke(result.data)
                },
                error = {
                    callback.invoke(null)
                },
                showLoading = true
            )
        }
    }

    /**
     * The work is deferred through ViewClickUtils.runDelayed, which is why showKycStatusDialog
     * checks again whether the activity is still usable.
     */
    fun showKycStatus(
        activity: AppCompatActivity,
        cardholderId: String,
        function: (() -> Unit)?,
        pageName: String
    ) {
        ViewClickUtils.runDelayed {
            showKycStatusDialog(activity, cardholderId, pageName, function)
        }
    }

    private fun showKycStatusDialog(
        activity: AppCompatActivity?,
        cardholderId: String,
        pageName: String,
        function: (() -> Unit)?
    ) {
        // The activity may have finished before the deferred block runs, and building dialogs on
        // it then would fail.
        if (activity == null || activity.isFinishing || activity.isDestroyed) {
            return
        }

        val lifecycle = activity.lifecycle
        // Lets onDestroy drop currentDialog together with this activity. LifecycleRegistry ignores
        // an observer that is already added, so repeat calls do not register twice.
        lifecycle.addObserver(this)

        val viewModel = ViewModelProvider(activity)[KycStatusViewModel::class.java]
        // The loading dialog exists and is visible before the cancel listener is attached. Because
        // the dialog is cancelable, cancelling it cancels the request job held by the view model.
        showDialogIfNeeded(activity)
        setDialogCancelAction(activity, viewModel)

        // bean is null on a network error or when the response carried no data.
        viewModel.requestAuditProgress(cardholderId) { bean ->
            onAuditProgressLoaded(activity, pageName, function, bean)
        }
    }

    private fun onAuditProgressLoaded(
        activity: AppCompatActivity,
        pageName: String?,
        function: (() -> Unit)?,
        bean: CardProgressResultBean?,
    ) {
        // Without data only the loading dialog is closed; no popup appears and the caller's
        // function is never run.
        if (bean == null) {
            dismissDialog()
            currentDialog = null
            return
        }

        // The upgrade popup is built before the loading dialog is dismissed. Its button reports
        // getUpgradeStateCode of the shown status, with null as "0", so the caller's function runs
        // only for "0", "4" or null.
        showUpgradePopup(activity, bean.poaAuditStatus, { value -> onPoaAuditResult(function, value) }, pageName)
        dismissDialog()
        currentDialog = null
    }

    private fun onPoaAuditResult(
        function: (() -> Unit)?,
        value: Int?,
    ) {
        if (value != null && value == 2 && function != null) {
            function()
        }
    }

    /**
     * Creates a dialog only when the field is null; an existing instance is reused as is.
     */
    private fun ensureDialog(activity: AppCompatActivity) {
        if (currentDialog == null) {
            currentDialog = LoadingDialog(activity).apply {
                setCancelable(true)
            }
        }
    }

    /**
     * Builds, shows and returns the KYC dialog, or returns null when the activity is unusable. The
     * identity row uses the resolved identity status, and the address row uses addressStatus
     * defaulted to "0". isVerified chooses between a state-specific title and icon and the
     * card-type banner, and isSingle adds a top-right close view.
     */
    fun showKycDialog(
        activity: Activity?,
        utilityStatus: String?,
        addressStatus: String?,
        utilityCardStatus: String?,
        addressCardStatus: String?,
        isVerified: Boolean,
        isSingle: Boolean,
        function: ((Int) -> Unit)?,
        onTopRightClick: (() -> Unit)?
    ): BottomActionWithIconDialog? {
        if (activity == null || activity.isFinishing || activity.isDestroyed) {
            return null
        }

        // When identity is "2", the card-level identity status decides. For example, utilityStatus
        // "2" with utilityCardStatus "1" gives "1", and with utilityCardStatus null gives "0". A
        // null utilityStatus also becomes "0".
        val statusHolder = when {
            utilityStatus == "2" -> utilityCardStatus ?: "0"
            else -> utilityStatus ?: "0"
        }
        val addressStatusValue = addressStatus ?: "0"
        // Declared before the dialog exists so the close-view lambda can capture it; it is filled
        // right after build().
        var dialogHolder: BottomDialog<*>? = null
        val defaultTextColor = ThemeUtils.getAttrColor(activity, R.attr.color_c1e1e1e_cebffffff)
        // Lazy so the top-right view is inflated only when isSingle is true.
        val singleViewBinding = lazy { createBinding(activity) }
        val doubleViewBinding = DialogCardKycStatusBinding.inflate(activity.layoutInflater)
        val onlyPlatinumText = activity.getString(R.string.platinum_card)
        // addressCardStatus "3" selects the diamond title and, below, the vip banner. Any other
        // value, null included, selects platinum and the lite banner.
        val titleText = activity.getString(
            if (addressCardStatus == "3") {
                R.string.you_re_applying_diamond_card
            } else {
                R.string.you_re_applying_platinum_card
            }
        )
        // These defaults stay when a status falls outside "0" to "4": empty content, a confirm
        // button, the banner icon and no verify-now tracking.
        var stateTitle = titleText
        val drawableRes = if (addressCardStatus == "3") {
            com.brand.config.R.drawable.img_open_card_vip
        } else {
            com.brand.config.R.drawable.img_open_card_lite
        }
        var stateIconRes = drawableRes
        var stateContent = ""
        var buttonText = activity.getString(R.string.confirm)
        var isVerifyNow = false

        if (isSingle) {
            // A freshly inflated root has no parent. If it has one, that parent is emptied so the
            // view can be attached as the dialog's top-right view.
            val parent = getBinding(singleViewBinding).root.parent
            if (parent != null) {
                (parent as? ViewGroup)?.removeAllViews()
            }
            ViewClickUtils.updateText(getBinding(singleViewBinding).tvTitle, onlyPlatinumText)
            // Clicking the top-right view closes the dialog, runs onTopRightClick, then reports
            // the click to Sensors analytics.
            getBinding(singleViewBinding).root.setOnClickListener { view ->
                onCancelClick(dialogHolder, onTopRightClick, view)
            }
        }

        // Badges are drawn from the resolved statuses, not from the raw arguments.
        val utilityBean = buildVerificationStatus(activity, statusHolder)
        val addressBean = buildVerificationStatus(activity, addressStatusValue)
        doubleViewBinding.tvIdentityTitle.text = activity.getString(R.string.identity_face_verification)
        doubleViewBinding.tvIdentityState.text = utilityBean.state
        doubleViewBinding.tvIdentityState.setTextColor(utilityBean.stateTextColor ?: defaultTextColor)
        // Only a "2" status brings a checkmark icon. Its bounds are already set, which
        // setCompoundDrawables needs in order to draw it.
        doubleViewBinding.tvIdentityState.setCompoundDrawables(utilityBean.stateVerifiedIcon, null, null, null)
        doubleViewBinding.tvIdentityState.background = utilityBean.stateBg
        doubleViewBinding.tvAddressTitle.text = activity.getString(R.string.address_verification)
        doubleViewBinding.tvAddressState.text = addressBean.state
        doubleViewBinding.tvAddressState.setTextColor(addressBean.stateTextColor ?: defaultTextColor)
        doubleViewBinding.tvAddressState.background = addressBean.stateBg
        doubleViewBinding.tvAddressState.setCompoundDrawables(addressBean.stateVerifiedIcon, null, null, null)

        // Used once the identity step is approved: texts follow the address verification status
        fun applyAddressApprovedStatus() {
            // The branches match applyCardApplicationStatus except two. "2" says the card was
            // issued and names the black diamond card when addressCardStatus is "3", and "0" uses
            // the one-remaining-application text.
            when (addressStatusValue) {
                "2" -> {
                    stateContent = activity.getString(R.string.your_card_application_we_successfully_issued)
                    buttonText = activity.getString(R.string.confirm)
                    stateIconRes = R.drawable.img_open_card_circle_progress
                    val cardName = if (addressCardStatus == "3") {
                        activity.getString(R.string.black_diamond_card)
                    } else {
                        activity.getString(R.string.platinum_card)
                    }
                    stateTitle = activity.getString(R.string.you_have_applied_x, cardName)
                }
                "0" -> {
                    stateContent = activity.getString(R.string.you_have_1_card_application)
                    buttonText = activity.getString(R.string.verify_now)
                    stateIconRes = R.drawable.img_open_card_circle_progress
                    isVerifyNow = true
                }
                "1" -> {
                    stateContent = activity.getString(R.string.your_documents_are_the_card)
                    buttonText = activity.getString(R.string.confirm)
                    stateIconRes = R.drawable.img_open_card_circle_progress
                }
                "3" -> {
                    stateContent = activity.getString(R.string.your_virtual_card_help_center)
                    buttonText = activity.getString(R.string.confirm)
                    stateIconRes = R.drawable.img_open_card_circle_failed
                    stateTitle = activity.getString(R.string.your_platinum_card_permitted_now)
                }
                "4" -> {
                    stateContent = activity.getString(R.string.your_card_application_thank_you)
                    buttonText = activity.getString(R.string.re_verify)
                    stateIconRes = R.drawable.img_open_card_circle_failed
                    stateTitle = activity.getString(R.string.your_platinum_card_permitted_now)
                }
            }
        }

        // Picks texts from the identity status and hands "2" over to the address status. For
        // example, statusHolder "2" with address "4" gives a re-verify button, the failed icon and
        // the not-permitted title.
        fun applyCardApplicationStatus() {
            when (statusHolder) {
                "2" -> applyAddressApprovedStatus()
                "0" -> {
                    stateContent = activity.getString(R.string.you_have_2_card_application)
                    buttonText = activity.getString(R.string.verify_now)
                    stateIconRes = R.drawable.img_open_card_circle_progress
                    isVerifyNow = true
                }
                "1" -> {
                    stateContent = activity.getString(R.string.your_documents_are_the_card)
                    buttonText = activity.getString(R.string.confirm)
                    stateIconRes = R.drawable.img_open_card_circle_progress
                }
                "3" -> {
                    stateContent = activity.getString(R.string.your_virtual_card_help_center)
                    buttonText = activity.getString(R.string.confirm)
                    stateIconRes = R.drawable.img_open_card_circle_failed
                    stateTitle = activity.getString(R.string.your_platinum_card_permitted_now)
                }
                "4" -> {
                    stateContent = activity.getString(R.string.your_card_application_thank_you)
                    buttonText = activity.getString(R.string.re_verify)
                    stateIconRes = R.drawable.img_open_card_circle_failed
                    stateTitle = activity.getString(R.string.your_platinum_card_permitted_now)
                }
            }
        }

        // Must run before the builder reads the state variables below.
        applyCardApplicationStatus()

        val builder = BottomActionWithIconDialog.Builder(activity)
        builder.setContent(stateContent)
        // With isVerified, an identity "0" shows the progress icon at 80x80 and the card-type
        // title. Without it, the same status shows the 200x127 banner and the applying title; the
        // content text stays state-specific either way.
        if (isVerified) {
            builder.setTitle(stateTitle)
            builder.setIconSize(80, 80)
            builder.setDrawableRes(stateIconRes)
        } else {
            builder.setTitle(titleText)
            builder.setIconSize(200, 127)
            builder.setDrawableRes(drawableRes)
        }
        builder.setCustomView(doubleViewBinding.root)
        builder.setSingleButtonText(buttonText)
        // The click does not dismiss the dialog here; it only reports a code to function and
        // tracks the click.
        builder.setOnSingleButtonListener {
            onVerifyNowClick(
                function,
                utilityStatus,
                utilityCardStatus,
                addressStatus,
                isVerifyNow,
                addressCardStatus,
                statusHolder,
                addressStatusValue
            )
        }
        if (isSingle) {
            builder.setRightTopView(getBinding(singleViewBinding).root)
        }

        val dialog = builder.build()
        // Assigned before show() so the close-view lambda dismisses this very dialog.
        dialogHolder = dialog
        dialog.show()
        return dialogHolder as BottomActionWithIconDialog
    }

    private fun createBinding(activity: Activity): LayoutCardKycDialogTopBinding {
        return LayoutCardKycDialogTopBinding.inflate(activity.layoutInflater)
    }

    private fun getBinding(binding: Lazy<LayoutCardKycDialogTopBinding>): LayoutCardKycDialogTopBinding {
        return binding.value
    }

    private fun onCancelClick(
        dialog: BottomDialog<*>?,
        onTopRightClick: (() -> Unit)?,
        view: View
    ) {
        dialog?.dismiss()
        onTopRightClick?.invoke()
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    /**
     * The code passed to function comes from the raw arguments, not from the resolved statuses.
     * For example, utilityStatus "2", utilityCardStatus "2" and addressStatus null give 4, while
     * the dialog shows the address as "0". Tracking happens only for a verify-now button and sends
     * the resolved statuses.
     */
    private fun onVerifyNowClick(
        function: ((Int) -> Unit)?,
        utilityStatus: String?,
        utilityCardStatus: String?,
        addressStatus: String?,
        isVerifyNow: Boolean,
        addressCardStatus: String?,
        statusHolder: String,
        addressStatusValue: String?
    ) {
        function?.invoke(getKycStateCode(utilityStatus, utilityCardStatus, addressStatus))
        if (isVerifyNow) {
            Tracker.track(
                "CardKYCPopUpVerifyNow_Click",
                "card_type" to Tracker.cardTypeOf(StringUtils.ifNull(addressCardStatus)),
                "POI_status" to statusHolder,
                "POA_status" to addressStatusValue
            )
        }
    }

    /**
     * Identity "0" or "4" gives 1. Identity "2" with card "0" or "4" gives 3. Identity "2", card
     * "2" and address "0" or "4" gives 2. Everything else, nulls included, gives 4. For example,
     * ("2","2","4") gives 2 and ("2","1","0") gives 4.
     */
    fun getKycStateCode(
        poiAuditStatus: String?,
        poiAuditStatusCard: String?,
        poaAuditStatus: String?
    ): Int {
        return when (poiAuditStatus) {
            "0", "4" -> 1
            "2" -> {
                when (poiAuditStatusCard) {
                    "0", "4" -> 3
                    "2" -> {
                        when (poaAuditStatus) {
                            "0", "4" -> 2
                            else -> 4
                        }
                    }
                    else -> 4
                }
            }
            else -> 4
        }
    }

    /**
     * Gives 2 when the address step is not submitted or must be resubmitted ("0" or "4"), and 4
     * for every other value.
     */
    fun getUpgradeStateCode(poaAuditStatus: String?): Int {
        // A null status gives 4 here; showUpgradePopup passes a null status on as "0".
        return when (poaAuditStatus) {
            "0", "4" -> 2
            else -> 4
        }
    }

    /**
     * Shows the upgrade popup with only the address row filled and the divider hidden. The title,
     * content and button follow the address status, and function receives getUpgradeStateCode of
     * that status on click.
     */
    fun showUpgradePopup(
        activity: Activity?,
        poaAuditStatus: String?,
        function: ((Int) -> Unit)?,
        pageName: String?
    ) {
        if (activity == null || activity.isFinishing || activity.isDestroyed) {
            return
        }

        // A null status is treated as "0" for texts, badge and button code alike.
        val auditStatus = poaAuditStatus ?: "0"
        val defaultTextColor = ThemeUtils.getAttrColor(activity, R.attr.color_c1e1e1e_cebffffff)
        val binding = DialogCardKycStatusBinding.inflate(activity.layoutInflater)
        val drawableRes = com.brand.config.R.drawable.img_open_card_lite
        var titleHolder = activity.getString(R.string.you_re_upgrading_platinum_card)
        var contentHolder = activity.getString(R.string.upgrade_your_platinum_spending_limit)
        var buttonHolder = activity.getString(R.string.confirm)
        // Only status "0" sets it, and it gates the click tracking.
        var enabledHolder = false

        val utilityBean = buildVerificationStatus(activity, auditStatus)
        binding.tvAddressTitle.text = activity.getString(R.string.address_verification)
        binding.tvAddressState.text = utilityBean.state
        binding.tvAddressState.setTextColor(utilityBean.stateTextColor ?: defaultTextColor)
        binding.tvAddressState.background = utilityBean.stateBg
        binding.tvAddressState.setCompoundDrawables(utilityBean.stateVerifiedIcon, null, null, null)
        binding.vDivider.visibility = View.GONE

        fun applyUpgradeTexts() {
            // Values outside "0" to "4" keep the initial texts and a confirm button; "2" keeps the
            // upgrading title.
            when (auditStatus) {
                "0" -> {
                    contentHolder = activity.getString(R.string.upgrade_your_platinum_spending_limit)
                    buttonHolder = activity.getString(R.string.verify_now)
                    titleHolder = activity.getString(R.string.you_re_upgrading_platinum_card)
                    enabledHolder = true
                }
                "1" -> {
                    contentHolder = activity.getString(R.string.the_process_is_remain_patient)
                    buttonHolder = activity.getString(R.string.confirm)
                    titleHolder = activity.getString(R.string.you_re_upgrading_platinum_card)
                }
                "2" -> {
                    contentHolder = activity.getString(R.string.your_identity_verification_been_approved)
                    buttonHolder = activity.getString(R.string.confirm)
                }
                "3" -> {
                    contentHolder = activity.getString(R.string.your_virtual_card_help_center)
                    buttonHolder = activity.getString(R.string.confirm)
                    titleHolder = activity.getString(R.string.you_are_unable_platinum_card)
                }
                "4" -> {
                    contentHolder = activity.getString(R.string.Unaccepted_proof_of_please_resubmit)
                    buttonHolder = activity.getString(R.string.re_verify)
                    titleHolder = activity.getString(R.string.you_are_unable_platinum_card)
                }
            }
        }

        applyUpgradeTexts()

        val builder = BottomActionWithIconDialog.Builder(activity)
        builder.setTitle(titleHolder)
        builder.setContent(contentHolder)
        builder.setIconSize(200, 127)
        builder.setDrawableRes(drawableRes)
        builder.setCustomView(binding.root)
        builder.setSingleButtonText(buttonHolder)
        builder.setOnSingleButtonListener {
            onUpgradeClick(
                function,
                auditStatus,
                enabledHolder,
                pageName
            )
        }
        // Clears the background of the created dialog's root view.
        builder.setOnCreateListener { binding ->
            clearRootBackground(binding)
        }
        builder.build().show()
        // The view event is tracked after show() for every status.
        Tracker.track(
            "CardUpgradeKYCPopUp_View",
            "current_page_name" to pageName
        )
    }

    private fun clearRootBackground(binding: ViewBinding) {
        binding.root.background = null
    }

    private fun onUpgradeClick(
        function: ((Int) -> Unit)?,
        poaAuditStatus: String?,
        enabledHolder: Boolean,
        pageName: String?
    ) {
        // auditStatus is already defaulted, so a null input reaches here as "0" and yields 2.
        function?.invoke(getUpgradeStateCode(poaAuditStatus))
        if (enabledHolder) {
            Tracker.track(
                "CardUpgradeKYCPopUp_Click",
                "current_page_name" to pageName
            )
        }
    }

    // Status "0" not submitted, "1" processing, "2" verified, "3" rejected, anything else re-submit
    fun buildVerificationStatus(
        activity: Activity,
        status: String?
    ): OpenCardVerificationStatusBean {
        val green = ContextCompat.getColor(activity, R.color.c00c79c)
        val red = ContextCompat.getColor(activity, R.color.ce35728)
        val defaultTextColor = ThemeUtils.getAttrColor(activity, R.attr.color_c1e1e1e_cebffffff)
        val gray = ContextCompat.getDrawable(activity, R.drawable.draw_shape_ce8e8e8_c414348_r100)
        val greenBg = ContextCompat.getDrawable(activity, R.drawable.draw_shape_ce5f7f3_c283b3d_r100)
        val redBg = ContextCompat.getDrawable(activity, R.drawable.draw_shape_cf9ebe6_c3b2f2f_r100)
        val verifiedIcon = ContextCompat.getDrawable(activity, R.drawable.img_open_card_verified)
        // setCompoundDrawables draws using the drawable's own bounds, so they are set here to 8x6
        // dp.
        verifiedIcon?.setBounds(0, 0, DensityUtil.dp2px(8), DensityUtil.dp2px(6))

        return when (status) {
            "0" -> OpenCardVerificationStatusBean(
                activity.getString(R.string.not_submitted),
                gray,
                defaultTextColor,
                null
            )
            "1" -> OpenCardVerificationStatusBean(
                activity.getString(R.string.processing),
                redBg,
                red,
                null
            )
            "2" -> OpenCardVerificationStatusBean(
                activity.getString(R.string.verified),
                greenBg,
                green,
                verifiedIcon
            )
            "3" -> OpenCardVerificationStatusBean(
                activity.getString(R.string.rejected),
                redBg,
                red,
                null
            )
            else -> OpenCardVerificationStatusBean(
                activity.getString(R.string.re_submit),
                gray,
                defaultTextColor,
                null
            )
        }
    }

    private fun cancelModelRequest(model: KycStatusViewModel) {
        model.cancelRequest()
    }

    /**
     * Creates the loading dialog if needed before attaching a listener that cancels the model's
     * request.
     */
    fun setDialogCancelAction(activity: AppCompatActivity, model: KycStatusViewModel) {
        ensureDialog(activity)
        currentDialog?.setOnCancelListener { cancelModelRequest(model) }
    }

    /**
     * Dismisses only a showing dialog and leaves the field set; callers null it afterwards.
     */
    private fun dismissDialog() {
        val dialog = currentDialog
        if (dialog != null && dialog.isShowing) {
            dialog.dismiss()
        }
    }

    /**
     * Does nothing when the dialog is already visible or the activity is finishing or destroyed.
     */
    private fun showDialogIfNeeded(activity: AppCompatActivity) {
        ensureDialog(activity)
        if (currentDialog?.isShowing == true) {
            return
        }

        if (activity.isFinishing || activity.isDestroyed) {
            return
        }

        val dialog = currentDialog
        if (dialog != null && !dialog.isShowing) {
            dialog.show()
        }
    }

    /**
     * Runs when an observed activity is destroyed. It closes and forgets the shared dialog, then
     * unregisters so this object stays off that lifecycle.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        dismissDialog()
        currentDialog = null
        owner.lifecycle.removeObserver(this)
    }
}
