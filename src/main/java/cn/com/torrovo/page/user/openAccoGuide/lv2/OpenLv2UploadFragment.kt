/*
 * Binds the shared upload step to the activity-scoped OpenLv2ViewModel. Photos go to eachUpload
 * one at a time. The final save resends step 5 with the ID type and number chosen in
 * OpenLv2IdInfoFragment, plus the uploaded paths as idDocList.
 */
package cn.com.torrovo.page.user.openAccoGuide.lv2

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import cn.com.torrovo.R
import cn.com.torrovo.page.user.openAccoGuide.lv2.vm.OpenLv2ViewModel
import cn.com.torrovo.page.user.openAccoGuide.upload.OpenLvUploadFragment
import unnamed.UploadItem

/**
 * Lv2 step two: the photos of the ID document.
 */
class OpenLv2UploadFragment : OpenLvUploadFragment() {

    private val viewModel: OpenLv2ViewModel by lazy {
        ViewModelProvider(requireActivity()).get(OpenLv2ViewModel::class.java)
    }

    override fun uploadTitle(): String = getString(R.string.upload_id)

    override fun uploadResultLiveData(): LiveData<Any> = viewModel.uploadPhotoLiveData

    override fun submitResultLiveData(): LiveData<Any> = viewModel.saveProcessLiveData2

    override fun uploadPhoto(item: UploadItem?) {
        viewModel.eachUpload(item)
    }

    override fun submit(paths: List<String>) {
        // A missing type becomes 0 and a missing number becomes an empty string, so the body
        // always carries both keys.
        viewModel.saveProcess(
            hashMapOf(
                "apiVersion" to 2,
                "step" to "5",
                "idType" to (viewModel.selectedIDType?.id ?: 0),
                "idSerialNum" to viewModel.idSerialNum.orEmpty(),
                "idDocList" to paths
            )
        )
    }

    /**
     * Passed to the result page as num_step_open_account.
     */
    override fun resultStep(): String = "2"
}
