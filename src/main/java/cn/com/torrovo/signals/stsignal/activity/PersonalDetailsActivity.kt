/*
 * Shows the signed-in user's avatar and nickname and lets the user change both, with tabs that
 * depend on whether the account is a signal account. Profile values are first read from
 * UserSession. After that, results from the view model arrive as DataEvent objects on eventFlow
 * and are applied only while the screen is at least STARTED. A new avatar comes from the camera or
 * the photo library after permissions are granted. A new nickname comes back from
 * EditNicknameActivity. Both changes are uploaded through the view model, written to UserSession
 * and announced over EventBus with a plain string.
 */
package cn.com.torrovo.signals.stsignal.activity

import android.Manifest
import android.net.Uri
import android.os.Bundle
import androidx.activity.result.ActivityResult
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import cn.com.torrovo.R
import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import cn.com.torrovo.data.strategy.StSignalInfoData
import cn.com.torrovo.signals.stsignal.fragment.SignalInfoFragmentMain
import cn.com.torrovo.signals.stsignal.fragment.StStrategyDetailsOverviewFragment
import cn.com.torrovo.signals.stsignal.fragment.StStrategyDetailsPortfolioFragment
import cn.com.torrovo.signals.stsignal.viewmodel.PersonalDetailsViewModel
import cn.com.torrovo.widget.dialog.BottomSelectListDialog
import com.brand.config.R.mipmap
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import unnamed.UserSession
import unnamed.ActivityPersonalDetailsBinding
import unnamed.AppConfig
import org.greenrobot.eventbus.EventBus
import unnamed.ImageLoader
import com.bumptech.glide.request.RequestOptions
import unnamed.IndicatorStyle
import unnamed.PermissionDispatcher
import unnamed.PhotoPicker
import unnamed.UriUtils
import unnamed.TabHelper
import unnamed.clicks
import unnamed.ifNull
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.result.ActivityResultLauncher

class PersonalDetailsActivity : BaseMvvmActivity<ActivityPersonalDetailsBinding, PersonalDetailsViewModel>() {
    /**
     * The intent extra is read only on first access, through the verifiedStatus delegate declared
     * further down.
     */
    private val verifiedStatusLazy = lazy { readVerifiedExtra() }
    override fun onRestoreData(savedInstanceState: Bundle?) {
        super.onRestoreData(savedInstanceState)
        viewModel.setVerifiedStatus(verifiedStatus)
    }
    override fun initView() {
        ImageLoader.loadImage(
            this,
            UserSession.getUserPic(),
            binding.ivAvatar,
            RequestOptions().placeholder(mipmap.ic_launcher).error(mipmap.ic_launcher)
        )
        binding.tvNickname.text = UserSession.getUserNick()
        setupTabs()
    }

    /**
     * The session is updated before the image reload and the "change_photo" broadcast, so any
     * listener that reads UserSession in response already sees the new picture.
     */
    fun updateAvatar(pic: String) {
        UserSession.setUserPic(pic)
        ImageLoader.loadImage(this@PersonalDetailsActivity, pic, binding.ivAvatar)
        EventBus.getDefault().post("change_photo")
    }

    override fun onInitListener() {
        lifecycleScope.launch {
            viewModel.eventFlow
                .flowWithLifecycle(lifecycle, Lifecycle.State.STARTED)
                .collectLatest { event ->
                    val dataEvent = event as? DataEvent ?: return@collectLatest
                    // Tags not listed here are ignored.
                    when (dataEvent.tag) {
                        "EVENT_ST_USER_INFO" -> applyUserInfo(dataEvent.data as? StSignalInfoData)
                        "EVENT_UPDATE_AVATAR" -> updateAvatar(dataEvent.data.toString())
                        "EVENT_UPDATE_NICKNAME" -> {
                            // The nickname is stored in the session, shown on screen and then
                            // broadcast as "change_name", following the same order used in
                            // updateAvatar.
                            UserSession.setUserNick(dataEvent.data.toString())
                            binding.tvNickname.text = dataEvent.data.toString()
                            EventBus.getDefault().post("change_name")
                        }
                    }
                }
        }
    }

    fun setupTabs() {
        // A signal account gets three tabs: info, strategy overview and portfolio, the last two
        // keyed by the session's strategy id. Any other account gets only the info tab.
        if (UserSession.isSignalAccount()) {
            val fragmentList = arrayListOf<Fragment>(
                SignalInfoFragmentMain.createFragment(),
                StStrategyDetailsOverviewFragment.newInstance(UserSession.getStrategyId()),
                StStrategyDetailsPortfolioFragment.newInstance(UserSession.getStrategyId().ifNull(), true),
            )
            val tabTitleList = arrayListOf(
                getString(R.string.info),
                getString(R.string.overview),
                getString(R.string.invested),
            )
            // Swiping is disabled, so pages change only when a tab is tapped.
            binding.viewPager2.isUserInputEnabled = false
            TabHelper.setupViewPager(
                binding.viewPager2,
                fragmentList,
                tabTitleList,
                supportFragmentManager,
                this
            )
            TabHelper.bindTabLayout(
                binding.tabLayout,
                binding.viewPager2,
                tabTitleList,
                IndicatorStyle.LINE_INDICATOR
            )
        } else {
            val fragmentList = arrayListOf<Fragment>().apply {
                add(SignalInfoFragmentMain.createFragment())
            }
            val tabTitleList = arrayListOf(
                getString(R.string.info),
            )
            binding.viewPager2.isUserInputEnabled = false
            TabHelper.setupViewPager(
                binding.viewPager2,
                fragmentList,
                tabTitleList,
                supportFragmentManager,
                this
            )
            TabHelper.bindTabLayout(
                binding.tabLayout,
                binding.viewPager2,
                tabTitleList,
                IndicatorStyle.LINE_INDICATOR
            )

        }
    }

    /**
     * Signal info is requested only for signal accounts. The audit status is fetched only when the
     * intent supplied no verified status, for example when the extra is missing or is an empty or
     * blank string.
     */
    override fun initData2() {
        if (UserSession.isSignalAccount()) {
            viewModel.getSignalInfoApi()
        }
        if (verifiedStatus.isNullOrBlank()) {
            viewModel.getAuditStatus()
        }
    }

    private val verifiedStatus: String? by verifiedStatusLazy
    /**
     * The launcher is registered as a property initializer so that registration happens during
     * construction, before the activity reaches STARTED. A null uri, for example from a cancelled
     * pick, or a stream that cannot be opened means nothing is uploaded.
     */
    private val pickImageLauncher: ActivityResultLauncher<String> =
        PhotoPicker.registerPickImage(this) { uri ->
            lifecycleScope.launch {
                uri?.let { UriUtils.openInputStream(it) }?.let { ins ->
                    viewModel.updateAvatarApi(ins)
                }
            }
        }
    /**
     * The photo uri is created on first use and then kept, so every camera capture writes to the
     * same uri.
     */
    private val photoUriLazy = lazy { PhotoPicker.createPhotoUri(this) }
    private val photoUri: Uri? by photoUriLazy
    private val cameraLauncher: ActivityResultLauncher<Uri?> =
        PhotoPicker.registerTakePicture(this) { success ->
            if (!success) return@registerTakePicture
            photoUri?.let { currentUri ->
                lifecycleScope.launch {
                    UriUtils.openInputStream(currentUri)?.let { ins ->
                        viewModel.updateAvatarApi(ins)
                    }
                }
            }
        }
    private val nicknameLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode == 1) {
                val data = result.data
                var nickname = binding.tvNickname.text.toString()
                if (data != null && data.getStringExtra("nickname") != null) {
                    nickname = data.getStringExtra("nickname") ?: ""
                }
                viewModel.userformUpdateApi(nickname, viewModel.signContent)
            }
        }
    /**
     * The dialog is built once on first use and the same instance is shown each time afterward.
     */
    private val selectDialogLazy = lazy {
        BottomSelectListDialog.Builder(this@PersonalDetailsActivity)
            .setTitle(getString(R.string.add_picture_from))
            .setDataList(
                arrayListOf(getString(R.string.camera), getString(R.string.photo_library))
            )
            .setItemType(1)
            .setOnItemClickListener { type ->
                // 0: camera, otherwise: photo library
                if (type == 0) {
                    // The camera writes into photoUri, and the capture callback then reads from
                    // that same uri for the upload.
                    cameraLauncher.launch(photoUri)
                } else {
                    PhotoPicker.launchPickImage(pickImageLauncher)
                }
            }
            .build()
    }
    val selectDialog: BottomSelectListDialog by selectDialogLazy

    fun showSelectDialog() {
        selectDialog.show()
    }

    /**
     * If signalInfo is null, the image is loaded with a null url, falling back to the launcher
     * icon, and the nickname text is cleared.
     */
    fun applyUserInfo(signalInfo: StSignalInfoData?) {
        ImageLoader.loadImage(
            this,
            signalInfo?.profilePictureUrl,
            binding.ivAvatar,
            mipmap.ic_launcher
        )
        binding.tvNickname.text = signalInfo?.nickname
    }

    /**
     * 读取 Intent 传入的验证状态。
     */
    private fun readVerifiedExtra(): String? =
        intent?.getStringExtra("IS_VERIFIED")


    override fun onAfterInit() {
        // The trimmed nickname on screen is passed as the starting value for the edit screen, and
        // the result is handled by nicknameLauncher.
        binding.tvNickname.clicks {
            nicknameLauncher.launch(
                EditNicknameActivity.IntentFactory.createIntent(
                    context = this,
                    nickname = binding.tvNickname.text.toString().trim(),
                )
            )
        }
        binding.ivAvatar.clicks {
            // Storage and camera permissions are requested together, and the picture source dialog
            // opens only if the request succeeds.
            PermissionDispatcher.request(
                this,
                arrayOf(
                    *AppConfig.getStoragePermissions(),
                    Manifest.permission.CAMERA
                )
            ) { success ->
                if (!success) return@request
                showSelectDialog()
            }
        }
    }
}
