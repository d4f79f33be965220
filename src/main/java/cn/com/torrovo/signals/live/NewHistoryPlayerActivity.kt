/*
 * Plays a recorded stream from a playback URL alongside a chat list, like button and view counter,
 * with LiveViewModel holding all shared state. onRestoreData copies the launching intent's extras
 * into the view model, logs a page view, starts the event collector and the periodic watch count
 * event. initView and onAfterInit build the chat list, the player and every button and video view
 * callback, and onInitListener binds LiveData results back onto the views. onResume, onPause and
 * onDestroy register the viewer, tell the backend the viewer left, and release the player and
 * socket.
 */
package cn.com.torrovo.signals.live

import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import cn.com.torrovo.R
import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import cn.com.torrovo.common.view.WrapContentLinearLayoutManager
import cn.com.torrovo.page.MessageAttributes
import cn.com.torrovo.page.MessageData
import cn.com.torrovo.page.user.login.LoginActivity
import cn.com.torrovo.signals.live.history.base.PlayerConfig
import cn.com.torrovo.signals.live.history.view.NormalVideoView
import cn.com.torrovo.signals.model.LiveViewModel
import cn.com.torrovo.util.GsonUtil
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import unnamed.AnalyticsTracker
import unnamed.MessageAdapter
import org.greenrobot.eventbus.EventBus
import unnamed.LiveActivityBinding
import unnamed.StatusBarHelper
import unnamed.NumberFormatUtils
import unnamed.StringUtils
import unnamed.ToastUtils
import unnamed.UserSession
import unnamed.ViewClickUtils

class NewHistoryPlayerActivity : BaseMvvmActivity<LiveActivityBinding, LiveViewModel>() {

    /**
     * Null until setupChatList runs; every later use is null-safe, and the fallback itemCount of 1
     * turns the scroll target into position 0.
     */
    private var chatAdapter: MessageAdapter? = null

    /**
     * Built lazily on the first chat tap and then reused, so the isShowing check in onMessageClick
     * sees the same dialog each time.
     */
    private val inputDialog: InputTextMsgDialog by lazy { InputTextMsgDialog.Builder(this).build() }

    override fun onRestoreData(savedInstanceState: Bundle?) {
        super.onRestoreData(savedInstanceState)
        viewModel.pageType = LiveViewModel.PageType.NewHistoryPlayer
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON)

        // With no extras the method returns here: the view model keeps its defaults, and no
        // page-view event, event collector or periodic watch count event is started.
        val extras = intent.extras ?: return
        // Missing keys read as 0, 0.0 or the given "" default rather than null.
        viewModel.channelId = extras.getLong("channelId")
        viewModel.roomId = extras.getLong("roomId")
        viewModel.roomArn = extras.getString("roomArn", "")
        viewModel.messageNode = extras.getString("messageNode", "")
        viewModel.playbackUrl = extras.getString("playbackUrl", "")
        viewModel.virtualCount = extras.getLong("virtualCount")
        viewModel.virtualLikeCount = extras.getLong("virtualLikeCount")
        viewModel.liveStatus = extras.getInt("liveStatus")
        viewModel.channel = extras.getString("channel", "")
        // initView compares these raw values with 16 and 9; a missing key reads as 0.0, which
        // hides the chat toggles.
        viewModel.originWidth = extras.getDouble("width")
        viewModel.originHeight = extras.getDouble("height")
        viewModel.shareContent = extras.getString("shareContent", "")

        val sensorsData = Bundle().apply {
            putString("page_name", viewModel.channel)
        }
        AnalyticsTracker.logEvent("livestream_page_view", sensorsData)

        // Started here, so only a launch with extras collects view model events.
        launchEventCollector()
        viewModel.sendPeriodicWatchCountEvent()
    }

    override fun applyTheme() {
        super.applyTheme()
        hideStatusBar()
    }

    override fun initView() {
        binding.headerInclude.headerExtraView.visibility = View.GONE

        // Chat toggle buttons are only offered for landscape (16:9) streams
        val isNineSixteen = viewModel.originHeight == 9.0 && viewModel.originWidth == 16.0

        // The test is exact equality on the raw extras: width 16.0 and height 9.0 pass, while 1920
        // by 1080 does not, so both buttons and the fullscreen control stay hidden.
        binding.showChatButton.visibility =
            if (isNineSixteen) View.VISIBLE else View.GONE
        binding.videoView.setFullscreenVisible(if (isNineSixteen) View.VISIBLE else View.GONE)
        binding.hideChatButton.visibility =
            if (isNineSixteen) View.VISIBLE else View.GONE

        setupChatList()
        setupPlayer()
    }

    override fun enableBackHandler(): Boolean = true

    override fun onInitListener() {
        viewModel.giveLikeLiveData.observe(this) { count ->
            with(binding.videoView) {
                // Each like result switches the icon to its clicked image and shows the returned
                // count.
                ivLike.setImageResource(R.drawable.img_live_like_click)
                tvLike.text = count.toString()
            }
        }

        viewModel.filterChatContentLiveData.observe(this) { content ->
            val chartData = content?.obj ?: return@observe
            // A chatCode of "0" sends the checked text over the socket as SEND_MESSAGE JSON; any
            // other code shows chatContent as a toast. With no socket the message is dropped.
            if (chartData.chatCode == "0") {
                val gson = GsonUtil.getGson()
                viewModel.socket?.send(
                    gson.toJson(
                        MessageData(
                            "",
                            chartData.chatId,
                            "SEND_MESSAGE",
                            chartData.chatContent,
                            MessageAttributes("", "")
                        )
                    )
                )
            } else {
                ToastUtils.showToast(chartData.chatContent)
            }
        }

        viewModel.refreshChatListLiveData.observe(this) {
            if (viewModel.messageList.isNotEmpty()) {
                binding.chatRecycler.visibility = View.VISIBLE
                chatAdapter?.notifyDataSetChanged()
                // Posted so the scroll runs after the list has laid out its new rows: with 5 items
                // it goes to position 4.
                binding.chatRecycler.post {
                    binding.chatRecycler.scrollToPosition(
                        (chatAdapter?.itemCount ?: 1) - 1
                    )
                }
            } else {
                binding.chatRecycler.visibility = View.GONE
            }
        }

        viewModel.liveInfoLiveData.observe(this) { info ->
            info ?: return@observe
            // Local helper: 1200 becomes "1200 " followed by the live_views string.
            fun Int.toScreenText(): String =
                "$this ${getString(R.string.live_views)}"

            val views = NumberFormatUtils.toIntOrDefault(info.virtualCount).toScreenText()
            val likes = NumberFormatUtils.toIntOrDefault(info.virtualLikeCount).toString()

            binding.viewsText.text = views
            binding.headerInclude.tvViews.text = views
            binding.videoView.tvLike.text = StringUtils.ifNull(likes)
        }

        // Requested once the observers above are registered.
        viewModel.getChatRecordApi()

    }

    override fun shouldFitSystemWindows(): Boolean = false

    override fun onBackPressedHandled() {
        super.onBackPressedHandled()
        binding.videoView.onBackPressed()
    }

    /**
     * Any returning result, including the share chooser started with request code 1000, takes the
     * video view out of fullscreen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (binding.videoView.isFullScreen) {
            binding.videoView.setFullscreen(false)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Reapplies the transparent status bar after a configuration change such as rotation.
        StatusBarHelper.setStatusBarTransparent(window)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarHelper.setStatusBarTransparent(window)
    }

    override fun onDestroy() {
        // Releases the player before the base class tears down, then tells EventBus listeners the
        // room was left.
        binding.videoView.release()
        EventBus.getDefault().post("live_room_exit")
        // 1000 is the WebSocket normal-closure code.
        viewModel.socket?.close(1000, "123")
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Runs on every pause; onResume re-registers the viewer, so each pause and resume pair is
        // one leave and one rejoin.
        viewModel.exitLiveApi()
        binding.videoView.pause()
    }

    override fun onResume() {
        super.onResume()
        viewModel.addAwsWatcherUserApi()
    }

    private fun setupChatList() {
        chatAdapter = MessageAdapter(this, viewModel.messageList)
        with(binding.chatRecycler) {
            // stackFromEnd keeps a short chat list against the bottom edge, and a null
            // itemAnimator turns off change animations.
            layoutManager = WrapContentLinearLayoutManager(this@NewHistoryPlayerActivity)
                .apply { stackFromEnd = true }
            adapter = chatAdapter
            setHasFixedSize(true)
            itemAnimator = null
        }
    }

    override fun onAfterInit() {
        binding.videoView.apply {
            // Both branches hide showChatButton and scroll the chat to its last row. Leaving
            // fullscreen shows the title bar and hides the header; entering fullscreen does the
            // reverse and also hides hideChatButton.
            setOnFullScreenChangeListener { isFullScreen ->
                binding.showChatButton.visibility = View.GONE
                if (!isFullScreen) {
                    binding.titleBar.visibility = View.VISIBLE
                    binding.headerInclude.root.visibility = View.GONE
                    binding.chatRecycler.post {
                        binding.chatRecycler.scrollToPosition((chatAdapter?.itemCount ?: 1) - 1)
                    }
                } else {
                    binding.titleBar.visibility = View.GONE
                    binding.headerInclude.root.visibility = View.VISIBLE
                    binding.hideChatButton.visibility = View.GONE
                    binding.chatRecycler.post {
                        binding.chatRecycler.scrollToPosition((chatAdapter?.itemCount ?: 1) - 1)
                    }
                }
            }

            setOnShareListener(object : NormalVideoView.OnShareListener {
                override fun onShare() {
                    ViewClickUtils.runDelayed {
                        val shareIntent = Intent(Intent.ACTION_SEND).apply {
                            type = "text/plain"
                            // An empty share text falls back to the living_share_content string,
                            // which is stored in the view model and reused for later shares.
                            if (TextUtils.isEmpty(viewModel.shareContent)) {
                                viewModel.shareContent = getString(com.brand.config.R.string.living_share_content)
                            }
                            putExtra(Intent.EXTRA_TEXT, viewModel.shareContent)
                        }
                        // Request code 1000 lands in onActivityResult, which leaves fullscreen.
                        startActivityForResult(shareIntent, 1000)
                        AnalyticsTracker.logEvent("livestream_share_button_click")
                    }
                }
            })

            setOnMessageVisibleListener(object : NormalVideoView.OnMessageVisibleListener {
                override fun onMessageVisibleChanged(visible: Boolean) {
                    ViewClickUtils.runDelayed {
                        if (visible) {
                            binding.chatRecycler.visibility = View.VISIBLE
                        } else {
                            binding.chatRecycler.visibility = View.GONE
                        }
                    }
                }
            })

            setMessageListener(object : NormalVideoView.OnMessageListener {
                override fun onMessageClick() {
                    ViewClickUtils.runDelayed {
                        // Users who are not logged in are sent to the login screen and never see
                        // the input dialog.
                        if (!UserSession.isLoggedIn()) {
                            openActivity(LoginActivity::class.java)
                            return@runDelayed
                        }

                        // A second tap while the dialog is open does nothing, so the listener is
                        // not replaced mid-input.
                        if (inputDialog.isShowing()) {
                            return@runDelayed
                        }

                        inputDialog.setOnTextSendListener(object : InputTextMsgDialog.OnTextSendListener {
                            override fun onTextSend(text: String?) {
                                // Blank or null text is ignored; other text goes to the filter
                                // API, whose answer arrives in filterChatContentLiveData.
                                if (!text.isNullOrBlank()) {
                                    viewModel.filterChatContentApi(text)
                                }
                            }
                        })

                        inputDialog.show()
                    }
                }
            })

            setOnLikeListener(object: NormalVideoView.OnLikeListener{
                override fun onLike() {
                    val params = Bundle().apply {
                        putString("like_button", "like button")
                    }
                    AnalyticsTracker.logEvent("livestream_like_button_click", params)
                    // The heart animation plays at once, and the API is asked for one like per
                    // tap.
                    binding.likeView.addHeart(ContextCompat.getColor(this@NewHistoryPlayerActivity, R.color.ce35728))
                    viewModel.giveLikesApi(1)
                }
            })
        }

        // Goes through the video view's back handling, the same as the header back button.
        binding.playButton.setOnClickListener { view ->
            binding.videoView.onBackPressed()
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }
        
        binding.headerInclude.btnBack.setOnClickListener { view ->
            binding.videoView.onBackPressed()
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }

        // Hides only the two toggle buttons and leaves the chat list as it is.
        binding.hideChatButton.setOnClickListener { view ->
            binding.showChatButton.visibility = View.GONE
            binding.hideChatButton.visibility = View.GONE
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }

        // Enters fullscreen; the fullscreen listener above then swaps the title bar and header.
        binding.showChatButton.setOnClickListener { view ->
            binding.showChatButton.visibility = View.GONE
            binding.hideChatButton.visibility = View.GONE
            binding.videoView.setFullscreen(true)
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }

        // Called last, once every listener above is attached.
        binding.videoView.initialize()
    }

    private fun hideStatusBar() {
        window.apply {
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            // The layout flags let content draw under the status bar, which is made transparent,
            // and the screen stays on while this window is shown.
            decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor = Color.TRANSPARENT
            addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    private fun setupPlayer() {
        binding.videoView.setVideoPath(viewModel.playbackUrl)

        // Title, subtitle, cover and callback all come from the view model's defaultPlayerConfig,
        // with the callback created for this activity.
        val config = PlayerConfig.Builder()
            .setTitle(viewModel.defaultPlayerConfig.title())
            .setSubtitle(viewModel.defaultPlayerConfig.subtitle())
            .setCover(viewModel.defaultPlayerConfig.cover())
            .setContext(viewModel.defaultPlayerConfig.createCallback(this))
            .build()

        binding.videoView.setPlayerConfig(config)
    }

    private fun launchEventCollector() {
        lifecycleScope.launch {
            // Collection runs only while the activity is RESUMED and restarts on each resume.
            // collectLatest cancels an unfinished handler when a newer event arrives, and anything
            // other than a DataEvent is skipped.
            viewModel.eventFlow
                .flowWithLifecycle(lifecycle, Lifecycle.State.RESUMED)
                .collectLatest { event ->
                    if (event !is DataEvent) return@collectLatest
                    when (event.tag) {
                        "EVENT_REFRESH_WATCH_COUNT" -> viewModel.getWatchCountApi()
                        "EVENT_REFRESH_CHAT_LIST" -> {
                            // Only the last row is redrawn here, unlike refreshChatListLiveData,
                            // which redraws the whole list; a null adapter makes this target
                            // position 0.
                            chatAdapter?.notifyItemChanged((chatAdapter?.itemCount ?: 1) - 1)
                            binding.chatRecycler.post {
                                binding.chatRecycler.scrollToPosition((chatAdapter?.itemCount ?: 1) - 1)
                            }
                        }
                    }
                }
        }
    }
}
