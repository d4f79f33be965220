/*
 * Lets the user attach up to three image files for one document type, checks each one, uploads
 * them one after another, and then submits the results either as withdrawal proof of address or as
 * an account-opening step. The document type and the withdrawal flag come in as intent extras from
 * start(), and initView sets the screen's texts from them. A file is added through a chain of
 * calls: permission request, then the picker dialog, then camera or gallery, then
 * handleSelectedFile, then updateImageList. Submitting uploads the first item; each upload result
 * in the observer starts the next one until the last is done. Completion observers then finish the
 * screen and post EventBus events.
 */
package cn.com.torrovo.page.user.asicOpenAccount.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.UnderlineSpan
import android.view.View
import androidx.activity.viewModels
import cn.com.torrovo.R
import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import cn.com.torrovo.page.user.asicOpenAccount.viewmodel.OpenAccoAsicViewModel
import cn.com.torrovo.page.user.asicOpenAccount.viewmodel.OpenAsicUploadViewModel
import cn.com.torrovo.page.user.openAccoGuide.lv2.OpenUoloadPreviewActivity
import cn.com.torrovo.widget.dialog.BottomSelectListDialog
import cn.com.torrovo.widget.dialog.CenterActionDialog
import java.io.IOException
import unnamed.UserSession
import unnamed.ActivityStack
import unnamed.AppConfig
import org.greenrobot.eventbus.EventBus
import unnamed.CheckState
import unnamed.FileUtils
import unnamed.LogUtil
import unnamed.OpenAccoAsicUploadBinding
import unnamed.OpenStep
import unnamed.PermissionDispatcher
import unnamed.PhotoPicker
import unnamed.ToastUtils
import unnamed.UploadAdapter
import unnamed.UploadItem
import unnamed.clickNoRepeat
import unnamed.ifNull
import androidx.core.os.bundleOf

class OpenAccoAsicUploadActivity : BaseMvvmActivity<OpenAccoAsicUploadBinding, OpenAsicUploadViewModel>() {

    /**
     * Activity-scoped view model that takes the final submission calls; initView sets its
     * currentStep to STEP_5.
     */
    val asicViewModel: OpenAccoAsicViewModel by viewModels()

    /**
     * Enables the submit button only while at least one real item is selected; updateImageList
     * refreshes its state.
     */
    private val buttonStateController: CheckState = CheckState()
    private val uploadAdapter by lazy { UploadAdapter() }

    /**
     * The take-picture callback reports only success, so the URI created before launching the
     * camera is kept here for that callback to read.
     */
    private var cameraUri: Uri? = null

    /**
     * Set per type in initView; it picks the step code "5-2" or "5-4" and decides whether
     * saveFifthLiveData leads to the POA event or to the result page. UNSPECIFIED leaves it false.
     */
    private var isPoaFlow: Boolean = false

    /**
     * A null URI, such as from a cancelled pick, is ignored.
     */
    private val pickImageLauncher = PhotoPicker.registerPickImage(this) { uri ->
        uri?.let { handleSelectedFile(it) }
    }

    /**
     * An unsuccessful capture adds nothing, even though cameraUri was already created.
     */
    private val cameraLauncher = PhotoPicker.registerTakePicture(this) { success ->
        if (success) {
            cameraUri?.let { handleSelectedFile(it) }
        }
    }

    companion object {
        private const val EXTRA_TYPE = "key_asic_open_fifth_upload_type"
        private const val EXTRA_IS_FROM_WITHDRAW = "key_asic_open_fifth_is_from_withdraw"

        /**
         * Does nothing when context is null; the type travels as its enum name and is parsed back
         * by DocumentType.fromName in uploadType.
         */
        fun start(context: Context?, type: DocumentType, isFromWithdraw: Boolean = false) {
            context?.let {
                val intent = Intent(it, OpenAccoAsicUploadActivity::class.java).apply {
                    putExtra(EXTRA_TYPE, type.name)
                    putExtra(EXTRA_IS_FROM_WITHDRAW, isFromWithdraw)
                }
                it.startActivity(intent)
            }
        }
    }

    private fun openCamera() {
        val uri = PhotoPicker.createPhotoUri(this)
        cameraUri = uri
        cameraLauncher.launch(uri)
    }

    private fun openGallery() {

        PhotoPicker.launchPickImage(pickImageLauncher)
    }

    /**
     * Indices follow the item order built in showImagePickerDialog: 0 is camera and 1 is photo
     * library; any other value is ignored.
     */
    private fun handleSelectType(selectType: Int) {
        when (selectType) {
            0 -> openCamera()
            1 -> openGallery()
        }
    }

    /**
     * Checks run in order: the type must be readable, the type must be allowed, and the size must
     * be within the limit. Each failure shows a one-button dialog and returns without adding the
     * file.
     */
    private fun handleSelectedFile(uri: Uri){
        val permittedTypes: Array<String> = arrayOf("png", "jpg", "jpeg", "bmp")
        var isTypeSupported = false
        var fileType = ""

        // 1. 类型判断
        try {
            // Array.contains matches exactly, so the returned type must equal one of the lowercase
            // entries to pass.
            fileType = FileUtils.getFileType(uri)
            LogUtil.d("fileType: $fileType")
            isTypeSupported = permittedTypes.contains(fileType)
        } catch (e: IOException) {
            e.printStackTrace()
            val dialog = CenterActionDialog.CenterActionDialogBuilder(this@OpenAccoAsicUploadActivity)
                .setTitle(getString(R.string.upload_failed))
                .setContent(getString(R.string.unfortunately_the_files_again))
                .setSingleButton(true)
                .setSingleButtonText(getString(R.string.ok))
                .build()
            dialog.show()
            return
        }

        if (!isTypeSupported) {
            val dialog = CenterActionDialog.CenterActionDialogBuilder(this@OpenAccoAsicUploadActivity)
                .setTitle(getString(R.string.file_type_restriction))
                .setContent(getString(R.string.please_choose_a_format))
                .setSingleButton(true)
                .setSingleButtonText(getString(R.string.ok))
                .build()
            dialog.show()
            return
        }

        // 2. 文件大小判断
        val fileSize = FileUtils.getFileSize(uri)
        // The limit is 15 * 1024 * 1024 = 15,728,640 bytes, and the L makes the product a Long. A
        // file of exactly that size is accepted; one byte more shows the dialog.
        if (fileSize > 15 * 1024 * 1024L) {
            val dialog = CenterActionDialog.CenterActionDialogBuilder(this@OpenAccoAsicUploadActivity)
                .setTitle(getString(R.string.file_size_restriction))
                .setContent(getString(R.string.the_selected_file_exceeds))
                .setSingleButton(true)
                .setSingleButtonText(getString(R.string.ok).ifNull())
                .build()
            dialog.show()
            return
        }

        // 3. 创建 ImageBean
        val imageBean = UploadItem(
            uri = uri,
            fileType = fileType
        )
        // Only uri and fileType are set here, and that uri alone is enough for selectedItems to
        // count the item as real.
        updateImageList(imageBean)
    }

    private fun showImagePickerDialog() {
        // Keep this order in step with handleSelectType, which maps index 0 to camera and 1 to
        // gallery.
        val itemList = listOf(getString(R.string.camera),getString(R.string.photo_library),)
        val dialog = BottomSelectListDialog.Builder(this@OpenAccoAsicUploadActivity)
            .setTitle(getString(R.string.add_picture_from))
            .setDataList(itemList)
            .setItemType(1)
            .setOnItemClickListener { selectType ->
                handleSelectType(selectType)
            }
            .build()

        dialog.show()
        viewModel.sensorsTrackClick("")
    }

    /**
     * Storage permissions and CAMERA are requested together before the picker dialog opens,
     * whichever source is chosen later; a denial shows a toast only.
     */
    private fun requestCameraPermission() {
        val permissions = arrayOf(
            *AppConfig.getStoragePermissions(),
            Manifest.permission.CAMERA
        )
        PermissionDispatcher.request(
            this@OpenAccoAsicUploadActivity,
            *permissions
        ) { allPermissionsGranted ->
            if (allPermissionsGranted) {
                showImagePickerDialog()
            } else {
                ToastUtils.showToast(getString(R.string.please_give_us_settings))
            }
        }
    }


    /**
     * Read lazily on first use; a missing extra becomes an empty string, which is passed to
     * fromName.
     */
    val uploadType: DocumentType by lazy {
        val typeString = intent.getStringExtra(EXTRA_TYPE).orEmpty()
        DocumentType.fromName(typeString)
    }

    val isFromWithdraw: Boolean by lazy {
        intent.getBooleanExtra(EXTRA_IS_FROM_WITHDRAW, false)
    }

    /**
     * Placeholder slots have neither a name nor a uri, so they are left out; an item counts once
     * either of the two is set.
     */
    val selectedItems: List<UploadItem>
        get() = uploadAdapter.data.filter {
            !it.name.isNullOrEmpty() || it.uri != null
        }

    override fun initView() {
        asicViewModel.currentStep = OpenStep.STEP_5

        /**
         * 设置查看样例下划线
         */
        val tvSeeExample = binding.tvSeeExample
        // The builder is empty here, so the underline spans the whole appended string, from 0 to
        // its length.
        val ssb = SpannableStringBuilder()
        val underlineSpan = UnderlineSpan()
        val startIndex = ssb.length
        ssb.append(getString(R.string.see_example))
        val endIndex = ssb.length
        ssb.setSpan(underlineSpan, startIndex, endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        tvSeeExample.text = SpannedString(ssb)

        when (uploadType) {
            DocumentType.PASSPORT -> {
                binding.titleBar.setTitle(getString(R.string.passport))
                binding.itemFirst.setContentText(getString(R.string.at_least_x_months_validity,"3"))
                binding.itemSecond.setContentText(getString(R.string.must_show_full_clearly))
                binding.itemThird.setContentText(getString(R.string.must_show_passport_clearly))
                // The passport, driver's licence and government photo ID types set the POA flow.
                isPoaFlow = true
            }
            DocumentType.DRIVERS_LICENSE -> {
                binding.titleBar.setTitle(getString(R.string.drivers_licence))
                binding.itemFirst.setContentText(getString(R.string.id_must_be_date))
                binding.itemSecond.setContentText(getString(R.string.must_show_full_number))
                binding.itemThird.setVisibility(View.GONE)
                isPoaFlow = true
            }
            DocumentType.GOVERNMENT_PHOTO -> {
                binding.titleBar.setTitle(getString(R.string.government_issued_photo_id))
                binding.tvDescription.setText(getString(R.string.take_a_picture_or_upload))
                binding.itemFirst.setContentText(getString(R.string.national_id))
                binding.itemSecond.setContentText(getString(R.string.state_issued_id))
                binding.itemThird.setContentText(getString(R.string.military_id))
                binding.itemFourth.visibility = View.VISIBLE
                binding.itemFourth.setContentText(getString(R.string.immigration_id))
                isPoaFlow = true
            }
            DocumentType.BANK_STATEMENT -> {
                binding.titleBar.setTitle(getString(R.string.bank_statement))
                binding.tvDescription.setText(getString(R.string.take_a_picture_or_upload))
                binding.itemFirst.setContentText(getString(R.string.bank_statement))
                binding.itemSecond.setContentText(getString(R.string.credit_card_statement))
                binding.itemThird.setVisibility(View.GONE)
                isPoaFlow = false
            }
            DocumentType.UTILITY_BILL -> {
                binding.titleBar.setTitle(getString(R.string.utility_bills))
                binding.tvDescription.setText(getString(R.string.take_a_picture_or_upload))
                binding.itemFirst.setContentText(getString(R.string.utility_bills))
                binding.itemSecond.setContentText(getString(R.string.phone_bill))
                binding.itemThird.setVisibility(View.GONE)
                isPoaFlow = false
            }
            DocumentType.LETTER -> {
                binding.titleBar.setTitle(getString(R.string.letter_issued_by_company))
                binding.tvDescription.setText(getString(R.string.this_document_must_last_x_and_na_the_the,"3"))
                binding.itemFirst.setVisibility(View.GONE)
                binding.itemSecond.setVisibility(View.GONE)
                binding.itemThird.setVisibility(View.GONE)
                isPoaFlow = false
            }
            // Hides the upload area and keeps isPoaFlow at its initial false.
            DocumentType.UNSPECIFIED -> {
                binding.tvDescription.setVisibility(View.GONE)
                binding.itemFirst.setVisibility(View.GONE)
                binding.itemSecond.setVisibility(View.GONE)
                binding.itemThird.setVisibility(View.GONE)
                binding.rvUpload.setVisibility(View.GONE)
                binding.tvHint.setVisibility(View.GONE)
                binding.tvSeeExample.setVisibility(View.GONE)
            }
        }

        binding.rvUpload.adapter = uploadAdapter

        // The adapter is empty at this point, so this shows a single placeholder slot and leaves
        // the button disabled.
        updateImageList()

        buttonStateController
            .initState(selectedItems.isNotEmpty())
            .bindButton(binding.btnSubmit)
            .onClick {
                // The result list and index are reset on every tap so a retry does not append to
                // earlier results. Only the first upload starts here; uploadPhotoLiveData chains
                // the rest.
                viewModel.idDocPathResultList.clear()
                viewModel.currentUploadIndex = 0
                showLoading()
                LogUtil.i("wj","点击提交按钮 --- 开始上传 手动打开loading----")
                // Indexes into adapter data, which may end with a placeholder; getOrNull gives
                // null when the index is out of range.
                viewModel.eachUpload(uploadAdapter.data.getOrNull(viewModel.currentUploadIndex))
                viewModel.sensorsTrackClick("Next")
            }

        viewModel.sensorsTrack()
    }


    /**
     * Rebuilds the list in this order: current real items, then the single new item, then the new
     * batch, adding a placeholder while there are fewer than three. Example: two real items plus
     * one new makes three, so no placeholder is added; removing one brings it back.
     */
    fun updateImageList(imageBean: UploadItem? = null, imageBeanList: ArrayList<UploadItem>? = null) {
        val list = ArrayList<UploadItem>()
        val beans = selectedItems
        list.addAll(beans)

        if (imageBean != null) {
            list.add(imageBean)
        }
        if (!imageBeanList.isNullOrEmpty()) {
            list.addAll(imageBeanList)
        }

        val adapter = uploadAdapter
        val newList = ArrayList<UploadItem>()
        newList.addAll(list)
        if (list.size < 3) {
            newList.add(UploadItem())
        }
        adapter.setList(newList)

        // The button follows the real-item count, not the displayed list that includes the
        // placeholder.
        buttonStateController.update(list.isNotEmpty())
    }

    override fun onInitListener() {
        super.onInitListener()
        // Each upload response adds its result only if obj is present and imgFile is non-empty,
        // but the chain moves on either way. The result list can therefore be shorter than the
        // item count.
        viewModel.uploadPhotoLiveData.observe(this) {
            it?.obj?.let {obj ->
                if (!obj.imgFile.isNullOrEmpty()){
                    viewModel.idDocPathResultList.add(obj)
                }
            }
            val size = selectedItems.size
            val currentIndex = viewModel.currentUploadIndex
            // The index is compared with the last real item. Example: with three items the index
            // goes 0, then 1, then 2; at 2 it equals size - 1, so the screen submits.
            if (currentIndex != (size -1 )) {
                viewModel.currentUploadIndex += 1
                LogUtil.i("wj", "继续上传  ${viewModel.currentUploadIndex}")
                val eachUploadObj = uploadAdapter.data.getOrNull(viewModel.currentUploadIndex)
                viewModel.eachUpload(eachUploadObj)
            } else {
                if (isFromWithdraw) {
                    // 出金
                    val map = HashMap<String, Any?>()
                    // Each uploaded file becomes a pair of indexed keys, list[i].crmAddress from
                    // imgFile and list[i].aliAddress from imgFileoos.
                    map["token"] = UserSession.getToken()
                    viewModel.idDocPathResultList.forEachIndexed { index, value ->
                        map["list[$index].crmAddress"] = value.imgFile.ifNull()
                        map["list[$index].aliAddress"] = value.imgFileoos.ifNull()
                    }
                    LogUtil.i("wj", "完成上传 --- 出金上传地址证明 开始提交")
                    asicViewModel.addressUploadApi(map)
                } else {
                    // 开户
                    val map = HashMap<String, Any?>()
                    map["apiVersion"] = 1
                    // A passport gives "5-2" and a bank statement gives "5-4".
                    map["step"] = if (isPoaFlow) "5-2" else "5-4"
                    map["supervisionType"] = "1"
                    LogUtil.i("wj", "完成上传 --- 开始提交")
                    map["fiveList"] = viewModel.idDocPathResultList.map { data ->
                        mapOf(
                            "oosAddress" to data.imgFileoos.ifNull(),
                            "crmAddress" to data.imgFile.ifNull()
                        )
                    }
                    asicViewModel.saveDataApi(map, false)
                }
            }
        }

        // Both view models can end the loading started by the submit click, so both are observed.
        viewModel.hideLoadingNotify.observe(this) {
            hideLoading()
        }

        asicViewModel.hideLoadingNotify.observe(this) {
            hideLoading()
        }

        // On withdrawal completion, this screen and OpenAccoAsicFifthActivity are both closed.
        asicViewModel.withdrawPoaCompleteNotify.observe(this) {
            ToastUtils.showToast(getString(R.string.submitted_successfully_we_it_asap))
            finish()
            ActivityStack.getInstance().finishActivity(OpenAccoAsicFifthActivity::class.java)
        }

        // POA types finish and post a plain string event; other types post a DataEvent carrying
        // appraisal, read through ifNull(true).
        asicViewModel.saveFifthLiveData.observe(this) { obj ->
            if (isPoaFlow) {
                LogUtil.i("wj", "准备跳转到POA......")
                finish()
                EventBus.getDefault().post("event_tag_asic_fifth_goto_poa")
                return@observe
            }

            val appraisal = obj?.appraisal.ifNull(true)
            finish()
            EventBus.getDefault().post(DataEvent("event_tag_asic_fifth_goto_result_page", appraisal))
        }
    }

    override fun onAfterInit() {
        super.onAfterInit()
        // clickNoRepeat opens the example screen for the current uploadType.
        binding.tvSeeExample.clickNoRepeat { view ->
            OpenAccoAsicExampleActivity.start(this@OpenAccoAsicUploadActivity, uploadType)
        }

        uploadAdapter.setOnItemChildClickListener { _, item, position ->
            when(item.id) {
                R.id.ivClose -> {
                    // After removal, the list is rebuilt from the remaining real items, so a
                    // placeholder returns if fewer than three remain.
                    uploadAdapter.removeAt(position)
                    updateImageList()
                }

                R.id.clUpload -> {
                    val itemBean = uploadAdapter.getItem(position)
                    // An empty slot starts the permission and picker chain; slot 0 is tracked as
                    // "Upload Document" and later slots as "Add More".
                    if (itemBean.name.isNullOrEmpty() && itemBean.uri == null) {
                        requestCameraPermission()
                        if(position ==0){
                            viewModel.sensorsTrackClick("Upload Document")
                        }else{
                            viewModel.sensorsTrackClick("Add More")
                        }
                    } else {
                        // Only the four allowed image types open a preview; tapping an item of any
                        // other type does nothing. The title uses the 1-based position, so slot 0
                        // shows as "... 1".
                        if (itemBean.fileType == "png" || itemBean.fileType == "jpg" || itemBean.fileType == "jpeg" || itemBean.fileType == "bmp") {
                            val name = getString(R.string.photo_name) + " " +  (position+1)

                            val path1 = itemBean.name
                            val path2 = itemBean.path
                            // path is preferred over name, falling back to an empty string; the
                            // uri is passed as well.
                            val resultPath = path2.takeIf { !it.isNullOrEmpty() }
                                ?: path1.takeIf { !it.isNullOrEmpty() }
                                ?: ""

                            startActivityDelayed(OpenUoloadPreviewActivity::class.java,
                                bundleOf(
                                    "title" to name,
                                    "path" to resultPath,
                                    "uri" to itemBean.uri,
                                )
                            )
                        }
                    }
                }
            }
        }
    }
}
