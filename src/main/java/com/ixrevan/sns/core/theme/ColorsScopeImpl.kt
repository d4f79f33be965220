/*
 * Records theme colors into a HashMap supplied by the caller and keyed by SNSColorElement. Each
 * setter maps to exactly one enum key and writes only when its argument is non-null. The map ends
 * up holding just the elements that were given a color, and a later call replaces an earlier one
 * for the same key.
 */
package com.ixrevan.sns.core.theme

import java.util.HashMap

/**
 * The map is held by reference, not copied, so every write here is visible to whoever built this
 * instance, and two scopes sharing one map overwrite each other's keys.
 */
class ColorsScopeImpl(
    private val map: HashMap<SNSColorElement, SNSThemeColor>
) : ColorsScope {

    override fun setBackgroundCommon(value: SNSThemeColor?) {
        // For example, setBackgroundCommon with a color followed by setBackgroundCommon(null)
        // leaves the first color in place, because let is skipped for null.
        value?.let { map[SNSColorElement.BACKGROUND_COMMON] = it }
    }

    override fun setBackgroundCritical(value: SNSThemeColor?) {
        value?.let { map[SNSColorElement.BACKGROUND_CRITICAL] = it }
    }

    override fun setBackgroundNeutral(value: SNSThemeColor?) {
        value?.let { map[SNSColorElement.BACKGROUND_NEUTRAL] = it }
    }

    override fun setBackgroundWarning(value: SNSThemeColor?) {
        value?.let { map[SNSColorElement.BACKGROUND_WARNING] = it }
    }

    override fun setBottomSheetBackground(value: SNSThemeColor?) {
        value?.let { map[SNSColorElement.BOTTOM_SHEET_BACKGROUND] = it }
    }

    override fun setCardPlainBackground(value: SNSThemeColor?) {
        value?.let { map[SNSColorElement.CARD_PLAIN_BACKGROUND] = it }
    }

    override fun setContentLink(value: SNSThemeColor?) {
        value?.let { map[SNSColorElement.CONTENT_LINK] = it }
    }

    override fun setContentNeutral(value: SNSThemeColor?) {
        value?.let { map[SNSColorElement.CONTENT_NEUTRAL] = it }
    }

    override fun setContentStrong(value: SNSThemeColor?) {
        value?.let { map[SNSColorElement.CONTENT_STRONG] = it }
    }

    override fun setContentWeak(value: SNSThemeColor?) {
        value?.let { map[SNSColorElement.CONTENT_WEAK] = it }
    }

    override fun setFieldBackground(value: SNSThemeColor?) {
        value?.let { map[SNSColorElement.FIELD_BACKGROUND] = it }
    }

    override fun setFieldContent(value: SNSThemeColor?) {
        value?.let { map[SNSColorElement.FIELD_CONTENT] = it }
    }

    override fun setFieldPlaceholder(value: SNSThemeColor?) {
        value?.let { map[SNSColorElement.FIELD_PLACEHOLDER] = it }
    }

    override fun setNavigationBarItem(value: SNSThemeColor?) {
        value?.let { map[SNSColorElement.NAVIGATION_BAR_ITEM] = it }
    }

    /**
     * Setters are independent and can be called in any order; only repeated calls for the same
     * element interact, and there the last non-null value wins.
     */
    override fun setPrimaryButtonBackground(value: SNSThemeColor?) {
        value?.let { map[SNSColorElement.PRIMARY_BUTTON_BACKGROUND] = it }
    }

    /**
     * Disabled and highlighted variants are separate keys, and setting PRIMARY_BUTTON_BACKGROUND
     * does not fill them, so each button state must be set on its own.
     */
    override fun setPrimaryButtonBackgroundDisabled(value: SNSThemeColor?) {
        value?.let { map[SNSColorElement.PRIMARY_BUTTON_BACKGROUND_DISABLED] = it }
    }

    override fun setPrimaryButtonBackgroundHighlighted(value: SNSThemeColor?) {
        value?.let { map[SNSColorElement.PRIMARY_BUTTON_BACKGROUND_HIGHLIGHTED] = it }
    }

    override fun setPrimaryButtonContent(value: SNSThemeColor?) {
        value?.let { map[SNSColorElement.PRIMARY_BUTTON_CONTENT] = it }
    }

    override fun setPrimaryButtonContentDisabled(value: SNSThemeColor?) {
        value?.let { map[SNSColorElement.PRIMARY_BUTTON_CONTENT_DISABLED] = it }
    }

    override fun setPrimaryButtonContentHighlighted(value: SNSThemeColor?) {
        value?.let { map[SNSColorElement.PRIMARY_BUTTON_CONTENT_HIGHLIGHTED] = it }
    }

    override fun setSecondaryButtonBackground(value: SNSThemeColor?) {
        value?.let { map[SNSColorElement.SECONDARY_BUTTON_BACKGROUND] = it }
    }

    override fun setSecondaryButtonContent(value: SNSThemeColor?) {
        value?.let { map[SNSColorElement.SECONDARY_BUTTON_CONTENT] = it }
    }

    override fun setSecondaryButtonContentDisabled(value: SNSThemeColor?) {
        value?.let { map[SNSColorElement.SECONDARY_BUTTON_CONTENT_DISABLED] = it }
    }

    override fun setSecondaryButtonContentHighlighted(value: SNSThemeColor?) {
        value?.let { map[SNSColorElement.SECONDARY_BUTTON_CONTENT_HIGHLIGHTED] = it }
    }

    /**
     * The status bar color is stored under STATUS_BAR_COLOR like any other element, and nothing
     * here touches the window itself.
     */
    override fun setStatusBarColor(value: SNSThemeColor?) {
        value?.let { map[SNSColorElement.STATUS_BAR_COLOR] = it }
    }
}
