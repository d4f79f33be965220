/*
 * Response bean that nests trend data two levels deep, with every layer nullable.
 */
package cn.com.torrovo.data.trade

import androidx.annotation.Keep
import cn.com.torrovo.data.BaseBean

@Keep
data class StTrendBean(
        val `data`: Data?
): BaseBean() {
    @Keep
    data class Data(
            val `data`: DataX?
    )

    /**
     * Innermost layer: each list entry maps keys to lists of strings.
     */
    @Keep
    data class DataX(
            val data: List<Map<String, ArrayList<String>>>?
    )
}
