package unnamed

import cn.com.torrovo.ui.card.otp.data.SecurityVerifyBean
import cn.com.torrovo.ui.card.otp.data.UserLiveInformationBindingApplyData

/** The verification part of a binding-apply answer, as the OTP verification flow takes it. */
fun UserLiveInformationBindingApplyData.toSecurityVerify(): SecurityVerifyBean = SecurityVerifyBean(
    srcId = srcId,
    businessCode = businessCode,
    businessType = businessType,
    subBusinessType = subBusinessType,
    businessId = businessId,
    deviceId = deviceId,
    nextVerifyList = nextVerifyList?.filterNotNull(),
    riskAdvice = riskAdvice,
    forwardUrl = forwardUrl,
)
