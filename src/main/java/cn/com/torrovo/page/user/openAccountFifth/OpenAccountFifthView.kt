package cn.com.torrovo.page.user.openAccountFifth

import cn.com.torrovo.data.account.RealAccountCacheObj

/**
 * The upload pages of step five (proof of identity, proof of address and their example pages).
 * Each page implements what it shows; the others keep the defaults, which do nothing.
 */
interface OpenAccountFifthView {
    // 选择图片来源（相机 / 相册）
    fun showSelectPopup() {}

    // 已选图片列表变化
    fun refreshAdapter() {}

    // 本步骤已保存的资料
    fun refreshRealInfo(data: RealAccountCacheObj?) {}

    // 打开上传中页面
    fun toUploading() {}

    // 地址证明提交成功
    fun toSuccessPage() {}
}
