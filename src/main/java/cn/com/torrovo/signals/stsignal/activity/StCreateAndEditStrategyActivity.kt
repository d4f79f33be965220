/*
 * Drives one screen for creating a strategy, editing a draft, or editing an open one, chosen by
 * the "type" extra. onRestoreData keeps the incoming bean as oldStrategy and edits a copy in the
 * view model; each picker, sub-screen result and toggle writes into that copy and then calls
 * refreshViews to redraw the form and restyle the action buttons. Network results come back as
 * tagged DataEvents on the view model's eventFlow, and several clicks set a pending flag so that
 * the matching event opens the dialog the user asked for. Save, publish and update end with a
 * success dialog that returns RESULT_OK with an Int "type" of 0, 1 or 2 to the caller.
 */
package cn.com.torrovo.signals.stsignal.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import cn.com.torrovo.R
import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.common.view.popup.CenterAvatarSelectDialog
import cn.com.torrovo.common.view.popup.bean.HintLocalData
import cn.com.torrovo.data.account.AccountBean
import cn.com.torrovo.data.strategy.SelectAllPicBean
import cn.com.torrovo.data.strategy.StrategyBean
import cn.com.torrovo.page.user.openAccoGuide.same.OpenAccoSameNameActivity
import cn.com.torrovo.profile.adapter.SelectBean
import cn.com.torrovo.signals.stsignal.viewmodel.StCreateAndEditStrategyViewModel
import cn.com.torrovo.util.KeyboardUtil
import cn.com.torrovo.util.KycVerifyHelper
import cn.com.torrovo.widget.dialog.BottomSelectListDialog
import cn.com.torrovo.widget.dialog.CenterActionDialog
import cn.com.torrovo.widget.dialog.CenterActionWithIconDialog
import cn.com.torrovo.widget.dialog.CenterAgreeRejectDialog
import cn.com.torrovo.widget.dialog.base.BottomListDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import unnamed.AccountListAdapter
import unnamed.UserSession
import unnamed.AnalyticsTracker
import unnamed.BaseDialog
import unnamed.BottomListAdapter
import unnamed.ClipboardUtils
import unnamed.HintListAdapter
import unnamed.ImageLoader
import unnamed.UriUtils
import unnamed.AppConfig
import unnamed.PermissionDispatcher
import unnamed.PhotoPicker
import unnamed.StCreateAndEditStrategyBinding
import unnamed.ThemeUtils
import unnamed.ToastUtils
import unnamed.clickNoRepeat
import unnamed.ifNull
import unnamed.runDelayed

@SuppressLint("NotifyDataSetChanged")
class StCreateAndEditStrategyActivity :
    BaseMvvmActivity<StCreateAndEditStrategyBinding, StCreateAndEditStrategyViewModel>() {
    /**
     * Set when the recommended avatars must be fetched before the picker can open; the
     * "event_get_avatar_list" handler clears it and shows the avatar dialog.
     */
    private var pendingAvatarDialog = false
    /**
     * Set when the payment account picker was tapped before any accounts were loaded; the live
     * account event handler clears it and opens the picker, or clears it and offers account
     * opening when the list is empty.
     */
    private var pendingPaymentAccount = false
    /**
     * Same role as pendingPaymentAccount, for the source account picker.
     */
    private var pendingSourceAccount = false
    /**
     * Set when the offers screen reports that it changed offers itself; handleBack then returns
     * RESULT_OK with type 0 even though the local strategy is unchanged.
     */
    private var offerUpdated = false

    /**
     * Receives the edited name; onNicknameResult accepts only result code 1. The launchers are
     * field initializers, so they are registered during construction, before the activity is
     * started, as AndroidX requires.
     */
    private val nicknameLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onNicknameResult(result)
        }
    /**
     * Receives the edited description; onDescriptionResult accepts only result code 5.
     */
    private val descriptionLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onDescriptionResult(result)
        }
    private val avatarOptions by lazy { createAvatarOptions() }
    /**
     * A null Uri, such as a cancelled pick, is dropped; a picked image goes to onGalleryResult for
     * upload.
     */
    private val galleryLauncher =
        PhotoPicker.registerPickImage(this) { uri ->
            uri?.let { onGalleryResult(it) }
        }
    /**
     * Created once on first use and reused, so every camera capture in this screen targets the
     * same Uri, which onCameraResult later reads back.
     */
    private val cameraUri by lazy { createCameraUri() }


    private val cameraLauncher =
        PhotoPicker.registerTakePicture(this) { success ->
            onCameraResult(success)
        }

    /**
     * A single bottom list dialog shared by every picker and hint; showSelectDialog swaps its
     * title and adapter before each show.
     */
    private val bottomDialog by lazy { createBottomDialog() }

    private val avatarDialog by lazy { createAvatarDialog() }

    private val inactiveTextColor by lazy {
        ThemeUtils.getAttrColor(this, R.attr.color_c731e1e1e_c61ffffff)
    }

    private val activeTextColor by lazy {
        ThemeUtils.getAttrColor(this, R.attr.color_cebffffff_c1e1e1e)
    }

    /**
     * Warning shown the first time auto reject is picked, unless the user has asked to hide it;
     * its confirmation goes to onAutoRejectConfirmed.
     */
    private val autoRejectDialog by lazy {
        buildAutoRejectDialog()
    }

    /**
     * The source and payment adapters hold the same live account list, set together by the account
     * event handler, but each keeps its own selection.
     */
    private val sourceAccountAdapter by lazy { createSourceAdapter() }

    private val paymentAccountAdapter by lazy { createPaymentAdapter() }

    private val reviewAdapter by lazy { createReviewAdapter() }

    /**
     * These three one-row adapters hold the help text shown by the tip icons in the shared bottom
     * dialog.
     */
    private val sourceAccountHint by lazy { createSourceAccountHint() }

    private val copierReviewHint by lazy { createCopierReviewHint() }

    private val offersHint by lazy { createOffersHint() }

    /**
     * Result of the offers screen: either a flag that offers were updated there, or a new offers
     * list for this strategy.
     */
    private val offersLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onOffersResult(result)
        }

    /**
     * Runs before initView, so the view model holds the type and both strategy beans by the time
     * the views are first filled.
     */
    override fun onRestoreData(savedInstanceState: Bundle?) {
        // A missing "data" extra yields an empty bean, which is the create case; the type falls
        // back to "create" through ifNull.
        getViewModel().oldStrategy = intent.getParcelableExtra<StrategyBean>("data") ?: StrategyBean()
        getViewModel().type = this@StCreateAndEditStrategyActivity.intent.getStringExtra("type").ifNull("create")

        // A bean without an owner gets the current session's stUserId, and this happens before the
        // copy so that oldStrategy and strategy agree on it and the back check does not see it as
        // a change.
        if (getViewModel().oldStrategy.stUserId.isNullOrBlank()) {
            getViewModel().oldStrategy.stUserId = UserSession.getStUserId()
        }

        // oldStrategy stays the unedited baseline; all edits go to this copy, and handleBack
        // compares the two with != to decide whether to warn about unsaved changes.
        getViewModel().strategy = getViewModel().oldStrategy.copy()

        // A draft already carries its offers, so they seed offersList, which validateStrategy
        // requires to be non-empty for drafts and new strategies.
        if (getViewModel().type == "edit_draft") {
            getViewModel().offersList = getViewModel().strategy.offers
        }
    }

    /**
     * Sets the title and shows the controls for each mode: create and edit_draft get Save and
     * Publish plus the create-only section, while edit_open gets Update plus the edit-only
     * section. Any other type string keeps the layout's default visibility.
     */
    override fun initView() {
        getBinding().headerBar
            .setTitle(if (getViewModel().type == "create") getString(R.string.create_new_strategy) else getString(R.string.edit_strategy))

        when (getViewModel().type) {
            "create" -> {
                getBinding().editOnlyLayout.visibility = View.GONE
                getBinding().tvUpdate.visibility = View.GONE
                getBinding().tvSave.visibility = View.VISIBLE
                getBinding().tvPublish.visibility = View.VISIBLE
                getBinding().createOnlyLayout.visibility = View.VISIBLE
            }

            "edit_open" -> {
                getBinding().editOnlyLayout.visibility = View.VISIBLE
                getBinding().tvUpdate.visibility = View.VISIBLE
                getBinding().tvSave.visibility = View.GONE
                getBinding().tvPublish.visibility = View.GONE
                // Removing the drawable matches onAfterInit, which attaches no click handler to
                // the source account in edit_open mode, so an open strategy's source account
                // cannot be changed.
                getBinding().tvSourceAccount.setCompoundDrawables(null, null, null, null)
                getBinding().createOnlyLayout.visibility = View.GONE
            }

            "edit_draft" -> {
                getBinding().editOnlyLayout.visibility = View.GONE
                getBinding().tvUpdate.visibility = View.GONE
                getBinding().tvSave.visibility = View.VISIBLE
                getBinding().tvPublish.visibility = View.VISIBLE
                getBinding().createOnlyLayout.visibility = View.VISIBLE
            }
        }

        refreshViews()
    }

    /**
     * Starts the requests whose answers arrive later as DataEvents in onInitListener.
     */
    override fun initData2() {
        super.initData2()

        // Preloads the live accounts and avatars so that the pickers can usually open right away;
        // the clicks call the same methods with true when the data is still missing.
        getViewModel().getLiveAccountApi(false)

        getViewModel().getAllPicApi(false)

        // Only an open strategy reloads its details from the server; the answer is expected to
        // come back as "event_refresh_strategy_ui".
        if (getViewModel().isEditOpenStrategy()) {
            getViewModel().strategyDetailApi(true)
        }

        SpManager.setStrategyCreateVisited(true)
    }

    /**
     * Collects view model events only while the activity is at least STARTED, and collectLatest
     * cancels an unfinished handler when a newer event arrives. Each tag maps to one UI reaction;
     * unknown tags and non-DataEvent events are ignored.
     */
    override fun onInitListener() {
        lifecycleScope.launch {
            getViewModel().eventFlow.flowWithLifecycle(lifecycle, Lifecycle.State.STARTED).collectLatest { event ->
                when (event) {
                    is DataEvent -> {
                        when (event.tag) {
                            "event_get_live_account_list" -> {
                                // A payload that is not a list gives null here and is handled like
                                // an empty list.
                                val accountList = event.data as? MutableList<AccountBean>
                                // An empty list matters only if the user is waiting for a picker:
                                // both pending flags are cleared and a dialog offers to open a
                                // live account. A background preload that finds no accounts shows
                                // nothing.
                                if (accountList.isNullOrEmpty()) {
                                    if (pendingSourceAccount || pendingPaymentAccount) {
                                        pendingSourceAccount = false
                                        pendingPaymentAccount = false
                                        CenterActionDialog.CenterActionDialogBuilder(this@StCreateAndEditStrategyActivity)
                                            .setContent(getString(R.string.no_available_live_open_live_account))
                                            .setStartText(getString(R.string.cancel))
                                            .setEndText(getString(R.string.proceed))
                                            .setOnEndListener { openAccountVerification(it) }
                                            .build()
                                            .showDialog()
                                    }
                                } else {
                                    // Both adapters get the same list; this is why
                                    // onPaymentAccountClick checks the source adapter to decide
                                    // whether accounts are loaded.
                                    sourceAccountAdapter.setList(accountList)
                                    paymentAccountAdapter.setList(accountList)

                                    // Both checks can fire on one event, but only one flag is
                                    // normally set because each picker opens from its own tap.
                                    if (pendingSourceAccount) {
                                        pendingSourceAccount = false
                                        showSelectDialog(getString(R.string.source_account), sourceAccountAdapter)
                                    }

                                    if (pendingPaymentAccount) {
                                        pendingPaymentAccount = false
                                        showSelectDialog(getString(R.string.payment_account), paymentAccountAdapter)
                                    }
                                }
                            }

                            "event_get_avatar_list" -> {
                                // Filling the dialog, marking the current avatar and redrawing the
                                // header image happen on every avatar list event, whether or not
                                // the user is waiting to see the picker.
                                avatarDialog.setData(event.data as List<SelectAllPicBean.Obj>?)
                                avatarDialog.setSelectItem(getViewModel().strategy.avatar)
                                loadAvatar(getViewModel().strategy.avatar)

                                // Opens the picker only when the fetch was started by a tap on
                                // "recommendation" in selectPicture, not by the preload in
                                // initData2.
                                if (pendingAvatarDialog) {
                                    pendingAvatarDialog = false
                                    avatarDialog.showDialog()
                                }
                            }

                            "event_upload_avatar_success" -> loadAvatar(event.data.toString())

                            "event_create_strategy_success" -> {
                                // A successful publish ends with onCreateSuccessOk, which returns
                                // type 1.
                                CenterActionWithIconDialog.CenterActionWithIconDialogBuilder(this@StCreateAndEditStrategyActivity)
                                    .setLottieIcon(R.raw.lottie_dialog_ok)
                                    .setTitle(getString(R.string.publish_successful))
                                    .setContent(getString(R.string.strategy_published_successfully_the_be_copied))
                                    .setSingleButton(true)
                                    .setSingleButtonText(getString(R.string.ok))
                                    .setOnSingleButtonListener {
                                        onCreateSuccessOk(it)
                                    }.build()
                                    .showDialog()
                            }

                            "event_update_strategy_success" -> {
                                // A successful update of an open strategy ends with
                                // returnDraftResult, which returns type 0.
                                CenterActionWithIconDialog.CenterActionWithIconDialogBuilder(this@StCreateAndEditStrategyActivity)
                                    .setLottieIcon(R.raw.lottie_dialog_ok)
                                    .setTitle(getString(R.string.update_successful))
                                    .setSingleButton(true)
                                    .setSingleButtonText(getString(R.string.ok))
                                    .setOnSingleButtonListener { returnDraftResult(it) }
                                    .build()
                                    .showDialog()
                            }

                            "event_refresh_strategy_ui" -> refreshViews()

                            "event_config_strategy_fail_10583" -> {
                                // Each server failure code below gets its own one-button message
                                // dialog, and the screen stays open so the user can adjust and
                                // retry.
                                CenterActionDialog.CenterActionDialogBuilder(this@StCreateAndEditStrategyActivity)
                                    .setContent(getString(R.string.the_upper_limit_private_you_the_limit))
                                    .setSingleButton(true)
                                    .setSingleButtonText(getString(R.string.ok))
                                    .build()
                                    .showDialog()
                            }

                            "event_config_strategy_fail_10585" -> {
                                CenterActionDialog.CenterActionDialogBuilder(this@StCreateAndEditStrategyActivity)
                                    .setContent(getString(R.string.you_have_a_strategies_you_as_draft))
                                    .setSingleButton(true)
                                    .setSingleButtonText(getString(R.string.ok))
                                    .build()
                                    .showDialog()
                            }

                            "event_config_strategy_fail_11026" -> {
                                CenterActionDialog.CenterActionDialogBuilder(this@StCreateAndEditStrategyActivity)
                                    .setContent(getString(R.string.at_least_one_offer_this_strategy))
                                    .setSingleButton(true)
                                    .setSingleButtonText(getString(R.string.ok))
                                    .build()
                                    .showDialog()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Wires the back actions and all tap targets; clickNoRepeat is used for taps, while the copier
     * review switch uses its state change listener.
     */
    override fun onAfterInit() {
        // The enabled callback sends both system back and the header back button through
        // handleBack, so the unsaved changes check runs on every way back.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                handleBack()
            }
        })

        getBinding().headerBar.setBackClickListener { handleBack() }

        getBinding().ivAvatar.clickNoRepeat { onAvatarClick(it) }

        avatarDialog.setOnSelectListener { onAvatarSelected(it) }

        getBinding().tvStrategyNo.clickNoRepeat { onStrategyNoClick(it) }

        getBinding().tvStrategyName.clickNoRepeat { onNameClick(it) }

        getBinding().tvDescription.clickNoRepeat { onDescriptionClick(it) }

        getBinding().sourceAccountTip.clickNoRepeat { onSourceAccountClick(it) }

        // Binds source account selection only in create and draft modes, matching the missing
        // drawable set in initView.
        if (getViewModel().isEditOpenStrategy().not()) {
            getBinding().tvSourceAccount.clickNoRepeat { onSourceAccountSelect(it) }
        }

        getBinding().tvPaymentAccount.clickNoRepeat { onPaymentAccountClick(it) }

        getBinding().offersTip.clickNoRepeat { onOffersClick(it) }

        getBinding().offersEntry.clickNoRepeat { onOffersLaunch(it) }

        getBinding().copierReviewTip.clickNoRepeat { onCopierReviewClick(it) }

        getBinding().copierReviewSwitch.setStateChangeListener { isOpen ->
            onCopierReviewToggled(isOpen)
        }

        getBinding().tvReviewType.clickNoRepeat { onAutoReviewClick(it) }

        getBinding().tvSave.clickNoRepeat { onSaveClick(it) }

        getBinding().tvPublish.clickNoRepeat { onPublishClick(it) }

        getBinding().tvUpdate.clickNoRepeat { onUpdateClick(it) }
    }

    /**
     * Hides the keyboard while the window is torn down, since the text edits happen in other
     * screens that may have left it shown.
     */
    override fun onDestroy() {
        super.onDestroy()
        KeyboardUtil.hideSoftInput(window)
    }

    /**
     * Leaves the screen, but in an edit mode with unsaved edits it first asks whether to discard
     * them or apply them.
     */
    private fun handleBack() {
        // Relies on value equality between oldStrategy and its edited copy; any field change, such
        // as a new avatar or reviewType, counts as unsaved work.
        if (getViewModel().isEditStrategy() && getViewModel().oldStrategy != getViewModel().strategy) {
            CenterActionDialog.CenterActionDialogBuilder(this)
                .setTitle(getString(R.string.leave_this_page) + "?")
                .setContent(getString(R.string.do_you_want_to_update_the_strategy))
                .setStartText(getString(R.string.discard))
                .setEndText(getString(R.string.update__now))
                .setOnStartListener { onDiscardClick(it) }
                .setOnEndListener { onLeaveConfirm(it) }
                .build()
                .showDialog()
        } else {
            // With no local changes, an offer change made inside the offers screen still needs the
            // caller to reload, so the result carries type 0; otherwise no result is set.
            if (offerUpdated) {
                // Reuses the launching intent as result data, so this Int replaces the String
                // "type" that came in.
                intent.putExtra("type", 0)
                setResult(Activity.RESULT_OK, intent)
            }
            finish()
        }
    }

    /**
     * Item indexes follow createAvatarOptions and are passed unchanged to selectPicture: 0 camera,
     * 1 photo library, 2 recommendation.
     */
    private fun showPictureOptionsDialog() {
        BottomSelectListDialog.Builder(this)
            .setTitle(getString(R.string.add_picture_from))
            .setDataList(avatarOptions)
            .setSelectedIndex(1)
            .setOnItemClickListener { index -> onPictureOption(index) }
            .build()
            .showDialog()
    }

    /**
     * Saves without validateStrategy, so an incomplete strategy can be stored as a draft.
     */
    private fun saveDraft() {
        // A false answer from save() is treated as reaching the private strategy limit and gets
        // the same message as server code 10583.
        if (getViewModel().save()) {
            CenterActionWithIconDialog.CenterActionWithIconDialogBuilder(this)
                .setLottieIcon(R.raw.lottie_dialog_ok)
                .setTitle(getString(R.string.saved_as_draft))
                .setSingleButton(true)
                .setSingleButtonText(getString(R.string.ok))
                .setOnSingleButtonListener { onDraftSaved(it) }
                .build()
                .showDialog()
        } else {
            CenterActionDialog.CenterActionDialogBuilder(this@StCreateAndEditStrategyActivity)
                .setContent(getString(R.string.the_upper_limit_private_you_the_limit))
                .setSingleButton(true)
                .setSingleButtonText(getString(R.string.ok))
                .build()
                .showDialog()
        }
    }

    /**
     * Used by the Update button and by "update now" in the leave dialog for open strategies;
     * invalid input only shows the toast.
     */
    private fun updateStrategy() {
        val strategy = getViewModel().strategy

        if (validateStrategy(strategy, true)) {
            // An unchanged name is sent as null in the update request. The clearing is done on a
            // copy, so the working copy keeps its name for a retry and the back check.
            val request = strategy.copy()
            if (getViewModel().oldStrategy.strategyName.equals(strategy.strategyName)) {
                request.strategyName = null
            }
            getViewModel().updateStrategyApi(request)
        }
    }

    private fun onPictureOption(index: Int) {
        selectPicture(index)
    }

    /**
     * Does nothing when the camera app reports failure or no Uri could be created; otherwise the
     * photo at cameraUri is read off the main flow in a coroutine and uploaded.
     */
    private fun onCameraResult(success: Boolean) {
        if (success) {
            val uri = cameraUri
            if (uri != null) {
                lifecycleScope.launch {
                    UriUtils.openInputStream(uri)?.let { inputStream ->
                        getViewModel().uploadAvatarApi(inputStream)
                    }
                }
            }
        }
    }

    /**
     * Validates without a toast and restyles both Publish and Update, including the hidden one.
     * Example: in create mode with avatar, name and both accounts set but no offers, both stay in
     * the inactive style.
     */
    private fun updateButtonStyles(strategy: StrategyBean) {
        if (validateStrategy(strategy, false)) {
            getBinding().tvPublish.setBackgroundResource(R.drawable.draw_shape_c1e1e1e_cebffffff_r100)
            getBinding().tvUpdate.setBackgroundResource(R.drawable.draw_shape_c1e1e1e_cebffffff_r100)
            getBinding().tvPublish.setTextColor(activeTextColor)
            getBinding().tvUpdate.setTextColor(activeTextColor)
        } else {
            getBinding().tvPublish.setBackgroundResource(R.drawable.draw_shape_c1f1e1e1e_c1fffffff_r100)
            getBinding().tvUpdate.setBackgroundResource(R.drawable.draw_shape_c0a1e1e1e_c0affffff_r100)
            getBinding().tvPublish.setTextColor(inactiveTextColor)
            getBinding().tvUpdate.setTextColor(inactiveTextColor)
        }
    }

    /**
     * Also used for hint adapters, which is why the parameter takes any BaseQuickAdapter.
     */
    private fun showSelectDialog(
        title: String,
        adapter: BaseQuickAdapter<*, *>
    ) {
        bottomDialog.setTitle(title)
        bottomDialog.setAdapter(adapter)
        bottomDialog.showDialog()
    }

    // 0: camera, 1: photo library, otherwise the recommended avatars
    private fun selectPicture(selectType: Int) {
        // Camera and photo library first ask for their permissions, and a denial ends the flow
        // silently. Recommendations open at once when the avatar dialog already has data, and
        // otherwise fetch the list and let the avatar event open the dialog.
        when (selectType) {
            0 -> {
                PermissionDispatcher.request(this, Manifest.permission.CAMERA) { granted ->
                    onCameraPermission(granted)
                }
            }

            1 -> {
                PermissionDispatcher.request(this, *AppConfig.getStoragePermissions()) { granted ->
                    onGalleryPermission(granted)
                }
            }

            else -> {
                if (!avatarDialog.hasSelection) {
                    getViewModel().getAllPicApi(true)
                    // Cleared and acted on by the "event_get_avatar_list" handler.
                    pendingAvatarDialog = true
                } else {
                    // Re-marks the strategy's current avatar, since it may have changed through a
                    // camera or gallery upload since the list was loaded.
                    avatarDialog.setSelectItem(getViewModel().strategy.avatar)
                    avatarDialog.showDialog()
                }
            }
        }
    }

    private fun onCameraPermission(granted: Boolean) {
        if (granted) {
            launchCamera()
        }
    }

    private fun onGalleryPermission(granted: Boolean) {
        if (granted) {
            launchGallery()
        }
    }

    /**
     * Passes the lazily created Uri that onCameraResult reads back after capture.
     */
    private fun launchCamera() {
        cameraLauncher.launch(cameraUri)
    }

    private fun launchGallery() {
        PhotoPicker.launchPickImage(galleryLauncher)
    }

    /**
     * Reads the picked image inside a coroutine and hands the stream to the upload; an unreadable
     * Uri gives a null stream and no upload.
     */
    private fun onGalleryResult(uri: Uri) {
        lifecycleScope.launch {
            UriUtils.openInputStream(uri)?.let { inputStream ->
                getViewModel().uploadAvatarApi(inputStream)
            }
        }
    }

    /**
     * Handles the two shapes of a RESULT_OK: with isUpdateOffer true only the flag is kept,
     * otherwise the returned list replaces offersList; any other result code leaves everything
     * unchanged.
     */
    private fun onOffersResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            if (result.data?.getBooleanExtra("isUpdateOffer", false) == true) {
                offerUpdated = true
            } else {
                // Replaces the list even when it is missing or empty, which makes validateStrategy
                // fail in create and draft modes.
                getViewModel().offersList = result.data?.getParcelableArrayListExtra("offerList")
                val offers = getViewModel().offersList
                // Only a non-empty list triggers a redraw, so after an empty result the button
                // styles keep their previous state until the next refresh.
                if (!offers.isNullOrEmpty()) {
                    refreshViews()
                }
            }
        }
    }

    /**
     * Draft saved: returns type 2 and closes the screen.
     */
    private fun onDraftSaved(tvListener: TextView) {
        intent.putExtra("type", 2)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Used after a successful update; returns type 0 through runDelayed and then finishes.
     */
    private fun returnDraftResult(tvListener: TextView) {
        runDelayed {
            intent.putExtra("type", 0)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    private fun onCreateSuccessOk(tvListener: TextView) {
        returnEditResult(tvListener)
    }

    /**
     * Used after a successful publish; returns type 1 through runDelayed and then finishes.
     */
    private fun returnEditResult(tvListener: TextView) {
        runDelayed {
            intent.putExtra("type", 1)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    /**
     * Reached from the "no live account" dialog; the SpManager flag chooses between the KYC flow,
     * started with code "2", and the open account screen.
     */
    private fun openAccountVerification(tvListener: TextView) {
        if (SpManager.isKycFlowEnabled()) {
            KycVerifyHelper.startVerify(
                this,
                mapOf(
                    "code" to "2"
                )
            )
        } else {
            startActivity(Intent(this, OpenAccoSameNameActivity::class.java))
        }
    }

    private fun onAvatarClick(view: View) {
        showPictureOptionsDialog()
    }

    private fun onAvatarSelected(avatarUrl: String?) {
        getViewModel().strategy.avatar = avatarUrl
        loadAvatar(avatarUrl)
    }

    /**
     * Copies the strategy number as currently displayed and passes the success string as the
     * confirmation text.
     */
    private fun onStrategyNoClick(view: View) {
        ClipboardUtils.copy(
            getBinding().tvStrategyNo.text,
            getString(R.string.success)
        )
    }

    /**
     * The name editor answers through nicknameLauncher, and its limit is passed as the string
     * "20".
     */
    private fun onNameClick(view: View) {
        nicknameLauncher.launch(
            EditNicknameActivity.createIntent(
                this,
                nickname = getViewModel().strategy.strategyName,
                maxCount = "20"
            )
        )
    }

    /**
     * Opens the shared profile text editor with this screen's title and hint and the current
     * description; the reply arrives in onDescriptionResult.
     */
    private fun onDescriptionClick(view: View) {
        descriptionLauncher.launch(
            EditPersonalInfoActivity.createIntent(
                this,
                getString(R.string.edit_description),
                getString(R.string.introduce_your_strategy_to_copiers),
                false,
                getViewModel().strategy.description,
            )
        )
    }

    private fun onSourceAccountClick(view: View) {
        showSelectDialog(getString(R.string.source_account), sourceAccountHint)
    }

    /**
     * With no accounts loaded yet, the tap fetches them and the account event opens the picker;
     * otherwise the current text is marked as selected before showing.
     */
    private fun onSourceAccountSelect(view: View) {
        if (sourceAccountAdapter.data.isEmpty()) {
            pendingSourceAccount = true
            getViewModel().getLiveAccountApi(true)
        } else {
            sourceAccountAdapter.setSelectedAccount(getBinding().tvSourceAccount.text.toString())
            showSelectDialog(getString(R.string.source_account), sourceAccountAdapter)
        }
    }

    private fun onPaymentAccountClick(view: View) {
        // Both account adapters are filled from the same live account list
        if (sourceAccountAdapter.data.isEmpty()) {
            pendingPaymentAccount = true
            getViewModel().getLiveAccountApi(true)
        } else {
            paymentAccountAdapter.setSelectedAccount(getBinding().tvPaymentAccount.text.toString())
            showSelectDialog(getString(R.string.payment_account), paymentAccountAdapter)
        }
    }

    private fun onOffersClick(view: View) {
        showSelectDialog(getString(R.string.strategy_offers), offersHint)
    }

    /**
     * Sends the mode, the working strategy and the current offers; the reply goes to
     * onOffersResult.
     */
    private fun onOffersLaunch(view: View) {
        offersLauncher.launch(
            StStrategyOffersActivity.newIntent(
                this,
                getViewModel().type,
                getViewModel().strategy,
                getViewModel().offersList
            )
        )
    }

    private fun onCopierReviewClick(view: View) {
        showSelectDialog(getString(R.string.copier_review), copierReviewHint)
    }

    /**
     * Keeps the switch, the review type row and the strategy in step: closing clears reviewType,
     * and opening defaults it to "1", auto approve.
     */
    private fun onCopierReviewToggled(isOpen: Boolean) {
        getBinding().reviewTypeLayout.visibility = if (isOpen) View.VISIBLE else View.GONE
        getViewModel().strategy.copierReview = isOpen
        if (isOpen.not()) {
            getViewModel().strategy.reviewType = null
        } else {
            if (getViewModel().strategy.reviewType == null) {
                getViewModel().strategy.reviewType = "1"
            }
            // Looks up the adapter row whose id matches reviewType; first() throws when none
            // matches, so at this point reviewType must be "1" or "2", the only ids
            // createReviewAdapter defines.
            reviewAdapter.selectedValue = reviewAdapter.data.first { it.id == getViewModel().strategy.reviewType }.showItemValue
        }
        refreshViews()
    }

    private fun onAutoReviewClick(view: View) {
        showSelectDialog(getString(R.string.auto_review), reviewAdapter)
    }

    private fun onSaveClick(view: View) {
        saveDraft()

        AnalyticsTracker.logEvent("ct_sp_center_save_btn_click")
    }

    private fun onPublishClick(view: View) {
        val strategy = getViewModel().strategy
        if (validateStrategy(strategy, true)) {
            getViewModel().createStrategyApi()
            AnalyticsTracker.logEvent("ct_sp_center_publish_btn_click")
        }
    }

    private fun onUpdateClick(view: View) {
        updateStrategy()
    }

    private fun onLeaveConfirm(view: TextView) {
        if (getViewModel().isEditOpenStrategy()) {
            updateStrategy()
        } else {
            saveDraft()
        }
    }

    private fun onDiscardClick(view: TextView) {
        finish()
    }

    /**
     * The name editor signals success with result code 1 rather than RESULT_OK; any other code
     * leaves the name unchanged.
     */
    private fun onNicknameResult(result: ActivityResult) {
        if (result.resultCode == 1) {
            getViewModel().strategy.strategyName =
                result.data?.getStringExtra("nickname")
            refreshViews()
        }
    }

    private fun onDescriptionResult(result: ActivityResult) {
        // Code 5 is the description editor's success code; other codes are ignored.
        if (result.resultCode == 5) {
            getViewModel().strategy.description =
                result.data?.getStringExtra("description")
            refreshViews()
        }
    }

    private fun loadAvatar(url: String?) {
        ImageLoader.loadImage(this, url, getBinding().ivAvatar)
    }

    /**
     * Redraws the form from the working strategy. Null avatar, number, description or accounts
     * leave the views as they are, while the name is always written, so a null name clears it. It
     * ends by restyling the buttons.
     */
    private fun refreshViews() {
        getViewModel().strategy.let {
            it.avatar?.let { avatar ->
                loadAvatar(avatar)
            }

            it.strategyNo?.let { strategyNo ->
                getBinding().tvStrategyNo.text = strategyNo
            }

            getBinding().tvStrategyName.text = it.strategyName

            it.description?.let { description ->
                getBinding().tvDescription.text = description
            }

            it.sourceAccount?.let { sourceAccount ->
                getBinding().tvSourceAccount.text = sourceAccount
            }

            it.paymentAccount?.let { paymentAccount ->
                getBinding().tvPaymentAccount.text = paymentAccount
            }

            val isOpenCopierReview = it.copierReview

            // The switch and the review row are always set from copierReview, which makes this
            // also undo a switch change that was not stored.
            getBinding().copierReviewSwitch.setState(isOpenCopierReview)

            getBinding().reviewTypeLayout.visibility = if (isOpenCopierReview) View.VISIBLE else View.GONE

            // Any reviewType other than "1" is shown as auto reject; a null reviewType leaves the
            // previous label and description in place.
            it.reviewType?.let { reviewType ->
                reviewAdapter.selectedValue = getString(if (reviewType == "1") R.string.auto_approve else R.string.auto_reject)
                getBinding().tvReviewType.text = reviewAdapter.selectedValue
                getBinding().tvReviewTypeDesc.text =
                    if (reviewType == "1") getString(R.string.copiers_will_be_approved_of_application) else getString(R.string.copiers_will_be_rejected_of_application)
            }

            updateButtonStyles(it)
        }
    }

    companion object {
        /**
         * Builds the launch intent: type is "create", "edit_draft" or "edit_open", and bean is the
         * strategy to edit, or null for a new one.
         */
        fun createIntent(context: Context?, type: String, bean: StrategyBean? = null): Intent {
            val intent = Intent(context, StCreateAndEditStrategyActivity::class.java)
            intent.putExtra("type", type)
            intent.putExtra("data", bean)
            return intent
        }
    }

    /**
     * Called when the auto reject warning is confirmed: the checkbox state becomes the hide-tip
     * setting, reviewType becomes "2", and both the warning and the bottom picker close.
     */
    private fun onAutoRejectConfirmed(dialog: BaseDialog, isOpen: Boolean) {
        SpManager.setHideAutoRejectTip(isOpen)
        getViewModel().strategy.reviewType = "2"
        refreshViews()
        dialog.dismissDialog()
        bottomDialog.dismissDialog()
    }

    private fun createBottomDialog(): BottomListDialog = BottomListDialog.Builder(this).build()

    /**
     * The order fixes the indexes that selectPicture handles, so a new option must keep camera at
     * 0 and photo library at 1.
     */
    private fun createAvatarOptions(): ArrayList<String> = arrayListOf(
        getString(R.string.camera),
        getString(R.string.photo_library),
        getString(R.string.recommendation),
    )

    private fun createCameraUri() = PhotoPicker.createPhotoUri(this)

    private fun createAvatarDialog(): CenterAvatarSelectDialog = CenterAvatarSelectDialog.Builder(this).getDialog()

    /**
     * The agree text is the "don't show again" checkbox, whose state reaches onAutoRejectConfirmed
     * as isChecked.
     */
    private fun buildAutoRejectDialog(): CenterAgreeRejectDialog = CenterAgreeRejectDialog.CenterAgreeRejectDialogBuilder(this)
        .setContent(getString(R.string.selecting_auto_reject_are_auto_reject))
        .setAgreeText(getString(R.string.don_t_show_this_again))
        .setOnSelectListener { dialog, isChecked ->
            onAutoRejectConfirmed(dialog, isChecked)
        }.build()

    private fun createSourceAccountHint(): HintListAdapter = HintListAdapter().apply {
        setList(
            arrayListOf(
                HintLocalData(getString(R.string.create_strategy_source_account_prompt)),
            )
        )
    }

    private fun createCopierReviewHint(): HintListAdapter = HintListAdapter().apply {
        setList(
            arrayListOf(
                HintLocalData(getString(R.string.create_strategy_copier_review_prompt)),
            )
        )
    }

    private fun createOffersHint(): HintListAdapter = HintListAdapter().apply {
        setList(
            arrayListOf(
                HintLocalData(getString(R.string.each_strategy_can_copy_user_groups)),
            )
        )
    }

    /**
     * Builds the picker for live source accounts; a pick stores the account id, currency, platform
     * and server id in the strategy, then redraws and closes the dialog.
     */
    private fun createSourceAdapter(): AccountListAdapter {
        val accountAdapter = AccountListAdapter(
            isLiveAccount = true,
        )
        accountAdapter.setOnItemClickListener { adapter, view, position ->
            val bean = accountAdapter.data.getOrNull(position) ?: return@setOnItemClickListener
            // getOrNull above ignores a tap whose position is no longer in the list.
            accountAdapter.setSelectedAccount(bean.accountId)
            getViewModel().strategy.sourceAccount = bean.accountId
            getViewModel().strategy.sourceAccountCurrency = bean.currency
            getViewModel().strategy.sourceAccountPlatform = bean.platform
            getViewModel().strategy.sourceAccountServerId = bean.serverId
            refreshViews()
            accountAdapter.notifyDataSetChanged()
            bottomDialog.dismissDialog()
        }
        return accountAdapter
    }

    /**
     * Same flow as the source picker, writing the four payment fields, with the adapter's default
     * constructor arguments.
     */
    private fun createPaymentAdapter(): AccountListAdapter {
        val accountAdapter = AccountListAdapter()
        accountAdapter.setOnItemClickListener { adapter, view, position ->
            val bean = accountAdapter.data.getOrNull(position) ?: return@setOnItemClickListener
            accountAdapter.setSelectedAccount(bean.accountId)
            getViewModel().strategy.paymentAccount = bean.accountId
            getViewModel().strategy.paymentAccountCurrency = bean.currency
            getViewModel().strategy.paymentAccountPlatform = bean.platform
            getViewModel().strategy.paymentAccountServerId = bean.serverId
            refreshViews()
            accountAdapter.notifyDataSetChanged()
            bottomDialog.dismissDialog()
        }
        return accountAdapter
    }

    /**
     * The ids "1" and "2" are what the strategy stores as reviewType and what refreshViews and
     * onCopierReviewToggled compare against.
     */
    private fun createReviewAdapter(): BottomListAdapter<SelectBean> {
        val reviewTypeAdapter = BottomListAdapter<SelectBean>()
        reviewTypeAdapter.setList(
            arrayListOf(
                SelectBean(
                    title = getString(R.string.auto_approve),
                    id = "1",
                ),
                SelectBean(
                    title = getString(R.string.auto_reject),
                    id = "2",
                ),
            )
        )
        // A tap normally stores the row's id and label, redraws and closes; a null row stores a
        // null reviewType.
        reviewTypeAdapter.setOnItemClickListener { adapter, view, position ->
            val bean = reviewTypeAdapter.data.getOrNull(position)

            // The first choice of auto reject, found by comparing the row's display text, is
            // intercepted by a warning and stores nothing; the dialog's confirmation sets "2"
            // instead. Once the tip is hidden, auto reject is stored directly.
            if (!SpManager.getHideAutoRejectTip() &&
                getString(R.string.auto_reject) == bean?.showItemValue
            ) {
                autoRejectDialog.showDialog()
                return@setOnItemClickListener
            }

            reviewTypeAdapter.selectedValue = bean?.showItemValue
            getViewModel().strategy.reviewType = bean?.id
            refreshViews()
            reviewTypeAdapter.notifyDataSetChanged()
            bottomDialog.dismissDialog()
        }
        return reviewTypeAdapter
    }

    /**
     * Checks the fields required to publish or update and returns the result; with isShowToast it
     * also tells the user when something is missing.
     */
    private fun validateStrategy(
        data: StrategyBean,
        isShowToast: Boolean,
    ): Boolean {
        // Avatar, name, source account and payment account must be non-blank in every mode. Offers
        // are checked only for create and edit_draft; edit_open skips that check.
        val isValid = !data.avatar
            .isNullOrBlank() && !data.strategyName
            .isNullOrBlank() && !data.sourceAccount
            .isNullOrBlank() && !data.paymentAccount
            .isNullOrBlank() &&
            if (getViewModel().type == "create" || getViewModel().type == "edit_draft") {
                !getViewModel().offersList.isNullOrEmpty()
            } else {
                true
            }

        // Button styling calls this with isShowToast false, so only explicit submit taps show the
        // toast.
        if (!isValid && isShowToast) {
            ToastUtils.showToast(getString(R.string.please_complete_all_required_information))
        }

        return isValid
    }
}
