/*
 * Trims the rule; a null or blank rule gives null.
 */
package unnamed

/**
 * 离线包配置里的地址匹配规则：规则本身即正则表达式，空规则返回 null（不匹配任何地址）
 */
object RuleDecoder {

    @JvmStatic
    fun decode(rule: String?): String? = rule?.trim()?.takeIf { it.isNotEmpty() }
}
