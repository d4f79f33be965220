/*
 * Immutable avatar display settings with a default for every field. The nested builder starts from
 * the all-default state, and each setter swaps in a copy with one field changed. build returns
 * whatever has built up, so a later call to the same setter overrides an earlier one.
 */
package unnamed

import android.net.Uri
import androidx.annotation.ColorInt
import androidx.annotation.DimenRes
import androidx.core.net.toUri
import zendesk.ui.android.R

data class AvatarImageState(
    val uri: Uri? = null,
    val shouldAnimate: Boolean = true,
    @DimenRes val avatarSize: Int = R.dimen.zuia_avatar_image_size,
    @ColorInt val backgroundColor: Int? = null,
    val mask: AvatarMask = AvatarMask.NONE
) {
    class AvatarImageStateBuilder {
        private var value: AvatarImageState = AvatarImageState()

        /**
         * A null string leaves uri null instead of being parsed.
         */
        internal fun setUri(uri: String?): AvatarImageStateBuilder =
            apply { value = value.copy(uri = uri?.toUri()) }

        internal fun setShouldAnimate(shouldAnimate: Boolean) =
            apply { value = value.copy(shouldAnimate = shouldAnimate) }

        /**
         * Passing null restores the default dimension resource rather than keeping a size set
         * earlier.
         */
        internal fun setAvatarSize(@DimenRes size: Int?) =
            apply { value = value.copy(avatarSize = size ?: R.dimen.zuia_avatar_image_size) }

        internal fun setBackgroundColor(backgroundColor: Int) =
            apply { value = value.copy(backgroundColor = backgroundColor) }

        internal fun setMask(mask: AvatarMask) =
            apply { value = value.copy(mask = mask) }

        internal fun build() = value
    }
}
