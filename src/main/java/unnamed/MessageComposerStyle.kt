package unnamed

import android.content.res.Configuration
import android.view.View
import androidx.annotation.DimenRes
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.material.ContentAlpha
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.integerResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.Hyphens
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import androidx.core.content.res.ResourcesCompat
import zendesk.ui.compose.android.R

// The text and colour choices of MessageComposer.

/** The size of the typed text and of the hint. */
val composerFontSize: TextUnit = 16.sp

/** The line height of the typed text and of the hint. */
val composerLineHeight: TextUnit = 20.sp

/** The share of the field's row that the text takes beside the send button. */
const val composerTextFieldWeight: Float = 1f

/** The theme's body text style with the given style's values on top. */
@Composable
fun composerTextStyle(style: TextStyle): TextStyle = MaterialTheme.typography.body1.merge(style)

/** The field's background: the surface colour, greyed when input is disabled. */
@Composable
fun composerBackgroundColor(textInputEnabled: Boolean): Color {
    val surface = MaterialTheme.colors.surface
    return if (textInputEnabled) surface else MaterialTheme.colors.onSurface.copy(alpha = 0.12f).compositeOver(surface)
}

/** The typed text's colour, faded when input is disabled. */
@Composable
fun composerTextColor(textColor: Color, textInputEnabled: Boolean): Color =
    if (textInputEnabled) textColor else textColor.copy(alpha = ContentAlpha.disabled)

/** Long words break with hyphens while the field takes input; a disabled field is one line. */
fun composerHyphens(textInputEnabled: Boolean): Hyphens = if (textInputEnabled) Hyphens.Auto else Hyphens.None

/** How many lines the field grows to before it scrolls, by the screen's orientation. */
@Composable
fun composerMaxLines(): Int =
    if (LocalConfiguration.current.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        integerResource(R.integer.zuic_message_composer_max_line_count_landscape)
    } else {
        integerResource(R.integer.zuic_message_composer_max_line_count_portrait)
    }

/** A dimension resource that holds a plain float. */
@Composable
fun floatDimensionResource(@DimenRes id: Int): Float = ResourcesCompat.getFloat(LocalContext.current.resources, id)

/** The send button slides in from the end edge of the layout direction, fading in. */
fun sendButtonEnterTransition(layoutDirection: Int): EnterTransition {
    val sign = if (layoutDirection == View.LAYOUT_DIRECTION_RTL) -1 else 1
    return slideInHorizontally { width -> sign * width } + fadeIn()
}

/** The send button slides out towards the end edge of the layout direction, fading out. */
fun sendButtonExitTransition(layoutDirection: Int): ExitTransition {
    val sign = if (layoutDirection == View.LAYOUT_DIRECTION_RTL) -1 else 1
    return slideOutHorizontally { width -> sign * width } + fadeOut()
}
