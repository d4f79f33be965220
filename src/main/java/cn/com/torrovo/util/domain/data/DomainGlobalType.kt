/*
 * A single H5 entry whose protocol is resource rather than a scheme.
 */
package cn.com.torrovo.util.domain.data

import androidx.annotation.Keep

@Keep
enum class DomainGlobalType (override val bizName: String, override val protocol: String): DomainType {
    H5_HTTPS("h5", "resource"),
}
