/*
 * Shows a photo list whose last row is an empty add-row, and lets the user pick or remove photos.
 * On Next, the filled rows are uploaded strictly one at a time: each result from
 * uploadResultLiveData starts the next upload, and after the last one the collected paths go to
 * submit. A successful submit posts a refresh event, opens the result page with resultStep and
 * finishes the activity; otherwise the error is shown. Subclasses supply the title, the two
 * LiveData sources and the two network calls, while uploading and submitting mark which phase a
 * result belongs to.
 */
package cn.com.torrovo.page.user.openAccoGuide.upload

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.LinearLayoutManager
import cn.com.torrovo.R
import cn.com.torrovo.common.base.fragment.BaseFragment
import cn.com.torrovo.common.mvvm.network.ApiResponse
import cn.com.torrovo.data.account.SaveProcessData
import cn.com.torrovo.data.account.UploadFileData
import cn.com.torrovo.data.account.UploadImageBean
import cn.com.torrovo.page.user.openAccoGuide.result.OpenAccountLvResultActivity
import org.greenrobot.eventbus.EventBus
import unnamed.FragmentOpenLvUploadBinding
import unnamed.PhotoPicker
import unnamed.ToastUtils
import unnamed.UploadAdapter
import unnamed.UploadItem

/**
 * The upload step of an account opening level: the user adds photos of the document (the last row
 * adds one, the close icon removes one); Next uploads them one after another and submits their
 * paths, then the level's result page opens.
 */
abstract class OpenLvUploadFragment : BaseFragment() {

    val binding: FragmentOpenLvUploadBinding by lazy { FragmentOpenLvUploadBinding.inflate(layoutInflater) }

    private val adapter = UploadAdapter()
    private val uploadedPaths = mutableListOf<String>()
    /**
     * The index into photos() of the upload in flight; it is reset to 0 on each Next.
     */
    private var uploadIndex = 0

    // 只处理本次点击 Next 发起的上传 / 提交的结果（LiveData 重新订阅时会再收到上一次的值）
    private var uploading = false
    private var submitting = false

    /**
     * A cancelled pick returns a null uri and adds nothing.
     */
    private val pickImageLauncher = PhotoPicker.registerPickImage(this) { uri -> uri?.let { addPhoto(it) } }

    abstract fun uploadTitle(): String

    // 每张图片的上传结果
    abstract fun uploadResultLiveData(): LiveData<Any>

    // 提交结果
    abstract fun submitResultLiveData(): LiveData<Any>

    abstract fun uploadPhoto(item: UploadItem?)

    abstract fun submit(paths: List<String>)

    // 结果页的步骤号
    abstract fun resultStep(): String

    /**
     * Filled rows only: an item counts when it has a uri or a non-empty path, which drops the
     * empty add-row.
     */
    private fun photos(): List<UploadItem> = adapter.data.filter { it.uri != null || !it.path.isNullOrEmpty() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return binding.root
    }

    override fun initView() {
        super.initView()
        binding.tvUploadTitle.text = uploadTitle()
        binding.rvUpload.layoutManager = LinearLayoutManager(requireContext())
        binding.rvUpload.adapter = adapter
        adapter.setList(mutableListOf(UploadItem()))
    }

    override fun initListener() {
        super.initListener()
        adapter.setOnItemChildClickListener { _, view, position ->
            val item = adapter.data.getOrNull(position) ?: return@setOnItemChildClickListener
            // Close removes only filled rows, and the upload area opens the picker only on the
            // empty row. So the add-row cannot be removed, and a filled row is not replaced.
            val empty = item.uri == null && item.path.isNullOrEmpty()
            when (view.id) {
                R.id.ivClose -> if (!empty) adapter.removeAt(position)
                R.id.clUpload -> if (empty) PhotoPicker.launchPickImage(pickImageLauncher)
            }
        }
        binding.tvNext.setOnClickListener(this)
        uploadResultLiveData().observe(viewLifecycleOwner) { result -> onPhotoUploaded(result) }
        submitResultLiveData().observe(viewLifecycleOwner) { result ->
            if (!submitting) return@observe
            submitting = false
            // The loading shown on Next stays up through all uploads and the save. It is hidden
            // here or on an upload failure.
            hideLoading()
            val data = result as? SaveProcessData
            if (data?.code == "200") {
                EventBus.getDefault().post("refresh_open_account_guide")
                // The result page receives the step from resultStep, for example "2" from the Lv2
                // upload, and the hosting activity is then finished.
                openActivity(OpenAccountLvResultActivity::class.java, bundleOf("num_step_open_account" to resultStep()))
                activity?.finish()
            } else {
                ToastUtils.showToast(data?.msg)
            }
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        if (v.id != R.id.tvNext) return
        val photos = photos()
        // When only the empty add-row is left, there is no photo, so Next stops here.
        if (photos.isEmpty()) {
            ToastUtils.showToast(getString(R.string.take_a_picture_or_upload))
            return
        }
        // Each Next starts over: paths from an earlier failed run are dropped, and the first photo
        // is sent again.
        uploadedPaths.clear()
        uploadIndex = 0
        uploading = true
        showLoading()
        uploadPhoto(photos[0])
    }

    private fun addPhoto(uri: Uri) {
        // The MIME subtype becomes the file type, so image/png gives png; an unknown type falls
        // back to jpg.
        val type = requireContext().contentResolver.getType(uri)?.substringAfter('/') ?: "jpg"
        // The new photo goes before the empty row that adds the next one.
        adapter.addData(adapter.data.size - 1, UploadItem(uri = uri, fileType = type, name = uri.lastPathSegment))
    }

    private fun onPhotoUploaded(result: Any?) {
        if (!uploading) return
        // Two response shapes carry the path: UploadImageBean, and an ApiResponse whose data is
        // UploadFileData. Anything else counts as a failure.
        val path = when (result) {
            is UploadImageBean -> result.data?.obj?.imgFile
            is ApiResponse<*> -> (result.data as? UploadFileData)?.obj?.imgFile
            else -> null
        }
        // One failed photo stops the whole run; the paths gathered so far are discarded on the
        // next Next.
        if (path.isNullOrEmpty()) {
            uploading = false
            hideLoading()
            ToastUtils.showToast(getString(R.string.upload_failed))
            return
        }
        uploadedPaths.add(path)
        uploadIndex += 1
        val photos = photos()
        // Example: with three photos, results 1 and 2 send photos[1] and photos[2]. The third
        // result makes uploadIndex 3, which ends the uploads and submits three paths.
        if (uploadIndex < photos.size) {
            uploadPhoto(photos[uploadIndex])
        } else {
            uploading = false
            submitting = true
            // A copy is passed, so clearing uploadedPaths on a later Next does not change the
            // submitted list.
            submit(uploadedPaths.toList())
        }
    }
}
