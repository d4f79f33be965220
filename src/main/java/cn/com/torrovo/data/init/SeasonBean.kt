/*
 * Extends BaseBean with a nested Obj carrying a season code.
 */
package cn.com.torrovo.data.init

import androidx.annotation.Keep

import cn.com.torrovo.data.BaseBean

@Keep
data class SeasonBean(
    val obj: Obj?,
) : BaseBean() {
    /**
     * season is nullable, so a missing value stays distinct from both documented codes.
     */
    @Keep
    data class Obj(
        /**
         *  1: 新手季
         *  2: 冠军季
         */
        val season: Int?
    )
}
