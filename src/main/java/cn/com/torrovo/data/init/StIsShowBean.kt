/*
 * Response whose nested Obj carries a nullable Boolean flag in value.
 */
package cn.com.torrovo.data.init

import androidx.annotation.Keep

import cn.com.torrovo.data.BaseBean

@Keep
data class StIsShowBean(
    var data: Obj?
):BaseBean(){
    @Keep
    data class Obj(
        var value: Boolean?
    )
}
