package unnamed

/**
 * 验证方式选择弹窗的一项：文字与是否选中
 */
data class VerifyOptionItem(
    val text: String,
    var checked: Boolean,
)

/** 验证方式选择弹窗的全部选项 */
data class VerifyOptionData(
    val options: List<VerifyOptionItem>,
)
