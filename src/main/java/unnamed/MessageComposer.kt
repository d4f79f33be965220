/*
 * Builds a chat message composer row in Jetpack Compose: an optional attach button, then a rounded
 * text field that shows a hint and carries an animated send button at its trailing end.
 * MessageComposer is the only public entry point. It works out two flags and passes them down to
 * the private helpers: the attach button appears only when both showAttachButton and
 * textInputEnabled are true, and the send button appears only when input is enabled and the text
 * is not blank. The text is not held here: value comes in from the caller and each edit leaves
 * through onTextChanged, so the caller must pass the new value back before the field changes.
 */
package unnamed

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import zendesk.ui.compose.android.R

/**
 * Circular clickable box for the attach icon. The 0.85 alpha applies to everything inside, icon
 * included. Because clip comes before clickable, the press ripple is drawn inside the circle
 * rather than the square bounds.
 */
@Composable
private fun AttachButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable BoxScope.() -> Unit,
) {
    val size = dimensionResource(R.dimen.zuic_message_composer_attach_button_size)
    val buttonBackgroundColor = Color.Transparent
    val buttonAlpha = 0.85f
    Box(
        modifier
            .size(size)
            .clip(CircleShape)
            .alpha(buttonAlpha)
            .background(buttonBackgroundColor)
            .clickable { onClick() },
    ) {
        content()
    }
}

/**
 * Full-width row with a minimum height from resources that can grow taller. Bottom alignment keeps
 * children anchored to the lower edge when the text field expands to several lines.
 */
@Composable
private fun ComposerContainer(
    modifier: Modifier = Modifier,
    content: @Composable RowScope.() -> Unit,
) {
    val height = dimensionResource(R.dimen.zuic_message_composer_layout_height)
    Row(
        modifier
            .fillMaxWidth()
            .defaultMinSize(minHeight = height),
        verticalAlignment = Alignment.Bottom,
    ) {
        content()
    }
}

/**
 * Hint text that uses the same font size and line height as the field, so it sits where typed text
 * would. focusable(false) keeps it out of focus traversal, so focus lands on the text field
 * instead.
 */
@Composable
private fun ComposerPlaceholder(
    text: String,
    color: Color,
    modifier: Modifier = Modifier,
) {
    val textPlaceholderTextInputStyle = composerTextStyle(
        TextStyle(
            fontSize = composerFontSize,
            lineHeight = composerLineHeight,
        ),
    )

    Text(
        text = text,
        modifier = modifier.focusable(false),
        color = color,
        style = textPlaceholderTextInputStyle,
    )
}

/**
 * Wraps BasicTextField in a padded box. The decoration box stacks the hint and the editable text
 * in one weighted box and puts trailingContent after it. When input is disabled, the field is also
 * forced to a single line and styled through the textInputEnabled-dependent helpers.
 */
@Composable
private fun ComposerTextField(
    value: String,
    onTextChanged: (value: String) -> Unit,
    onFocusChanged: (hasFocus: Boolean) -> Unit,
    textInputEnabled: Boolean,
    cursorColor: Color,
    borderColor: Color,
    trailingContent: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    textColor: Color = Color.Unspecified,
    composePlaceholder: @Composable () -> Unit = {},
) {
    // One shape serves both clip and border below, so the background edge and the border outline
    // stay the same.
    val textFieldRoundCornerShape = RoundedCornerShape(dimensionResource(R.dimen.zuic_message_composer_radius))
    val textFieldSize = dimensionResource(R.dimen.zuic_message_composer_text_field_size)
    val textFieldPaddingVertical =
        dimensionResource(R.dimen.zuic_message_composer_view_size_padding_vertical)

    Box(
        modifier
            .fillMaxWidth()
            .defaultMinSize(minHeight = textFieldSize)
            .padding(vertical = textFieldPaddingVertical),
        contentAlignment = Alignment.CenterStart,
    ) {
        // The modifier order matters: clip comes before border and background, so the fill stays
        // inside the rounded corners. The focus callback reports only isFocused and drops the rest
        // of the focus state.
        BasicTextField(
            value = value,
            modifier = Modifier
                .fillMaxWidth()
                .defaultMinSize(minHeight = textFieldSize)
                .alpha(0.85f)
                .clip(textFieldRoundCornerShape)
                .border(
                    dimensionResource(R.dimen.zuic_message_composer_border_width),
                    borderColor,
                    textFieldRoundCornerShape,
                )
                .background(composerBackgroundColor(textInputEnabled))
                .onFocusChanged { onFocusChanged(it.isFocused) }
                .testTag("ComposerFieldTestTag"),
            maxLines = composerMaxLines(),
            singleLine = !textInputEnabled,
            textStyle = composerTextStyle(
                TextStyle(
                    fontWeight = FontWeight(400),
                    color = composerTextColor(textColor, textInputEnabled),
                    fontSize = composerFontSize,
                    lineHeight = composerLineHeight,
                    letterSpacing = floatDimensionResource(R.dimen.zuic_message_composer_letter_spacing).sp,
                    hyphens = composerHyphens(textInputEnabled),
                ),
            ),
            keyboardOptions = KeyboardOptions.Default,
            cursorBrush = SolidColor(cursorColor),
            onValueChange = { onTextChanged(it) },
            enabled = textInputEnabled,
            decorationBox = { innerTextField ->
                Row(
                    Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // weight gives the text area all the row width left after trailingContent.
                    // Bottom alignment keeps the text on the lower edge while the send button
                    // stays vertically centred.
                    Box(
                        Modifier
                            .weight(composerTextFieldWeight)
                            .padding(
                                start = dimensionResource(R.dimen.zuic_message_composer_text_padding_start),
                                top = dimensionResource(R.dimen.zuic_message_composer_text_padding_vertical),
                                end = dimensionResource(R.dimen.zuic_message_composer_text_padding_end),
                                bottom = dimensionResource(R.dimen.zuic_message_composer_text_padding_vertical),
                            )
                            .align(Alignment.Bottom),
                    ) {
                        // render hint while the field is empty or disabled
                        if (value.isEmpty() || !textInputEnabled) {
                            composePlaceholder()
                        }
                        // Drawn after the placeholder, so typed text paints on top. When input is
                        // disabled but value is not empty, both the hint and the text are drawn in
                        // the same box.
                        innerTextField()
                    }
                    // trailingContent sits inside the field's decoration, so the send button
                    // appears within the rounded border, not beside it.
                    trailingContent()
                }
            },
        )
    }
}

/**
 * Wires the caller's callbacks and colours into the container, attach button and text field. It
 * trims the text before sending and keeps the start padding in step with whether the attach button
 * is present.
 */
@Suppress("LongMethod", "CyclomaticComplexMethod")
@Composable
fun MessageComposer(
    value: String,
    onTextChanged: (value: String) -> Unit,
    textInputEnabled: Boolean,
    showAttachButton: Boolean,
    sendButtonIconTintColor: Color,
    attachButtonIconTintColor: Color,
    borderColor: Color,
    textColor: Color,
    cursorColor: Color,
    onAttachButtonClicked: () -> Unit,
    onSendButtonClicked: (value: String) -> Unit,
    onFocusChanged: (hasFocus: Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Example: showAttachButton = true with textInputEnabled = false gives false here, so the
    // attach button is not composed and the start padding falls back to the plain horizontal
    // value.
    val showAndEnableAttachmentButton = showAttachButton && textInputEnabled
    val composerAttachButtonContentDescription = stringResource(R.string.zuia_label_add_attachments)
    val composerSendButtonAccessibilityLabel =
        stringResource(id = R.string.zuia_send_button_accessibility_label)
    val composerHint = stringResource(id = R.string.zuia_hint_type_message)
    // A different start padding is used when the attach button occupies the left edge, while the
    // end padding stays fixed at the horizontal value.
    val paddingStart = if (showAndEnableAttachmentButton) {
        dimensionResource(id = R.dimen.zuic_message_composer_layout_padding_start_with_attachment)
    } else {
        dimensionResource(id = R.dimen.zuic_message_composer_layout_padding_horizontal)
    }
    val paddingVertical = dimensionResource(id = R.dimen.zuic_message_composer_layout_padding_vertical)
    val paddingEnd = dimensionResource(id = R.dimen.zuic_message_composer_layout_padding_horizontal)
    ComposerContainer(
        modifier = modifier.background(MaterialTheme.colors.surface),
    ) {
        Row(
            Modifier.padding(
                start = paddingStart,
                end = paddingEnd,
                top = paddingVertical,
                bottom = paddingVertical,
            ),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // This if has no braces, so it guards only the AttachButton call. ComposerTextField
            // below is always composed.
            if (showAndEnableAttachmentButton)
                AttachButton(
                    onClick = { onAttachButtonClicked() },
                    modifier = Modifier.semantics(mergeDescendants = true) {
                        // Merging descendants lets screen readers announce the button as one node,
                        // with the same label as its icon.
                        contentDescription = composerAttachButtonContentDescription
                    },
                    content = {
                        Icon(
                            painter = painterResource(id = R.drawable.zuic_ic_attach),
                            contentDescription = composerAttachButtonContentDescription,
                            modifier = Modifier
                                .size(dimensionResource(R.dimen.zuic_message_composer_icon_size))
                                .align(Alignment.Center),
                            tint = attachButtonIconTintColor,
                        )
                    }
                )

            // The send button is built here and handed in as trailingContent. Its visibility and
            // click both read the value from the current composition.
            ComposerTextField(
                value = value,
                onTextChanged = { onTextChanged(it) },
                onFocusChanged = { onFocusChanged(it) },
                textInputEnabled = textInputEnabled,
                cursorColor = cursorColor,
                borderColor = borderColor,
                trailingContent = {
                    SendButton(
                        onSendButtonClicked = { onSendButtonClicked(value.trim()) },
                        sendButtonIsVisible = textInputEnabled && value.isNotBlank(),
                        modifier = Modifier.semantics(mergeDescendants = true) {
                            // Example: if value is "  hi ", isNotBlank is true so the button
                            // shows, and a click sends "hi". If value is "   ", the button stays
                            // hidden.
                            contentDescription = composerSendButtonAccessibilityLabel
                        },
                        content = {
                            Icon(
                                painter = painterResource(id = R.drawable.zuic_ic_send),
                                contentDescription = composerSendButtonAccessibilityLabel,
                                modifier = Modifier
                                    .size(dimensionResource(R.dimen.zuic_message_composer_icon_size))
                                    .background(Color.Transparent),
                                tint = sendButtonIconTintColor,
                            )
                        }
                    )
                },
                modifier = Modifier,
                textColor = textColor,
                composePlaceholder = {
                    ComposerPlaceholder(
                        text = stringResource(id = R.string.zuia_hint_type_message),
                        color = colorResource(id = R.color.default_color),
                        modifier = Modifier
                            .semantics { contentDescription = composerHint }
                            .background(composerBackgroundColor(textInputEnabled)),
                    )
                },
            )
        }
    }
}

/**
 * A round send button that is animated in and out depending on [sendButtonIsVisible].
 */
@Composable
private fun SendButton(
    onSendButtonClicked: () -> Unit,
    sendButtonIsVisible: Boolean,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // the enter and exit transitions depend on the layout direction
    val direction = LocalConfiguration.current.layoutDirection
    // The enter and exit transitions are chosen from the configuration's layout direction, so they
    // change when that direction differs.
    val enterTransition = sendButtonEnterTransition(direction)
    val exitTransition = sendButtonExitTransition(direction)
    val sendButtonSize = dimensionResource(id = R.dimen.zuic_message_composer_send_button_size)
    // The size, clip and click modifiers sit on the AnimatedVisibility container, so the tap
    // target animates with the icon. Once the exit animation finishes, the whole container leaves
    // the layout and the text area's weight takes the freed width.
    AnimatedVisibility(
        visible = sendButtonIsVisible,
        modifier = modifier
            .size(sendButtonSize)
            .clip(CircleShape)
            .background(Color.Transparent)
            .clickable { onSendButtonClicked() },
        enter = enterTransition,
        exit = exitTransition,
        label = "SendingIconAnimatedVisibility",
    ) {
        content()
    }
}
