/*
 * Runs a live-stream viewing screen: it plays a video stream on a SurfaceView, shows a live chat
 * fed by a WebSocket, and offers like, share, promotion and account buttons. Settings arrive as
 * intent extras in initView, the player starts once the surface is ready, and the chat socket
 * opens only after the presenter delivers a chat token. Socket callbacks run off the main thread,
 * so they change the shared message list and post what-code 2 to the main-looper handler, which
 * refreshes the adapter. That handler also runs the viewer-count poll started in onResume, and
 * every lifecycle exit clears its queue. Fullscreen mode rotates to landscape, hides the system
 * bars and swaps the portrait and fullscreen controls.
 */
package cn.com.selnorix.signals.live

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.Gravity
import android.view.Surface
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.WindowManager
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import cn.com.selnorix.MainActivity
import cn.com.selnorix.R
import cn.com.selnorix.common.application.VauApplication
import cn.com.selnorix.common.base.activity.BaseFrameActivity
import cn.com.selnorix.data.account.MT4AccountTypeObj
import cn.com.selnorix.data.discover.ChartTokenBean
import cn.com.selnorix.data.discover.LiveInfoBean
import cn.com.selnorix.data.enums.EnumLinkSkipState
import cn.com.selnorix.page.AWSMessageData
import cn.com.selnorix.page.MessageAttributes
import cn.com.selnorix.page.MessageData
import cn.com.selnorix.page.depositNew.DepositStep1Activity
import cn.com.selnorix.page.html.HtmlActivity
import cn.com.selnorix.page.user.accountManager.AccountManagerActivity
import cn.com.selnorix.page.user.login.LoginActivity
import cn.com.selnorix.signals.live.history.base.ChatHistory
import cn.com.selnorix.signals.model.LiveModel
import cn.com.selnorix.signals.presenter.LivePresenter
import cn.com.selnorix.util.GsonUtil
import com.amazonaws.ivs.player.Cue
import com.amazonaws.ivs.player.MediaPlayer
import com.amazonaws.ivs.player.Player
import com.amazonaws.ivs.player.PlayerException
import com.amazonaws.ivs.player.Quality
import java.lang.ref.WeakReference
import java.nio.ByteBuffer
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.internal.ws.RealWebSocket
import org.greenrobot.eventbus.ThreadMode
import unnamed.AccountDialogs
import unnamed.AnalyticsTracker2
import unnamed.AppComponent
import unnamed.ChatMessageAdapter
import unnamed.ImmersiveUtils
import unnamed.LiveView
import unnamed.LivingPlayerBinding
import unnamed.ScreenUtils
import unnamed.StringUtils
import unnamed.SurfaceUtils
import unnamed.ToastUtils
import unnamed.UserSession
import unnamed.ViewExtensions
import unnamed.lt2
import unnamed.vn9

/**
 * Acts as the LiveView for LivePresenter. Presenter results come back through the overridden view
 * methods, and button taps are routed through onClick.
 */
class LivingPLayerActivity : BaseFrameActivity<LivePresenter, LiveModel>(), LiveView {

    private val binding by lazy { LivingPlayerBinding.inflate(layoutInflater) }
    private var player: Player? = null
    private var extras: Bundle? = null
    private var liked = false
    private var channelId: Long = 0
    private var roomId: Long = 0
    private var roomArn: String = ""
    private var channel: String = ""
    private var liveStatus: Int = 0
    private var virtualCount: Long = 0
    private var virtualLikeCount: Long = 0
    private var messageUrl: String = ""
    private var playbackUrl: String = ""
    private var videoWidth: Double = 0.0
    private var videoHeight: Double = 0.0
    private var hasPromo = false
    private var fullscreen = false
    private var savedUiVisibility = 0
    private var chatVisible = true
    /**
     * True until the first onVideoSizeChanged report, so only the stream's first reported size
     * resizes the surface.
     */
    private var needsLayout = true

    /**
     * Written by the WebSocket listener thread and read by the adapter on the main thread. A
     * copy-on-write list lets the adapter iterate while the socket adds or removes entries.
     */
    private var messages = CopyOnWriteArrayList<AWSMessageData>()
    private var chatAdapter: ChatMessageAdapter? = null
    private var chatHistory: ChatHistory? = null
    private var webSocket: RealWebSocket? = null
    private var chatToken: String? = null
    private var userId = ""
    private var loading = true
    private var shareText = ""

    /**
     * Lazy because it reads presenter.activeData, which is only usable once the base activity has
     * set up the presenter.
     */
    private val popupMenu by lazy { ChatPopupMenu(context, presenter.activeData) }

    private var inputDialog: ChatInputDialog? = null

    /**
     * Message codes: 0 keeps the resize cycle running, 1 polls the watch count, 2 refreshes the
     * chat list and scrolls it to the end.
     */
    private val uiHandler = ActivityHandler(WeakReference(this))

    /**
     * The window draws under a transparent status bar and keeps the screen on while the stream is
     * open.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.apply {
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor = 0
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setContentView(binding.root)
        lt2.c().q(this)
    }

    /**
     * The extras must be read before the counters and the fullscreen check below, because both use
     * fields that readIntentExtras fills in.
     */
    override fun initView() {
        super.initView()
        readIntentExtras()
        player = MediaPlayer(this)
        binding.tvCount.text = virtualCount.toString()
        binding.includeFull.tvJoinCountFull.text = virtualCount.toString()
        binding.tvLikeCount.text = virtualLikeCount.toString()
        chatAdapter = ChatMessageAdapter(this, messages)
        binding.rvMessage.layoutManager = LinearLayoutManager(this)
        (binding.rvMessage.layoutManager as LinearLayoutManager).stackFromEnd = true
        binding.rvMessage.adapter = chatAdapter
        // The fullscreen button and its tip appear only when the extras give exactly width 16.0
        // and height 9.0. A 9x16 stream, or missing extras that leave 0.0, hides them.
        if (videoHeight == 9.0 && videoWidth == 16.0) {
            binding.fullTips.visibility = VISIBLE
            binding.fullscreen.visibility = VISIBLE
            binding.tvGetIt.visibility = VISIBLE
        } else {
            binding.fullTips.visibility = GONE
            binding.fullscreen.visibility = GONE
            binding.tvGetIt.visibility = GONE
        }
        // Playback cannot start until a Surface exists, so loading the stream waits for this
        // callback.
        SurfaceUtils.setOnSurfaceReady(binding.surfaceView) { surface ->
            loadPlayback(surface)
        }

        player?.addListener(object : Player.Listener() {
            override fun onCue(p0: Cue) {}
            override fun onDurationChanged(p0: Long) {}
            override fun onError(p0: PlayerException) {}
            override fun onMetadata(p0: String, p1: ByteBuffer) {}
            override fun onQualityChanged(p0: Quality) {}
            override fun onRebuffering() {}
            // After a seek finishes, the loading overlays are hidden the same way as when a
            // non-live stream ends.
            override fun onSeekCompleted(p0: Long) {
                binding.loadingBar.visibility = GONE
                binding.llLoad.visibility = GONE
                loading = false
            }

            override fun onStateChanged(p0: Player.State) {
                when (p0) {
                    Player.State.BUFFERING -> binding.loadingBar.visibility = VISIBLE
                    // Playback is started again on READY, so the stream begins as soon as it has
                    // buffered even if the earlier play() call came too soon.
                    Player.State.READY -> {
                        player?.play()
                        binding.loadingBar.visibility = INVISIBLE
                    }

                    Player.State.IDLE -> binding.loadingBar.visibility = INVISIBLE
                    Player.State.PLAYING -> binding.loadingBar.visibility = INVISIBLE
                    Player.State.ENDED -> {
                        // A liveStatus of 1 means the stream ended while live. The screen then
                        // hides the player, chat and controls and shows only the llLoad view with
                        // a toast.
                        if (liveStatus == 1) {
                            ToastUtils.show(getString(R.string.streaming_has_ended))
                            binding.llLoad.visibility = VISIBLE
                            binding.loadingBar.visibility = GONE
                            binding.llTips.visibility = GONE
                            binding.tvCount.visibility = GONE
                            binding.includeFull.tvJoinCountFull.visibility = GONE
                            binding.clBottom.visibility = GONE
                            binding.flPlayer.visibility = GONE
                            binding.rvMessage.visibility = GONE
                            binding.includeFull.root.visibility = GONE
                        } else {
                            binding.loadingBar.visibility = GONE
                            binding.llLoad.visibility = GONE
                            loading = false
                            scheduleVideoResize()
                        }
                    }
                }
            }

            // Later size reports are ignored because needsLayout is cleared after the first call,
            // whether or not the size was used.
            override fun onVideoSizeChanged(p0: Int, p1: Int) {
                if (needsLayout) {
                    updateVideoSize(p0, p1)
                }
                needsLayout = false
            }
        })

        // The bottom call-to-action is chosen once here from the login and account state at
        // creation time.
        updateStartButtons()
    }

    /**
     * Sets the surface before loading, so the first decoded frames have somewhere to draw.
     */
    private fun loadPlayback(surface: Surface) {
        player?.apply {
            setSurface(surface)
            load(Uri.parse(playbackUrl))
            play()
        }
        scheduleVideoResize()
    }

    /**
     * Serializes a SEND_MESSAGE MessageData with Gson and writes it to the current socket. If no
     * socket is open yet, nothing is sent.
     */
    override fun sendChatMessage(chartToken: String?, userId: String?) {
        val message = MessageData(
            "",
            userId,
            "SEND_MESSAGE",
            chartToken,
            MessageAttributes("", "")
        )
        val jsonData = GsonUtil.toJson(message)
        webSocket?.send(jsonData)
    }

    /**
     * A refreshed token replaces the current socket through the same path as the first token.
     */
    override fun onChatTokenRefreshed(token: String?) {
        reconnectChat(token, true)
    }

    /**
     * Replaces the like count with the server's number instead of adding one to the shown value.
     */
    override fun onLikeGiven(likeCount: Long) {
        binding.ivLike.setImageResource(R.drawable.ic_live_like_click)
        binding.tvLikeCount.text = StringUtils.formatLongOrDefault(likeCount, 0).toString()
    }

    /**
     * A null bean or null counts show 0 through the defaults of the StringUtils formatters.
     */
    override fun showLiveInfo(bean: LiveInfoBean?) {
        val v = bean?.obj
        binding.tvCount.text = StringUtils.formatIntOrDefault(v?.virtualCount, 0).toString()
        binding.includeFull.tvJoinCountFull.text =
            StringUtils.formatIntOrDefault(v?.virtualCount, 0).toString()
        binding.tvLikeCount.text =
            StringUtils.formatIntOrDefault(v?.virtualLikeCount, 0).toString()
    }

    /**
     * Keeps the user id returned with the token, replacing the session id read in
     * readIntentExtras. Later exitLive, addAWSLive and chat filtering calls use this id.
     */
    override fun onChatTokenLoaded(bean: ChartTokenBean) {
        userId = bean.userId
        reconnectChat(bean.chatToken, false)
    }

    /**
     * The newcomer flag is saved to the account setting table before any branch runs, so every
     * outcome below sees the updated value.
     */
    override fun handleAccountType(it: EnumLinkSkipState, body: MT4AccountTypeObj?) {
        val settingTable = AppComponent.instance.accountSetting()
        // The flag becomes "1" only when applyTpe is 2. A null body stores "0".
        settingTable.newcomerFlag = if (body?.applyTpe == 2) "1" else "0"
        AppComponent.instance.daoSession().accountSettingDao().update(settingTable)
        when {

            // Status 2 only shows a toast. Otherwise, applyTpe 2 together with regulator "1" opens
            // account management, and every other case, a null body included, starts the account
            // flow with an empty MT4AccountTypeObj.
            it == EnumLinkSkipState.NEWCOMER_EVENT_OPEN_ACCOUNT -> {
                if (body?.status == 2) {
                    ToastUtils.show(context.getString(R.string.you_have_an_existing_processed))
                } else {
                    if (body?.applyTpe == 2 && body.regulator == "1") {
                        openActivity(AccountManagerActivity::class.java)
                    } else
                        AccountDialogs.openAccountFlow(
                            VauApplication.context,
                            body ?: MT4AccountTypeObj()
                        )
                }
            }

            it == EnumLinkSkipState.NEWCOMER_EVENT_DEPOSIT -> {
                AccountDialogs.openAccountFlow(
                    VauApplication.context,
                    body ?: MT4AccountTypeObj()
                )
            }

            // Status 5 opens the referral page in HtmlActivity with url and title from
            // presenter.wbpDataBean, or empty strings when they are missing.
            it == EnumLinkSkipState.NEWCOMER_EVENT_REFER -> {
                if (body?.status == 2) {
                    ToastUtils.show(context.getString(R.string.you_have_an_existing_processed))
                } else if (body?.status == 5) {
                    val bundle = Bundle()
                    val dataBean = presenter.wbpDataBean
                    val url = dataBean?.refer?.activityUrl ?: ""
                    bundle.putString("url", url)
                    bundle.putString(
                        "title",
                        dataBean?.refer?.activityName ?: ""
                    )
                    bundle.putInt("tradeType", 3)
                    openActivityWithBundle(HtmlActivity::class.java, bundle)
                } else {
                    AccountDialogs.openAccountFlow(
                        VauApplication.context,
                        body ?: MT4AccountTypeObj()
                    )
                }
            }

            // Same routing as the open-account event, but without the status 2 check.
            it == EnumLinkSkipState.DEFAULT -> {
                if (body?.applyTpe == 2 && body.regulator == "1") {
                    openActivity(AccountManagerActivity::class.java)
                } else
                    AccountDialogs.openAccountFlow(
                        VauApplication.context,
                        body ?: MT4AccountTypeObj()
                    )
            }

            else -> {
                // For every other link state: status 2 shows a toast, 3 opens verification, and
                // anything else, including a null body, opens the account flow.
                when (body?.status) {
                    2 -> {
                        ToastUtils.show(context.getString(R.string.you_have_an_existing_processed))
                    }

                    3 -> {
                        AccountDialogs.openVerification(this)
                    }

                    // Status 5 acts only for GOLDEN. Other link states with status 5 do nothing.
                    5 -> {
                        if (it == EnumLinkSkipState.GOLDEN) {
                            openActivity(DepositStep1Activity::class.java)
                        }
                    }

                    else -> {
                        AccountDialogs.openAccountFlow(
                            VauApplication.context,
                            body ?: MT4AccountTypeObj()
                        )
                    }

                }
            }
        }
    }

    /**
     * An empty list hides both promotion icons. A non-empty list shows only the icon for the
     * current mode, and hasPromo lets later fullscreen switches show the right one.
     */
    override fun showLivePromo(list: ArrayList<*>) {
        if (list.size == 0) {
            hasPromo = false
            binding.ivLeftFull.visibility = GONE
            binding.ivPromotion.visibility = GONE
        } else {
            hasPromo = true
            if (fullscreen) {
                binding.ivLeftFull.visibility = VISIBLE
                binding.ivPromotion.visibility = GONE
            } else {
                binding.ivLeftFull.visibility = GONE
                binding.ivPromotion.visibility = VISIBLE
            }
        }
    }

    override fun showTip(thrown: String?) {
        ToastUtils.show(thrown)
    }

    override fun refreshLiveState() {}

    override fun setupWindowInsets() {
        window.apply {
            clearFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON)
        }
    }

    override fun bindClickListeners() {
        super.bindClickListeners()
        binding.fullTips.setOnClickListener(this)
        binding.tvGetIt.setOnClickListener(this)
        binding.tvMessage.setOnClickListener(this)
        binding.ivLeftFull.setOnClickListener(this)
        binding.ivPromotion.setOnClickListener(this)
        binding.ivMessage.setOnClickListener(this)
        binding.ivFinish.setOnClickListener(this)
        binding.ivShare.setOnClickListener(this)
        binding.includeFull.ivClose.setOnClickListener(this)
        binding.ivLike.setOnClickListener(this)
        binding.fullscreen.setOnClickListener(this)
        binding.fullscreen2.setOnClickListener(this)
        binding.ivFinish2.setOnClickListener(this)
        popupMenu.setOnItemClickListener(object : ChatPopupMenu.ChatPopupItemListener {
            override fun onItemClick(linkDesc: String) {
                presenter.eventsAddClicksCount(linkDesc)
                popupMenu.dismiss()
                exitFullscreen()
            }
        })
    }

    /**
     * Playback resumes whenever the activity becomes visible again, and the resize cycle restarts
     * with it.
     */
    override fun onStart() {
        super.onStart()
        player?.play()
        scheduleVideoResize()
    }

    /**
     * Pending handler work is dropped before pausing, so neither the resize cycle nor the count
     * poll runs while the activity is hidden.
     */
    override fun onStop() {
        super.onStop()
        uiHandler.removeCallbacksAndMessages(null)
        player?.pause()
    }

    /**
     * Paired with addAWSLive in onResume. The viewer leaves the room on every pause and rejoins on
     * resume, using the current userId and channelId.
     */
    override fun onPause() {
        super.onPause()
        uiHandler.removeCallbacksAndMessages(null)
        presenter.exitLive(userId, channelId)
    }

    override fun onResume() {
        super.onResume()
        presenter.addAWSLive(userId, roomArn, channelId)
        // Starts the watch-count poll after 500 ms. The handler then repeats it every 5000 ms
        // until a lifecycle callback clears the queue.
        uiHandler.sendEmptyMessageDelayed(1, 500)
        presenter.queryLivePromo()
    }

    /**
     * The handler queue is cleared first, so no queued message reaches the released player or a
     * destroyed view.
     */
    override fun onDestroy() {
        uiHandler.removeCallbacksAndMessages(null)
        lt2.c().l("live_room_exit")
        player?.release()
        lt2.c().t(this)
        // Code 1000 is the WebSocket normal-closure code.
        webSocket?.close(1000, "123")
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1000 is the share chooser started by shareLive. If the screen was
        // fullscreen, fullscreen is applied again without overwriting the saved system UI flags.
        if (fullscreen && requestCode == 1000) {
            enterFullscreen(false)
        }
    }

    override fun onClick(view: View?) {
        super.onClick(view)
        when (view?.id) {
            // The popup opens in mode 2 in fullscreen and in mode 1 in portrait. It is anchored
            // bottom-centre over clBottom.
            R.id.iv_left, R.id.ivMessageLeft -> {
                if (fullscreen)
                    popupMenu.setPromoMode(2)
                else
                    popupMenu.setPromoMode(1)
                popupMenu.showAtLocation(
                    binding.clBottom,
                    Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL,
                    0,
                    0
                )
                AnalyticsTracker2.instance.trackEvent("livestream_promo_button_click_1")
            }

            R.id.fullscreen -> {
                binding.fullTips.visibility = GONE
                binding.tvGetIt.visibility = GONE
                if (!fullscreen) {
                    enterFullscreen(true)
                } else {
                    exitFullscreen()
                }
            }

            R.id.fullscreen2 -> {
                binding.fullTips.visibility = GONE
                binding.tvGetIt.visibility = GONE
                if (!fullscreen) {
                    enterFullscreen(true)
                } else {
                    exitFullscreen()
                }
            }

            // Every tap sends one like to the presenter, whatever the local liked toggle now
            // holds. The icon and count change only when onLikeGiven reports back.
            R.id.ivLike -> {
                liked = !liked
                binding.clRoot.setTintColor(resources.getColor(R.color.cd2fc61))
                presenter.giveLikes(1, channelId)
                val params = Bundle()
                params.putString("like_button", "like button")
                AnalyticsTracker2.instance.trackEventWithBundle(
                    "livestream_like_button_click",
                    params
                )
            }

            // Leaving fullscreen first restores portrait orientation and the system bars before
            // the activity finishes.
            R.id.ivClose, R.id.ivFinish, R.id.ivFinish2 -> {
                AnalyticsTracker2.instance.trackEvent("livestream_page_view_close")
                exitFullscreen()
                finish()
            }

            // A signed-out user goes to login instead of the input dialog, and a dialog that is
            // already showing is not opened again.
            R.id.tvMessage -> {
                if (!UserSession.isLoggedIn()) {
                    openActivity(LoginActivity::class.java)
                    return
                }
                if (inputDialog != null && inputDialog!!.isShowing) {
                    return
                }
                inputDialog = ChatInputDialog(this, R.style.dialog)
                inputDialog?.setmOnTextSendListener(object : ChatInputDialog.ChatInputListener {
                    override fun onShow() {}
                    override fun onSendText(text: String?) {
                        // Blank text is dropped. Other text goes to the presenter's content filter
                        // with the user and room ids and is not sent straight to the socket.
                        if (text.isNullOrBlank()) return
                        presenter.filterChatContent(userId, roomId, text)
                    }

                    // Closing the dialog in fullscreen applies fullscreen again with false, so the
                    // system UI flags saved on first entry are kept for exitFullscreen.
                    override fun dismiss() {
                        if (fullscreen) {
                            enterFullscreen(false)
                        }
                    }
                })
                inputDialog?.show()
            }

            // Toggles only the chat list's visibility and icon. Messages keep arriving and
            // building up in the list while it is hidden.
            R.id.ivMessage -> {
                chatVisible = !chatVisible
                if (chatVisible) {
                    binding.rvMessage.visibility = VISIBLE
                    binding.ivMessage.setImageResource(R.drawable.ic_live_open_chat)
                } else {
                    binding.rvMessage.visibility = GONE
                    binding.ivMessage.setImageResource(R.drawable.ic_live_close_chat)
                }
            }

            R.id.tvGetIt -> {
                binding.fullTips.visibility = GONE
                binding.tvGetIt.visibility = GONE
            }

            // Tapping the tip enters fullscreen as well as closing the tip. The Get It button only
            // closes it.
            R.id.fullTips -> {
                binding.fullTips.visibility = GONE
                binding.tvGetIt.visibility = GONE
                enterFullscreen(true)
            }

            R.id.ivShare -> {
                ViewExtensions.runDelayed { shareLive() }
            }
        }
    }

    /**
     * Pass true only when starting from portrait. That saves the current system UI flags, which
     * exitFullscreen restores, and false leaves the saved flags alone.
     */
    private fun enterFullscreen(sysUIVisible: Boolean) {
        fullscreen = true
        if (sysUIVisible) {
            savedUiVisibility = window.decorView.systemUiVisibility
        }
        // Locks to landscape. Nothing here makes the orientation follow the sensor.
        requestedOrientation = getLandscapeOrientation()
        ImmersiveUtils.setFullScreen(this, true)
        ImmersiveUtils.hideSystemBars(this)
        ImmersiveUtils.hideStatusBar(this)
        // Posted to flPlayer so the resize runs after the work already queued on the main thread,
        // not in the middle of this visibility change.
        postVideoSizeUpdate()
        binding.titleBar.visibility = GONE
        binding.includeFull.root.visibility = VISIBLE
        binding.llOperation.visibility = VISIBLE
        binding.fullscreen2.visibility = VISIBLE
        binding.fullscreen.visibility = GONE
        binding.ivPromotion.visibility = GONE
        binding.fullTips.visibility = GONE
        binding.tvGetIt.visibility = GONE
        if (hasPromo) {
            binding.ivLeftFull.visibility = VISIBLE
        } else {
            binding.ivLeftFull.visibility = GONE
        }
        // Moves clRoot left by 36 dp over 100 ms. exitFullscreen animates it back to 0.
        animateTranslation(ScreenUtils.dp(36.0f).toFloat())
        // Adjust RecyclerView bottom dynamically
        setMessageBottomMargin(ScreenUtils.dp(20).toInt())
    }

    /**
     * Safe to call when already in portrait: the fullscreen check makes repeated calls from the
     * close, bottom and popup handlers do nothing.
     */
    private fun exitFullscreen() {
        if (fullscreen) {
            fullscreen = false
            requestedOrientation = getPortraitOrientation()
            ImmersiveUtils.showSystemBars(this, true)
            ImmersiveUtils.showStatusBar(this)
            // Puts back the flags saved by the last enterFullscreen(true). Before any such call
            // this is 0.
            window.decorView.systemUiVisibility = savedUiVisibility
            postVideoSizeUpdate()
            binding.titleBar.visibility = VISIBLE
            binding.includeFull.root.visibility = GONE
            binding.llOperation.visibility = GONE
            binding.fullscreen2.visibility = GONE
            binding.fullscreen.visibility = VISIBLE
            binding.fullTips.visibility = GONE
            binding.tvGetIt.visibility = GONE
            if (hasPromo) {
                binding.ivPromotion.visibility = VISIBLE
            } else {
                binding.ivPromotion.visibility = GONE
            }
            binding.ivLeftFull.visibility = GONE
            animateTranslation(ScreenUtils.dp(0.0f).toFloat())
            // Restore RecyclerView bottom
            setMessageBottomMargin(ScreenUtils.dp(86).toInt())
        }
    }

    /**
     * Copies the current constraints of clRootFull, pins the chat list's bottom to clRoot's bottom
     * with the given margin, and applies the set back. Fullscreen uses 20 dp and portrait uses 86
     * dp.
     */
    private fun setMessageBottomMargin(bottom: Int) {
        val set = ConstraintSet()
        set.clone(binding.clRootFull)
        set.connect(
            R.id.rvMessage, ConstraintSet.BOTTOM,
            R.id.clRoot, ConstraintSet.BOTTOM,
            bottom
        )
        set.applyTo(binding.clRootFull)

    }

    private fun getPortraitOrientation(): Int {
        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    private fun getLandscapeOrientation(): Int {
        return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    }


    /**
     * Does nothing until the surface is attached. Once attached, it replaces any pending what-0
     * message with one 200 ms later, and the handler's what-0 case calls this method again, so the
     * cycle keeps going until the queue is cleared.
     */
    private fun scheduleVideoResize() {
        if (binding.surfaceView.isAttachedToWindow) {
            uiHandler.removeMessages(0)
            uiHandler.sendEmptyMessageDelayed(0, 200)
        }
    }

    private fun postVideoSizeUpdate() {
        binding.flPlayer.post { refreshVideoSize() }
    }

    /**
     * Uses the surface's current width and height, so the aspect kept is the surface's present
     * shape, not the stream's.
     */
    private fun refreshVideoSize() {
        updateVideoSize(binding.surfaceView.width, binding.surfaceView.height)
    }

    /**
     * Fits the given aspect inside flPlayer. For example, a 1920x1080 source in a 1080x1920
     * container has aspect 1.778, giving a 1080x607 surface.
     */
    private fun updateVideoSize(videoWidth2: Int, videoHeight2: Int) {
        // A zero dimension would divide by zero or give a zero aspect, so such sizes are ignored.
        if (videoWidth2 == 0 || videoHeight2 == 0) return
        val videoAspect = videoWidth2.toFloat() / videoHeight2
        val containerWidth: View = binding.flPlayer
        var targetWidth = containerWidth.width
        var targetHeight = containerWidth.height
        // Landscape or square sources are fitted to the container width first. In a 2400x1000
        // container a 1.778 aspect gives height 1350, which is too tall, so the height is capped
        // at 1000 and the width becomes 1777.
        if (videoAspect >= 1f) {
            targetHeight = (targetWidth / videoAspect).toInt()
            if (targetHeight > containerWidth.height && containerWidth.height > 0) {
                targetHeight = containerWidth.height
                targetWidth = (targetHeight * videoAspect).toInt()
            }
        } else {
            // Portrait sources keep the full container height and narrow the width. For example,
            // aspect 0.5625 in a 1080x1920 container gives 1080x1920.
            targetWidth = (targetHeight * videoAspect).toInt()
        }
        val params = binding.surfaceView.layoutParams
        params.width = targetWidth
        params.height = targetHeight
        binding.surfaceView.layoutParams = params
    }

    private fun animateTranslation(px: Float) {
        ObjectAnimator.ofFloat(binding.clRoot, "translationX", -px).apply {
            duration = 100
            start()
        }
    }

    /**
     * Missing keys and a null bundle fall back to 0, 0.0 or an empty string. Bundle getLong,
     * getInt and getDouble return 0 when a key is absent.
     */
    private fun readIntentExtras() {
        extras = intent.extras
        channelId = extras?.getLong("channelId") ?: 0
        roomId = extras?.getLong("roomId") ?: 0
        roomArn = extras?.getString("roomArn") ?: ""
        messageUrl = extras?.getString("messageNode") ?: ""
        playbackUrl = extras?.getString("playbackUrl") ?: ""
        virtualCount = extras?.getLong("virtualCount") ?: 0
        virtualLikeCount = extras?.getLong("virtualLikeCount") ?: 0
        liveStatus = extras?.getInt("liveStatus") ?: 0
        channel = extras?.getString("channel") ?: ""
        videoWidth = extras?.getDouble("width") ?: 0.0
        videoHeight = extras?.getDouble("height") ?: 0.0
        shareText = extras?.getString("shareContent") ?: ""
        userId = UserSession.currentUserId()
        // The page-view event is logged with the channel extra as its page name, which is an empty
        // string when no channel was passed.
        chatHistory = ChatHistory.ChatHistoryBuilder().build()

        val params = Bundle()
        params.putString("page_name", channel)
        AnalyticsTracker2.instance.trackEventWithBundle(
            "livestream_page_view",
            params
        )
    }

    /**
     * Stores the token and closes any existing socket before opening a new one, so only one chat
     * connection is kept.
     */
    private fun reconnectChat(chatToken: String?, alread: Boolean) {
        this.chatToken = chatToken
        webSocket?.close(1000, "123")
        connectWebSocket()
    }

    /**
     * Both failure paths ask the presenter for a new chat token, and the token callbacks above
     * lead back here through reconnectChat.
     */
    private fun connectWebSocket() {
        try {
            val okHttpClient = OkHttpClient()
            val request: Request?
            request = this.chatToken?.let {
                Request.Builder()
                    .url(this.messageUrl)
                    .header("Sec-WebSocket-Protocol", it)
                    .header("Sec-WebSocket-Version", "13")
                    .build()
            }
            request?.let {
                // The OkHttp listener methods run on OkHttp's threads, not the main thread, so
                // list updates are posted to the handler as message 2.
                webSocket = okHttpClient.newWebSocket(it, object : WebSocketListener() {

                    override fun onMessage(
                        webSocket: WebSocket?,
                        text: String?
                    ) {
                        super.onMessage(webSocket, text)
                        // Each frame is parsed as one AWSMessageData.
                        val jsonRequest = GsonUtil.gson.fromJson(text, AWSMessageData::class.java)
                        // A delete event, matched case-insensitively, removes the first stored
                        // message with the same requestId. If none matches, the list is left alone
                        // and no refresh is posted.
                        if (jsonRequest.eventName?.equals(
                                "DELETE_MESSAGE",
                                true
                            ) == true
                        ) {
                            val findData = messages.find { it.requestId == jsonRequest.requestId }
                            findData?.let {
                                messages.remove(it)
                                uiHandler.sendEmptyMessage(2)
                            }
                            return
                        }

                        // A frame with no sender user name or empty content is not added, and a
                        // retry toast is shown instead.
                        if (jsonRequest.sender?.attributes?.userName.isNullOrEmpty() || jsonRequest.content.isEmpty()) {
                            ToastUtils.show(getString(R.string.your_operation_is_please_again_later))
                            return
                        }
                        // 0: plain message, 1: reply
                        if (jsonRequest.attributes.replyUserName.isNullOrEmpty()) {
                            jsonRequest.messageType = 0
                        } else {
                            jsonRequest.messageType = 1
                        }
                        messages.add(jsonRequest)
                        uiHandler.sendEmptyMessage(2)
                    }

                    override fun onOpen(webSocket: WebSocket?, response: Response?) {
                        super.onOpen(webSocket, response)
                    }

                    // Answers the server's close with the same code and reason to finish the close
                    // handshake.
                    override fun onClosing(webSocket: WebSocket?, code: Int, reason: String?) {
                        super.onClosing(webSocket, code, reason)
                        webSocket?.close(code, reason)
                    }

                    override fun onClosed(webSocket: WebSocket?, code: Int, reason: String?) {
                        super.onClosed(webSocket, code, reason)
                        webSocket?.close(code, reason)

                    }

                    override fun onFailure(
                        webSocket: WebSocket?,
                        t: Throwable?,
                        response: Response?
                    ) {
                        super.onFailure(webSocket, t, response)
                        // A failed connection asks for a fresh token instead of retrying with the
                        // old one.
                        presenter?.getChatToken(userId, roomArn)
                    }
                }) as RealWebSocket?
            }
        } catch (e: Exception) {
            // Exceptions while building the request, such as an invalid messageUrl rejected by
            // Request.Builder.url, take the same token-refresh path.
            presenter.getChatToken(userId, roomArn)
        }
    }

    @vn9(threadMode = ThreadMode.MAIN)
    @SuppressLint("SetTextI18n")
    fun onMsgEvent(tag: String) {
        // Only the switch_account tag is handled, by opening MainActivity. Every other tag is
        // ignored.
        if (tag == "switch_account") {
            openActivity(MainActivity::class.java)
        }
    }

    /**
     * Sets up the portrait and fullscreen copies of the bottom text and button the same way, in
     * one of three states: signed out, signed in without a live account, or signed in with one.
     * Every button exits fullscreen before acting.
     */
    private fun updateStartButtons() {
        if (!UserSession.isLoggedIn()) {
            binding.tvBottomTextTip.text = getString(R.string.start_your_investing_journey)
            binding.includeFull.tvBottomTextTip.text =
                getString(R.string.start_your_investing_journey)
            binding.tvBottom.text = getString(R.string.start)
            binding.includeFull.tvBottom.text = getString(R.string.start)
            binding.tvBottom.background = ContextCompat.getDrawable(this, R.drawable.shape_ce35728_r4)
            binding.includeFull.tvBottom.background =
                ContextCompat.getDrawable(this, R.drawable.shape_ce35728_r4)
            binding.tvBottom.setOnClickListener { v ->
                exitFullscreen()
                startActivity(Intent(this, LoginActivity::class.java))
                AnalyticsTracker2.instance.trackEvent("livestream_start_button")
            }
            binding.includeFull.tvBottom.setOnClickListener { v ->
                exitFullscreen()
                startActivity(Intent(this, LoginActivity::class.java))
                AnalyticsTracker2.instance.trackEvent("livestream_start_button")
            }

        } else {

            // In this state the button asks the presenter for the account type with false.
            // handleAccountType in this class routes account-type results.
            if (!UserSession.hasLiveAccount()) {
                binding.tvBottomTextTip.text = getString(R.string.open_live_account_in_minutes)
                binding.includeFull.tvBottomTextTip.text =
                    getString(R.string.open_live_account_in_minutes)
                binding.tvBottom.text = getString(R.string.go_live)
                binding.includeFull.tvBottom.text = getString(R.string.go_live)
                binding.tvBottom.background =
                    ContextCompat.getDrawable(this, R.drawable.shape_ce35728_r4)
                binding.includeFull.tvBottom.background =
                    ContextCompat.getDrawable(this, R.drawable.shape_ce35728_r4)
                binding.tvBottom.setOnClickListener { v ->
                    presenter.queryStAccountType(false)
                    exitFullscreen()
                    AnalyticsTracker2.instance.trackEvent("livestream_go_live_button")
                }
                binding.includeFull.tvBottom.setOnClickListener { v ->
                    presenter.queryStAccountType(false)
                    exitFullscreen()
                    AnalyticsTracker2.instance.trackEvent("livestream_go_live_button")
                }

            } else {
                binding.tvBottomTextTip.text = getString(R.string.enjoy_your_investing_journey)
                binding.includeFull.tvBottomTextTip.text =
                    getString(R.string.enjoy_your_investing_journey)
                binding.tvBottom.text = getString(R.string.deposit)
                binding.includeFull.tvBottom.text = getString(R.string.deposit)
                binding.tvBottom.background =
                    ContextCompat.getDrawable(this, R.drawable.shape_ce35728_r4)
                binding.includeFull.tvBottom.background =
                    ContextCompat.getDrawable(this, R.drawable.shape_ce35728_r4)
                binding.tvBottom.setOnClickListener { v ->
                    exitFullscreen()
                    startActivity(Intent(this, DepositStep1Activity::class.java))
                    AnalyticsTracker2.instance.trackEvent("livestream_deposit_button")
                }
                binding.includeFull.tvBottom.setOnClickListener { v ->
                    exitFullscreen()
                    startActivity(Intent(this, DepositStep1Activity::class.java))
                    AnalyticsTracker2.instance.trackEvent("livestream_deposit_button")
                }
            }
        }
    }

    /**
     * An empty share text is replaced with a fixed default message before sharing.
     */
    private fun shareLive() {
        val intentShare = Intent(Intent.ACTION_SEND)
        intentShare.setType("text/plain")
        if (shareText.isEmpty()) {
            shareText =
                "Fire away!\n Join our live stream & ask us anything about the markets, Example Trading App, promotions or even the weather! \n Download Example Trading App: https://share.example/download"
        }
        intentShare.putExtra(Intent.EXTRA_TEXT, shareText)
        // Started for result with code 1000, so onActivityResult can apply fullscreen again after
        // the share sheet closes.
        startActivityForResult(intentShare, 1000)
        AnalyticsTracker2.instance.trackEvent("livestream_share_button_click")
    }

    /**
     * Holds the activity only weakly, so delayed messages such as the 5-second poll don't keep a
     * finished activity in memory. It runs on the main looper, so views can be changed in
     * handleMessage.
     */
    private class ActivityHandler(
        private val activityRef: WeakReference<LivingPLayerActivity>
    ) : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Messages that arrive after the activity has been collected are dropped.
            val activity = activityRef.get() ?: return
            when (msg.what) {
                0 -> {
                    activity.scheduleVideoResize()
                }

                // Each poll queues the next one, and clearing the handler queue is the only thing
                // that stops the cycle.
                1 -> {
                    activity.presenter.getWatchCount(activity.channelId)
                    activity.uiHandler.sendEmptyMessageDelayed(1, 5000)
                }

                // Refreshes the whole list after any add or delete, then scrolls to the last item
                // on the list's next frame. With no adapter the position is 0.
                2 -> {
                    activity.chatAdapter?.notifyDataSetChanged()
                    activity.binding.rvMessage.post()
                    {
                        activity.binding.rvMessage.scrollToPosition(
                            ((activity.chatAdapter?.itemCount
                                ?: 1) - 1)
                        )
                    }
                }


            }
        }
    }
}
