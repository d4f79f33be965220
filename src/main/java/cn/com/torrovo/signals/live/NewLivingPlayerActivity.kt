/*
 * Plays a live stream in an Amazon IVS MediaPlayer drawn onto a TextureView, with a chat list,
 * likes, a promo list dialog and an account action button around it. onRestoreData copies the
 * launch extras into the LiveViewModel and starts collecting its event flow. initView then builds
 * the chat list, attaches the player to the surface and listens for player state. onInitListener
 * observes LiveData results from the view model's API calls and updates counts, promo icons and
 * outgoing chat. Full-screen state is kept in viewModel.isFullScreen and switched only by
 * enterFullScreen and exitFullScreen, which swap the portrait and landscape content and refit the
 * video after the next layout.
 */
package cn.com.torrovo.signals.live

import android.animation.ObjectAnimator
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import cn.com.torrovo.MainActivity
import cn.com.torrovo.R
import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.common.view.WrapContentLinearLayoutManager
import cn.com.torrovo.data.discover.PromoEventData
import cn.com.torrovo.page.MessageAttributes
import cn.com.torrovo.page.MessageData
import cn.com.torrovo.page.html.NewHtmlActivity
import cn.com.torrovo.page.user.login.LoginActivity
import cn.com.torrovo.signals.model.LiveViewModel
import cn.com.torrovo.util.GsonUtil
import cn.com.torrovo.widget.dialog.base.BottomListDialog
import com.amazonaws.ivs.player.Cue
import com.amazonaws.ivs.player.MediaPlayer
import com.amazonaws.ivs.player.Player
import com.amazonaws.ivs.player.PlayerException
import com.amazonaws.ivs.player.Quality
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import kotlinx.coroutines.launch
import java.nio.ByteBuffer
import unnamed.ActivityNewLivingPlayerBinding
import unnamed.AnalyticsTracker
import unnamed.DensityUtil
import org.greenrobot.eventbus.EventBus
import unnamed.ListUtils
import unnamed.MessageAdapter
import unnamed.NavigationTarget
import unnamed.PlayerUtils
import unnamed.PromoAdapter
import unnamed.StatusBarHelper
import unnamed.NumberFormatUtils
import unnamed.StringUtils
import unnamed.TextureViewUtils
import unnamed.ToastUtils
import unnamed.UrlConfig
import unnamed.UserSession
import unnamed.clickDelayed

class NewLivingPlayerActivity : BaseMvvmActivity<ActivityNewLivingPlayerBinding, LiveViewModel>() {

    /**
     * Created on first use and released in onDestroy. onStart and onStop play and pause it, and
     * the surface callback loads the stream URL into it.
     */
    private val player by lazy { MediaPlayer(this) }
    private val portraitOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    private val landscapeOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    private var messageAdapter: MessageAdapter? = null
    /**
     * Shows the list returned by viewModel.getActiveData(). The promo refresh observer checks that
     * same list's emptiness to decide whether the promo icons appear.
     */
    private val promoAdapter by lazy { PromoAdapter(this, viewModel.getActiveData()) }
    /**
     * Built once, on its first show or dismiss, and reused after that. Its title and adapter are
     * fixed at that point.
     */
    private val promoDialog by lazy {
        BottomListDialog.Builder(this)
            .setTitle(getString(R.string.promo))
            .setAdapter(promoAdapter)
            .create()
    }
    /**
     * Built once and reused. The send listener is set again on every tvMessage click, just before
     * show.
     */
    private val inputDialog: InputTextMsgDialog by lazy { InputTextMsgDialog.Builder(this).build() }

    /**
     * Lets only the first onVideoSizeChanged size the TextureView. Later refits come from
     * postUpdateVideoLayout, which reuses the view's current size.
     */
    private var initVideo = true

    override fun applyTheme() {
        super.applyTheme()
        // Lays the content under a transparent status bar and keeps the screen on; see
        // hideStatusBar.
        hideStatusBar()
    }

    override fun onRestoreData(savedInstanceState: Bundle?) {
        super.onRestoreData(savedInstanceState)
        viewModel.pageType = LiveViewModel.PageType.NewLivingPlayer

        // Clears the allow-lock flag. hideStatusBar, which runs from applyTheme, adds
        // FLAG_KEEP_SCREEN_ON.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON)

        // With no extras, this returns early. The page-view event, event-flow collection and
        // periodic watch-count events are then never started, and the view model fields keep their
        // defaults.
        val intent = intent.extras ?: return
        viewModel.channelId = intent.getLong("channelId")
        viewModel.roomId = intent.getLong("roomId")
        viewModel.roomArn = intent.getString("roomArn", "")
        viewModel.messageNode = intent.getString("messageNode", "")
        viewModel.playbackUrl = intent.getString("playbackUrl", "")
        viewModel.virtualCount = intent.getLong("virtualCount")
        viewModel.virtualLikeCount = intent.getLong("virtualLikeCount")
        viewModel.liveStatus = intent.getInt("liveStatus")
        viewModel.channel = intent.getString("channel", "")
        // Read in initView to decide whether the full-screen tips and button are shown.
        viewModel.originWidth = intent.getDouble("width")
        viewModel.originHeight = intent.getDouble("height")
        viewModel.shareContent = intent.getString("shareContent", "")

        AnalyticsTracker.logEvent("livestream_page_view", Bundle().apply { putString("page_name", viewModel.channel) })
        // Collection only runs while the activity is at least RESUMED; see collectEventFlow.
        collectEventFlow()
        viewModel.sendPeriodicWatchCountEvent()
    }

    override fun initView() {
        binding.viewWatchCount.text = viewModel.virtualCount.toString()
        binding.topFull.tvWatchCount.text = viewModel.virtualCount.toString()
        binding.viewLikeCount.text = viewModel.virtualLikeCount.toString()
        // Despite its name, this is false only for exactly width 16.0 and height 9.0. Those
        // dimensions show the tips, the "got it" text and the full-screen button, and any other
        // pair (e.g. 9.0 x 16.0) hides them.
        val visibility = viewModel.originHeight != 9.0 || viewModel.originWidth != 16.0

        binding.fullTips.isVisible = !visibility
        binding.fullscreen.isVisible = !visibility
        binding.tvGetIt.isVisible = !visibility

        initMessageList()
        initSurface()

        // The listener drives the progress bar. READY calls play() again, so the stream starts as
        // soon as it is ready.
        player.addListener(object : Player.Listener() {
            override fun onStateChanged(state: Player.State) {
                when (state) {
                    Player.State.IDLE -> {
                        binding.pb.visibility = View.INVISIBLE
                    }
                    Player.State.BUFFERING -> {
                        binding.pb.visibility = View.VISIBLE
                    }
                    Player.State.READY -> {
                        player.play()
                        binding.pb.visibility = View.INVISIBLE
                    }
                    Player.State.PLAYING -> {
                        binding.pb.visibility = View.INVISIBLE
                    }
                    Player.State.ENDED -> {
                        // When liveStatus is 1, an ended stream hides every live control and the
                        // video and shows only the end tip. Otherwise only the spinner and the tip
                        // are hidden.
                        if (viewModel.liveStatus == 1) {
                            ToastUtils.showToast(getString(R.string.streaming_has_ended))
                            binding.tvEndTips.isVisible = true
                            binding.pb.isVisible = false
                            binding.clLiveInfo.isVisible = false
                            binding.viewWatchCount.isVisible = false
                            binding.topFull.tvWatchCount.isVisible = false
                            binding.clBottom.isVisible = false
                            binding.clVideo.isVisible = false
                            binding.rvMessage.isVisible = false
                            binding.topFull.root.isVisible = false
                        } else {
                            binding.pb.isVisible = false
                            binding.tvEndTips.isVisible = false
                        }
                    }
                }
            }

            override fun onVideoSizeChanged(width: Int, height: Int) {
                // On the first size report, the view is fitted to the stream's own pixel size.
                if (initVideo) {
                    updateVideoLayout(width, height)
                }
                initVideo = false
            }

            override fun onCue(cue: Cue) {}
            override fun onDurationChanged(durationMs: Long) {}
            override fun onError(exception: PlayerException) {}
            override fun onMetadata(type: String, data: ByteBuffer) {}
            override fun onQualityChanged(quality: Quality) {}
            override fun onRebuffering() {}
            // Hides the spinner and the end tip once a seek finishes.
            override fun onSeekCompleted(positionMs: Long) {
                binding.pb.visibility = View.GONE
                binding.tvEndTips.visibility = View.GONE
            }
        })
        // The button state is computed here from the current session.
        updateActionButtons()
    }

    private fun initSurface() {
        // Load and play wait until the TextureView's surface exists, because the player needs a
        // surface to render into.
        TextureViewUtils.doOnSurfaceAvailable(binding.textureView) {
            player.setSurface(it)
            player.load(Uri.parse(viewModel.playbackUrl))
            player.play()
        }
    }

    private fun initMessageList() {
        messageAdapter = MessageAdapter(this, viewModel.messageList)
        binding.rvMessage.apply {
            layoutManager = WrapContentLinearLayoutManager(this@NewLivingPlayerActivity).apply {
                // New chat items collect at the bottom of the list, above the input bar.
                stackFromEnd = true
            }
            adapter = messageAdapter
            setHasFixedSize(true)
            // Animations are off, so notifyDataSetChanged refreshes without item animations.
            itemAnimator = null
        }
    }

    override fun isEventBusEnabled(): Boolean = true

    private fun collectEventFlow() {
        lifecycleScope.launch {
            // flowWithLifecycle stops collection when the activity drops below RESUMED and
            // restarts it on resume.
            viewModel.eventFlow
                .flowWithLifecycle(lifecycle, Lifecycle.State.RESUMED)
                .collect { event ->
                    when (event) {
                        is DataEvent -> {
                            if (event.tag == "EVENT_REFRESH_WATCH_COUNT") {
                                viewModel.getWatchCountApi()
                            } else if (event.tag == "EVENT_REFRESH_CHAT_LIST") {
                                // The whole list is redrawn, then the scroll is posted so it runs
                                // after the adapter's new layout. With 25 items, for example, it
                                // scrolls to index 24.
                                messageAdapter?.notifyDataSetChanged()

                                binding.rvMessage.post {
                                    // If the adapter is null, ifNull supplies 1, so the target
                                    // index is 0.
                                    binding.rvMessage.scrollToPosition(StringUtils.ifNull(messageAdapter?.itemCount, 1) - 1)
                                }
                            }
                        }
                    }
                }
        }
    }

    private fun postUpdateVideoLayout() {
        // Posted so the refit runs after the layout pass that follows the orientation change.
        // Until then the container still has its old size.
        binding.clVideo.post {
            updateVideoSizeOnLayout()
        }
    }

    /**
     * Re-fits the TextureView into the video container after a layout change, keeping its current aspect ratio.
     */
    private fun updateVideoSizeOnLayout() {
        // Feeding the current size back in keeps the ratio, and only the container bounds change.
        updateVideoLayout(binding.textureView.width, binding.textureView.height)
    }

    /**
     * Clones the current root constraints and resets only the chat list's bottom margin. Callers
     * pass 20 dp for full screen and 86 dp for portrait.
     */
    private fun updateChatMargin(bottom: Int) {
        ConstraintSet().apply {
            clone(binding.clRoot)
            connect(R.id.rvMessage, ConstraintSet.BOTTOM, R.id.clRoot, ConstraintSet.BOTTOM, bottom)
        }.applyTo(binding.clRoot)
    }

    /**
     * Moves heartLayout left by the given amount over 100 ms. The callers pass DensityUtil.dp2px
     * results, 36 when entering full screen and 0 to return.
     */
    private fun animateVideoTranslationX(translationXDp: Float) {
        ObjectAnimator.ofFloat(binding.heartLayout, "translationX", -translationXDp).apply {
            duration = 100
            start()
        }
    }

    private fun updateVideoLayout(videoWidth: Int, videoHeight: Int) {
        // Guards the ratio division against a zero height and skips sizes not yet known.
        if (videoWidth == 0 || videoHeight == 0) return

        val videoRatio = videoWidth.toFloat() / videoHeight.toFloat()

        val maxW = binding.clVideo.width
        val maxH = binding.clVideo.height

        val displayWidth: Int
        val displayHeight: Int

        // Square or wide video fills the container width and takes its height from the ratio. For
        // example, 1920x1080 gives a ratio of about 1.778, so a 1080 px wide container yields a
        // height of 607. Tall video fills the height instead: 720x1280 gives 0.5625, so a 1920 px
        // tall container yields a width of 1080. Wide video that would be taller than the container
        // fills its height instead.
        if (videoRatio >= 1f && (maxH <= 0 || maxW / videoRatio <= maxH)) {
            displayWidth = maxW
            displayHeight = (displayWidth / videoRatio).toInt()
        } else {
            displayHeight = maxH
            displayWidth = (displayHeight * videoRatio).toInt()
        }

        // Setting layoutParams again is what makes the TextureView request a new layout at the
        // computed size.
        binding.textureView.layoutParams = binding.textureView.layoutParams.apply {
            width = displayWidth
            height = displayHeight
        }
    }

    /**
     * Picks one of three states in order: not logged in, logged in but UserSession.isLive() false,
     * or both true. The portrait button and the top full-screen button get the same text,
     * background and listener.
     */
    private fun updateActionButtons() {
        fun updateButton(
            textRes: String,
            buttonTextRes: String,
            smallBtnTextRes: String,
            onClickListener: (View) -> Unit
        ) {
            // textRes holds resolved text, not a resource id.
            binding.topFull.tvOpenLiveAccountInMinute.text = textRes
            binding.tvOpenLiveAccountInMinute.text = textRes
            binding.btnStartYourJourney.text = buttonTextRes
            binding.topFull.btnStartYourJourney.text = smallBtnTextRes
            binding.btnStartYourJourney.background = ContextCompat.getDrawable(this, R.drawable.shape_ce35728_r4)
            binding.topFull.btnStartYourJourney.background = ContextCompat.getDrawable(this, R.drawable.shape_ce35728_r4)
            binding.btnStartYourJourney.setOnClickListener(onClickListener)
            binding.topFull.btnStartYourJourney.setOnClickListener(onClickListener)
        }

        when {
            !UserSession.isLoggedIn() -> updateButton(
                getString(R.string.start_your_investing_journey),
                getString(R.string.start),
                getString(R.string.start)
            ) { onStartLiveClick(it) }

            !UserSession.isLive() -> updateButton(
                getString(R.string.open_live_account_in_minutes),
                getString(R.string.go_live),
                getString(R.string.go_live)
            ) { onGoLiveClick(it) }

            else -> updateButton(
                getString(R.string.enjoy_your_investing_journey),
                getString(R.string.deposit),
                getString(R.string.deposit)
            ) { onDepositClick(it) }
        }
    }

    private fun onStartLiveClick(v: View) {
        // Each action handler first leaves full screen, so the next screen opens from portrait and
        // the user comes back to portrait.
        exitFullScreen()
        startActivity(Intent(this, LoginActivity::class.java))
        AnalyticsTracker.logEvent("livestream_start_button")
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    private fun onGoLiveClick(v: View) {
        // If SpManager.isEligibleForWallet() is true, this opens KYC verify directly. Otherwise it
        // queries the account type, and the result reaches the mT4AccountTypeObjLiveData observer,
        // which opens the account guide.
        if (SpManager.isEligibleForWallet()) {
            NavigationTarget.openKycVerify(this)
        } else {
            viewModel.queryStAccountTypeApi()
        }
        exitFullScreen()
        AnalyticsTracker.logEvent("livestream_go_live_button")
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    private fun onDepositClick(v: View) {
        exitFullScreen()
        NewHtmlActivity.startPage(this, UrlConfig.getDepositUrl())
        AnalyticsTracker.logEvent("livestream_deposit_button")
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    private fun hideStatusBar() {
        window.apply {
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            // Lets content draw under the status bar while keeping a stable layout. The
            // transparent color below then shows the video through it.
            decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor = Color.TRANSPARENT
            addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    /**
     * When isButton is true, the current system UI flags are saved so exitFullScreen can restore
     * them. Both callers pass true.
     */
    private fun enterFullScreen(isButton: Boolean) {
        viewModel.isFullScreen = true
        if (isButton) {
            viewModel.mSystemUiVisibility = window.decorView.systemUiVisibility
        }
        // Asks for landscape before hiding the bars. The posted refit then measures the container
        // after rotation.
        requestedOrientation = landscapeOrientation
        PlayerUtils.hideStatusBar(this, true)
        PlayerUtils.hideNavigationBar(this)
        PlayerUtils.setImmersive(this)
        postUpdateVideoLayout()

        binding.clPortraitContent.visibility = View.GONE
        binding.topFull.root.visibility = View.VISIBLE
        binding.clFullScreenContent.visibility = View.VISIBLE
        binding.fullscreen2.visibility = View.VISIBLE
        binding.fullscreen.visibility = View.GONE
        binding.ivMessageLeft.visibility = View.GONE
        binding.fullTips.visibility = View.GONE
        binding.tvGetIt.visibility = View.GONE

        // In full screen the promo entry is ivLeft, and in portrait it is ivMessageLeft.
        // exitFullScreen and the promo observer swap them the same way.
        if (viewModel.isHavePromo) {
            binding.ivLeft.visibility = View.VISIBLE
        } else {
            binding.ivLeft.visibility = View.GONE
        }
        animateVideoTranslationX(DensityUtil.dp2px(36f))
        updateChatMargin(DensityUtil.dp2px(20))
    }

    /**
     * Does nothing unless already in full screen, so handlers can call it without checking state.
     */
    fun exitFullScreen() {
        if (viewModel.isFullScreen) {
            viewModel.isFullScreen = false
            requestedOrientation = portraitOrientation
            PlayerUtils.showStatusBar(this, true)
            PlayerUtils.showNavigationBar(this)
            // Restores the flags saved by enterFullScreen(true).
            window.decorView.systemUiVisibility = viewModel.mSystemUiVisibility
            postUpdateVideoLayout()

            binding.clPortraitContent.visibility = View.VISIBLE
            binding.topFull.root.visibility = View.GONE
            binding.clFullScreenContent.visibility = View.GONE
            binding.fullscreen2.visibility = View.GONE
            binding.fullscreen.visibility = View.VISIBLE
            binding.fullTips.visibility = View.GONE
            binding.tvGetIt.visibility = View.GONE

            if (viewModel.isHavePromo) {
                binding.ivMessageLeft.visibility = View.VISIBLE
            } else {
                binding.ivMessageLeft.visibility = View.GONE
            }

            binding.ivLeft.visibility = View.GONE
            animateVideoTranslationX(DensityUtil.dp2px(0f))
            updateChatMargin(DensityUtil.dp2px(86))
        }
    }

    /**
     * The activity is the click listener for all these views, and onClick dispatches by view id.
     */
    override fun onAfterInit() {
        super.onAfterInit()
        binding.fullTips.setOnClickListener(this)
        binding.tvGetIt.setOnClickListener(this)
        binding.ivShare.setOnClickListener(this)
        binding.ivLeft.setOnClickListener(this)
        binding.ivMessageLeft.setOnClickListener(this)
        binding.ivMessage.setOnClickListener(this)
        binding.ivFinish.setOnClickListener(this)
        binding.ivFinish2.setOnClickListener(this)
        binding.topFull.ivClose.setOnClickListener(this)
        binding.ivLike.setOnClickListener(this)
        binding.fullscreen.setOnClickListener(this)
        binding.fullscreen2.setOnClickListener(this)
        binding.tvMessage.setOnClickListener(this)
        promoAdapter.setOnItemClickListener(object : PromoAdapter.OnItemClickListener {
            override fun onItemClick(pos: Int) {
                // getOrNull gives null for a position outside the list. The null then flows into
                // the safe-string and jump calls below.
                val data = ListUtils.getOrNull(promoAdapter.data, pos) as PromoEventData?
                AnalyticsTracker.logEvent("livestream_promo_button_click_2", Bundle().apply {
                    putString("promo_name", StringUtils.toSafeString(data?.eventsName))
                })
                NavigationTarget.openJumpPage(this@NewLivingPlayerActivity, data?.appJumpDefModel)
                // Records the click for that promo's id, then closes the dialog and leaves full
                // screen.
                viewModel.eventsAddClicksCountApi(StringUtils.toSafeString(data?.eventId))
                promoDialog.dismiss()
                exitFullScreen()
            }
        })
    }

    override fun onMsgEvent(content: String) {
        super.onMsgEvent(content)
        when (content) {
            "switch_account" -> {
                // Any other message content is left to the base class only.
                openActivity(MainActivity::class.java)
            }
        }
    }

    /**
     * The layout is not inset for system bars, which matches the under-status-bar drawing set in
     * hideStatusBar.
     */
    override fun shouldFitSystemWindows(): Boolean = false

    override fun onInitListener() {
        super.onInitListener()

        // Receives the result of filterChatContentApi. Code "0" sends the message over the view
        // model's socket as JSON, and any other code shows the returned content as a toast. If the
        // socket is null, nothing is sent.
        viewModel.filterChatContentLiveData.observe(this) {
            if (it == null) return@observe
            val obj = it.obj
            if (obj != null) {
                if (obj.chatCode == "0") {
                    val chatData = MessageData(
                        "",
                        obj.chatId,
                        "SEND_MESSAGE",
                        obj.chatContent,
                        MessageAttributes("", "")
                    )
                    viewModel.socket?.send(GsonUtil.getGson().toJson(chatData))
                } else {
                    ToastUtils.showToast(obj.chatContent)
                }
            }
        }

        // The counts arrive through NumberFormatUtils.toIntOrDefault and are written to both the
        // portrait and the full-screen watch labels.
        viewModel.liveInfoLiveData.observe(this) {
            if (it == null) return@observe
            binding.viewWatchCount.text = NumberFormatUtils.toIntOrDefault(it.virtualCount).toString()
            binding.topFull.tvWatchCount.text = NumberFormatUtils.toIntOrDefault(it.virtualCount).toString()
            binding.viewLikeCount.text = NumberFormatUtils.toIntOrDefault(it.virtualLikeCount).toString()
        }

        // Result of giveLikesApi. The icon switches to its clicked image and the count is
        // replaced.
        viewModel.giveLikeLiveData.observe(this) {
            binding.ivLike.setImageResource(R.drawable.img_live_like_click)
            binding.viewLikeCount.text = NumberFormatUtils.toLongOrDefault(it).toString()
        }

        // Sets isHavePromo, which enterFullScreen and exitFullScreen read later. It shows only the
        // promo icon that fits the current mode.
        viewModel.refreshLivePromoListLiveData.observe(this) {
            if (viewModel.getActiveData().isEmpty()) {
                viewModel.isHavePromo = false
                binding.ivLeft.visibility = View.GONE
                binding.ivMessageLeft.visibility = View.GONE
            } else {
                viewModel.isHavePromo = true
                if (viewModel.isFullScreen) {
                    binding.ivLeft.visibility = View.VISIBLE
                    binding.ivMessageLeft.visibility = View.GONE
                } else {
                    binding.ivLeft.visibility = View.GONE
                    binding.ivMessageLeft.visibility = View.VISIBLE
                }
            }
        }

        viewModel.mT4AccountTypeObjLiveData.observe(this) {
            NavigationTarget.openAccountGuide(this, it, 0)
        }
    }

    override fun onClick(v: View?) {
        // super.onClick runs first. trackViewOnClick is called at the end, or just before each
        // early return in the tvMessage branch, so each path tracks the view exactly once.
        super.onClick(v)
        when (v?.id) {
            R.id.fullTips -> {
                binding.fullTips.visibility = View.GONE
                binding.tvGetIt.visibility = View.GONE
                enterFullScreen(true)
            }
            R.id.tvGetIt -> {
                binding.fullTips.visibility = View.GONE
                binding.tvGetIt.visibility = View.GONE
            }

            R.id.ivShare -> clickDelayed {
                val share = Intent(Intent.ACTION_SEND)
                share.type = "text/plain"
                if (TextUtils.isEmpty(viewModel.shareContent)) {
                    // The fallback text is stored back into the view model, so later shares reuse
                    // it without reading the resource again.
                    viewModel.shareContent = getString(com.brand.config.R.string.living_share_content)
                }
                share.putExtra(Intent.EXTRA_TEXT, viewModel.shareContent)
                // Started with request code 1000.
                startActivityForResult(share, 1000)
                AnalyticsTracker.logEvent("livestream_share_button_click")
            }

            R.id.iv_left, R.id.ivMessageLeft -> {
                promoDialog.show()
                AnalyticsTracker.logEvent("livestream_promo_button_click_1")
            }

            R.id.ivMessage -> {
                // Toggles the chat list and its icon together. The flag lives in the view model.
                viewModel.isShowMessage = !viewModel.isShowMessage
                if (viewModel.isShowMessage) {
                    binding.rvMessage.visibility = View.VISIBLE
                    binding.ivMessage.setImageResource(R.drawable.img_live_open_chat)
                } else {
                    binding.rvMessage.visibility = View.GONE
                    binding.ivMessage.setImageResource(R.drawable.img_live_close_chat)
                }
            }

            // ivClose is the close icon in the top full-screen bar. Each close leaves full screen
            // before finishing.
            R.id.ivFinish, R.id.ivFinish2, R.id.ivClose -> {
                AnalyticsTracker.logEvent("livestream_page_view_close")
                exitFullScreen()
                finish()
            }

            R.id.ivLike -> {
                // The heart animation plays at once. The server count arrives later through
                // giveLikeLiveData.
                binding.heartLayout.addHeart(ContextCompat.getColor(this, R.color.ce35728))
                viewModel.giveLikesApi(1)
                AnalyticsTracker.logEvent("livestream_like_button_click", Bundle().apply { putString("like_button", "like button") })
            }

            R.id.fullscreen, R.id.fullscreen2 -> {
                binding.fullTips.visibility = View.GONE
                binding.tvGetIt.visibility = View.GONE
                // One handler serves both buttons. It toggles on the current state and hides the
                // tips either way.
                if (!viewModel.isFullScreen) {
                    enterFullScreen(true)
                } else {
                    exitFullScreen()
                }
            }

            R.id.tvMessage -> {
                // A logged-out user is sent to login instead of the input dialog.
                if (!UserSession.isLoggedIn()) {
                    openActivity(LoginActivity::class.java)
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                    return
                }
                // A second tap while the dialog is already up does nothing.
                if (inputDialog.isShowing) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                    return
                }
                // Replaces any previous listener. Blank or null text is dropped, and other text
                // goes to the filter API, whose reply is handled by the filterChatContentLiveData
                // observer.
                inputDialog.setOnTextSendListener(object : InputTextMsgDialog.OnTextSendListener {
                    override fun onTextSend(msg: String?) {
                        if (msg?.isNotBlank() == true) {
                            viewModel.filterChatContentApi(msg)
                        }
                    }
                })
                inputDialog.show()
            }
            else -> {}
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Reapplies the transparent status bar after each configuration change, such as the
        // rotation done by the full-screen switch.
        StatusBarHelper.setStatusBarTransparent(window)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarHelper.setStatusBarTransparent(window)
    }

    override fun onDestroy() {
        // Posts "live_room_exit" on the default EventBus before the player is released and the
        // base teardown runs.
        EventBus.getDefault().post("live_room_exit")
        player.release()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Calls exitLiveApi each time the activity leaves the foreground. onResume re-registers
        // through addAwsWatcherUserApi.
        viewModel.exitLiveApi()
    }

    override fun onResume() {
        super.onResume()
        viewModel.addAwsWatcherUserApi()
        // Also reloads data through getListByListStreamApi on every resume.
        viewModel.getListByListStreamApi()
    }

    override fun onStart() {
        super.onStart()
        // Resumes playback whenever the activity becomes visible, and onStop pauses it.
        player.play()
    }

    override fun onStop() {
        super.onStop()
        player.pause()
    }
}
