/*
 * Bundles a Typeface with an integer text size in sp.
 */
package com.ixrevan.sns.core.theme

import android.graphics.Typeface

data class SNSThemeFont constructor(
    val typeface: Typeface,
    val sizeSp: Int,
)
