/*
 * Pairs light and dark color ints; leaving out dark reuses light.
 */
package com.ixrevan.sns.core.theme

import androidx.annotation.ColorInt

data class SNSThemeColor constructor(
    @ColorInt
    val light: Int,
    @ColorInt
    val dark: Int = light,
)
