/*
 * Runs the upload step for one proof-of-address document type, chosen by the `pageType` extra: 1
 * bank statement, 2 utility bills, 3 letter. State lives in the presenter. `initParam` copies the
 * intent extras into it, and `initData` builds the photo list over `presenter.identityPathList`.
 * Photos from the camera or the gallery reach the presenter through `saveFilePath`, and row taps
 * and deletes reach it through the adapter listener. The presenter calls back into
 * `showSelectPopup`, `refreshAdapter`, `toUploading` and `toSuccessPage`. A result code of 101
 * from the uploading screen makes the presenter take its next step.
 */
package cn.com.torrovo.page.user.openAccountFifth

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import cn.com.torrovo.R
import cn.com.torrovo.common.base.activity.BaseFrameActivity
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.common.view.WrapContentLinearLayoutManager
import cn.com.torrovo.common.view.popup.BottomSelectPopup
import cn.com.torrovo.data.account.RealAccountCacheObj
import cn.com.torrovo.page.user.openAccount.OpenAccountSuccessAsicActivity
import cn.com.torrovo.profile.adapter.SelectBean
import unnamed.BottomListAdapter
import org.greenrobot.eventbus.EventBus
import unnamed.OpenFifthAddressBinding
import unnamed.PhotoPicker
import unnamed.StatusBarHelper

class OpenFifthAddressActivity :
    BaseFrameActivity<OpenAccountFifthPresenter, OpenAccountFifthModel>(), OpenAccountFifthView {

    /**
     * Inflated on first access, which happens in `onCreate` through `setContentView`, so every
     * later view access reuses that one binding.
     */
    private val bindingLazy: Lazy<OpenFifthAddressBinding> = lazy { inflateBinding() }
    val binding: OpenFifthAddressBinding
        get() = bindingLazy.value
    private var adapter: IdentityPathAdapter? = null
    /**
     * Both launchers are created while the activity is being constructed, not on demand.
     */
    private val pickImageLauncher = PhotoPicker.registerPickImage(this) { uri -> onPickImageResult(uri) }
    private val takePhotoLauncher = PhotoPicker.registerTakePicture(this) { success -> onTakePhotoResult(success) }
    private val selectPopupLazy = lazy { createSelectPopup() }
    val selectPopup: BottomSelectPopup?
        get() = selectPopupLazy.value
    /**
     * Target location for a camera capture. The camera callback only reports success, so
     * `onSelectItem` stores the URI here before launching and `onTakePhotoResult` reads it back.
     */
    private var imageUri: Uri? = null

    /**
     * A cancelled or failed capture (`success` false) saves nothing, so the presenter's list is
     * unchanged.
     */
    private fun onTakePhotoResult(success: Boolean) {
        if (success) {
            saveFilePath(imageUri)
        }
    }

    /**
     * The picked URI goes to the presenter unfiltered, including a null result.
     */
    private fun onPickImageResult(uri: Uri?) {
        saveFilePath(uri)
    }
    private fun inflateBinding(): OpenFifthAddressBinding = OpenFifthAddressBinding.inflate(layoutInflater)

    /**
     * Built once, on the first read of `selectPopup`. The local lazy makes all three
     * `getSelectAdapter` calls share one adapter, so the list, the click listener and the popup
     * refer to the same instance. Row 0 is the camera and row 1 is the photo library.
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
     * Camera is chosen at position 0 only. Every camera pick makes a fresh photo URI, and any
     * other position opens the gallery. Both paths then record the click and close the popup.
     */
    private fun onSelectItem(position: Int) {
        when (position) {
            0 -> {
                imageUri = PhotoPicker.createPhotoUri(this)
                takePhotoLauncher.launch(imageUri)
            }
            else -> {
                PhotoPicker.launchPickImage(pickImageLauncher)
            }
        }
        presenter.sensorsTrackClick("")
        selectPopup?.dismiss()
    }

    /**
     * Type 1 keeps the layout's default image and title and changes only the tips. Type 2 swaps
     * the image, title and tips. Type 3 hides all tips. Any other `pageType` leaves the layout
     * untouched.
     */
    private fun setupTipText(){
        when(presenter.pageType){
            1 -> {
                binding.tvTip1.text = "• "+getString(R.string.bank_statement)
                binding.tvTip2.text = "• "+getString(R.string.credit_card_statement)
                binding.tvTip3.text = "• "+getString(R.string.bank_reference_letter)
            }
            2 -> {
                binding.ivDocument.setImageResource(R.drawable.img_asic_utility_bills)
                binding.tvDocumentTitle.text = getString(R.string.utility_bills)
                binding.tvTip1.text = "• "+getString(R.string.utility_bills)+getString(R.string.gas_or_water)
                binding.tvTip2.text = "• "+getString(R.string.phone_bill)
                binding.tvTip3.text = "• "+getString(R.string.internet_bill)
            }
            3 -> {
                binding.ivDocument.setImageResource(R.drawable.img_asic_letter)
                binding.tvDocumentTitle.text = getString(R.string.letter_issued_by_company)
                val superviseNum = SpManager.getSuperviseNum("")
                // The month count in the description is "3" when the stored supervise number is
                // "1", otherwise "6".
                val num = if("1"==superviseNum){"3"}else{"6"}
                binding.tvDocumentDesc.text = getString(R.string.this_document_must_last_x_and_na_the_the,num)
                binding.tvTip1.visibility = View.GONE
                binding.tvTip2.visibility = View.GONE
                binding.tvTip3.visibility = View.GONE
            }
        }
    }

    /**
     * The back key finishes the page and consumes the event, so the superclass never handles it.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
            this.closeSelf()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun closeSelf(){
        finish()
    }

    override fun onClick(v: View) {
        super.onClick(v)
        // `tvNext` does not navigate here; the presenter decides, through `initUpload`, what
        // happens next.
        when (v.id) {
            R.id.ivBack -> {
                closeSelf()
            }
            R.id.tvSeeExample ->{
                val bundle = Bundle()
                bundle.putInt("pageType",presenter.pageType)
                openActivity(OpenFifthAddressExampleActivity::class.java, bundle)
            }
            R.id.tvNext -> {
                presenter.initUpload()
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
        StatusBarHelper.setStatusBarLightMode(window, false)
    }


    override fun initListener() {
        super.initListener()

        binding.ivBack.setOnClickListener(this)
        binding.tvSeeExample.setOnClickListener(this)
        binding.tvNext.setOnClickListener(this)

        adapter?.setListener(object : IdentityPathAdapter.OnPathActionListener {
            override fun onPathAction(position: Int, actionType: Int) {
                if (actionType == 0) {
                    presenter.onItemSelect(position)
                } else {
                    presenter.deleteItem(position)
                }
            }
        })
    }

    /**
     * `Bundle.getInt` returns 0 for a missing key, so the fallback of 1 applies only when the
     * intent or its extras are null. A bundle without `skipType` gives 0.
     */
    override fun initParam() {
        super.initParam()
        presenter.skipType = intent?.extras?.getInt("skipType")?:1
        presenter.pageType = intent?.extras?.getInt("pageType")?:1
        // This page always uploads as type 2.
        presenter.currentUploadType =2
    }

    override fun initData() {
        super.initData()

        setupTipText()

        // The upload button label follows `pageType`; any value other than 1 or 2 uses the letter
        // label.
        adapter = IdentityPathAdapter(this, presenter.identityPathList,
            if(presenter.pageType == 1){
                getString(R.string.upload_bank_statement)
            }else if(presenter.pageType == 2){
                getString(R.string.upload_utility_bills)
            }else{
                getString(R.string.upload_letter)
            })

        // `stackFromEnd` anchors the rows at the bottom, so new photos appear next to the end of
        // the list.
        binding.rvPhotos.layoutManager = WrapContentLinearLayoutManager(activityContext, LinearLayoutManager.VERTICAL, false).apply { stackFromEnd = true }
        binding.rvPhotos.adapter = adapter

        presenter.getRealInfo()
        presenter.sensorsTrack()

    }

    /**
     * The Next button shows its active background only while at least one photo path is held.
     */
    override fun refreshAdapter() {
        adapter?.notifyDataSetChanged()
        // 滚动到 RecyclerView 的最底部
        binding.rvPhotos.smoothScrollToPosition(adapter?.itemCount ?: 0)
        if (presenter.identityPathList.isNotEmpty()) {
            binding.tvNext.setBackgroundResource(R.drawable.bitmap_icon2_next_active)
        } else {
            binding.tvNext.setBackgroundResource(R.drawable.bitmap_icon2_next_inactive)
        }
    }

    override fun refreshRealInfo(data: RealAccountCacheObj?) {
    }

    /**
     * A `skipType` of 0 is sent to the success page as 3; other values pass through as they are.
     * The page then posts the account-manager refresh event and closes itself.
     */
    override fun toSuccessPage() {
        if (presenter.skipType == 0) {
            presenter.skipType = 3
        }
        val bundle = Bundle()
        bundle.putInt("type", presenter.skipType)
        // The `!= false` test sends true unless `isAppraisal()` returns exactly false.
        bundle.putBoolean("isAppraisal", presenter.isAppraisal() != false)
        openActivity(OpenAccountSuccessAsicActivity::class.java, bundle)
        EventBus.getDefault().post("refresh_account_manager")
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // result code 101 is sent back by the uploading page
        if (resultCode == 101) {
            presenter.nextStep()
        }
    }
    /**
     * `onActivityResult` checks only the result code, so any child activity that returns 101
     * advances the presenter, whatever its request code.
     */
    override fun toUploading() {
        startActivityForResult(Intent(this, UploadingActivity::class.java), 101)
    }
}
