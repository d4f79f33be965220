/*
 * Holds a verification state label with its badge background, text color and icon drawables.
 */
package cn.com.torrovo.data.card

import android.graphics.drawable.Drawable
import androidx.annotation.Keep

@Keep
data class OpenCardVerificationStatusBean(
    var state: String?,
    var stateBg: Drawable?,
    var stateTextColor: Int?,
    var stateVerifiedIcon: Drawable?
)
