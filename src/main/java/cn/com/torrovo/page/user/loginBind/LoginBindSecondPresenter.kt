package cn.com.torrovo.page.user.loginBind

import cn.com.torrovo.page.login.viewmodel.activity.VerifySmsCodeViewModel
import org.json.JSONObject
import unnamed.SensorsTracker

/**
 * The code-entry step of binding a phone to a third-party login. It sends, resends and checks the
 * code with the requests of [LoginBindPresenter]; it adds the first-countdown flag and the OTP
 * tracking of this step.
 */
class LoginBindSecondPresenter : LoginBindPresenter() {

    /**
     * True until the countdown for the code sent by the first step has been started.
     */
    var isFirstCount = true

    // The OTP analytics scenario follows `handleType`, as in the first step.
    private fun otpScenario(): String = if (handleType == 1) {
        VerifySmsCodeViewModel.OTPSensorsScene.THIRD_PARTY_BIND.value
    } else {
        VerifySmsCodeViewModel.OTPSensorsScene.BIND_PHONE_FIRST.value
    }

    fun sensorsTrackOtpFlow(buttonName: String) {
        val sensorsParams = JSONObject()
        sensorsParams.put("button_name", buttonName)
        sensorsParams.put("Scenario", otpScenario())
        SensorsTracker.track("OTP_Flow_Click", sensorsParams)
    }

    fun sensorsTrackOtpView() {
        val sensorsParams = JSONObject()
        sensorsParams.put("Scenario", otpScenario())
        SensorsTracker.track("OTP_Flow_View", sensorsParams)
    }
}
