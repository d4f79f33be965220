/*
 * Runs the identity-document upload step: the user adds photos of a passport, driver's licence or
 * other ID, the presenter keeps their paths, and a list shows them. initParam copies the launch
 * extras into the presenter, and initView and updateHintTexts then read presenter.pageType to
 * choose the upload label and the tips. List taps go to the presenter. The presenter answers
 * through the view callbacks showSelectPopup, refreshAdapter, refreshRealInfo and toUploading.
 * Next calls initUpload, and the flow continues into UploadingActivity. A result code of 101 from
 * that screen leads to presenter.nextStep.
 */
package cn.com.torrovo.page.user.openAccountFifth

import android.annotation.SuppressLint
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
import cn.com.torrovo.page.user.asicOpenAccount.activity.OpenAccountFifthActivity
import cn.com.torrovo.profile.adapter.SelectBean
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import unnamed.ActivityStack
import unnamed.BottomListAdapter
import unnamed.OpenFifthIdentifyBinding
import unnamed.PhotoPicker
import unnamed.StatusBarHelper

class OpenFifthIdentifyActivity : BaseFrameActivity<OpenAccountFifthPresenter, OpenAccountFifthModel>(), OpenAccountFifthView {

    /**
     * Inflated on first access, which is the setContentView call in onCreate.
     */
    private val binding by lazy { OpenFifthIdentifyBinding.inflate(layoutInflater) }

    /**
     * Whatever Uri the gallery picker returns goes on to the presenter unchanged.
     */
    private val pickPhotoLauncher = PhotoPicker.registerPickImage(
        this
    ) { uri -> savePhotoPath(uri) }
    /**
     * The camera result gives only a success flag, so this field keeps the target Uri set just
     * before launch and is read back when the result arrives.
     */
    private var photoUri: Uri? = null
    private val takePhotoLauncher = PhotoPicker.registerTakePicture(
        this
    ) { success ->
        if (success) {
            // A cancelled or failed capture saves nothing.
            savePhotoPath(photoUri)
        }
    }

    /**
     * Stays null until initView runs, so every later use goes through ?. calls.
     */
    private var identityAdapter: IdentityPathAdapter? = null

    /**
     * Built on the first showSelectPopup call. Item 0 is the camera and item 1 is the photo
     * library.
     */
    private val selectPopup: BottomSelectPopup? by lazy {
        val dataList by lazy { BottomListAdapter<SelectBean>(showCheck = false) }
        dataList.setList(listOf(SelectBean(getString(R.string.camera)), SelectBean(getString(R.string.photo_library))))
        dataList.setOnItemClickListener { adapter, view, position ->
            if (position == 0) {
                // Reassigned on every camera choice, before the launch, so the callback at
                // savePhotoPath(photoUri) sees this shot's Uri.
                photoUri = PhotoPicker.createPhotoUri(this)
                takePhotoLauncher.launch(photoUri)
            } else {
                PhotoPicker.launchPickImage(pickPhotoLauncher)
            }
            // The popup refers to itself inside its own lazy initializer. This works because the
            // click runs only after initialization has finished.
            selectPopup?.dismiss()
        }
        BottomSelectPopup.build(this, getString(R.string.add_picture_from), dataList)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        StatusBarHelper.setStatusBarLightMode(window, false)
    }

    override fun initParam() {
        super.initParam()
        // The fallback 1 applies only when the intent or its extras are null. Bundle.getInt
        // returns 0 for a key that is missing from non-null extras.
        presenter.skipType = intent?.extras?.getInt("skipType") ?: 1
        presenter.pageType = intent?.extras?.getInt("pageType") ?: 1
        presenter.currentUploadType = 1
    }

    override fun initView() {
        super.initView()
        updateHintTexts()

        // The label follows pageType: 1 gives passport, 2 gives driver's licence, and any other
        // value gives ID.
        identityAdapter = IdentityPathAdapter(
            this, presenter.identityPathList,
            if (presenter.pageType == 1) getString(R.string.upload_passport) else if (presenter.pageType == 2) getString(R.string.upload_drivers_licence) else getString(R.string.upload_id)
        )
        val layoutManager = WrapContentLinearLayoutManager(
            activityContext,
            LinearLayoutManager.VERTICAL, false
        )
        // Items are anchored to the bottom of the list, so a short list sits at the end near the
        // newest entry.
        layoutManager.stackFromEnd = true
        binding.rvIdentityPath.layoutManager = layoutManager
        binding.rvIdentityPath.adapter = identityAdapter

        // The view's refreshRealInfo callback later rewrites the passport validity tip.
        presenter.getRealInfo()

        presenter.sensorsTrack()
    }

    override fun initListener() {
        super.initListener()

        binding.tvNext.setOnClickListener(this)
        binding.ivBack.setOnClickListener(this)
        binding.tvSeeExample.setOnClickListener(this)

        // Action 0 selects the item at that position. Every other action value deletes it.
        identityAdapter?.setListener(object : IdentityPathAdapter.OnPathActionListener {
            override fun onPathAction(position: Int, action: Int) {
                if (action == 0) {
                    presenter.onItemSelect(position)
                } else {
                    presenter.deleteItem(position)
                }
            }
        })
    }

    @SensorsDataInstrumented
    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.tvNext -> {
                presenter.initUpload()
            }

            R.id.ivBack -> {
                exitPage()
            }

            R.id.tvSeeExample -> {
                val bundle = Bundle()
                bundle.putInt("pageType", presenter.pageType)
                openActivity(OpenFifthIdentifyExampleActivity::class.java, bundle)
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    /**
     * Rebinds the whole list, scrolls toward the end to show the newest photo, and shows the
     * active Next background only while at least one path is held.
     */
    override fun refreshAdapter() {
        identityAdapter?.notifyDataSetChanged()
        binding.rvIdentityPath.smoothScrollToPosition(identityAdapter?.itemCount ?: 0)
        binding.tvNext.setBackgroundResource(
            if (presenter.identityPathList.isNotEmpty()) R.drawable.bitmap_icon2_next_active
            else R.drawable.bitmap_icon2_next_inactive
        )
    }

    /**
     * The data argument is not read. With pageType 1, a supervise number of "1" gives a 3-month
     * tip, and every other value gives 6 months.
     */
    override fun refreshRealInfo(data: RealAccountCacheObj?) {
        // 护照上传的时候 需要判断是3或6个月
        val superviseNum: String = SpManager.getSuperviseNum("")
        if (presenter.pageType == 1) {
            binding.tvTips1.text =
                "• ${getString(R.string.at_least_x_months_validity, if (superviseNum == "1") "3" else "6")}"
        }
    }

    override fun toUploading() {
        // The request code is 101, but onActivityResult checks only the result code.
        startActivityForResult(Intent(this, UploadingActivity::class.java), 101)
    }

    /**
     * UploadingActivity sets result 101 only when the upload succeeded and the user taps OK. A
     * failed attempt returns without it, so the user stays here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 上传页返回101表示上传成功
        if (resultCode == 101) {
            presenter.nextStep()
        }
    }

    /**
     * The back key goes through exitPage and returns true so the system does not finish the
     * activity a second time.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitPage()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun savePhotoPath(uri: Uri?) {
        presenter.saveFilePath(uri)
    }

    /**
     * 修改文字提示
     */
    @SuppressLint("SetTextI18n")
    private fun updateHintTexts() {
        // 护照与其他不同
        val superviseNum = SpManager.getSuperviseNum("")
        // Each type sets the tips with a bullet prefix. Type 2 hides the third tip, and type 3
        // lists four kinds of ID and makes the fourth tip visible. Any other pageType keeps the
        // layout's default text.
        when (presenter.pageType) {
            1 -> {
                binding.tvTips1.text =
                    "• ${getString(R.string.at_least_x_months_validity, if (superviseNum == "1") "3" else "6")}"
                binding.tvTips2.text = "• " + getString(R.string.must_show_full_clearly)
                binding.tvTips3.text = "• " + getString(R.string.must_show_passport_clearly)
            }

            2 -> {
                binding.ivExample.setImageResource(R.drawable.img_asic_drivers_licence)
                binding.tvUploadTitleSmall.text = getString(R.string.drivers_licence)
                binding.tvTips1.text = "• " + getString(R.string.id_must_be_date)
                binding.tvTips2.text = "• " + getString(R.string.must_show_full_number)
                binding.tvTips3.visibility = View.GONE
            }

            3 -> {
                binding.ivExample.setImageResource(R.drawable.img_asic_photo_id)
                binding.tvUploadTitleSmall.text = getString(R.string.national_id)
                binding.tvTips1.text = "• " + getString(R.string.national_id)
                binding.tvTips2.text = "• " + getString(R.string.state_issued_id)
                binding.tvTips3.text = "• " + getString(R.string.military_id)
                binding.tvTips4.text = "• " + getString(R.string.immigration_id)
                binding.tvTips4.visibility = View.VISIBLE
            }
        }
    }

    override fun showSelectPopup() {
        selectPopup?.show()
    }

    private fun exitPage() {
        finish()
        // After finishing, this checks whether the stack's current activity is an
        // OpenAccountFifthActivity. If it is not, a new one is opened so the user lands back on
        // that step.
        if (ActivityStack.getInstance().currentActivity() !is OpenAccountFifthActivity) {
            openActivity(OpenAccountFifthActivity::class.java)
        }
    }
}
