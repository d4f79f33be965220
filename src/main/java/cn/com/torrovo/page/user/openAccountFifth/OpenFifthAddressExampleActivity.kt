/*
 * Shows the guide for the chosen document type: a sample image and quick tips about colour copies,
 * issue age and a full address. It reuses the upload page's presenter and view contract. Only the
 * back icon and Next are wired to clicks, and both just close the page. The months tip depends on
 * the stored supervise number. It is set in `setupSampleImage` and may be set again when the
 * presenter's `getRealInfo` calls back into `refreshRealInfo`.
 */
package cn.com.torrovo.page.user.openAccountFifth

import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import cn.com.torrovo.R
import cn.com.torrovo.common.base.activity.BaseFrameActivity
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.common.view.popup.BottomSelectPopup
import cn.com.torrovo.data.account.RealAccountCacheObj
import cn.com.torrovo.profile.adapter.SelectBean
import unnamed.BottomListAdapter
import unnamed.OpenFifthIdentifyExampleBinding
import unnamed.PhotoPicker

class OpenFifthAddressExampleActivity :
    BaseFrameActivity<OpenAccountFifthPresenter, OpenAccountFifthModel>(), OpenAccountFifthView {

    private val bindingLazy: Lazy<OpenFifthIdentifyExampleBinding> = lazy { inflateBinding() }
    val binding: OpenFifthIdentifyExampleBinding
        get() = bindingLazy.value
    private var adapter: IdentityPathAdapter? = null
    private val pickImageLauncher = PhotoPicker.registerPickImage(this) { uri -> onPickImageResult(uri) }
    /**
     * Created lazily on the first camera pick and then kept, so every capture on this page writes
     * to the same URI.
     */
    private val imageUri = lazy { createImageUri() }
    private val takePhotoLauncher = PhotoPicker.registerTakePicture(this) { success -> onTakePhotoResult(success) }
    private val selectPopupLazy = lazy { createSelectPopup() }
    private val selectPopup: BottomSelectPopup?
        get() = selectPopupLazy.value

    private fun inflateBinding(): OpenFifthIdentifyExampleBinding = OpenFifthIdentifyExampleBinding.inflate(layoutInflater)

    private fun createImageUri(): Uri = PhotoPicker.createPhotoUri(this)

    /**
     * Saves only when the capture reports success, reading back the stored lazy URI.
     */
    private fun onTakePhotoResult(success: Boolean) {
        if (success) saveFilePath(imageUri.value)
    }

    private fun onPickImageResult(uri: Uri?) {
        saveFilePath(uri)
    }

    /**
     * Builds the popup once, on the first `selectPopup` read. The lazy adapter makes the list, the
     * listener and the popup share one instance. Row 0 is the camera and row 1 is the photo
     * library.
     */
    private fun createSelectPopup(): BottomSelectPopup? {
        val adapterLazy = lazy { createSelectAdapter() }
        getSelectAdapter(adapterLazy).setList(mutableListOf(
            SelectBean(getString(R.string.camera)),
            SelectBean(getString(R.string.photo_library))
        ))
        getSelectAdapter(adapterLazy).setOnItemClickListener { _, _, position -> onSelectItem(position) }
        return BottomSelectPopup.build(this, getString(R.string.add_picture_from), getSelectAdapter(adapterLazy))
    }

    private fun createSelectAdapter(): BottomListAdapter<SelectBean> = BottomListAdapter(showCheck = false)

    private fun getSelectAdapter(adapter: Lazy<BottomListAdapter<SelectBean>>): BottomListAdapter<SelectBean> = adapter.value

    /**
     * Position 0 opens the camera with the shared URI; any other position opens the gallery. The
     * popup closes in both cases.
     */
    private fun onSelectItem(position: Int) {
        when (position) {
            0 -> {
                takePhotoLauncher.launch(imageUri.value)
            }
            else -> {
                PhotoPicker.launchPickImage(pickImageLauncher)
            }
        }
        selectPopup?.dismiss()
    }


    private fun closeSelf(){
        finish()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
            this.closeSelf()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Next and back both just close the page; nothing is saved or sent.
     */
    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.ivBack -> {
                closeSelf()
            }
            R.id.tvNext -> {
                closeSelf()
            }
        }
    }

    private fun saveFilePath(uri: Uri?) {
        presenter.saveFilePath(uri)
    }

    override fun showSelectPopup() {
        selectPopup?.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(binding.root)
    }


    override fun initListener() {
        super.initListener()

        binding.tvNext.setOnClickListener(this)
        binding.ivBack.setOnClickListener(this)
    }

    override fun initParam() {
        super.initParam()
        // The fallback of 1 applies only when the intent or its extras are null. A bundle without
        // `pageType` gives 0, which matches no sample branch.
        presenter.pageType = intent?.extras?.getInt("pageType")?:1
    }

    /**
     * The issue-age tip reads "3" months with the 3-month image when the stored supervise number
     * is "1", otherwise "6" months. The sample image follows `pageType` 1 to 3, and other values
     * keep the layout default.
     */
    private fun setupSampleImage(){
        val superviseNum = SpManager.getSuperviseNum("")
        //复印件彩印
        binding.ivTipCopy.setImageResource(R.drawable.img_asic_quick_tips_copy)
        binding.tvTipCopy.text = getString(R.string.colored_copies_only)
        //是否在3个月内
        binding.ivTipMonths.setImageResource(if(superviseNum=="1")R.drawable.img_asic_quick_tips_3_months else R.drawable.img_asic_quick_tips_6_months)
        binding.tvTipMonths.text = getString(R.string.issued_less_than_x_months,if(superviseNum=="1") "3" else "6")
        binding.ivTipName.setImageResource(R.drawable.img_asic_quick_tips_name)
        binding.tvTipName.text = getString(R.string.must_show_full_address)



        when(presenter.pageType){
            1 -> {
                binding.ivSample.setImageResource(R.drawable.img_asic_sample_bank_statement)
            }
            2 -> {
                binding.ivSample.setImageResource(R.drawable.img_asic_sample_utility_bills)
            }
            3 -> {
                binding.ivSample.setImageResource(R.drawable.img_asic_sample_letter)
            }
        }
    }
    /**
     * The tips are filled before `getRealInfo`, so a later `refreshRealInfo` can overwrite them.
     */
    override fun initData() {
        super.initData()
        binding.tvTakePhotoTip.text = getString(R.string.please_take_photo_and_your_included)
        setupSampleImage()
        presenter.getRealInfo()
    }

    override fun refreshAdapter() {
        adapter?.notifyDataSetChanged()

    }

    /**
     * Acts only when the supervise number is "1" and `pageType` is 1 or 2. It sets the 3-month
     * tip, the same value `setupSampleImage` already chose for that number. Type 3 is never
     * touched here.
     */
    override fun refreshRealInfo(data: RealAccountCacheObj?) {
        val superviseNum = SpManager.getSuperviseNum("")
        if(superviseNum=="1"){
            //修改为三个月内
            when(presenter.pageType){
                1 -> {
                    binding.ivTipMonths.setImageResource(R.drawable.img_asic_quick_tips_3_months)
                    binding.tvTipMonths.text = getString(R.string.issued_less_than_x_months,"3")
                }
                2 -> {
                    binding.ivTipMonths.setImageResource(R.drawable.img_asic_quick_tips_3_months)
                    binding.tvTipMonths.text = getString(R.string.issued_less_than_x_months,"3")
                }
            }
        }
    }

    override fun toUploading() {
    }
}
