/*
 * A response extending BaseBean whose data holds a page's banners.
 */
package cn.com.torrovo.data.init

import androidx.annotation.Keep
import cn.com.torrovo.data.BaseBean

@Keep
data class ImgAdvertInfoBean(
    var data: ImgAdvertInfoData? = null
) : BaseBean()
