/*
 * Runs a form screen that creates, edits or updates a strategy, with the mode read from the
 * launching intent and create used when none is given. The strategy being edited lives in the view
 * model's currentStrategyLiveData. Every input path (popups, text watchers, child-screen results,
 * uploads) takes that value, mutates it and writes it back. The one observer in initObserver then
 * redraws every field and recolours the action buttons. Network results (detail, accounts, avatar
 * list, upload, save) also arrive through view-model LiveData observed there. initialStrategy
 * keeps a snapshot, and leaving the screen compares it with the current value to decide whether to
 * ask first.
 */
package cn.com.selnorix.signals.stSignal.activity

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import cn.com.selnorix.R
import cn.com.selnorix.common.base.mvvm.BaseMvvmActivity
import cn.com.selnorix.common.view.dialog.AutoRejectDialog
import cn.com.selnorix.common.view.dialog.GenericDialog
import cn.com.selnorix.common.view.popup.AvatarSelectPopup
import cn.com.selnorix.common.view.popup.BottomSelectPopup
import cn.com.selnorix.common.view.popup.bean.HintLocalData
import cn.com.selnorix.data.strategy.StrategyBean
import cn.com.selnorix.page.user.openSameNameAccount.OpenSameNameAccountActivity
import cn.com.selnorix.profile.adapter.SelectBean
import cn.com.selnorix.signals.activity.EditNicknameActivity
import cn.com.selnorix.signals.stSignal.viewmodel.StCreateAndEditStrategyViewModel
import cn.com.selnorix.util.GsonUtil
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.c
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import unnamed.AccountAdapter
import unnamed.AccountPopupAdapter
import unnamed.ActivityProvider
import unnamed.ActivityStCreateAndEditStrategyBinding
import unnamed.AnalyticsTracker2
import unnamed.BaseListAdapter
import unnamed.DisplayUtil
import unnamed.DrawableUtil
import unnamed.HintAdapter
import unnamed.ImageLoaderUtil
import unnamed.ImagePickerPopup
import unnamed.PictureSelectHelper
import unnamed.PopupBuilder
import unnamed.PreferenceHelper
import unnamed.StartActivityForResultContract
import unnamed.ThemeManager
import unnamed.ToastUtil
import unnamed.UserSession
import unnamed.ifNull
import unnamed.mathDiv
import unnamed.mathMul
import unnamed.numFormat
import unnamed.setInputRange
import unnamed.setOnSingleClickListener
import unnamed.toDoubleCatching
import unnamed.toIntCatching

/**
 * Hosts the create/edit/open_edit strategy form. Adapters here are refreshed with
 * notifyDataSetChanged after each selection, which is why the lint check is suppressed for the
 * whole class.
 */
@SuppressLint("NotifyDataSetChanged")
class StCreateAndEditStrategyActivity: BaseMvvmActivity<ActivityStCreateAndEditStrategyBinding, StCreateAndEditStrategyViewModel>() {

    /**
     * The activity-scoped view model. initViewModel hands this same instance to the base class,
     * and the rest of the code reaches it as mViewModel.
     */
    private val viewModel: StCreateAndEditStrategyViewModel by viewModels()
    override fun initViewModel(): StCreateAndEditStrategyViewModel = viewModel

    override fun getLayoutId(): Int = R.layout.activity_st_create_and_edit_strategy

    /**
     * Lazy so it reads the intent only on first use. initData reads it first and copies it into
     * the view model, so later branches on mViewModel.mode and mode agree.
     */
    private val mode: String by lazy { readModeFromIntent() }
    /**
     * Snapshot that confirmLeave compares against. It is replaced by a copy of the detail response
     * in open_edit mode. Its avatar is also updated when a random recommended avatar is assigned,
     * so that automatic change alone does not count as an unsaved edit.
     */
    private var initialStrategy: StrategyBean? = null
    /**
     * Scratch reference only: each handler reloads it from currentStrategyLiveData before
     * mutating. Because it points at the LiveData's own object, fields change in place, and
     * assigning it back is what notifies the observer.
     */
    private var currentStrategy: StrategyBean? = null

    /**
     * One shared bottom popup. showBottomSelectPopup swaps its title and adapter each time, so
     * every picker and hint below reuses this instance.
     */
    private val bottomSelectPopup by lazy { BottomSelectPopup.build(this) }
    private val avatarPickerPopup by lazy { createImagePickerPopup() }
    private val avatarSelectPopup by lazy { createAvatarSelectPopup() }
    private val sourceAccountAdapter by lazy { createSourceAccountAdapter() }
    private val paymentAccountAdapter by lazy { createPaymentAccountAdapter() }
    private val sourceAccountHint by lazy { createSourceAccountHint() }
    private val profitShareRatioAdapter by lazy { createProfitShareRatioAdapter() }
    private val profitShareRatioHint by lazy { createProfitShareRatioHint() }
    private val settlementFrequencyAdapter by lazy { createSettlementFrequencyAdapter() }
    private val settlementFrequencyHint by lazy { createSettlementFrequencyHint() }
    private val copierReviewHint by lazy { createCopierReviewHint() }
    private val autoRejectDialog by lazy { createAutoRejectDialog() }
    private val reviewTypeAdapter by lazy { createReviewTypeAdapter() }
    private val thresholdHint by lazy { createThresholdHint() }
    /**
     * Set when the user taps before the avatar list has loaded. The listResult observer opens the
     * avatar popup once data arrives and clears the flag.
     */
    private var avatarPopupPending = false
    /**
     * Source and payment pending flags work the same way. The accountListResult observer opens the
     * matching picker, or clears both flags when no account exists.
     */
    private var sourceAccountPending = false
    private var paymentAccountPending = false

    /**
     * Result launchers are created as fields because the Activity Result API requires registration
     * before the activity reaches STARTED. Registering them from a click handler would throw.
     */
    private val nicknameLauncher = registerForActivityResult(StartActivityForResultContract()) { result ->
        handleNicknameResult(result)
    }
    private val descriptionLauncher = registerForActivityResult(StartActivityForResultContract()) { result ->
        handleDescriptionResult(result)
    }
    private val minimumsLauncher = registerForActivityResult(StartActivityForResultContract()) { result ->
        handleMinimumsResult(result)
    }

    /**
     * Camera picker callback. Only the first returned item is used: its compressPath is uploaded,
     * and the fileResult observer later stores the uploaded image as the avatar.
     */
    private val cameraCallback = object: OnResultCallbackListener<LocalMedia> {
        override fun onResult(result: ArrayList<LocalMedia>?) {
            if (result?.isNotEmpty() == true) {
                val m = result.getOrNull(0)
                m?.apply {
                    mViewModel.uploadStrategyFile(compressPath)
                }
            }
        }

        // Cancelling the picker leaves the current avatar unchanged.
        override fun onCancel() {
        }
    }

    /**
     * Same flow as cameraCallback but for gallery picks: the first item's compressPath is uploaded
     * and fileResult sets the avatar.
     */
    private val albumCallback = object: OnResultCallbackListener<LocalMedia> {
        override fun onResult(result: ArrayList<LocalMedia>?) {
            if (result?.isNotEmpty() == true) {
                val m = result.getOrNull(0)
                m?.apply {
                    mViewModel.uploadStrategyFile(compressPath)
                }
            }
        }

        override fun onCancel() {
        }
    }

    /**
     * Builds the starting strategy from the intent, falling back to an empty StrategyBean when no
     * extra was passed. It fills defaults before publishing a copy to the view model.
     */
    override fun initData() {
        super.initData()
        initialStrategy = intent.getParcelableExtra<StrategyBean>(EXTRA_DATA) ?: StrategyBean()
        mViewModel.mode = mode
        val strategy = initialStrategy
        // A blank minimum investment starts at the view model's strategyLimit. This is the same
        // lower bound validateStrategy enforces, so a new form passes that check until edited.
        if (strategy?.minInvestmentPerCopy.isNullOrBlank()) {
            strategy?.minInvestmentPerCopy = mViewModel.strategyLimit.toString()
        }
        if (strategy?.stUserId.isNullOrBlank()) {
            strategy?.stUserId = UserSession.stUserId
        }
        if (mode == MODE_CREATE) {
            // Settlement frequency values are adapter position + 1 (daily 1, weekly 2, monthly 3),
            // so create mode starts on weekly.
            strategy?.settlementFrequency = 2
        }

        // A copy is published so edits, which mutate the LiveData object in place, never touch
        // initialStrategy. Otherwise confirmLeave would always see the two as equal.
        mViewModel.currentStrategyLiveData.value = strategy?.copy()
    }

    /**
     * Wires every click, switch and text listener. Each one funnels changes into
     * currentStrategyLiveData rather than writing views directly.
     */
    override fun initView() {
        super.initView()

        binding.mToolBar.btnBack.setOnSingleClickListener {
            confirmLeave()
        }

        binding.mToolBar.tvTitle.text = if (mode == MODE_CREATE)  getString(R.string.create_new_strategy) else getString(R.string.edit_strategy)

        // A published strategy only shows its thresholds read-only and can just be updated
        when (mViewModel.mode) {
            // Edit and create share one layout: editable threshold inputs plus Save and Publish
            // buttons.
            MODE_EDIT -> {
                binding.llAfterUpdate.visibility = View.GONE
                binding.iiThreshold.root.visibility = View.VISIBLE
                binding.tvAfterPublish.visibility = View.GONE
                binding.tvUpdateNow.visibility = View.GONE
                binding.tvSave.visibility = View.VISIBLE
                binding.tvPublish.visibility = View.VISIBLE
            }
            MODE_CREATE -> {
                binding.llAfterUpdate.visibility = View.GONE
                binding.iiThreshold.root.visibility = View.VISIBLE
                binding.tvAfterPublish.visibility = View.GONE
                binding.tvUpdateNow.visibility = View.GONE
                binding.tvSave.visibility = View.VISIBLE
                binding.tvPublish.visibility = View.VISIBLE
            }
            // open_edit shows read-only thresholds (filled by the observer into the tvNi* views)
            // and an Update Now button instead of Save/Publish. The source account loses its
            // drawable because no click listener is attached below in this mode.
            MODE_OPEN_EDIT -> {
                binding.llAfterUpdate.visibility = View.VISIBLE
                binding.iiThreshold.root.visibility = View.GONE
                binding.tvAfterPublish.visibility = View.VISIBLE
                binding.tvUpdateNow.visibility = View.VISIBLE
                binding.tvSave.visibility = View.GONE
                binding.tvPublish.visibility = View.GONE
                binding.tvSourceAccount.setCompoundDrawables(null, null, null, null)
            }
        }

        // Opens the three-way source picker (camera, album, recommendation). Its item positions
        // drive onAvatarSourceSelected.
        binding.ivAvatar.setOnSingleClickListener {
            showBottomSelectPopup(getString(R.string.add_picture_from), avatarPickerPopup, true)
        }

        // Copies the strategy number to the clipboard only when one is shown. New strategies have
        // no number until the observer fills it.
        binding.tvStrategyNo.setOnSingleClickListener {
            if (!binding.tvStrategyNo.text.isBlank()) {
                val cmb = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                cmb.setPrimaryClip(ClipData.newPlainText("label", binding.tvStrategyNo.text))
                ToastUtil.showToast(getString(R.string.success))
            }
        }

        // The name editor's result comes back through handleNicknameResult, which only accepts
        // result code 1.
        binding.tvStrategyName.setOnSingleClickListener {
            nicknameLauncher.launch(EditNicknameActivity.createIntent(this, strategyName = mViewModel.currentStrategyLiveData.value?.strategyName))
        }

        // The description editor's result comes back through handleDescriptionResult, which only
        // accepts result code 5.
        binding.tvDescription.setOnSingleClickListener {
            descriptionLauncher.launch(
                EditPersonalInfoActivity.createIntent(
                    this,
                    getString(R.string.edit_description),
                    getString(R.string.introduce_your_strategy_to_copiers),
                    false,
                    mViewModel.currentStrategyLiveData.value?.description
                )
            )
        }

        binding.tvSourceAccountTitle.setOnSingleClickListener {
            showBottomSelectPopup(getString(R.string.source_account), sourceAccountHint, false)
        }

        // In open_edit the source account is fixed, so no picker is attached. Otherwise an empty
        // adapter triggers a fetch and the observer opens the popup when the list arrives.
        if (mode != MODE_OPEN_EDIT) {
            binding.tvSourceAccount.setOnSingleClickListener {
                if (sourceAccountAdapter.getData().isEmpty()) {
                    sourceAccountPending = true
                    mViewModel.fetchStrategies(true)
                } else {
                    // Highlights the row matching the displayed account id before showing the
                    // list.
                    sourceAccountAdapter.setSelectItem(binding.tvSourceAccount.text.toString())
                    showBottomSelectPopup(getString(R.string.source_account), sourceAccountAdapter, true)
                }
            }
        }

        // Checks the source adapter's data for emptiness. Both adapters are filled from the same
        // response in the accountListResult observer, so either one tells whether accounts are
        // loaded.
        binding.tvPaymentAccount.setOnSingleClickListener {
            if (sourceAccountAdapter.getData().isEmpty()) {
                paymentAccountPending = true
                mViewModel.fetchStrategies(true)
            } else {
                paymentAccountAdapter.setSelectItem(binding.tvPaymentAccount.text.toString())
                showBottomSelectPopup(getString(R.string.payment_account), paymentAccountAdapter, true)
            }
        }

        binding.tvProfitShareRatioTitle.setOnSingleClickListener {
            showBottomSelectPopup(getString(R.string.profit_sharing_ratio), profitShareRatioHint, false)
        }

        binding.tvProfitShareRatio.setOnSingleClickListener {
            showBottomSelectPopup(getString(R.string.profit_sharing_ratio), profitShareRatioAdapter, true)
        }

        binding.tvSettlementFrequencyTitle.setOnSingleClickListener {
            showBottomSelectPopup(getString(R.string.settlement_frequency), settlementFrequencyHint, false)
        }

        binding.tvSettlementFrequencyHint.setOnSingleClickListener {
            showBottomSelectPopup(getString(R.string.settlement_frequency), settlementFrequencyHint, false)
        }

        // In open_edit a change is refused with a toast only when allowToUpdateSettlementFrequency
        // is exactly false. A null flag lets the picker open.
        binding.tvSettlementFrequency.setOnSingleClickListener {
            if (mode == MODE_OPEN_EDIT) {
                if (mViewModel.currentStrategyLiveData.value?.allowToUpdateSettlementFrequency == false) {
                    ToastUtil.showToast(getString(R.string.the_settlement_frequency_available_progressively))
                } else {
                    settlementFrequencyAdapter.setSelectItem(binding.tvSettlementFrequency.text.toString())
                    settlementFrequencyAdapter.notifyDataSetChanged()
                    showBottomSelectPopup(getString(R.string.settlement_frequency), settlementFrequencyAdapter, true)
                }
            } else {
                settlementFrequencyAdapter.setSelectItem(binding.tvSettlementFrequency.text.toString())
                settlementFrequencyAdapter.notifyDataSetChanged()
                showBottomSelectPopup(getString(R.string.settlement_frequency), settlementFrequencyAdapter, true)
            }
        }

        // Picker for the upcoming frequency in open_edit. Choosing an item writes both
        // settlementFrequency and nextSettlementFrequency through the adapter's click listener.
        binding.tvNewSettlementFrequency.setOnSingleClickListener {
            settlementFrequencyAdapter.setSelectItem(binding.tvNewSettlementFrequency.text.toString())
            settlementFrequencyAdapter.notifyDataSetChanged()
            showBottomSelectPopup(getString(R.string.settlement_frequency), settlementFrequencyAdapter, hide = false)
        }

        binding.tvCopierReviewTitle.setOnSingleClickListener {
            showBottomSelectPopup(getString(R.string.copier_review), copierReviewHint, false)
        }

        // Turning review on defaults reviewType to 1 (first row, auto approve) and selects row
        // reviewType − 1. Turning it off clears reviewType. When the observer sets isChecked to
        // the value it already has, CompoundButton does not call this listener again, so the
        // write-back here does not loop.
        binding.switchCopierReview.setOnCheckedChangeListener { button, isChecked ->
            binding.clAutoReview.visibility = if (isChecked) View.VISIBLE else View.GONE
            currentStrategy = mViewModel.currentStrategyLiveData.value
            currentStrategy?.copierReview = isChecked
            if (isChecked) {
                if (currentStrategy?.reviewType == null) {
                    currentStrategy?.reviewType = 1
                }
                reviewTypeAdapter.setSelectItem(reviewTypeAdapter.getData().getOrNull((currentStrategy?.reviewType ?: 1) - 1)?.showItemValue)
            } else {
                currentStrategy?.reviewType = null
            }
            mViewModel.currentStrategyLiveData.value = currentStrategy
            SensorsDataAutoTrackHelper.trackViewOnClick(button)
        }

        binding.tvAutoReview.setOnSingleClickListener {
            showBottomSelectPopup(getString(R.string.auto_review), reviewTypeAdapter, true)
        }

        // Confirming the auto-reject dialog stores the checkbox state in preferences. When it is
        // stored as true, the review-type adapter stops showing the dialog before selecting auto
        // reject. Confirming also selects auto reject (reviewType 2).
        autoRejectDialog.setOnConfirmListener { isSelect ->
            PreferenceHelper.putBoolean(SP_AUTO_REJECT, isSelect)
            reviewTypeAdapter.setSelectItem(getString(R.string.auto_reject))
            currentStrategy = mViewModel.currentStrategyLiveData.value
            currentStrategy?.reviewType = 2
            mViewModel.currentStrategyLiveData.value = currentStrategy
            reviewTypeAdapter.notifyDataSetChanged()
            bottomSelectPopup?.n()
        }

        binding.iiThreshold.tvCopierThresholdTitle.setOnSingleClickListener {
            showBottomSelectPopup(getString(R.string.threshold_for_copiers), thresholdHint, false)
        }

        binding.tvCopierThreshold.setOnSingleClickListener {
            showBottomSelectPopup(getString(R.string.threshold_for_copiers), thresholdHint, false)
        }

        // The hint shows the same strategyLimit that validateStrategy uses as the lower bound.
        binding.iiThreshold.mEtMinInvestment.hint = getString(R.string.min_dot) + " " + mViewModel.strategyLimit
        binding.iiThreshold.mEtMinInvestmentCurrency.text = UserSession.getCurrency()
        // These ranges (0.01–100 lots, 1–10 multiples) match the bounds checked in
        // validateStrategy.
        binding.iiThreshold.mEtMinLotsPerOrder.setInputRange(0.01, 100)
        binding.iiThreshold.mEtMinLotsMultiplePerOrder.setInputRange(1, 10)
        // Each watcher copies the raw text into the strategy. The observer calls setText only when
        // the stored value differs from the field, which stops a watcher→observer→setText→watcher
        // cycle and keeps the cursor in place while typing.
        binding.iiThreshold.mEtMinInvestment.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                currentStrategy = mViewModel.currentStrategyLiveData.value
                currentStrategy?.minInvestmentPerCopy = s.toString()
                mViewModel.currentStrategyLiveData.value = currentStrategy
            }
        })
        binding.iiThreshold.mEtMinLotsPerOrder.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                currentStrategy = mViewModel.currentStrategyLiveData.value
                currentStrategy?.minLotsPerOrder = s.toString()
                mViewModel.currentStrategyLiveData.value = currentStrategy
            }
        })
        binding.iiThreshold.mEtMinLotsMultiplePerOrder.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                currentStrategy = mViewModel.currentStrategyLiveData.value
                currentStrategy?.minLotsMultiplePerOrder = s.toString()
                mViewModel.currentStrategyLiveData.value = currentStrategy
            }
        })
        // Keyboard hidden: drop focus from the threshold inputs
        KeyboardUtils.registerSoftInputChangedListener(ActivityProvider.topActivity()) {
            // A height of 0 means the keyboard closed. Focus moves to the root, and all three
            // threshold inputs get the first drawable and lose focus.
            if (it == 0) {
                binding.root.requestFocus()
                applyFocusedBackground(binding.iiThreshold.mEtMinInvestment, true)
                applyFocusedBackground(binding.iiThreshold.mEtMinLotsPerOrder, true)
                applyFocusedBackground(binding.iiThreshold.mEtMinLotsMultiplePerOrder, true)
            }
        }
        // On any focus change all three threshold inputs reset to one drawable. Only the newly
        // focused input then gets the second drawable.
        binding.root.viewTreeObserver.addOnGlobalFocusChangeListener { _, newFocus ->
            applyFocusedBackground(binding.iiThreshold.mEtMinInvestment)
            applyFocusedBackground(binding.iiThreshold.mEtMinLotsPerOrder)
            applyFocusedBackground(binding.iiThreshold.mEtMinLotsMultiplePerOrder)
            when (newFocus) {
                binding.iiThreshold.mEtMinInvestment -> applyErrorBackground(binding.iiThreshold.mEtMinInvestment)
                binding.iiThreshold.mEtMinLotsPerOrder -> applyErrorBackground(binding.iiThreshold.mEtMinLotsPerOrder)
                binding.iiThreshold.mEtMinLotsMultiplePerOrder -> applyErrorBackground(binding.iiThreshold.mEtMinLotsMultiplePerOrder)
            }
        }

        // Passes the three current threshold strings to the minimums editor. handleMinimumsResult
        // reads them back on result code 6.
        binding.tvMinimums.setOnSingleClickListener {
            minimumsLauncher.launch(StEditStrategyMinActivity.createIntent(this, mViewModel.currentStrategyLiveData.value?.minInvestmentPerCopy, mViewModel.currentStrategyLiveData.value?.minLotsPerOrder, mViewModel.currentStrategyLiveData.value?.minLotsMultiplePerOrder))
        }

        // Draft saving does not run validateStrategy. saveAsDraft only checks the view model's
        // saveDraft result.
        binding.tvSave.setOnSingleClickListener {
            saveAsDraft()
            AnalyticsTracker2.getInstance().track("ct_sp_center_save_btn_click")
        }

        // Publishing requires full validation with toasts. The outcome arrives through the
        // saveResult observer.
        binding.tvPublish.setOnSingleClickListener {
            val s = mViewModel.currentStrategyLiveData.value
            if (s != null && validateStrategy(s, true)) {
                mViewModel.publishStrategy()
                AnalyticsTracker2.getInstance().track("ct_sp_center_publish_btn_click")
            }
        }

        // Update Now is shown only in open_edit and submits through submitStrategy.
        binding.tvUpdateNow.setOnSingleClickListener {
            submitStrategy()
        }
    }

    /**
     * Row order is significant: onAvatarSourceSelected treats position 0 as camera, 1 as album and
     * anything else as the recommended list.
     */
    private fun createImagePickerPopup(): ImagePickerPopup = ImagePickerPopup().apply {
        SelectBean(getString(R.string.camera)).let {
            this.setData(arrayListOf(it, SelectBean(getString(R.string.photo_library)), SelectBean(getString(R.string.recommendation))))
        }
        setOnItemClickListener { _, _, position ->
            onAvatarSourceSelected(position)
            bottomSelectPopup?.n()
        }
    }

    /**
     * For the recommended list, an empty avatar list triggers a fetch and marks the popup pending.
     * Otherwise the current avatar is preselected before the popup is shown.
     */
    private fun onAvatarSourceSelected(position: Int) {
        if (position == 0) {
            openCamera()
        } else if (position == 1) {
            openAlbum()
        } else {
            if (mViewModel.listResult.value?.data?.obj.isNullOrEmpty()) {
                mViewModel.fetchAvatarList(true)
                avatarPopupPending = true
            } else {
                avatarSelectPopup?.setSelectItem(mViewModel.currentStrategyLiveData.value?.avatar)
                avatarSelectPopup?.G()
            }
        }
    }

    /**
     * isClear also drops focus. The keyboard-hidden listener uses that so no threshold input keeps
     * focus after the keyboard closes.
     */
    private fun applyFocusedBackground(editText: AppCompatEditText, isClear: Boolean = false) {
        editText.background = DrawableUtil.getDrawable(this, R.drawable.draw_shape_stroke_c1f1d1d1d_c33ffffff_r10)
        if (isClear) editText.clearFocus()
    }
    private fun applyErrorBackground(editText: AppCompatEditText) {
        editText.background = DrawableUtil.getDrawable(this, R.drawable.draw_shape_stroke_c1d1d1d_cccffffff_r10)
    }

    /**
     * The avatar picker is capped at 45% of screen height, so on a 2000 px screen it is at most
     * 900 px. Back and outside touches do not dismiss it.
     */
    private fun createAvatarSelectPopup(): AvatarSelectPopup? {
        return PopupBuilder.Builder(this)
            .maxHeight((DisplayUtil.getScreenHeight() * 0.45).toInt())
            .navigationBarColor(ThemeManager.getInstance().getColor(this, R.attr.color_cffffff_c272727))
            .dismissOnTouchOutside(false)
            .dismissOnBackPressed(false)
            .enableDrag(false)
            .asCustom(AvatarSelectPopup(this)) as AvatarSelectPopup?
    }

    /**
     * The auto-reject confirmation cannot be dismissed with back or an outside touch.
     */
    private fun createAutoRejectDialog(): AutoRejectDialog {
        return PopupBuilder.Builder(this)
            .navigationBarColor(ThemeManager.getInstance().getColor(this, R.attr.color_cffffff_c272727))
            .dismissOnBackPressed(false)
            .dismissOnTouchOutside(false)
            .asCustom(AutoRejectDialog(this)) as AutoRejectDialog
    }

    override fun onDestroy() {
        KeyboardUtils.o(window)
        super.onDestroy()
    }

    /**
     * Source account picker. A tap outside the data range is ignored. Otherwise the account's id,
     * currency, platform and server id are copied together into the source fields before the
     * shared popup is closed.
     */
    private fun createSourceAccountAdapter(): AccountAdapter {
        return AccountAdapter(isSource = true).apply {
            setOnItemClickListener { _, _, position ->
                val account = data.getOrNull(position) ?: return@setOnItemClickListener
                this.setSelectItem(account.accountId)
                currentStrategy = mViewModel.currentStrategyLiveData.value
                currentStrategy?.sourceAccount = account.accountId
                currentStrategy?.sourceAccountCurrency = account.currency
                currentStrategy?.sourceAccountPlatform = account.platform
                currentStrategy?.sourceAccountServerId = account.serverId
                mViewModel.currentStrategyLiveData.value = currentStrategy
                notifyDataSetChanged()
                bottomSelectPopup?.n()
            }
        }
    }

    /**
     * Same as the source picker, but it fills the payment fields. The two adapters share one
     * account list.
     */
    private fun createPaymentAccountAdapter(): AccountAdapter {
        return AccountAdapter(isSource = false).apply {
            setOnItemClickListener { _, _, position ->
                val account = data.getOrNull(position) ?: return@setOnItemClickListener
                this.setSelectItem(account.accountId)
                currentStrategy = mViewModel.currentStrategyLiveData.value
                currentStrategy?.paymentAccount = account.accountId
                currentStrategy?.paymentAccountCurrency = account.currency
                currentStrategy?.paymentAccountPlatform = account.platform
                currentStrategy?.paymentAccountServerId = account.serverId
                mViewModel.currentStrategyLiveData.value = currentStrategy
                notifyDataSetChanged()
                bottomSelectPopup?.n()
            }
        }
    }

    /**
     * Offers 0%–50% in steps of 5 (11 rows). Preselection reads the text already shown, taken at
     * the moment this lazy adapter is first built.
     */
    private fun createProfitShareRatioAdapter(): AccountPopupAdapter {
        return AccountPopupAdapter().apply {
            val items = arrayListOf(
                SelectBean("0%"),
                SelectBean("5%"),
                SelectBean("10%"),
                SelectBean("15%"),
                SelectBean("20%"),
                SelectBean("25%"),
                SelectBean("30%"),
                SelectBean("35%"),
                SelectBean("40%"),
                SelectBean("45%"),
                SelectBean("50%")
            )
            this.setList(items)
            this.setSelectItem(binding.tvProfitShareRatio.text.toString())
            setOnItemClickListener { _, _, position ->
                val item = data.getOrNull(position)
                this.setSelectItem(item?.showItemValue)
                // "15%" is stored as the fraction "0.15"
                val ratio = this.getSelectItem()?.replace("%", "")?.mathDiv("100", 2)
                currentStrategy = mViewModel.currentStrategyLiveData.value
                // If nothing is selected the ratio becomes an empty string, and validateStrategy
                // then returns false without a toast.
                currentStrategy?.profitShareRatio = ratio ?: ""
                mViewModel.currentStrategyLiveData.value = currentStrategy
                this.notifyDataSetChanged()
                bottomSelectPopup?.n()
            }
        }
    }

    private fun createProfitShareRatioHint(): HintAdapter {
        return HintAdapter().apply {
            this.setList(arrayListOf(
                HintLocalData(getString(R.string.glossary_signal_provider_2))
            ))
        }
    }

    /**
     * Position maps to stored frequency as position + 1: daily 1, weekly 2, monthly 3. The
     * observer reverses this with value − 1 when it shows the text.
     */
    private fun createSettlementFrequencyAdapter(): AccountPopupAdapter {
        return AccountPopupAdapter().apply {
            val items = arrayListOf(
                SelectBean(getString(R.string.daily)),
                SelectBean(getString(R.string.weekly)),
                SelectBean(getString(R.string.monthly))
            )
            this.setList(items)
            setOnItemClickListener { _, _, position ->
                val item = data.getOrNull(position)
                this.setSelectItem(item?.showItemValue)
                currentStrategy = mViewModel.currentStrategyLiveData.value
                // Both the current and next frequency take the choice. In open_edit the observer
                // compares currentSettlementFrequency with nextSettlementFrequency to pick the
                // single or compare layout.
                currentStrategy?.settlementFrequency = position + 1
                currentStrategy?.nextSettlementFrequency = position + 1
                mViewModel.currentStrategyLiveData.value = currentStrategy
                this.notifyDataSetChanged()
                bottomSelectPopup?.n()
            }
        }
    }

    private fun createSettlementFrequencyHint(): HintAdapter {
        return HintAdapter().apply {
            this.setList(arrayListOf(
                HintLocalData(getString(R.string.the_profit_sharing_amount_settlement_cycle))
            ))
        }
    }

    private fun createSourceAccountHint(): HintAdapter {
        return HintAdapter().apply {
            this.setData(arrayListOf(
                HintLocalData(getString(R.string.create_strategy_source_account_prompt))
            ))
        }
    }

    private fun createCopierReviewHint(): HintAdapter {
        return HintAdapter().apply {
            this.setList(arrayListOf(
                HintLocalData(getString(R.string.create_strategy_copier_review_prompt))
            ))
        }
    }

    /**
     * Review types map as position + 1: auto approve 1, auto reject 2. Choosing auto reject first
     * opens the confirmation dialog unless the preference is true, and returns before anything is
     * selected. The dialog's confirm handler then applies the choice.
     */
    private fun createReviewTypeAdapter(): AccountPopupAdapter {
        return AccountPopupAdapter().apply {
            val items = arrayListOf(
                SelectBean(getString(R.string.auto_approve)),
                SelectBean(getString(R.string.auto_reject))
            )
            this.setList(items)
            this.setSelectItem(binding.tvAutoReview.text.toString())
            setOnItemClickListener { _, _, position ->
                if (!PreferenceHelper.getBoolean(SP_AUTO_REJECT, false) && getString(R.string.auto_reject) == data.getOrNull(position)?.showItemValue) {
                    autoRejectDialog.G()
                    return@setOnItemClickListener
                }
                val item = data.getOrNull(position)
                this.setSelectItem(item?.showItemValue)
                currentStrategy = mViewModel.currentStrategyLiveData.value
                currentStrategy?.reviewType = position + 1
                mViewModel.currentStrategyLiveData.value = currentStrategy
                this.notifyDataSetChanged()
                bottomSelectPopup?.n()
            }
        }
    }

    /**
     * Three title/explanation pairs, one for each threshold input.
     */
    private fun createThresholdHint(): HintAdapter {
        return HintAdapter().apply {
            val items = arrayListOf(
                HintLocalData(
                    getString(R.string.min_investment_per_copy),
                    getString(R.string.create_strategy_threshold_prompt1)
                ), HintLocalData(
                    getString(R.string.min_lots_per_order),
                    getString(R.string.create_strategy_threshold_prompt2)
                ), HintLocalData(
                    getString(R.string.min_multiples_per_order),
                    getString(R.string.create_strategy_threshold_prompt3)
                )
            )
            this.setList(items)
        }
    }

    /**
     * Starts the account and avatar fetches on entry. In open_edit it also fetches the strategy
     * detail, whose response replaces both the live strategy and the snapshot.
     */
    override fun initObserver() {
        super.initObserver()
        mViewModel.fetchStrategies(false)
        mViewModel.fetchAvatarList(false)
        if (mode == MODE_OPEN_EDIT) {
            mViewModel.fetchStrategyDetail(true)
        }
        // On code "200" the numeric strings are normalised first: lots to 2 decimals, investment
        // and multiples to 0 decimals. The snapshot is then copied from the normalised object, so
        // the two compare equal until the user edits something.
        mViewModel.detailResult.observe(this) { result ->
            if (result != null) {
                if (result.code == "200") {
                    mViewModel.currentStrategyLiveData.value = result.data.apply {
                        this.minLotsPerOrder = this.minLotsPerOrder.numFormat(2)
                        this.minInvestmentPerCopy = this.minInvestmentPerCopy.numFormat(0)
                        this.minLotsMultiplePerOrder = this.minLotsMultiplePerOrder.numFormat(0)
                    }
                    initialStrategy = result.data.copy()
                } else {
                    result.msg?.let { s ->
                        ToastUtil.showToast(s)
                    }
                }
            }
        }
        // Single redraw point: every write to currentStrategyLiveData passes through here and ends
        // with updateActionButtons.
        mViewModel.currentStrategyLiveData.observe(this) { strategy ->
            strategy.avatar?.let { url ->
                ImageLoaderUtil.loadImage(this, url, binding.ivAvatar)
            }
            strategy.strategyNo?.let { strategyNo ->
                binding.tvStrategyNo.text = strategyNo
            }
            binding.tvStrategyName.text = strategy.strategyName
            strategy.description?.let { description ->
                binding.tvDescription.setText(description)
            }
            strategy.sourceAccount?.let { account ->
                binding.tvSourceAccount.text = account
            }
            strategy.paymentAccount?.let { account ->
                binding.tvPaymentAccount.text = account
            }

            // The stored fraction is shown as a percentage: "0.15" × 100 → 15, formatted with 0
            // decimals → "15%". The same text then reselects the matching row in the ratio picker.
            strategy.profitShareRatio.let { ratio ->
                binding.tvProfitShareRatio.text = (ratio.mathMul("100").numFormat(0) + "%")
                profitShareRatioAdapter.setSelectItem(binding.tvProfitShareRatio.text.toString())
            }

            if (mViewModel.mode == MODE_OPEN_EDIT) {
                // A null current frequency is shown as row 0 (daily). The new frequency falls back
                // to the current one, and then to 1, when not set.
                binding.tvCurrentSettlementFrequency.text = settlementFrequencyAdapter.getData().getOrNull((strategy.currentSettlementFrequency ?: 1) - 1)?.showItemValue
                binding.tvSettlementFrequency.text = settlementFrequencyAdapter.getData().getOrNull((strategy.currentSettlementFrequency ?: 1) - 1)?.showItemValue
                binding.tvNewSettlementFrequency.text = settlementFrequencyAdapter.getData().getOrNull((strategy.nextSettlementFrequency ?: strategy.currentSettlementFrequency ?: 1) - 1)?.showItemValue
                // Equal texts show the single-row layout; different texts show the current-vs-new
                // comparison.
                if (binding.tvCurrentSettlementFrequency.text == binding.tvNewSettlementFrequency.text) {
                    binding.clSettlementFrequencyCompare.visibility = View.GONE
                    binding.clSettlementFrequencySingle.visibility = View.VISIBLE
                } else {
                    binding.clSettlementFrequencyCompare.visibility = View.VISIBLE
                    binding.clSettlementFrequencySingle.visibility = View.GONE
                }
            } else {
                // Outside open_edit a null frequency displays as weekly (value 2 → row 1),
                // matching the default set in initData.
                binding.tvSettlementFrequency.text = settlementFrequencyAdapter.getData().getOrNull((strategy.settlementFrequency ?: 2) - 1)?.showItemValue
                settlementFrequencyAdapter.setSelectItem(binding.tvSettlementFrequency.text.toString())
            }
            strategy.nextSettlementTime?.let { time ->
                binding.tvNewFrequencyWillTakeEffect.text = getString(R.string.new_frequency_will_take_effect_x, time)
            }

            val enabled = strategy.copierReview
            binding.switchCopierReview.isChecked = enabled
            binding.clAutoReview.visibility = if (enabled) View.VISIBLE else View.GONE
            strategy.reviewType?.let { type ->
                val reviewType = type.toInt()
                binding.tvAutoReview.text = reviewTypeAdapter.getData().getOrNull(reviewType - 1)?.showItemValue
                // Review type 1 shows the approval explanation; any other value shows the
                // rejection explanation.
                binding.tvAutoRejectInfo.text = if (reviewType == 1) getString(R.string.copiers_will_be_approved_of_application) else getString(R.string.copiers_will_be_rejected_of_application)
            }

            strategy.minInvestmentPerCopy?.let { value ->
                if (mode == MODE_OPEN_EDIT) {
                    binding.tvNiMinInvestment.text = value.toIntCatching().toString() + " " + UserSession.getCurrency()
                } else if(value != binding.iiThreshold.mEtMinInvestment.text.toString()) {
                    binding.iiThreshold.mEtMinInvestment.setText(value)
                }
            }
            val minLotsPerOrder = strategy.minLotsPerOrder
            if (mode == MODE_OPEN_EDIT) {
                binding.tvNiMinLots.text = minLotsPerOrder.toDoubleCatching().toString()
            } else if (minLotsPerOrder != binding.iiThreshold.mEtMinLotsPerOrder.text.toString()) {
                binding.iiThreshold.mEtMinLotsPerOrder.setText(minLotsPerOrder)
            }
            val minLotsMultiplePerOrder = strategy.minLotsMultiplePerOrder
            if (mode == MODE_OPEN_EDIT) {
                binding.tvNiMinMultiples.text = minLotsMultiplePerOrder.toIntCatching().toString()
            } else if (minLotsMultiplePerOrder != binding.iiThreshold.mEtMinLotsMultiplePerOrder.text.toString()) {
                binding.iiThreshold.mEtMinLotsMultiplePerOrder.setText(minLotsMultiplePerOrder)
            }

            updateActionButtons(strategy)
        }
        // Handles the result of publish and submit. Each code gets its own dialog, and any other
        // code shows the server message as a toast.
        mViewModel.saveResult.observe(this) { result ->
            if (result != null) {
                when (result.code) {
                    "200" -> {
                        // After an update the OK button finishes with result type 0. After a
                        // publish the view model's clearCurrentStrategy is called first, and OK
                        // finishes with result type 1.
                        if (mode == MODE_OPEN_EDIT) {
                            GenericDialog.Builder()
                                .setIcon(ThemeManager.getInstance().getDrawable(this, R.attr.icon2FASuccessful))
                                .setTitle(getString(R.string.update_successful))
                                .setIsOneButton(true)
                                .setDismissOnBackPressed(false)
                                .setDismissOnTouchOutside(false)
                                .setSingleButtonText(getString(R.string.ok))
                                .setOnSingleButtonListener(::finishAfterUpdate)
                                .show(this)
                        } else {
                            mViewModel.clearCurrentStrategy()
                            GenericDialog.Builder()
                                .setIcon(ThemeManager.getInstance().getDrawable(this, R.attr.icon2FASuccessful))
                                .setTitle(getString(R.string.publish_successful))
                                .setContent(getString(R.string.your_strategy_is_by_others))
                                .setIsOneButton(true)
                                .setDismissOnBackPressed(false)
                                .setDismissOnTouchOutside(false)
                                .setSingleButtonText(getString(R.string.ok))
                                .setOnSingleButtonListener(::finishAfterPublish)
                                .show(this)
                        }
                    }
                    "10585" -> {
                        GenericDialog.Builder()
                            .setContent(getString(R.string.you_have_a_strategies_you_as_draft))
                            .setIsOneButton(true)
                            .setSingleButtonText(getString(R.string.ok))
                            .show(this)
                    }
                    "10583" -> {
                        GenericDialog.Builder()
                            .setContent(getString(R.string.the_upper_limit_private_you_the_limit))
                            .setIsOneButton(true)
                            .setSingleButtonText(getString(R.string.ok))
                            .show(this)
                    }
                    else -> {
                        result.msg?.let { s ->
                            ToastUtil.showToast(s)
                        }
                    }
                }
            }
        }
        // On the success code the uploaded image path becomes the avatar, which the observer then
        // loads into ivAvatar.
        mViewModel.fileResult.observe(this) { result ->
            if (result != null) {
                if (result.resultCode == "V00000") {
                    currentStrategy = mViewModel.currentStrategyLiveData.value
                    currentStrategy?.avatar = result.data?.obj?.imgFileoos
                    mViewModel.currentStrategyLiveData.value = currentStrategy
                } else {
                    result.msg?.let { s ->
                        ToastUtil.showToast(s)
                    }
                }
            }
        }
        mViewModel.accountListResult.observe(this) { result ->
            if (result != null) {
                if (result.resultCode == "V00000") {
                    // An empty list matters only if the user is waiting on a picker. Both flags
                    // are cleared and the user is offered to open an account. The adapters stay
                    // empty, so the next tap fetches again.
                    if (result.data?.obj.isNullOrEmpty()) {
                        if (sourceAccountPending || paymentAccountPending) {
                            sourceAccountPending = false
                            paymentAccountPending = false
                            GenericDialog.Builder()
                                .setContent(getString(R.string.no_available_live_open_live_account))
                                .setStartText(getString(R.string.cancel))
                                .setEndText(getString(R.string.proceed))
                                .setOnEndListener {
                                    startActivity(Intent(this, OpenSameNameAccountActivity::class.java))
                                }.show(this)
                        }
                    } else {
                        // Both pickers share the fetched list. Only the picker whose flag is set
                        // opens, and its flag is cleared first so a later response does not reopen
                        // it.
                        sourceAccountAdapter.setData(result.data?.obj)
                        paymentAccountAdapter.setData(result.data?.obj)
                        if (sourceAccountPending) {
                            sourceAccountPending = false
                            showBottomSelectPopup(getString(R.string.source_account), sourceAccountAdapter, true)
                        }
                        if (paymentAccountPending) {
                            paymentAccountPending = false
                            showBottomSelectPopup(getString(R.string.payment_account), paymentAccountAdapter, true)
                        }
                    }
                } else {
                    // Both msg and msgInfo are toasted when present, so a failure can show two
                    // toasts.
                    result.msg?.let { s ->
                        ToastUtil.showToast(s)
                    }
                    result.msgInfo?.let { s ->
                        ToastUtil.showToast(s)
                    }
                }
            }
        }
        // The avatar list feeds the recommended popup. When no popup is pending and the strategy
        // has no avatar yet, one is chosen at random.
        mViewModel.listResult.observe(this) { result ->
            if (result != null) {
                if (result.resultCode == "V00000") {
                    if (!result.data?.obj.isNullOrEmpty()) {
                        avatarSelectPopup?.setData(result.data?.obj)
                        avatarSelectPopup?.setSelectItem(mViewModel.currentStrategyLiveData.value?.avatar)
                        if (avatarPopupPending) {
                            avatarPopupPending = false
                            avatarSelectPopup?.G()
                        } else if (mViewModel.currentStrategyLiveData.value?.avatar.isNullOrBlank()) {
                            // No avatar yet: pick a random recommended one
                            currentStrategy = mViewModel.currentStrategyLiveData.value
                            // random() is reached only after the list was checked as non-empty, so
                            // it cannot throw here.
                            currentStrategy?.avatar = result.data?.obj?.random()?.url
                            // Mirrors the random avatar into the snapshot so this automatic choice
                            // alone does not make confirmLeave ask before leaving.
                            initialStrategy?.avatar = currentStrategy?.avatar
                            mViewModel.currentStrategyLiveData.value = currentStrategy
                        }
                    }
                } else {
                    result.msg?.let { s ->
                        ToastUtil.showToast(s)
                    }
                }
            }
        }
        // Touching avatarSelectPopup here forces the lazy popup to be built during initObserver. A
        // selected id replaces the strategy's avatar.
        avatarSelectPopup?.setOnSelectListener { selectedId ->
            currentStrategy = mViewModel.currentStrategyLiveData.value
            currentStrategy?.avatar = selectedId
            mViewModel.currentStrategyLiveData.value = currentStrategy
        }
    }

    /**
     * Create mode finishes without asking. Other modes ask only when the current strategy differs
     * from the snapshot, using data-class equality because initData and the detail handler store
     * copies.
     */
    private fun confirmLeave() {
        if (mode == MODE_CREATE || initialStrategy == mViewModel.currentStrategyLiveData.value) {
            finish()
        } else {
            GenericDialog.Builder()
                .setTitle("${getString(R.string.leave_this_page)}?")
                .setTitleColor(ContextCompat.getColor(this, R.color.cd2fc61))
                .setContent(getString(R.string.do_you_want_to_update_the_strategy))
                .setStartText(getString(R.string.discard))
                .setEndText(getString(R.string.update_now))
                .setOnStartListener(::finish)
                .setOnEndListener(::onUpdateNowClick)
                .show(this)
        }
    }

    /**
     * In open_edit the dialog's update button submits. In edit mode it saves a draft instead.
     */
    private fun onUpdateNowClick() {
        if (mode == MODE_OPEN_EDIT) {
            submitStrategy()
        } else {
            saveAsDraft()
        }
    }

    /**
     * hide is passed straight to setIntervalViewShow. Hint lists pass false; most selectable lists
     * pass true.
     */
    private fun showBottomSelectPopup(title: String, adapter: BaseListAdapter<*, *>, hide: Boolean = false) {
        bottomSelectPopup?.setTitle(title)
        bottomSelectPopup?.setAdapter(adapter)
        bottomSelectPopup?.setIntervalViewShow(hide)
        bottomSelectPopup?.G()
    }

    /**
     * A missing extra means create mode.
     */
    private fun readModeFromIntent(): String {
        return intent.getStringExtra(EXTRA_TYPE) ?: MODE_CREATE
    }

    /**
     * saveDraft's boolean decides the dialog. On false the same message is shown as for the 10583
     * save response.
     */
    private fun saveAsDraft() {
        if (mViewModel.saveDraft()) {
            GenericDialog.Builder()
                .setIcon(ThemeManager.getInstance().getDrawable(this, R.attr.icon2FASuccessful))
                .setTitle(getString(R.string.saved_as_draft))
                .setIsOneButton(true)
                .setDismissOnBackPressed(false)
                .setDismissOnTouchOutside(false)
                .setSingleButtonText(getString(R.string.ok))
                .setOnSingleButtonListener(::finishAfterDraftSave)
                .show(this)
        } else {
            GenericDialog.Builder()
                .setContent(getString(R.string.the_upper_limit_private_you_the_limit))
                .setIsOneButton(true)
                .setSingleButtonText(getString(R.string.ok))
                .show(this)
        }
    }

    /**
     * EXTRA_TYPE is reused on the way out as an Int: 2 for draft, 1 for publish, 0 for update. The
     * caller gets this intent back via setResult.
     */
    private fun finishAfterDraftSave() {
        intent.putExtra(EXTRA_TYPE, 2)
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * Validates with toasts, then submits a copy so clearing an unchanged name does not blank the
     * displayed name. For example, if the name is still equal to the snapshot's, the request
     * carries a null strategyName.
     */
    private fun submitStrategy() {
        mViewModel.currentStrategyLiveData.value?.let { strategy ->
            if (validateStrategy(strategy, true)) {
                mViewModel.submitStrategy(strategy.copy().apply {
                    // An unchanged name is not sent again
                    if (this.strategyName == initialStrategy?.strategyName) {
                        this.strategyName = null
                    }
                })
            }
        }
    }

    /**
     * Silent validation on every redraw: the Publish and Update Now buttons use one drawable when
     * the form is complete and another when it is not.
     */
    private fun updateActionButtons(strategy: StrategyBean) {
        if (validateStrategy(strategy, false)) {
            binding.tvPublish.setBackgroundResource(R.drawable.draw_shape_cd2fc61_r10)
            binding.tvUpdateNow.setBackgroundResource(R.drawable.draw_shape_cd2fc61_r10)
        } else {
            binding.tvPublish.setBackgroundResource(R.drawable.draw_shape_c733d3d3d_c61ffffff_r10)
            binding.tvUpdateNow.setBackgroundResource(R.drawable.draw_shape_c733d3d3d_c61ffffff_r10)
        }
    }

    /**
     * Inclusive range check. With max null only the lower bound applies: "100" against min 100
     * passes, "99.5" fails. With both bounds, "0.005" against 0.01–100 fails.
     */
    private fun isAmountInRange(
        amount: String,
        min: Number,
        max: Number? = null
    ): Boolean {
        return try {
            val value = amount.toDoubleCatching()
            when {
                max == null -> value >= min.toDouble()
                else -> value <= max.toDouble() && min.toDouble() <= value
            }
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Checks run in a fixed order and the first failure wins: avatar, name, source account,
     * payment account, ratio, then the three thresholds. With showToast false it is a pure
     * completeness test used to colour the buttons.
     */
    private fun validateStrategy(strategy: StrategyBean, showToast: Boolean = false): Boolean {
        if (strategy.avatar.isNullOrBlank()) {
            if (showToast) ToastUtil.showToast(getString(R.string.please_complete_all_required_information))
            return false
        }
        if (strategy.strategyName.isNullOrBlank()) {
            if (showToast) ToastUtil.showToast(getString(R.string.please_complete_all_required_information))
            return false
        }
        if (strategy.sourceAccount.isNullOrBlank()) {
            if (showToast) ToastUtil.showToast(getString(R.string.please_select_a_source_account))
            return false
        }
        if (strategy.paymentAccount.isNullOrBlank()) {
            if (showToast) ToastUtil.showToast(getString(R.string.please_select_a_payment_account))
            return false
        }
        // A blank profit share ratio fails without a toast, even when showToast is true.
        if (strategy.profitShareRatio.isBlank()) {
            return false
        }
        // Minimum investment must be at least strategyLimit with no upper bound. For example, with
        // a limit of 100, "50" fails with the minimum-investment toast and "150" moves on to the
        // lots check.
        if (strategy.minInvestmentPerCopy.isNullOrBlank().not() &&
            isAmountInRange(strategy.minInvestmentPerCopy.ifNull(), mViewModel.strategyLimit.toDouble())
            ) {
            // Lots must lie in 0.01–100 inclusive, and multiples in 1–10 inclusive. These are the
            // same ranges set on the inputs.
            if (strategy.minLotsPerOrder.isBlank().not() &&
                isAmountInRange(strategy.minLotsPerOrder.ifNull(), 0.01, 100)
                ) {
                if (strategy.minLotsMultiplePerOrder.isBlank().not() &&
                    isAmountInRange(strategy.minLotsMultiplePerOrder.ifNull(), 1, 10)) {
                    return true
                } else {
                    if (showToast) ToastUtil.showToast(getString(R.string.min_lots_multiple_1_10))
                    return false
                }
            } else {
                if (showToast) ToastUtil.showToast(getString(R.string.min_lots_per_1_100))
                return false
            }
        } else {
            if (showToast) ToastUtil.showToast(getString(R.string.the_minimum_investment_x, mViewModel.strategyLimit.toString() + " " + UserSession.getCurrency()))
            return false
        }
    }

    /**
     * Gallery picks arrive in albumCallback.
     */
    private fun openAlbum() {
        PictureSelectHelper.openGallery(this, albumCallback)
    }

    /**
     * Camera captures arrive in cameraCallback.
     */
    private fun openCamera() {
        PictureSelectHelper.openCamera(this, cameraCallback)
    }

    /**
     * Accepts only result code 6. Missing lots default to "0.01" and missing multiples to "1". A
     * missing minimum investment becomes null, which then fails validation.
     */
    private fun handleMinimumsResult(result: ActivityResult) {
        if (result.resultCode == 6) {
            currentStrategy = mViewModel.currentStrategyLiveData.value
            currentStrategy?.minInvestmentPerCopy = result.data?.getStringExtra("min_investment")
            currentStrategy?.minLotsPerOrder = result.data?.getStringExtra("lots") ?: "0.01"
            currentStrategy?.minLotsMultiplePerOrder = result.data?.getStringExtra("multiples") ?: "1"
            c.F(GsonUtil.toJson(currentStrategy))
            mViewModel.currentStrategyLiveData.value = currentStrategy
        }
    }

    /**
     * Accepts only result code 5. A missing extra sets the description to null, which the observer
     * skips, so the old text stays on screen.
     */
    private fun handleDescriptionResult(result: ActivityResult) {
        if (result.resultCode == 5) {
            currentStrategy = mViewModel.currentStrategyLiveData.value
            currentStrategy?.description = result.data?.getStringExtra("description")
            mViewModel.currentStrategyLiveData.value = currentStrategy
        }
    }

    /**
     * Accepts only result code 1. A missing extra clears the name, which then fails validation.
     */
    private fun handleNicknameResult(result: ActivityResult) {
        if (result.resultCode == 1) {
            currentStrategy = mViewModel.currentStrategyLiveData.value
            currentStrategy?.strategyName = result.data?.getStringExtra("nickname")
            mViewModel.currentStrategyLiveData.value = currentStrategy
        }
    }

    /**
     * Result type 1 marks a publish for the caller.
     */
    private fun finishAfterPublish() {
        intent.putExtra(EXTRA_TYPE, 1)
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * Result type 0 marks an update for the caller.
     */
    private fun finishAfterUpdate() {
        intent.putExtra(EXTRA_TYPE, 0)
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * Only MODE_OPEN_EDIT is public. Outside callers pass other mode strings themselves, and any
     * unknown or missing value falls back to create through readModeFromIntent.
     */
    companion object Launcher {
        const val MODE_OPEN_EDIT = "open_edit"

        private const val EXTRA_TYPE = "type"
        private const val MODE_CREATE = "create"
        private const val MODE_EDIT = "edit"
        private const val EXTRA_DATA = "data"
        private const val SP_AUTO_REJECT = "strategy_auto_reject"

        /**
         * Builds the launch intent. A null data extra makes initData start from an empty
         * StrategyBean.
         */
        fun createIntent(context: Context, type: String, data: StrategyBean? = null) = Intent(context, StCreateAndEditStrategyActivity::class.java).apply {
            this.putExtra(EXTRA_TYPE, type)
            this.putExtra(EXTRA_DATA, data)
        }
    }
}
