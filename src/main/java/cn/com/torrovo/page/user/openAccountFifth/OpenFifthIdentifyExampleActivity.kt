/*
 * Shows the sample image and quick tips for the chosen document type. It uses the same presenter
 * and view contract as the upload screen, but the only presenter calls it makes are getRealInfo
 * and the saves from its picker callbacks. pageType comes from the launch extras. updateHintTexts
 * sets the tips first, and refreshRealInfo then rewrites the passport tip and image once the
 * presenter calls back. Both buttons and the back key only finish the activity. The camera and
 * gallery popup can open only through showSelectPopup.
 */
package cn.com.torrovo.page.user.openAccountFifth

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import cn.com.torrovo.R
import cn.com.torrovo.common.base.activity.BaseFrameActivity
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.common.view.popup.BottomSelectPopup
import cn.com.torrovo.data.account.RealAccountCacheObj
import cn.com.torrovo.profile.adapter.SelectBean
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import unnamed.BottomListAdapter
import unnamed.OpenFifthIdentifyExampleBinding
import unnamed.PhotoPicker

class OpenFifthIdentifyExampleActivity : BaseFrameActivity<OpenAccountFifthPresenter, OpenAccountFifthModel>(), OpenAccountFifthView {

    private val binding by lazy { OpenFifthIdentifyExampleBinding.inflate(layoutInflater) }

    /**
     * The gallery result goes straight to the presenter without the wrapper used on the upload
     * screen.
     */
    private val pickPhotoLauncher = PhotoPicker.registerPickImage(
        this
    ) { uri ->
        presenter.saveFilePath(uri)
    }
    /**
     * Created once, on the first camera launch, and reused for every later shot in this activity.
     */
    private val photoUri by lazy { PhotoPicker.createPhotoUri(this) }
    private val takePhotoLauncher = PhotoPicker.registerTakePicture(
        this
    ) { success ->
        if (success) {
            // Only a successful capture is saved.
            presenter.saveFilePath(photoUri)
        }
    }


    /**
     * Same two entries as the upload screen: index 0 is the camera and any other index is the
     * library.
     */
    private val selectPopup: BottomSelectPopup? by lazy {
        val dataList by lazy { BottomListAdapter<SelectBean>(showCheck = false) }
        dataList.setList(listOf(SelectBean(getString(R.string.camera)), SelectBean(getString(R.string.photo_library))))
        dataList.setOnItemClickListener { adapter, view, position ->
            if (position == 0) {
                takePhotoLauncher.launch(photoUri)
            } else {
                PhotoPicker.launchPickImage(pickPhotoLauncher)
            }
            selectPopup?.dismiss()
        }
        BottomSelectPopup.build(this, getString(R.string.add_picture_from), dataList)
    }

    var identityAdapter: IdentityPathAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
    }

    override fun initParam() {
        super.initParam()
        // Only pageType is read here. A missing key inside non-null extras gives 0, not 1.
        presenter.pageType = intent?.extras?.getInt("pageType") ?: 1
    }

    override fun initView() {
        super.initView()
        updateHintTexts()
        // The presenter's refreshRealInfo callback overrides the passport tip and image set just
        // above.
        presenter.getRealInfo()
    }

    override fun initListener() {
        super.initListener()
        binding.tvNext.setOnClickListener(this)
        binding.ivBack.setOnClickListener(this)
    }

    @SensorsDataInstrumented
    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            // Back and Next both just close the screen and return to the upload page.
            R.id.ivBack,
            R.id.tvNext -> {
                exitPage()
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }


    override fun refreshAdapter() {
        identityAdapter?.notifyDataSetChanged()
    }

    /**
     * Unlike the upload screen, there is no bullet prefix here, and the example image also
     * switches between the 3-month and 6-month versions.
     */
    override fun refreshRealInfo(data: RealAccountCacheObj?) {
        // 护照上传的时候 需要判断是3或6个月
        val superviseNum: String = SpManager.getSuperviseNum("")
        if (presenter.pageType == 1) {
            binding.tvTips1.text =
                getString(R.string.at_least_x_months_validity, if (superviseNum == "1") "3" else "6")
            binding.ivExample.setImageResource(if (superviseNum == "1") R.drawable.img_asic_quick_tips_3_months else R.drawable.img_asic_quick_tips_6_months)
        }
    }

    /**
     * Empty because no upload starts from this screen.
     */
    override fun toUploading() {

    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitPage()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * 修改文字提示
     */
    @SuppressLint("SetTextI18n")
    private fun updateHintTexts() {
        // 护照与其他不同
        val superviseNum = SpManager.getSuperviseNum("")
        // Type 1 keeps the layout's sample image. Types 2 and 3 set their own sample and hide tips
        // 3 and 4. Any other value leaves the layout as inflated.
        when (presenter.pageType) {
            1 -> {
                binding.tvTips1.text =
                    getString(R.string.at_least_x_months_validity, if (superviseNum == "1") "3" else "6")
                binding.ivExample.setImageResource(if (superviseNum == "1") R.drawable.img_asic_quick_tips_3_months else R.drawable.img_asic_quick_tips_6_months)
                binding.tvTips2.text = getString(R.string.must_show_full_clearly)
                binding.tvTips3.text = getString(R.string.must_show_passport_clearly)
            }

            2 -> {
                binding.ivSampleImage.setImageResource(R.drawable.img_asic_sample_driver_license)
                binding.ivExample.setImageResource(R.drawable.img_asic_quick_tips_uptodate)
                binding.tvTips1.text = getString(R.string.id_must_be_date)
                binding.ivTipsIcon2.setImageResource(R.drawable.img_asic_quick_tips_drivers_license)
                binding.tvTips2.text = getString(R.string.must_show_full_number)
                binding.tvTips3.visibility = View.GONE
                binding.tvTips4.visibility = View.GONE
            }

            3 -> {
                binding.ivSampleImage.setImageResource(R.drawable.img_asic_sample_id)
                binding.ivExample.setImageResource(R.drawable.img_asic_quick_tips_uptodate)
                binding.tvTips1.text = getString(R.string.id_must_be_date)
                binding.ivTipsIcon2.setImageResource(R.drawable.img_asic_quick_tips_passport)
                binding.tvTips2.text = getString(R.string.must_show_full_number)
                binding.tvTips3.visibility = View.GONE
                binding.tvTips4.visibility = View.GONE
            }
        }
    }

    override fun showSelectPopup() {
        selectPopup?.show()
    }

    /**
     * Only finishes. It does not reopen the step activity the way the upload screen does.
     */
    private fun exitPage() {
        finish()
    }
}
