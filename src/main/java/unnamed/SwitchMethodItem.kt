package unnamed

/**
 * 切换验证方式列表的一项：标题、是否为当前方式、是否可选
 */
data class SwitchMethodItem(
    val title: String,
    var selected: Boolean,
    val enabled: Boolean = true,
)
