package unnamed

import cn.com.torrovo.common.view.share.ShareHelper as BaseShareHelper

/**
 * 全局分享入口：海报、策略、截屏等分享共用一个分享弹窗状态
 */
object ShareHelper : BaseShareHelper()
