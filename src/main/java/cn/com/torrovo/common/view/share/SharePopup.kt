/*
 * Shows a full-screen popup that previews one or more share cards in a horizontally paging list
 * and lets the user save, share or copy them. show() logs the open, builds the XPopup and hands it
 * a new SharePopup. onContentCreated then wires up the card list, the cards and action buttons for
 * the current shareType, the account picker for IB users and the edit panel. Edit toggles and the
 * theme live in a ShareSettingData stored per shareType through SpManager; the edit panel works on
 * deep copies and writes back only on Save. Each share action first captures the visible card into
 * screenshot and is refused until the card adapter reports its QR code as loaded.
 */
package cn.com.torrovo.common.view.share

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannedString
import android.view.View
import android.view.ViewTreeObserver
import androidx.core.text.buildSpannedString
import androidx.core.text.color
import androidx.core.text.inSpans
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.PagerSnapHelper
import cn.com.torrovo.R
import cn.com.torrovo.common.base.activity.BaseActivity
import cn.com.torrovo.common.base.mvvm.BaseDataBindingActivity
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.common.view.WrapContentLinearLayoutManager
import cn.com.torrovo.common.view.popup.bean.ShareButton
import cn.com.torrovo.common.view.popup.bean.ShareEditData
import cn.com.torrovo.data.account.AccountTradeBean
import cn.com.torrovo.flutter.VauFlutterBoostActivity
import cn.com.torrovo.util.GsonUtil
import cn.com.torrovo.widget.dialog.CenterActionDialog
import cn.com.torrovo.widget.dialog.base.BottomListDialog
import cn.com.torrovo.widget.dialog.base.FullScreenDialog
import com.lxj.xpopup.core.BasePopupView
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import org.json.JSONObject
import unnamed.SharePopupState
import unnamed.AnalyticsTracker
import unnamed.AppConfig
import unnamed.AppShareState
import unnamed.AppTheme
import unnamed.BottomListAdapter
import unnamed.ButtonAdapter
import unnamed.ClipboardUtils
import unnamed.CustomTypefaceSpan
import unnamed.DensityUtil
import unnamed.EditAdapter
import unnamed.ICONManager
import unnamed.ImageLoader
import unnamed.LocaleManager
import unnamed.LogUtil
import unnamed.PermissionDispatcher
import com.blankj.utilcode.util.PermissionUtils
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.SimpleCallback
import unnamed.PopupShareBinding
import unnamed.SensorsTracker
import unnamed.ShareAdapter
import unnamed.ShareTradeData
import unnamed.SpaceItemDecoration
import unnamed.ThemeUtils
import unnamed.ToastUtils
import unnamed.ViewClickUtils
import unnamed.ViewShotUtils
import unnamed.ifNull
import android.transition.AutoTransition
import android.transition.TransitionManager
import androidx.core.content.res.ResourcesCompat
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.share.Sharer
import com.facebook.share.widget.ShareDialog

/**
 * The constructor is private, so instances come only from show(); accountList feeds the account
 * picker and signalId is passed to the referee lookup and decides whether its result is cached.
 */
@SuppressLint("ViewConstructor")
class SharePopup private constructor(
    private val activity: Activity,
    private val shareType: Int,
    private val viewModel: ShareViewModel,
    private val signalId: String?,
    private val shareData: ShareTradeData,
    private val isIb: Boolean,
    private val accountList: List<AccountTradeBean?>?
) : FullScreenDialog<PopupShareBinding>(activity, PopupShareBinding::inflate), ShareViewHeight.ShareButtonClickListener {

    /**
     * Rebuilt from the first visible card's itemView just before each share action, so every
     * action uses the card the user is currently looking at.
     */
    private var screenshot: Bitmap? = null
    /**
     * Created once in initShareClient; the registered callback only logs and, on success, shows a
     * toast.
     */
    private var shareClient: CallbackManager? = null
    private var shareHelper: ShareDialog? = null
    /**
     * Set by the card adapter's QR-load callback and reset to false whenever a new account's QR
     * URL is applied, so action buttons answer with a "try again later" toast until the new code
     * has loaded.
     */
    private var qrReady = false
    /**
     * Written by ShareHeightListener and returned by getTargetViewHeight; stays 0 until clContent
     * has been laid out with a positive height.
     */
    var shareViewHeight = 0
    /**
     * mediaSource and eventName are the two values logShareSource reports; each share action sets
     * mediaSource just before logging.
     */
    private var mediaSource: String = ""
    private var eventName: String = ""

    /**
     * Loaded under the shareType as a string key, e.g. type 4099 reads "4099"; a fresh
     * ShareSettingData(shareType) is used when nothing is saved. Its editList and shareTheme are
     * read by the card adapter, the edit panel and the analytics helpers.
     */
    private val shareSettingData: ShareSettingData by lazy {
        SpManager.getShareSetting(shareType.toString()) ?: ShareSettingData(shareType)
    }

    /**
     * May be null; then the "Account: " prefix is left out of the account label entirely, not just
     * shown unstyled.
     */
    private val customTypeface: Typeface? by lazy {
        ResourcesCompat.getFont(context, R.font.gilroy_medium)
    }

    /**
     * Replacing a null editList with an empty list here matters because the ensure* helpers add
     * through editList?.add, which does nothing on null. onContentCreated creates this adapter
     * before setupShareButtons, so the list exists by then. Missing flags default to Account_No
     * shown, Watermark hidden and Username hidden.
     */
    private val shareAdapter: ShareAdapter by lazy {
        if (shareSettingData.editList == null) {
            shareSettingData.editList = mutableListOf()
            SpManager.setShareSetting(shareType.toString(), ShareSettingData(shareType))
        }
        ShareAdapter(
            isIb,
            shareSettingData.editList?.firstOrNull { it.title == "Account_No" }?.isSelect.ifNull(true),
            shareSettingData.shareTheme,
            shareSettingData.editList?.firstOrNull { it.title == "Watermark" }?.isSelect.ifNull(false),
            shareSettingData.editList?.firstOrNull { it.title == "Username" }?.isSelect.ifNull(false)
        ).apply {
            // Stable ids let the many notifyItemRangeChanged calls rebind cards in place, and
            // PREVENT_WHEN_EMPTY holds back scroll-state restoration until a card list has been
            // submitted.
            this.setHasStableIds(true)
            this.stateRestorationPolicy = RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY
            // The popup implements ShareViewHeight.ShareButtonClickListener, so the adapter can
            // ask getTargetViewHeight() for the measured content height.
            this.setOnGetViewHeightListener(this@SharePopup)
        }
    }

    /**
     * Account picker list, pre-selected with SpManager.getCp(). Choosing another account fetches
     * that account's referee info and, only on success, updates every card, the selection mark and
     * the account label.
     */
    private val accountAdapter: BottomListAdapter<AccountTradeBean?> by lazy {
        BottomListAdapter<AccountTradeBean?>(showCheck = false).apply {
            setList(accountList)
            selectedValue = SpManager.getCp()
            setOnItemClickListener { _, _, position ->
                // 사용자가 이미 선택된 계좌를 다시 선택한 경우
                if (accountAdapter.selectedValue == (this@apply.data.getOrNull(position) as AccountTradeBean?)?.acountCd) {
                    this@SharePopup.selectAccountDialog.dismiss()
                    return@setOnItemClickListener
                }

                // Stored before the request, so the choice is remembered even when the request
                // fails or returns no data.
                SpManager.setInvitationLastSelectAccount((this@apply.data.getOrNull(position) as AccountTradeBean?)?.acountCd.ifNull())

                // The request runs in the activity's lifecycleScope, so it is cancelled when the
                // activity is destroyed; an activity that is not a LifecycleOwner gets no request
                // at all.
                val owner = this@SharePopup.activity as? LifecycleOwner ?: return@setOnItemClickListener
                // The handler hides the loading indicator when the request throws. Otherwise it is
                // hidden further down.
                owner.lifecycleScope.launch(CoroutineExceptionHandler { _, _ ->
                    dismissLoadingDialog(this@SharePopup.activity)
                }) {
                    showLoadingDialog(this@SharePopup.activity)
                    // Suspends until the referee info for the chosen account and signalId arrives;
                    // a null result or a null obj skips all the updates below.
                    val value = viewModel.getIBRefereeInfo(
                        (this@apply.dataList().getOrNull(position) as AccountTradeBean?)?.acountCd,
                        this@SharePopup.signalId
                    )
                    value?.let {
                        it.obj?.let { data ->
                            // 서명-이 아닌 ID에 대해서만 저장하세요.
                            if (this@SharePopup.signalId.isNullOrBlank()) {
                                SpManager.setRefereesInfoIb(GsonUtil.toJson(data))
                            }
                            // The QR URL is about to change, so buttons are blocked until the
                            // adapter reports the new image loaded; preloading starts fetching it
                            // early.
                            qrReady = false
                            ICONManager.preload(data.qrcodeUrl)

                            // Every card gets the same account, invite code, QR URL and referee
                            // URL. shareData is updated too, because copy_link and the "more"
                            // share text read its refereeUrl rather than the cards'.
                            shareAdapter.dataList().forEach { item ->
                                item.accountCd = (this@apply.dataList().getOrNull(position) as AccountTradeBean?)?.acountCd
                                item.inviteCode = data.inviteCode
                                item.qrCodeUrl = data.qrcodeUrl
                                item.refereeUrl = data.refereeUrl
                            }
                            shareData.refereeUrl = data.refereeUrl
                            shareAdapter.notifyItemRangeChanged(0, shareAdapter.itemCount)
                            dismissLoadingDialog(this@SharePopup.activity)

                            // The picker selection moves only after a successful lookup, so a
                            // failed lookup leaves the previous account highlighted.
                            accountAdapter.selectAccount((this@apply.dataList().getOrNull(position) as AccountTradeBean?)?.acountCd)
                            accountAdapter.notifyItemRangeChanged(0, accountAdapter.itemCount)

                            selectAccountDialog.dismiss()

                            // The label is rebuilt from the adapter's new selection, with the same
                            // typeface rule as the initial label in onContentCreated.
                            mContentBinding.tvAccount.text = buildSpannedString {
                                customTypeface?.let { typeface ->
                                    inSpans(CustomTypefaceSpan(typeface)) {
                                        append(this@apply.adapterContext().getString(R.string.account))
                                        append(": ")
                                    }
                                }
                                append(accountAdapter.selectedAccount().ifNull())
                            }
                        }
                    }
                    // Covers a null result or a null obj, which leave the loader up otherwise; the
                    // success path hid it earlier and thrown errors are handled by the exception
                    // handler.
                    if (value?.obj == null) {
                        dismissLoadingDialog(this@SharePopup.activity)
                    }
                }
            }
        }
    }

    /**
     * Built on the first tap on tvAccount; this also creates accountAdapter, and with it the
     * account list and click handling.
     */
    private val selectAccountDialog: BottomListDialog by lazy {
        val bLDialog = BottomListDialog.Builder(activity)
            .setTitle(context.getString(R.string.select_an_account_to_share))
            .setContent(context.getString(R.string.users_who_sign_link_your_clients))
            .setContentColor(ThemeUtils.getAttrColor(context, R.attr.color_ca61e1e1e_c99ffffff))
            .setAdapter(accountAdapter)
            .create()
        bLDialog
    }

    /**
     * Shared by rvShare and the capture code: after PagerSnapHelper settles,
     * findFirstVisibleItemPosition gives the snapped card to turn into a bitmap.
     */
    private val manager by lazy {
        WrapContentLinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
    }

    /**
     * The Facebook button is present only when AppConfig.isFacebookLoginEnabled(). The list is
     * mutable because setupShareButtons inserts copy_link and then type_edit at index 0; e.g. type
     * 4098 with a non-empty edit list ends as type_edit, copy_link, save, [facebook,] more.
     */
    private val shareButtonList by lazy {
        if (AppConfig.isFacebookLoginEnabled()) {
            mutableListOf(
                ShareButton(
                    "save",
                    ThemeUtils.getAttrResId(context, R.attr.imgShareSave),
                    context.getString(R.string.save)
                ),
                ShareButton(
                    "facebook",
                    R.drawable.img_share_facebook,
                    "Facebook"
                ),
                ShareButton(
                    "more",
                    ThemeUtils.getAttrResId(context, R.attr.imgShareMore),
                    context.getString(R.string.more)
                )
            )
        } else {
            mutableListOf(
                ShareButton(
                    "save",
                    ThemeUtils.getAttrResId(context, R.attr.imgShareSave),
                    context.getString(R.string.save)
                ),
                ShareButton(
                    "more",
                    ThemeUtils.getAttrResId(context, R.attr.imgShareMore),
                    context.getString(R.string.more)
                )
            )
        }
    }

    private val adapter: ButtonAdapter by lazy {
        ButtonAdapter()
    }

    /**
     * Holds deep copies of the saved edit items, so toggles stay local until Save writes them
     * back.
     */
    private val editAdapter: EditAdapter by lazy {
        EditAdapter().apply {
            this.setHasStableIds(true)
            this.stateRestorationPolicy = RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY
        }
    }

    companion object {

        /**
         * Called without isSuccess when the popup opens ("ShareBtn_Click"), and with isSuccess
         * plus a method label after a share action ("ShareMethod_Click" with share_type).
         */
        private fun logShare(shareType: Int, isSuccess: Boolean = false, type: String? = null) {
            val properties = JSONObject()
            properties.put("current_page_name", shareType.toString())
            properties.put("is_activity_share", "")
            properties.put("activity_id", "")
            properties.put("activity_name", "")
            if (isSuccess) {
                properties.put("share_type", type)
                SensorsTracker.track("ShareMethod_Click", properties)
            } else {
                SensorsTracker.track("ShareBtn_Click", properties)
            }
        }

        /**
         * Entry point. Touch-outside and back dismissal are turned off in the XPopup builder, and
         * onDismiss is called from the popup callback after XPopup's own dismiss handling. Returns
         * the shown view cast to SharePopup, or null if the cast fails.
         */
        fun show(
            activity: Activity,
            shareType: Int,
            signalId: String?,
            viewModel: ShareViewModel,
            shareData: ShareTradeData,
            isIb: Boolean,
            accountList: List<AccountTradeBean?>?,
            onDismiss: (() -> Unit)?
        ): SharePopup? {
            // The open is logged before the popup is built, so it is recorded even if showing
            // fails afterwards.
            logShare(shareType)
            val builder = XPopup.Builder(activity)
            if (AppTheme.isLightMode()) {
                builder.isLightNavigationBar(true)
            }
            val popupView = builder.dismissOnTouchOutside(false)
                .setPopupCallback(object : SimpleCallback() {
                    override fun onDismiss(popupView: BasePopupView?) {
                        super.onDismiss(popupView)
                        onDismiss?.invoke()
                    }
                })
                .dismissOnBackPressed(false)
                .navigationBarColor(ThemeUtils.getAttrColor(activity, R.attr.mainLayoutBg))
                .asCustom(SharePopup(activity, shareType, viewModel, signalId, shareData, isIb, accountList))
                .show()
            return popupView as? SharePopup
        }
    }

    override fun getImplLayoutId(): Int = R.layout.popup_share

    override fun getTargetViewHeight(): Int = shareViewHeight

    /**
     * With the edit panel open, back only swaps the panels and consumes the event; it does not
     * call restoreEditAdapter the way the Cancel button does.
     */
    override fun onBackPressed(): Boolean {
        return if (mContentBinding.llEdit.visibility == View.VISIBLE) {
            mContentBinding.llEdit.visibility = View.GONE
            mContentBinding.llShare.visibility = View.VISIBLE
            true
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Picks the loader for the host activity type; the first matching branch wins, and an activity
     * of none of these types shows no loader.
     */
    private fun showLoadingDialog(activity: Activity) {
        when (activity) {
            is BaseMvvmActivity<*, *> -> {
                activity.showLoading()
            }

            is BaseDataBindingActivity<*> -> {
                activity.showLoading()
            }

            is BaseActivity -> {
                activity.showLoading()
            }

            is VauFlutterBoostActivity -> {
                activity.showLoadingDialog()
            }
        }
    }

    /**
     * Mirrors showLoadingDialog branch for branch, so each activity type hides the same loader it
     * showed.
     */
    private fun dismissLoadingDialog(activity: Activity) {
        when (activity) {
            is BaseMvvmActivity<*, *> -> {
                activity.hideLoading()
            }

            is BaseDataBindingActivity<*> -> {
                activity.hideLoading()
            }

            is BaseActivity -> {
                activity.hideLoading()
            }

            is VauFlutterBoostActivity -> {
                activity.dismissLoadingDialog()
            }
        }
    }

    /**
     * Runs the system share only after all storage permissions are granted; otherwise
     * checkStoragePermission offers the app settings instead.
     */
    private fun shareMoreWithPermission() {
        checkStoragePermission {
            shareMoreImage()
        }
    }

    /**
     * Only share type 4101 adds text, the referral link formatted into a string resource; every
     * other type shares the screenshot with empty text.
     */
    private fun shareMoreImage() {
        ImageLoader.shareMore(
            activity, if (shareType == 4101) {
                activity.getString(com.brand.config.R.string.share_content_type_raf, shareData.refereeUrl.toString())
            } else {
                ""
            }, screenshot
        )
        mediaSource = "More"
        logShareSource()
        logShare(shareType, isSuccess = true, "More")
    }

    /**
     * Pushes the edit panel's current toggles, saved or not, into the card adapter, so cards
     * preview edits live and snap back after Cancel. Items with titles other than the three
     * handled ones are ignored.
     */
    private fun syncShareAdapterWithEdits() {
        editAdapter.dataList().forEach {
            val data = it as ShareEditData
            when (data.title) {
                "Watermark" -> shareAdapter.updateWatermark(data.isSelect)
                "Account_No" -> shareAdapter.updateAccountNo(data.isSelect)
                "Username" -> shareAdapter.updateUsername(data.isSelect)
            }
        }
        shareAdapter.notifyItemRangeChanged(0, shareAdapter.itemCount)
    }

    /**
     * Chooses per shareType which card variants to show, which edit items to ensure and which
     * extra buttons to add. Variants are copies of shareData that differ only in cardStyle, so the
     * card count is 1, 2 or 3; e.g. 4099 yields three cards and the indicator starts at "1/3".
     */
    private fun setupShareButtons() {
        eventName = "general_share_media_source_button_click"
        // eventName is set before this switch so that 4101 can override it below; logShareSource
        // reads it for every later share action.
        when (shareType) {
            4097 -> {
                ensureAccountNoEdit()
                showShareButtons(listOf(shareData))
            }

            4098 -> {
                addCopyLinkButton()
                ensureAccountNoEdit()
                showShareButtons(
                    listOf(
                        shareData.copy(cardStyle = 4369),
                        shareData.copy(cardStyle = 8738),
                        shareData.copy(cardStyle = 13107)
                    )
                )
            }

            4099, 4100 -> {
                ensureWatermarkAndUsernameEdits()
                ensureAccountNoEdit()
                showShareButtons(
                    listOf(
                        shareData.copy(cardStyle = 4369),
                        shareData.copy(cardStyle = 8738),
                        shareData.copy(cardStyle = 13107)
                    )
                )
            }

            // No edit items are ensured for this type, so the edit button appears only if saved
            // settings already hold items.
            4101 -> {
                addCopyLinkButton()
                showShareButtons(listOf(shareData))
                eventName = "promo_referral_bonus_share_media_source_button_click"
            }

            4102, 4103 -> {
                ensureAccountNoEdit()
                showShareButtons(
                    listOf(
                        shareData.copy(cardStyle = 4369),
                        shareData.copy(cardStyle = 8738)
                    )
                )
            }

            // The screenshot type hides the background and both panels and shows a single card;
            // its share is started automatically from the QR-load listener in onContentCreated.
            4104 -> {
                mContentBinding.clBackground.background = null
                mContentBinding.llShare.visibility = View.GONE
                mContentBinding.llEdit.visibility = View.GONE
                showShareButtons(listOf(shareData))
            }

            else -> {}
        }

        // The ensure* calls above change editList only in memory. It reaches storage through
        // saveEditAdapter, or through the theme selection below, which saves the whole
        // ShareSettingData.
        if (!shareSettingData.editList.isNullOrEmpty()) {
            mContentBinding.rvEdit.layoutManager = WrapContentLinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            mContentBinding.rvEdit.adapter = editAdapter
            mContentBinding.rvEdit.addItemDecoration(
                SpaceItemDecoration(
                    DensityUtil.dp2px(12),
                    bottomDivider = DensityUtil.dp2px(12).toInt()
                )
            )
            // Toggles the panel's copy of the item and previews it at once; nothing is persisted
            // until tvEditSave.
            editAdapter.setOnItemClickListener { _, _, position ->
                (editAdapter.dataList().getOrNull(position) as ShareEditData?)?.let {
                    it.isSelect = !it.isSelect
                }
                editAdapter.notifyItemChanged(position)
                syncShareAdapterWithEdits()
            }
            // Deep copies keep shareSettingData untouched while the user toggles, so Cancel can
            // resubmit fresh copies from it.
            editAdapter.submitList(shareSettingData.editList?.map { it.deepCopy() }?.toMutableList())
            addEditButton()
        }

        // Submitted only now, after copy_link and type_edit may have been inserted at the front.
        adapter.submitList(shareButtonList)

        // The theme row appears for every share type except 4097, 4098, 4101 and 4104. Applying
        // the saved theme here also rebinds the cards and saves the settings.
        if (shareType != 4098 && shareType != 4104 && shareType != 4097 && shareType != 4101) {
            mContentBinding.llTheme.visibility = View.VISIBLE
            if (shareSettingData.shareTheme == 1) {
                selectCarTheme()
            } else {
                selectDefaultTheme()
            }
            // A tap on the theme that is already active is ignored, so it does not rebind and save
            // again.
            ViewClickUtils.clickNoRepeat(mContentBinding.ivThemeLogo) {
                if (shareSettingData.shareTheme == 0) {
                    return@clickNoRepeat
                }
                selectDefaultTheme()
            }
            ViewClickUtils.clickNoRepeat(mContentBinding.ivThemeCar) {
                if (shareSettingData.shareTheme == 1) {
                    return@clickNoRepeat
                }
                selectCarTheme()
            }
        }
    }

    private fun addCopyLinkButton() {
        shareButtonList.add(
            0,
            ShareButton(
                "copy_link",
                ThemeUtils.getAttrResId(context, R.attr.imgShareCopyLink),
                context.getString(R.string.copy_link)
            )
        )
    }

    /**
     * Adds each item only if no item with that title exists, so saved choices survive; their
     * initial isSelect comes from ShareEditData's defaults.
     */
    private fun ensureWatermarkAndUsernameEdits() {
        val watermarkEdit = ShareEditData(title = "Watermark")
        val usernameEdit = ShareEditData(title = "Username")
        if (shareSettingData.editList?.firstOrNull { it.title == "Watermark" } == null) {
            shareSettingData.editList?.add(watermarkEdit)
        }
        if (shareSettingData.editList?.firstOrNull { it.title == "Username" } == null) {
            shareSettingData.editList?.add(usernameEdit)
        }
    }

    private fun addEditButton() {
        shareButtonList.add(
            0,
            ShareButton(
                "type_edit",
                ThemeUtils.getAttrResId(context, R.attr.imgShareEdit),
                context.getString(R.string.edit)
            )
        )
    }

    /**
     * Only IB users get the Account_No toggle, and it starts selected, matching the card adapter's
     * default of showing the account number.
     */
    private fun ensureAccountNoEdit() {
        if (isIb) {
            val accountNoEdit = ShareEditData(true, "Account_No")
            if (shareSettingData.editList?.firstOrNull { it.title == "Account_No" } == null) {
                shareSettingData.editList?.add(accountNoEdit)
            }
        }
    }

    /**
     * Calls save only when every requested storage permission is granted; otherwise shows a dialog
     * whose single button opens the app's system settings page.
     */
    private fun checkStoragePermission(save: () -> Unit) {
        val permissions = AppConfig.getStoragePermissions()
        PermissionDispatcher.request(activity, *permissions) { allGranted ->
            if (allGranted) {
                save.invoke()
            } else {
                CenterActionDialog.CenterActionDialogBuilder(activity)
                    .setTitle(context.getString(R.string.save_failed))
                    .setContent(context.getString(com.brand.config.R.string.to_save_images))
                    .setSingleButtonText(context.getString(R.string.go_settings))
                    .setOnSingleButtonListener {
                        PermissionUtils.launchAppDetailsSettings()
                    }
                    .build().showDialog()
            }
        }
    }

    /**
     * Despite its name it fills the card list. The indicator is INVISIBLE rather than GONE for
     * zero or one card, so the layout keeps its place, and it restarts at page 1.
     */
    private fun showShareButtons(shareList: List<ShareTradeData>) {
        with(mContentBinding) {
            rvShare.visibility = View.VISIBLE
            shareAdapter.submitList(shareList)
            tvIndicator.visibility = if (shareList.size <= 1) View.INVISIBLE else View.VISIBLE
            tvIndicator.text = this@SharePopup.pageIndicatorOf(1)
        }
    }

    /**
     * Order matters: shareAdapter is attached before setupShareButtons, which makes sure editList
     * is non-null before the ensure* helpers add to it.
     */
    override fun onContentCreated() {
        // Set here and cleared in onDismiss, together with AppShareState's showing flag.
        SharePopupState.setShareVisible(true)
        initShareClient()
        with(mContentBinding) {
            rvShare.layoutManager = manager
            rvShare.adapter = shareAdapter
            // Without an item animator, the frequent full-range rebinds redraw cards without
            // change animations.
            rvShare.itemAnimator = null
            // Snaps one card per swipe; once scrolling is idle the indicator shows the snapped
            // position plus one, e.g. position 2 of 3 cards gives "3/3".
            val snapHelper = PagerSnapHelper()
            snapHelper.attachToRecyclerView(rvShare)
            rvShare.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        val layoutManager = recyclerView.layoutManager
                        val snapView = snapHelper.findSnapView(layoutManager)
                        if (snapView != null) {
                            val pos = layoutManager?.getPosition(snapView)
                            if (pos != null) {
                                tvIndicator.text = this@SharePopup.pageIndicatorOf(pos + 1)
                            }
                        }
                    }
                }
            })
            setupShareButtons()

            // IB users see the current account label from SpManager.getCp(), and tapping it opens
            // the account picker.
            if (isIb) {
                clReferral.visibility = View.GONE
                tvAccount.text = buildSpannedString {
                    customTypeface?.let { typeface ->
                        inSpans(CustomTypefaceSpan(typeface)) {
                            append(context.getString(R.string.account))
                            append(": ")
                        }
                    }
                    append(SpManager.getCp().ifNull())
                }
                tvAccount.visibility = View.VISIBLE
                ViewClickUtils.clickNoRepeat(tvAccount) {
                    selectAccountDialog.show()
                }

                shareAdapter.notifyItemRangeChanged(0, shareAdapter.itemCount)
            } else {
                tvAccount.visibility = View.GONE
                clReferral.visibility = View.GONE
            }

            // RAF邀请码和qr码布局显示
            if (shareType == 4101) {
                // Comes after the IB branch on purpose: for the referral type it overrides those
                // visibilities, so even IB users see the referral block instead of the account
                // label.
                clReferral.visibility = View.VISIBLE
                tvAccount.visibility = View.GONE

                tvReferralCode.text = shareData.inviteCode
                // Copies whatever the label shows, which is shareData's invite code, and logs the
                // media source without a ShareMethod_Click event.
                ViewClickUtils.clickNoRepeat(tvReferralCode) {
                    ClipboardUtils.copy(tvReferralCode.text, context.getString(R.string.referral_code_copied))
                    mediaSource = "Referral_code"
                    logShareSource()
                }
            }

            // Despite its name this sets up rvShareButton, the row of action buttons, and their
            // click handling.
            setupEditRecycler(this)

            // For the screenshot type the share runs without a button press: once the QR loads,
            // the capture is posted to run after the pending layout pass and then the system share
            // opens.
            shareAdapter.setOnQrLoadListener {
                qrReady = it
                if (shareType == 4104 && it) {
                    post {
                        val realPos = manager.findFirstVisibleItemPosition()
                        val vh = rvShare.findViewHolderForAdapterPosition(realPos)
                        screenshot = ViewShotUtils.viewToBitmap(vh?.itemView)
                        shareMoreWithPermission()
                    }
                }
            }

            // Cancel first restores copies of the saved items, then syncs, so the cards drop any
            // unsaved toggles.
            ViewClickUtils.clickNoRepeat(tvEditCancel) {
                restoreEditAdapter()
                syncShareAdapterWithEdits()
                hideEditPanel()
            }

            // Save persists the panel's items first, so the sync and later analytics read the
            // saved state.
            ViewClickUtils.clickNoRepeat(tvEditSave) {
                saveEditAdapter()
                syncShareAdapterWithEdits()
                hideEditPanel()
            }

            ivClose.setOnClickListener {
                dismiss()
            }

            // Records the content height once it has been measured; see ShareHeightListener.
            clContent.viewTreeObserver.addOnGlobalLayoutListener(
                ShareHeightListener(this, this@SharePopup)
            )
        }

        // Logged once per popup, after all the setup above.
        sendShareEvent("SharePoster_View")
    }

    /**
     * Reports the first positive height of clContent back to the popup as shareViewHeight; smaller
     * readings are skipped and the listener waits for the next layout.
     */
    class ShareHeightListener(
        private val binding: PopupShareBinding,
        private val popup: SharePopup
    ) : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            val measuredHeight = binding.clContent.height
            if (measuredHeight > 0) {
                popup.shareViewHeight = measuredHeight
                binding.llShare.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        }
    }

    private fun setupEditRecycler(binding: PopupShareBinding) {
        binding.rvShareButton.layoutManager = WrapContentLinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        binding.rvShareButton.addItemDecoration(
            SpaceItemDecoration(
                DensityUtil.dp2px(26),
                bottomDivider = DensityUtil.dp2px(24).toInt()
            )
        )
        binding.rvShareButton.adapter = adapter
        // Every action is refused while the QR code is not ready, including Edit and Copy link. IB
        // users on types other than 4101 must also have non-blank account text.
        ViewClickUtils.setOnItemClickDebounced(adapter) { _, _, position ->
            if (shareType != 4101 && isIb) {
                val text = binding.tvAccount.text
                if (text.isNullOrBlank()) {
                    ToastUtils.showToast(context.getString(R.string.please_select_an_account_to_share))
                    return@setOnItemClickDebounced
                }
            }
            if (!qrReady) {
                ToastUtils.showToast(context.getString(R.string.the_qr_code_please_again_later))
                return@setOnItemClickDebounced
            }
            // The capture runs before the action is chosen, so save, Facebook and "more" all share
            // the card currently snapped into view.
            val realPos = manager.findFirstVisibleItemPosition()
            val vh = binding.rvShare.findViewHolderForAdapterPosition(realPos)
            screenshot = ViewShotUtils.viewToBitmap(vh?.itemView)
            when ((adapter.dataList()[position] as ShareButton).type) {
                "more" -> shareMoreWithPermission()
                "save" -> checkStoragePermission { saveImage() }
                "facebook" -> checkStoragePermission { shareToFacebook() }
                "type_edit" -> {
                    TransitionManager.beginDelayedTransition(mContentBinding.root, AutoTransition())
                    mContentBinding.llEdit.visibility = View.VISIBLE
                    mContentBinding.llShare.visibility = View.GONE
                    sendShareEvent("ShareEditButton_Click")
                }

                "copy_link" -> {
                    ClipboardUtils.copy(shareData.refereeUrl, context.getString(R.string.link_copied))
                    mediaSource = "Copy_link"
                    logShareSource()
                    logShare(shareType, isSuccess = true, "Copy Link")
                }
            }
            // Logged for every action except Edit. The theme and edit flags come from the saved
            // settings, not from unsaved toggles in the edit panel.
            if ((adapter.dataList()[position] as ShareButton).type != "type_edit") {
                sendShareEvent(
                    "SharePosterButton_Click",
                    if (shareSettingData.shareTheme == 1) "Car" else "Default",
                    isImageEdited(),
                    isWatermarkSelected(),
                    isUsernameSelected(),
                    isAccountNoSelected()
                )
            }
        }
    }

    /**
     * The current index uses the strong colour and the total the muted one; for Arabic the total
     * and slash are appended first, e.g. index 2 of 3 builds "3/" then "2".
     */
    private fun pageIndicatorOf(index: Int): SpannedString {
        return buildSpannedString {
            if (LocaleManager.isArabic()) {
                color(ThemeUtils.getAttrColor(context, R.attr.color_c731e1e1e_c61ffffff)) {
                    append("${shareAdapter.dataList().size}/")
                }
                color(ThemeUtils.getAttrColor(context, R.attr.color_c1e1e1e_cebffffff)) {
                    append("$index")
                }
            } else {
                color(ThemeUtils.getAttrColor(context, R.attr.color_c1e1e1e_cebffffff)) {
                    append("$index")
                }
                color(ThemeUtils.getAttrColor(context, R.attr.color_c731e1e1e_c61ffffff)) {
                    append("/${shareAdapter.dataList().size}")
                }
            }
        }
    }

    private fun hideEditPanel() {
        TransitionManager.beginDelayedTransition(mContentBinding.root, AutoTransition())
        mContentBinding.llEdit.visibility = View.GONE
        mContentBinding.llShare.visibility = View.VISIBLE
    }

    /**
     * Creates the callback manager and dialog once; calling it again when shareClient already
     * exists does nothing.
     */
    private fun initShareClient() {
        if (shareClient == null) {
            shareClient = CallbackManager.Factory.create()
            shareHelper = ShareDialog(activity)
            shareClient?.let {
                shareHelper?.registerCallback(it, object : FacebookCallback<Sharer.Result> {
                    override fun onCancel() {
                        LogUtil.log("share------onCancel")
                    }

                    override fun onError(exception: FacebookException) {
                        exception.printStackTrace()
                        LogUtil.log("share------onError---->" + exception.message)
                    }

                    override fun onSuccess(result: Sharer.Result) {
                        LogUtil.log("share------onSuccess")
                        ToastUtils.showToast(context.getString(R.string.success))
                    }
                })
            }
        }
    }

    /**
     * True only when an Account_No item exists and is selected; a missing item counts as not
     * selected.
     */
    private fun isAccountNoSelected() = shareSettingData.editList?.firstOrNull { it.title == "Account_No" }?.isSelect == true

    /**
     * Edited when Account_No is deselected, Username is deselected or Watermark is selected; e.g.
     * no Account_No item, Username selected and Watermark off gives false. Missing Username or
     * Watermark items add nothing.
     */
    private fun isImageEdited(): Boolean {
        var edited = shareSettingData.editList?.firstOrNull { it.title == "Account_No" }?.isSelect == false
        shareSettingData.editList?.firstOrNull { it.title == "Username" }?.let {
            edited = edited || !it.isSelect
        }
        shareSettingData.editList?.firstOrNull { it.title == "Watermark" }?.let {
            edited = edited || it.isSelect
        }
        return edited
    }

    /**
     * Clears both share flags and the pending share request once the popup is gone.
     */
    override fun onDismiss() {
        super.onDismiss()
        AppShareState.setSharePopupShowing(false)

        val appState = SharePopupState
        appState.setShareVisible(false)
        appState.setShareRequested(false)
    }

    override fun onShow() {
        super.onShow()
        AppShareState.setSharePopupShowing(true)
    }

    private fun isUsernameSelected(): Boolean = shareSettingData.editList?.firstOrNull { it.title == "Username" }?.isSelect == true

    private fun isWatermarkSelected(): Boolean = shareSettingData.editList?.firstOrNull { it.title == "Watermark" }?.isSelect == true

    /**
     * Reports mediaSource under eventName, which is the referral event for type 4101 and the
     * general event otherwise.
     */
    private fun logShareSource() {
        AnalyticsTracker.logEvent(eventName, Bundle().apply {
            putString("Media_source", mediaSource)
        })
    }

    /**
     * Discards unsaved toggles by resubmitting fresh deep copies of the saved items.
     */
    private fun restoreEditAdapter() {
        editAdapter.submitList(shareSettingData.editList?.map { it.deepCopy() }?.toMutableList())
    }

    /**
     * Stores deep copies, so further toggles in the panel do not alter the saved list; the whole
     * ShareSettingData, theme included, is written for this shareType.
     */
    private fun saveEditAdapter() {
        shareSettingData.editList = editAdapter.dataList().map { (it as ShareEditData).deepCopy() }.toMutableList()
        SpManager.setShareSetting(shareType.toString(), shareSettingData)
    }

    /**
     * Optional properties are added only when non-null, so events such as SharePoster_View carry
     * just share_source. An unlisted share type is reported with an empty source.
     */
    private fun sendShareEvent(
        eventName: String,
        shareTopic: String? = null,
        isImageEdited: Boolean? = null,
        isCustomWatermarkEdited: Boolean? = null,
        isCustomUsernameEdited: Boolean? = null,
        isCustomAccountnoEdited: Boolean? = null
    ) {
        val properties = JSONObject().apply {
            put("share_source", when (shareType) {
                4097 -> "CandlestickchartPage"
                4098 -> "StrategiesDetailPage"
                4099 -> "PositionPage"
                4100 -> "PositionHistoryPage"
                4101 -> "RafPage"
                4102 -> "CopyTradingPage"
                4103 -> "CopyTradingHistoryPage"
                4104 -> "SncreeshotPage"
                else -> ""
            })

            shareTopic?.let {
                put("share_topic", it)
            }
            isImageEdited?.let {
                put("is_image_edited", it)
            }
            isCustomWatermarkEdited?.let {
                put("is_custom_watermark_edited", it)
            }
            isCustomUsernameEdited?.let {
                put("is_custom_username_edited", it)
            }
            isCustomAccountnoEdited?.let {
                put("is_custom_accountno_edited", it)
            }
        }
        SensorsTracker.track(eventName, properties)
    }

    /**
     * Shares the captured bitmap through ImageLoader and logs it under the "FB" source and the
     * "Facebook" method.
     */
    private fun shareToFacebook() {
        ImageLoader.shareFacebook(activity, screenshot)
        mediaSource = "FB"
        logShareSource()
        logShare(shareType, isSuccess = true, "Facebook")
    }

    /**
     * Writes the captured bitmap through ImageLoader once storage permission is granted, then logs
     * the save.
     */
    private fun saveImage() {
        ImageLoader.saveImage(activity, screenshot)
        //Analytics
        mediaSource = "Save_image"
        logShareSource()
        logShare(shareType, isSuccess = true, "Save")
    }

    /**
     * Swaps both theme icons, rebinds every card with theme 0 and saves the settings at once;
     * unlike the edit toggles, theme changes need no Save.
     */
    private fun selectDefaultTheme() {
        mContentBinding.ivThemeCar.setImageResource(ThemeUtils.getAttrResId(context, R.attr.imgShareThemeFerrari))
        mContentBinding.ivThemeLogo.setImageResource(ThemeUtils.getAttrResId(context, R.attr.imgShareThemeLogoSelect))
        shareAdapter.updateTheme(0)
        shareAdapter.notifyItemRangeChanged(0, shareAdapter.itemCount)

        shareSettingData.shareTheme = 0
        SpManager.setShareSetting(shareType.toString(), shareSettingData)
    }

    /**
     * Same as selectDefaultTheme, but highlights the car icon and applies theme 1.
     */
    private fun selectCarTheme() {
        mContentBinding.ivThemeCar.setImageResource(ThemeUtils.getAttrResId(context, R.attr.imgShareThemeFerrariSelect))
        mContentBinding.ivThemeLogo.setImageResource(ThemeUtils.getAttrResId(context, R.attr.imgShareThemeLogo))
        shareAdapter.updateTheme(1)
        shareAdapter.notifyItemRangeChanged(0, shareAdapter.itemCount)

        shareSettingData.shareTheme = 1
        SpManager.setShareSetting(shareType.toString(), shareSettingData)
    }
}
