package unnamed

/**
 * 地址证明页选中的证件类型：显示名与提交给接口的值
 */
data class SelectItem(
    val name: String?,
    val value: String?,
)
