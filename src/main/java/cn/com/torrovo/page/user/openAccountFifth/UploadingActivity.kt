/*
 * Waits for an upload result and reports it. EventBus string messages switch the screen to a
 * success or failure state, and the Next button stays hidden until one of them arrives. Tapping
 * Next sets result code 101 only after success, which the caller reads as permission to move on.
 * The image opens the help center in either state.
 */
package cn.com.torrovo.page.user.openAccountFifth

import android.view.View
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingActivity
import cn.com.torrovo.page.customerservice.HelpCenterActivity
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.StatusBarHelper
import unnamed.ThemeUtils
import unnamed.UploadingBinding

class UploadingActivity : BaseMvvmBindingActivity<UploadingBinding>() {

    /**
     * Read when Next is tapped. It starts true, but Next is not visible until showUploadResult
     * overwrites it.
     */
    var uploadSucceeded = true

    /**
     * Registers this activity with EventBus so onMsgEvent receives the upload messages.
     */
    override fun isEventBusEnabled(): Boolean {
        return true
    }

    override fun initView() {
        binding.tvNext.visibility = View.GONE
        StatusBarHelper.setStatusBarLightMode(window, false)
    }

    override fun onAfterInit() {
        super.onAfterInit()
        binding.tvNext.setOnClickListener(this)
        // Opens the help center whatever the current result state is.
        binding.ivPic.setOnClickListener {
            openActivity(HelpCenterActivity::class.java)
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }

    /**
     * Both branches show Next. Only the label changes: OK on success, upload again on failure.
     */
    fun showUploadResult(isSucceed: Boolean) {
        uploadSucceeded = isSucceed
        if (isSucceed) {
            binding.ivPic.setImageResource(ThemeUtils.getAttrResId(this, R.attr.imgAlertOk))
            binding.tvTitle.setText(R.string.documents_received)
            binding.tvSubTitle.setText(R.string.thank_you)
            binding.tvNext.visibility = View.VISIBLE
            binding.tvNext.setText(R.string.ok)
        } else {
            binding.ivPic.setImageResource(ThemeUtils.getAttrResId(this, R.attr.imgAlertWrong))
            binding.tvTitle.setText(R.string.upload_unsuccessful)
            binding.tvSubTitle.setText(R.string.please_try_again)
            binding.tvNext.visibility = View.VISIBLE
            binding.tvNext.setText(R.string.upload_again)

        }
    }

    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        super.onClick(v)
        if(v?.id == R.id.tvNext) {
            // On failure no result is set, so the caller gets RESULT_CANCELED and stays on its
            // page for another attempt.
            if(uploadSucceeded) {
                setResult(101)
            }
            finish()
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    /**
     * Delivered on the main thread because the handler changes views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onMsgEvent(msgFlag: String) {
        // Any other message string is ignored.
        if(msgFlag == "upload_photo_succeed") {
            showUploadResult(true)
        }
        if(msgFlag == "upload_photo_fail") {
            showUploadResult(false)
        }
    }
}
