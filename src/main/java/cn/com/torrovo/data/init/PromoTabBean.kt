/*
 * Extends BaseBean with a nested Data whose single promoTab flag is nullable, giving three states.
 */
package cn.com.torrovo.data.init

import androidx.annotation.Keep

import cn.com.torrovo.data.BaseBean

@Keep
data class PromoTabBean(
    val data: Data?,
) : BaseBean() {
    @Keep
    data class Data(
        val promoTab: Boolean?
    )
}
