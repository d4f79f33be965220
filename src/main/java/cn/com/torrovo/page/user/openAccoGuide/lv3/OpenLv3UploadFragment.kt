/*
 * Binds the shared upload step to OpenLv3ViewModel. Each photo goes to eachUpload. The final save
 * sends step 6 with the address and city from OpenLv3AddressFragment and the uploaded paths as
 * poaDocList.
 */
package cn.com.torrovo.page.user.openAccoGuide.lv3

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import cn.com.torrovo.R
import cn.com.torrovo.page.user.openAccoGuide.lv3.vm.OpenLv3ViewModel
import cn.com.torrovo.page.user.openAccoGuide.upload.OpenLvUploadFragment
import unnamed.UploadItem

/**
 * Lv3 step two: the photos of the proof of address, submitted with the address entered before.
 */
class OpenLv3UploadFragment : OpenLvUploadFragment() {

    private val viewModel: OpenLv3ViewModel by lazy {
        ViewModelProvider(requireActivity()).get(OpenLv3ViewModel::class.java)
    }

    override fun uploadTitle(): String = getString(R.string.proof_of_address)

    override fun uploadResultLiveData(): LiveData<Any> = viewModel.uploadPhotoLiveData

    override fun submitResultLiveData(): LiveData<Any> = viewModel.saveProcessLiveData2

    override fun uploadPhoto(item: UploadItem?) {
        viewModel.eachUpload(item)
    }

    override fun submit(paths: List<String>) {
        // Address and city are sent as stored, with no fallback. OpenLv3AddressFragment moves to
        // this tab only after setting both.
        viewModel.saveProcess(
            hashMapOf(
                "apiVersion" to 2,
                "step" to "6",
                "address" to viewModel.inputAddress,
                "cityResidence" to viewModel.inputCityResidence,
                "poaDocList" to paths
            )
        )
    }

    /**
     * In OpenAccountResultPresenter, step "3" is the value for which getLinkStr returns an empty
     * string.
     */
    override fun resultStep(): String = "3"
}
