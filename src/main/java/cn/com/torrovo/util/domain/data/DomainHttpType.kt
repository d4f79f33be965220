/*
 * Lists https business types; each constant supplies the bizName and protocol that DomainType
 * exposes.
 */
package cn.com.torrovo.util.domain.data

import androidx.annotation.Keep

@Keep
enum class DomainHttpType (
    override val bizName: String,
    override val protocol: String
): DomainType {
    NONTRADE_HTTPS("nontrade", "https"),
    TRADE_HTTPS("trade", "https"),
    TRADE2_HTTPS("trade_v2", "https"),
    ST_HTTPS("st", "https"),
}
