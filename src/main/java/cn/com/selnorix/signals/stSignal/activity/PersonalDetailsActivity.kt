/*
 * Shows a profile screen for one followed signal, with tabbed detail fragments and in-place
 * editing of the avatar and nickname. readIntentExtras reads the extras and joins the event bus,
 * initViews shows the cached avatar and builds the tabs, bindListeners wires taps and fragment
 * callbacks, and observeViewModel applies results from PersonalDetailsViewModel. A new avatar goes
 * from a permission check to the picker popup, then a camera or gallery callback, then
 * viewModel.updateAvatar, and back through avatarData into updatePhoto. The fragment callbacks in
 * bindListeners attach only if setupTabs has already set detailFragment.
 */
package cn.com.selnorix.signals.stSignal.activity

import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.View
import androidx.activity.viewModels
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import cn.com.selnorix.R
import cn.com.selnorix.common.base.DataEvent
import cn.com.selnorix.common.base.mvvm.BaseMvvmActivity
import cn.com.selnorix.signals.activity.EditNicknameActivity
import cn.com.selnorix.signals.stSignal.model.STSignalFollowItemBean
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import org.greenrobot.eventbus.ThreadMode
import unnamed.AppComponent
import unnamed.AppEventBus
import unnamed.EventSubscribe
import unnamed.ImageDataSource
import unnamed.ImageLoadListener
import unnamed.ImageLoader
import unnamed.ImageTarget
import unnamed.InvestedFragment
import unnamed.LoadError
import unnamed.PermissionUtils
import unnamed.PersonalDetailsBinding
import unnamed.PersonalDetailsViewModel
import unnamed.PersonalInfoFragment
import unnamed.PhotoPickerHelper
import unnamed.PickerPopup
import unnamed.PreferenceHelper
import unnamed.ProjectionFragment
import unnamed.ScreenUtils
import unnamed.StartActivityForResultContract
import unnamed.StrategyOverviewFragment
import unnamed.ToastUtils
import unnamed.UserSession
import unnamed.normalizePath
import unnamed.setDebouncedClick
import unnamed.setupTabLayout
import unnamed.setupViewPager

class PersonalDetailsActivity : BaseMvvmActivity<PersonalDetailsBinding, PersonalDetailsViewModel>() {
    private val viewModel by viewModels<PersonalDetailsViewModel>()
    /**
     * Created on first use; initViews sets its dismiss listener, so it already exists before any
     * tap.
     */
    private val pickerPopup: PickerPopup by lazy {
        PickerPopup(this)
    }
    /**
     * Set from the "ADD_FOLLOW_DATA" extra; when the extra is absent it stays null, the nickname
     * shows blank and an empty signalId is sent to the refreshes.
     */
    var followItem: STSignalFollowItemBean? = null
    /**
     * Defaults to true when the intent lacks "ST_PROFILE"; picks the three-tab layout and turns on
     * the refreshes.
     */
    var stProfileMode = false
    /**
     * Holds the latest URL from detail data or the normalized compressed path of a picked image.
     */
    private var avatarUrl: String? = null
    private var detailFragment: PersonalInfoFragment? = null
    /**
     * Passed to PersonalInfoFragment only when setupTabs creates it; the event handler below
     * changes this field alone.
     */
    private var verifiedStatus: String? = null

    override fun getLayoutId(): Int = R.layout.activity_personal_details

    override fun createViewModel(): PersonalDetailsViewModel = viewModel

    override fun readIntentExtras() {
        // Registration is checked first, so a repeat call does not register the activity twice.
        if (!AppEventBus.getInstance().isRegistered(this)) {
            AppEventBus.getInstance().register(this)
        }
        if (intent.getSerializableExtra("ADD_FOLLOW_DATA") != null) {
            followItem = intent.getSerializableExtra("ADD_FOLLOW_DATA") as STSignalFollowItemBean
        }
        stProfileMode = intent.getBooleanExtra("ST_PROFILE", true)
        verifiedStatus = intent?.getStringExtra("IS_VERIFIED")
    }

    override fun initViews() {
        binding.titleBar.titleText.text = ""

        binding.editAvatarButton.visibility = View.VISIBLE
        // Restores full opacity when the popup closes, undoing the 0.2 dimming set in
        // openImagePicker.
        pickerPopup.setOnDismissListener { ScreenUtils.setBackgroundAlpha(this, 1f) }

        // Shows the session's stored avatar right away, before the view model delivers detail
        // data.
        ImageLoader.loadAvatar(this, UserSession.getAvatarUrl(), binding.avatarImage)
        binding.nicknameText.text = followItem?.nickname

        setupTabs()
    }

    override fun bindListeners() {
        binding.titleBar.backButton.setDebouncedClick {
            setResult(RESULT_CANCELED)
            finish()
        }

        binding.nicknameText.setDebouncedClick {
            val nickname = binding.nicknameText.text.toString().trim()
            // Sends the trimmed current nickname; the edited value comes back through
            // nicknameLauncher.
            nicknameLauncher.launch(EditNicknameActivity.start(this, nickname = nickname))
        }

        binding.avatarImage.setDebouncedClick {
            // Without the permissions the tap asks for them as request 85; after a grant,
            // onRequestPermissionsResult opens the picker.
            if (PermissionUtils.hasPermissions(this, PhotoPickerHelper.requiredPermissions())) {
                openImagePicker()
            } else {
                ActivityCompat.requestPermissions(this, PhotoPickerHelper.requiredPermissions(), 85)
            }
        }

        // Same permission-then-picker flow as tapping the avatar itself.
        binding.editAvatarButton.setDebouncedClick {
            if (PermissionUtils.hasPermissions(this, PhotoPickerHelper.requiredPermissions())) {
                openImagePicker()
            } else {
                ActivityCompat.requestPermissions(this, PhotoPickerHelper.requiredPermissions(), 85)
            }
        }

        // A refresh from the info tab reloads only in ST mode.
        detailFragment?.setOnRefreshListener {
            if (stProfileMode) {
                viewModel.refreshFollow(followItem?.signalId ?: "")
            }
        }

        detailFragment?.setOnNicknameChanged { nickname ->
            binding.nicknameText.text = nickname
        }

        detailFragment?.setOnAvatarChanged { url ->
            updatePhoto(url)
        }
    }

    override fun observeViewModel() {
        // The payload is not used here; applyFollowInfo reads the current LiveData value itself.
        viewModel.detailData().observe(this) { data ->
            applyFollowInfo()
            dismissLoadingDialog()
        }

        viewModel.errorData().observe(this) { error ->
            ToastUtils.show(error)
            dismissLoadingDialog()
        }

        // Other screens learn of the reconnect through the "show_detail_reconnect" post.
        viewModel.reconnectData().observe(this) {
            AppEventBus.getInstance().post("show_detail_reconnect")
            dismissLoadingDialog()
        }

        // A saved nickname is written to the stored account setting, shown in the header, pushed
        // to the info tab and announced as "change_name".
        viewModel.nicknameData().observe(this) { nickname ->
            val setting = AppComponent.getInstance().accountSetting
            setting.nickname = nickname
            AppComponent.getInstance().database.accountSettingDao().update(setting)
            binding.nicknameText.text = nickname
            detailFragment?.refreshData()
            AppEventBus.getInstance().post("change_name")
        }

        viewModel.avatarData().observe(this) { url ->
            updatePhoto(url)
        }
    }

    /**
     * Refetches every time the screen resumes, including on return from the nickname editor.
     */
    override fun onResumeRefresh() {
        if (stProfileMode) {
            viewModel.refreshFollow(followItem?.signalId ?: "")
        }
    }

    private fun applyFollowInfo() {
        // Does nothing until detail data has arrived.
        val data = viewModel.detailData().value ?: return
        ImageLoader.loadAvatarWithPlaceholder(this, data.profilePictureUrl, binding.avatarImage, R.mipmap.ic_launcher)
        avatarUrl = data.profilePictureUrl
        binding.nicknameText.text = data.nickname
        // A null followed flag is stored as false and a null account level as -1.
        followItem?.followed = data.followed ?: false
        followItem?.watched = data.watched
        // The ids are converted with toString, so a null id is stored as the text "null".
        followItem?.followPortfolioId = data.followPortFolioId.toString()
        followItem?.masterPortFolioId = data.masterPortFolioId.toString()
        followItem?.nickname = data.nickname.toString()
        followItem?.signalId = data.signalId.toString()
        followItem?.accountLevel = data.accountLevel ?: -1
        // Matches when the viewer's account id equals the signal id, and also when both are null;
        // the edit button is then shown again and the popup's dismiss listener reset.
        if (followItem?.accId == followItem?.signalId) {
            binding.editAvatarButton.visibility = View.VISIBLE
            pickerPopup.setOnDismissListener { ScreenUtils.setBackgroundAlpha(this, 1f) }
        }
    }

    private fun setupTabs() {
        val fragments = arrayListOf<Fragment>()
        val titles = arrayListOf<String>()

        // Outside ST mode there is an info tab, plus a projection tab only when the
        // "show_st_entrance" preference is true.
        if (!stProfileMode) {
            detailFragment = PersonalInfoFragment.newInstance(true, followItem, false, verifiedStatus)
            fragments.add(detailFragment!!)
            titles.add(getString(R.string.info))

            if (PreferenceHelper.getBoolean("show_st_entrance", false)) {
                // A null or empty signalId becomes "random" for the projection tab.
                fragments.add(ProjectionFragment.newInstance(followItem?.signalId.orEmpty().ifEmpty { "random" }))
                titles.add(getString(R.string.projection))
            }
        } else {
            // The first argument is true only for the viewer's own profile, using the same id
            // comparison as applyFollowInfo.
            detailFragment = PersonalInfoFragment.newInstance(followItem?.accId == followItem?.signalId, followItem, true, verifiedStatus)
            fragments.add(detailFragment!!)
            fragments.add(StrategyOverviewFragment.newInstance(followItem?.signalId ?: ""))
            fragments.add(InvestedFragment.newInstance(UserSession.getUserId()))
            // Titles are added in the same order as the fragments above, so each tab index gets
            // its own title.
            titles.add(getString(R.string.info))
            titles.add(getString(R.string.overview))
            titles.add(getString(R.string.invested))
        }

        binding.viewPager.setupViewPager(
            fragments,
            titles,
            supportFragmentManager,
            this
        )
        binding.tabLayout.setupTabLayout(
            binding.viewPager,
            titles
        )
    }

    private fun openImagePicker() {
        // Runs from a message posted to rootLayout, after the current tap or permission callback
        // has returned.
        binding.rootLayout.post {
            pickerPopup.setItems(
                arrayListOf(getString(R.string.camera), getString(R.string.photo_library)),
                getString(R.string.add_picture_from),
                1
            ).setListener(object : PickerPopup.OnPickListener {
                override fun onPick(position: Int) {
                    // Position 0 is the camera because it is listed first in the items above;
                    // every other position opens the gallery.
                    if (position == 0) {
                        PhotoPickerHelper.openCamera(this@PersonalDetailsActivity, cameraCallback)
                    } else {
                        PhotoPickerHelper.openGallery(this@PersonalDetailsActivity, galleryCallback)
                    }
                }
            }).showAtLocation(binding.rootLayout, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)
            // Dims the activity behind the popup; the dismiss listener sets the alpha back to 1.
            ScreenUtils.setBackgroundAlpha(this, 0.2f)
        }
    }

    private val cameraCallback = object : OnResultCallbackListener<LocalMedia> {
        override fun onResult(result: ArrayList<LocalMedia>?) {
            // A null or empty result is ignored, and cancelling does nothing.
            if (result != null && result.isNotEmpty()) {
                applyCompressedPath(result)
            }
        }

        override fun onCancel() {}
    }

    /**
     * Only the first item's compressed path is used; with no path, an empty string is sent to
     * updateAvatar.
     */
    private fun applyCompressedPath(selectList: ArrayList<LocalMedia>?) {
        val compressPath = selectList?.getOrNull(0)?.compressPath
        avatarUrl = compressPath.normalizePath()
        // The server's answer comes back through avatarData and reaches updatePhoto.
        viewModel.updateAvatar(avatarUrl ?: "")
    }

    /**
     * Saves the new URL in the stored account setting, clears the picker cache and reloads the
     * avatar image.
     */
    private fun updatePhoto(url: String?) {
        val setting = AppComponent.getInstance().accountSetting
        setting.avatarUrl = url
        AppComponent.getInstance().database.accountSettingDao().update(setting)
        PhotoPickerHelper.clearCache(this)
        ImageLoader.loadAvatarWithListener(this, url, binding.avatarImage, object : ImageLoadListener<Drawable> {
            override fun onLoadFailed(e: LoadError?, model: Any?, target: ImageTarget<Drawable>?, isFirstResource: Boolean): Boolean {
                // Whether the load succeeds or fails, the loading dialog is closed.
                dismissLoadingDialog()
                return false
            }

            override fun onResourceReady(resource: Drawable, model: Any?, target: ImageTarget<Drawable>?, dataSource: ImageDataSource?, isFirstResource: Boolean): Boolean {
                dismissLoadingDialog()
                return false
            }
        })
        // Posted right after the load starts, without waiting for it to finish.
        AppEventBus.getInstance().post("change_photo")
    }

    private val galleryCallback = object : OnResultCallbackListener<LocalMedia> {
        override fun onResult(result: ArrayList<LocalMedia>?) {
            if (result != null && result.isNotEmpty()) {
                applyCompressedPath(result)
            }
        }

        override fun onCancel() {}
    }

    /**
     * Acts only on result code 1; if the "nickname" extra is missing, the header's current text is
     * sent back unchanged, together with the info tab's verified status.
     */
    private val nicknameLauncher = registerForActivityResult(StartActivityForResultContract()) { result ->
        if (result.resultCode == 1) {
            val nickname = result?.data?.getStringExtra("nickname") ?: binding.nicknameText.text.toString()
            val status = detailFragment?.currentVerifiedStatus().orEmpty()
            viewModel.updateProfile(nickname, status)
        }
    }

    @EventSubscribe(threadMode = ThreadMode.MAIN)
    fun onDataEvent(dataEvent: DataEvent) {
        // Events with any other tag are ignored; the stored status is only read when the info tab
        // is created.
        if (dataEvent.tag == "update_verified_status") {
            verifiedStatus = dataEvent.data.toString()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Request for the photo picker permissions; reopen the picker once all are granted
        if (requestCode == 85) {
            // A toast appears if any permission was denied; with an empty grantResults array, as
            // when the request is interrupted, any() is false and the picker opens.
            if (grantResults.any { it != PackageManager.PERMISSION_GRANTED }) {
                ToastUtils.show(getString(R.string.please_give_us_settings))
            } else {
                openImagePicker()
            }
        }
    }
}
