/*
 * Data holder pairing a color type with a style and an icon resource.
 */
package unnamed

data class ColorPopupWindowBean(
    var colorType: ColorType,
    val style: Int = 0,
    var iconResId: Int = 0
)
