/*
 * Shows a full-screen share sheet where the user pages through share cards, picks an action (save,
 * more, facebook or copy link), and each action is logged for analytics. Setup runs in onCreate.
 * It binds the layout and registers the share callback. Then configureShareType picks the layout
 * and buttons for shareType and calls refreshViews, which sets the header and hands
 * shareButtonList to the button adapter. On a button tap, the image is either the first ShareData
 * bitmap or a snapshot of the visible card, and storage-backed actions pass through
 * runWithStoragePermission. mediaSource and eventName are shared state that each handler sets
 * before trackShareEvent reads them.
 */
package cn.com.selnorix.common.view.share

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import cn.com.selnorix.R
import cn.com.selnorix.common.view.dialog.GenericDialog
import cn.com.selnorix.common.view.popup.BottomSelectPopup
import cn.com.selnorix.common.view.popup.bean.ShareButton
import cn.com.selnorix.data.account.AccountTradeBean
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.PermissionUtils
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.impl.FullScreenPopupView
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import org.json.JSONObject
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import unnamed.AccountSelectAdapter
import unnamed.AttrResourceUtil
import unnamed.BitmapUtil
import unnamed.CallbackManager
import unnamed.DisplayUtil
import unnamed.EventTrackManager
import unnamed.FacebookShare
import unnamed.KeyValueStore
import unnamed.PermissionHelper
import unnamed.PopupShareBinding
import unnamed.SensorsDataUtil
import unnamed.ShareApi
import unnamed.ShareButtonAdapter
import unnamed.ShareData
import unnamed.ShareException
import unnamed.ShareListAdapter
import unnamed.ShareResult
import unnamed.ShareResultCallback
import unnamed.ShareUtil
import unnamed.SimplePopupCallback
import unnamed.ToastUtil
import unnamed.XPopup
import unnamed.onClick

/**
 * Built and shown by createPopup. shareType selects the branch in configureShareType.
 * shareDataList supplies the cards, and index 0 is used wherever a single link, code or bitmap is
 * needed.
 */
class SharePopup(
    val activity: FragmentActivity,
    private val shareType: Int,
    private val shareDataList: List<ShareData>,
    private val isIB: Boolean,
    private val accountList: List<AccountTradeBean>
) : FullScreenPopupView(activity) {
    /**
     * Created on first use. Both loadInvitations and InvitationExceptionHandler use it to show and
     * hide the loading indicator.
     */
    private val requestUtils: ShareApi by lazy { ShareApi(activity) }
    /**
     * Null until onCreate binds the inflated layout, so view access through the safe calls does
     * nothing before that point.
     */
    private var binding: PopupShareBinding? = null
    /**
     * Reassigned on every share-button tap, just before the action runs, so it matches the card
     * visible at that moment.
     */
    private var shareBitmap: Bitmap? = null
    private var facebookShare: FacebookShare? = null
    private var callbackManager: CallbackManager? = null
    /**
     * Set by configureShareType and read by refreshViews. It chooses between the code header and
     * the IB account header.
     */
    private var showTitle = false
    private val shareAdapter: ShareListAdapter by lazy { ShareListAdapter(isIB) }

    /**
     * Checked icon for the show-account toggle in refreshViews. It is lazy because it needs the
     * view's context.
     */
    private val selectShowAccountDrawable: Drawable? by lazy {
        val drawable = ContextCompat.getDrawable(
            context,
            R.drawable.right_icon_checkbox_agree_selected
        )
        drawable?.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        drawable
    }
    private val unSelectShowAccountDrawable: Drawable? by lazy {
        val drawable = ContextCompat.getDrawable(
            context,
            R.drawable.draw_bitmap_circle_right_c661d1d1d_c66ffffff
        )
        drawable?.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        drawable
    }

    /**
     * Each click handler sets this just before trackShareEvent, which sends it as the Media_source
     * parameter.
     */
    private var mediaSource = ""
    /**
     * configureShareType sets a default here and overrides it for the 4101 and 4102 branches.
     */
    private var eventName = ""
    /**
     * Account picker list. It starts with the account code last saved under the invitation key
     * marked as selected. A tap stores the new code first and only then loads its invitation data,
     * so the stored code changes even if the load fails.
     */
    private val accountAdapter: AccountSelectAdapter by lazy {
        AccountSelectAdapter(showExtraInfo = false).apply {
            this.setList(accountList)
            this.setSelectCode(KeyValueStore.getString("invitation_last_select_account"))
            this.setOnItemClickListener { _, _, position ->
                val account = this.data.getOrNull(position)
                KeyValueStore.putString(
                    "invitation_last_select_account",
                    account?.acountCd
                )
                // Launched in the activity's lifecycle scope, so the request follows the activity
                // rather than the popup. The handler hides the loading indicator if the request
                // throws.
                activity.lifecycleScope.launch(
                    InvitationExceptionHandler(
                        this@SharePopup,
                        this
                    )
                ) {
                    loadInvitations(this@apply, position)
                }
            }
        }
    }

    /**
     * Created on the first tap of tvSelectAccount. loadInvitations dismisses it after a successful
     * load.
     */
    private val selectAccountDialog: BottomSelectPopup? by lazy {
        BottomSelectPopup.create(
            context,
            context.getString(R.string.select_an_account), accountAdapter
        )
    }

    override fun getImplLayoutId(): Int {
        return R.layout.popup_share
    }



    override fun onCreate() {
        super.onCreate()
        // The binding must exist before configureShareType runs, because it reaches every view
        // through it.
        binding = PopupShareBinding.bind(popupImplView)
        initFacebookShare()
        binding?.apply {
            // The spacer height is 50dp minus half the navigation bar height. For example, at
            // density 2 with a 96px bar it is 100 - 48 = 52px.
            bottomSpace.layoutParams.let {
                it.height =
                    DisplayUtil.dp2px(context,50) - getNavigationBarHeight(context) / 2
                bottomSpace.layoutParams = it
            }

            configureShareType()
            // Shows the last stored account before any pick. loadInvitations later replaces this
            // with the adapter's selection.
            tvSelectAccount.text = KeyValueStore.getString("invitation_last_select_account")
            tvCode.setOnClickListener {
                // Only 4101 and 4102 copy the code text. Any other type copies nothing and logs an
                // empty media source.
                mediaSource = when(shareType) {
                    4101 -> {
                        ShareUtil.copyText(
                            activity,
                            tvCode.text.toString(),
                            context.getString(R.string.referral_code_copied)
                        )
                        "Referral_code"
                    }
                    4102 -> {
                        ShareUtil.copyText(
                            activity,
                            tvCode.text.toString(),
                            context.getString(R.string.account_no_copied)
                        )
                        "Share_account"
                    }
                    else -> {
                        ""
                    }
                }
                trackShareEvent()
            }
            // The button row scrolls horizontally with its own layout manager, separate from the
            // pager's layoutManager field.
            rvShareButtons.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            rvShareButtons.adapter = adapter
            adapter.setOnItemClickListener { _, _, position ->
                if (isIB && tvSelectAccount.text.isNullOrBlank()) {
                    ToastUtil.showToast(context.getString(R.string.please_select_an_account_to_share))
                    return@setOnItemClickListener
                }
                // The account share uses the bitmap passed in. Other types snapshot the card at
                // the first visible pager position, which after snapping is the page on screen.
                // The view is null when no holder exists at that position.
                if (shareType == 4102) {
                    shareBitmap = shareDataList.getOrNull(0)?.bitmap
                } else {
                    val firstVisiblePosition = this@SharePopup.layoutManager.findFirstVisibleItemPosition()
                    val view = rvShareList.findViewHolderForAdapterPosition(firstVisiblePosition)?.itemView
                    shareBitmap = BitmapUtil.viewToBitmap(view)
                }
                // Dispatches on the button type string. The types come from shareButtonList and
                // addCopyLinkButton.
                when (adapter.data[position].type) {
                    "more" -> {
                        runWithStoragePermission {
                            // Text for the system share sheet: the bare link for 4102, a
                            // promotional sentence wrapping the link for 4101, and empty for other
                            // types.
                            val content = when (shareType) {
                                4102 -> {
                                    shareDataList.getOrNull(0)?.shareLink
                                }

                                4101 -> {
                                    val link = shareDataList.getOrNull(0)?.shareLink
                                    "GET USD 50 NOW when you download and trade on Sample Broker App, an award-winning, multi-asset broker with over 13 years of experience! $link T&Cs apply"
                                }
                                else -> {
                                    ""
                                }
                            }
                            ShareUtil.shareMore(activity, content, shareBitmap)
                            mediaSource = "More"
                            trackShareEvent()
                            trackEvent(shareType,true, "More")
                        }
                    }

                    "save" -> {
                        // Saving needs storage permission. The block runs at once if granted,
                        // otherwise only after the request is granted.
                        runWithStoragePermission {
                            ShareUtil.saveImage(activity, shareBitmap)
                            mediaSource = "Save_image"
                            trackShareEvent()
                            trackEvent(shareType,true, "Save")
                        }
                    }

                    "facebook" -> {
                        runWithStoragePermission {
                            // The boolean tells shareToFacebook whether this is the account share,
                            // 4102.
                            ShareUtil.shareToFacebook(activity, shareType == 4102,
                                shareDataList.getOrNull(0)?.shareLink, shareBitmap
                            )
                            mediaSource = "FB"
                            trackShareEvent()
                            trackEvent(shareType,true, "Facebook")
                        }
                    }

                    "copy_link" -> {
                        if (shareType == 4102 || shareType == 4101) {
                            ShareUtil.copyLink(
                                activity,
                                shareDataList.getOrNull(0)?.shareLink,
                                context.getString(R.string.link_copied)
                            )
                        } else {
                            ShareUtil.copyLink(
                                activity,
                                shareDataList.getOrNull(0)?.shareLink,
                                context.getString(R.string.link_copied)
                            )
                        }
                        // Copy link needs no storage permission, so it is tracked straight away
                        // and not inside a permission block.
                        mediaSource = "Copy_link"
                        trackShareEvent()
                        trackEvent(shareType,true, "Copy Link")
                    }
                }
            }

            tvCancel.setOnClickListener {
                dismiss()
            }
        }

    }

    /**
     * Called at the end of configureShareType. It decides which header views appear, then
     * publishes shareButtonList to the button adapter, so any copy-link button added earlier shows
     * up. With showTitle set, the code text is the first card's shareCode. IB users without a
     * title get the two-step account header, and everyone else gets the header hidden.
     */
    fun refreshViews() {
        binding?.apply {
            if (showTitle) {
                tvTitle.visibility = View.VISIBLE
                tvCode.visibility = View.VISIBLE
                tvSubTitle.visibility = View.VISIBLE
                tvCode.text = shareDataList.getOrNull(0)?.shareCode
            } else {
                if (isIB) {
                    tvTitle.visibility = View.VISIBLE
                    tvSelectAccount.visibility = View.VISIBLE
                    tvShowAccount.visibility = View.VISIBLE
                    tvSubTitle.visibility = View.VISIBLE

                    tvTitle.text = context.getString(R.string.step_1_select_an_account)
                    tvSubTitle.text = context.getString(R.string.step_2_share)
                    tvSelectAccount.onClick {
                        selectAccountDialog?.show()
                    }

                    // The show-account flag defaults to true when nothing is stored. It is read
                    // again on each refresh, so the choice carries over to later popups.
                    shareAdapter.setShowAccount(KeyValueStore.getBoolean("ib_share_show_account", true))
                    shareAdapter.notifyDataSetChanged()
                    if (shareAdapter.isShowAccount()) {
                        tvShowAccount.setCompoundDrawablesRelativeWithIntrinsicBounds(
                            selectShowAccountDrawable, null, null, null
                        )
                    } else {
                        tvShowAccount.setCompoundDrawablesRelativeWithIntrinsicBounds(
                            unSelectShowAccountDrawable, null, null, null
                        )
                    }

                    // The toggle flips the adapter flag, stores it, redraws the cards and swaps
                    // the icon, so the flag, the stored value, the cards and the icon stay in
                    // step.
                    tvShowAccount.onClick {
                        shareAdapter.setShowAccount(!shareAdapter.isShowAccount())
                        KeyValueStore.putBoolean("ib_share_show_account", shareAdapter.isShowAccount())
                        shareAdapter.notifyDataSetChanged()
                        if (shareAdapter.isShowAccount()) {
                            tvShowAccount.setCompoundDrawablesRelativeWithIntrinsicBounds(
                                selectShowAccountDrawable, null, null, null
                            )
                        } else {
                            tvShowAccount.setCompoundDrawablesRelativeWithIntrinsicBounds(
                                unSelectShowAccountDrawable, null, null, null
                            )
                        }
                    }
                } else {
                    tvTitle.visibility = View.GONE
                    tvCode.visibility = View.GONE
                    tvSubTitle.visibility = View.GONE
                }
            }
        }

        adapter.setList(shareButtonList)
    }

    /**
     * Sends eventName with mediaSource as its only parameter. Both must be set before the call, as
     * every click handler does.
     */
    fun trackShareEvent() {
        val sensorsLoginManager = EventTrackManager.getInstance()
        sensorsLoginManager.logEvent(
            eventName, Bundle().apply {
                putString("Media_source", mediaSource)
            }
        )
    }

    /**
     * Resets showTitle and eventName, then configures the chosen type. A type that matches no
     * branch gets no share list and no copy-link button, but refreshViews still runs and shows the
     * default buttons.
     */
    fun configureShareType() {
        showTitle = false
        eventName = "general_share_media_source_button_click"
        when (shareType) {
            4097 -> {
                binding?.shareContentLayout?.setBackgroundColor(AttrResourceUtil.getInstance()
                    .getColor(context, R.attr.color_cffffff_c1d1d1d))
                showShareList(shareDataList)
            }
            4098 -> {
                addCopyLinkButton()
                showShareList(shareDataList)
            }

            // These types only show the card pager with the default save and more buttons.
            4099, 4100, 4103, 4104, 4105, 4113, 65552 -> {
                showShareList(shareDataList)
            }

            // referral code share
            4101 -> {
                showTitle = true
                showShareList(shareDataList)
                binding?.tvTitle?.text = context.getString(R.string.share_referral_code)
                binding?.tvSubTitle?.text = context.getString(R.string.share_referral_link_or_qr_code)
                eventName = "promo_referral_bonus_share_media_source_button_click"
                addCopyLinkButton()
            }

            // IB account share, the share list is not shown
            4102 -> {
                showTitle = true
                // For the account share the pager header is hidden and the content area is made
                // transparent and wraps its content.
                binding?.topLayout?.visibility = View.GONE
                binding?.tvTitle?.text = context.getString(R.string.share_account_no)
                binding?.tvSubTitle?.text = context.getString(R.string.share_referral_link_or_qr_code)
                binding?.shareContentLayout?.setBackgroundColor(ContextCompat.getColor(context,
                    R.color.transparent))
                // Assigning layoutParams back makes the view apply the changed height.
                binding?.shareContentLayout?.layoutParams = binding?.shareContentLayout?.layoutParams?.also {
                    it.height = ViewGroup.LayoutParams.WRAP_CONTENT
                }
                eventName = "general_ib_share_media_source_button_click"
                addCopyLinkButton()
            }
        }
        refreshViews()
    }

    /**
     * Inserts at index 0 so copy link is the first button. Each configureShareType branch calls it
     * at most once.
     */
    fun addCopyLinkButton() {
        shareButtonList.add(
            0, ShareButton(
                "copy_link",
                AttrResourceUtil.getInstance().getDrawable(context, R.attr.iconShareLink),
                context.getString(R.string.copy_link)
            )
        )
    }

    /**
     * Runs function immediately when every storage permission from PermissionHelper is granted.
     * Otherwise it requests them and passes function to StoragePermissionCallback, which runs it
     * only on grant.
     */
    fun runWithStoragePermission(function: () -> Unit) {
        if (PermissionUtils.isGranted(*PermissionHelper.getStoragePermissions())) {
            function.invoke()
        } else {
            PermissionUtils.permission(*PermissionHelper.getStoragePermissions())
                .callback(StoragePermissionCallback(function, this))
                .request()
        }
    }


    /**
     * When a scroll stops, finds the snapped card and moves the indicator to its adapter position,
     * so the dots follow the swipes.
     */
    inner class PageScrollListener(
        private val snapHelper: PagerSnapHelper,
        private val binding: PopupShareBinding
    ) : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                val layoutManager = recyclerView.layoutManager
                val snapView = snapHelper.findSnapView(layoutManager)
                snapView?.let {
                    val pos = layoutManager?.getPosition(it)
                    pos?.let { position ->
                        binding.indicator.setCurrent(position)
                    }

                }
            }
        }
    }

    /**
     * On grant it runs the deferred action. On denial it shows a dialog whose right button opens
     * the app's system settings so the user can grant storage access.
     */
    private inner class StoragePermissionCallback(
        private val function: () -> Unit,
        private val popup: SharePopup
    ) : PermissionUtils.SimpleCallback {
        override fun onGranted() {
            function.invoke()
        }

        override fun onDenied() {
            GenericDialog.Builder()
                .setTitle(context.getString(R.string.save_failed))
                .setDetailString(context.getString(R.string.to_save_images))
                .setRightButtonString(context.getString(R.string.go_settings))
                .setRightClick {
                    PermissionUtils.launchAppDetailsSettings()
                }
                .show(popup.context)
        }
    }

    /**
     * Looks up the platform dimension navigation_bar_height by name. getIdentifier returns 0 when
     * that resource is absent, and in that case the result stays 0.
     */
    fun getNavigationBarHeight(context: Context): Int {
        val resources: Resources = context.resources
        val resourceId: Int =
            resources.getIdentifier("navigation_bar_height", "dimen", "android")
        var height = 0
        if (resourceId > 0) {
            height = resources.getDimensionPixelSize(resourceId)
        }
        return height
    }

    /**
     * Creates the callback manager and the share helper only while callbackManager is null, so a
     * repeated call does not register twice. Results are only logged, and a toast is shown on
     * success.
     */
    fun initFacebookShare() {
        callbackManager ?: run {
            callbackManager = CallbackManager.Factory.create()
            facebookShare = FacebookShare(activity)
            callbackManager?.let {
                facebookShare?.registerCallback(it, object :
                    ShareResultCallback<ShareResult> {
                    override fun onSuccess(result: ShareResult) {
                        LogUtils.e("share------onSuccess")
                        ToastUtil.showToast(context.getString(R.string.success))
                    }

                    override fun onCancel() {
                        LogUtils.e("share------onCancel")
                    }

                    override fun onError(error: ShareException) {
                        error.printStackTrace()
                        LogUtils.e("share------onError---->${error.message}")
                    }
                })
            }
        }
    }

    /**
     * Shows loading and fetches invitations for the account at currentId; an out-of-range index
     * passes a null code. On a non-null result it writes the account code, invite code, QR URL and
     * referee URL into every card, refreshes both adapters, marks the account selected, closes the
     * picker and updates the label. Loading is hidden on both outcomes, and thrown exceptions go
     * to InvitationExceptionHandler.
     */
    private suspend fun loadInvitations(p: AccountSelectAdapter, currentId: Int) {
        requestUtils.showLoading()
        val invitation = requestUtils.queryInvitations(p.data.getOrNull(currentId)?.acountCd)
        invitation?.let { start ->
            shareAdapter.data.forEach {
                it.accountCd = p.data.getOrNull(currentId)?.acountCd
                it.inviteCode = start.data?.obj?.inviteCode
                it.qrcodeUrl = start.data?.obj?.qrcodeUrl
                it.refereeUrl = start.data?.obj?.refereeUrl
            }
            shareAdapter.notifyItemRangeChanged(0, shareAdapter.itemCount)
            requestUtils.hideLoading()
            accountAdapter.setSelectCode(p.data.getOrNull(currentId)?.acountCd)
            accountAdapter.notifyItemRangeChanged(0, accountAdapter.itemCount)
            selectAccountDialog?.dismiss()
            binding?.tvSelectAccount?.text = accountAdapter.getSelectCode()
        }
        if (invitation == null) requestUtils.hideLoading()
    }

    /**
     * Handles exceptions from the invitation coroutine by only hiding the loading indicator. No
     * message is shown to the user.
     */
    private class InvitationExceptionHandler(
        private val popup: SharePopup,
        private val p: AccountSelectAdapter
    ) : CoroutineExceptionHandler,
        AbstractCoroutineContextElement(CoroutineExceptionHandler) {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            popup.requestUtils.hideLoading()
        }
    }

    /**
     * The pager's layout manager. showShareList attaches it, and the share-button tap reads the
     * first visible position from it.
     */
    private val layoutManager: LinearLayoutManager =
        LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

    /**
     * Default buttons in the order save, then more. It is lazy so the resources are read through
     * the view's context on first use.
     */
    private val shareButtonList: MutableList<ShareButton> by lazy {
        mutableListOf(
            ShareButton(
                "save", AttrResourceUtil.getInstance().getDrawable(context, R.attr.iconShareSave),
                context.getString(R.string.save)
            ),
            ShareButton(
                "more", AttrResourceUtil.getInstance().getDrawable(context, R.attr.iconShareMore),
                context.getString(R.string.more)
            )
        )
    }

    private val adapter: ShareButtonAdapter by lazy {
        ShareButtonAdapter()
    }

    /**
     * Sets up the card pager with a snap helper so each swipe settles on one card. The indicator
     * appears only for more than one card; for example, 3 cards give 3 dots, while 1 card leaves
     * it invisible but still taking up its space.
     */
    fun showShareList(list: List<ShareData>) {
        binding?.apply {
            rvShareList.visibility = View.VISIBLE
            rvShareList.layoutManager = this@SharePopup.layoutManager
            rvShareList.adapter = this@SharePopup.shareAdapter
            val dismissHelper = PagerSnapHelper()
            dismissHelper.attachToRecyclerView(rvShareList)
            shareAdapter.setList(list)
            if (list.size > 1) {
                indicator.visibility = View.VISIBLE
                indicator.setCount(list.size)
            } else {
                indicator.visibility = View.INVISIBLE
            }

            rvShareList.addOnScrollListener(PageScrollListener(dismissHelper, this))
        }

    }


    companion object {
        /**
         * current_page_name carries the share type as text, and the activity fields are sent
         * blank. When isActivityShare is true, the media goes under share_type with event
         * ShareMethod_Click. Otherwise ShareBtn_Click is sent, which createPopup does when the
         * popup opens.
         */
        fun trackEvent(shareType :Int, isActivityShare: Boolean = false, shareMedia :String? = null) {
            val params = JSONObject()
            params.put("current_page_name", shareType.toString())
            params.put("is_activity_share", "")
            params.put("activity_id", "")
            params.put("activity_name", "")
            if (isActivityShare){
                params.put("share_type", shareMedia)
                SensorsDataUtil.track("ShareMethod_Click",params)
            }else{
                SensorsDataUtil.track("ShareBtn_Click",params)
            }
        }
        /**
         * Logs the opening event, then builds the popup. It is destroyed on dismiss, so each call
         * gets a fresh instance. It uses a light navigation bar when the stored style_state is 0,
         * which is also the default, and dragging is disabled. block runs after dismiss. The shown
         * view is returned cast to SharePopup, or null if the cast fails.
         */
        fun createPopup(
            activity: FragmentActivity,
            shareType :Int,
            shareDataList: List<ShareData>,
            isIB: Boolean,
            accountList: List<AccountTradeBean>,
            block: (() -> Unit)?
        ): SharePopup? {
            trackEvent(shareType)
            return XPopup.Builder(activity)
                .isDestroyOnDismiss(true)
                .navigationBarColor(AttrResourceUtil.getInstance().getColor(activity, R.attr.color_cffffff_c272727))
                .isLightNavigationBar(KeyValueStore.getInt("style_state", 0) == 0)
                .enableDrag(false)
                .setPopupCallback(object : SimplePopupCallback() {
                    override fun onDismiss(popupView: BasePopupView?) {
                        super.onDismiss(popupView)
                        block?.invoke()
                    }
                })
                .asCustom(
                    SharePopup(
                        activity = activity,
                        shareType = shareType,
                        shareDataList = shareDataList,
                        isIB = isIB,
                        accountList = accountList
                    )
                )
                .show() as? SharePopup
        }
    }
}
