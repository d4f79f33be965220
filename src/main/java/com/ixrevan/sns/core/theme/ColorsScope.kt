/*
 * Declares one setter per themable color element, each taking a nullable SNSThemeColor.
 * ColorsScopeImpl implements it by storing each non-null value under a matching SNSColorElement
 * key in a map it is given, so these setters only record colors and apply nothing themselves.
 */
package com.ixrevan.sns.core.theme

interface ColorsScope {

    /**
     * In ColorsScopeImpl a null argument is ignored, so passing null keeps any color already
     * stored for that element instead of clearing it.
     */
    fun setBackgroundCommon(value: SNSThemeColor?)

    fun setBackgroundCritical(value: SNSThemeColor?)

    fun setBackgroundNeutral(value: SNSThemeColor?)

    fun setBackgroundWarning(value: SNSThemeColor?)

    fun setBottomSheetBackground(value: SNSThemeColor?)

    fun setCardPlainBackground(value: SNSThemeColor?)

    fun setContentLink(value: SNSThemeColor?)

    fun setContentNeutral(value: SNSThemeColor?)

    fun setContentStrong(value: SNSThemeColor?)

    fun setContentWeak(value: SNSThemeColor?)

    fun setFieldBackground(value: SNSThemeColor?)

    fun setFieldContent(value: SNSThemeColor?)

    fun setFieldPlaceholder(value: SNSThemeColor?)

    fun setNavigationBarItem(value: SNSThemeColor?)

    fun setPrimaryButtonBackground(value: SNSThemeColor?)

    fun setPrimaryButtonBackgroundDisabled(value: SNSThemeColor?)

    fun setPrimaryButtonBackgroundHighlighted(value: SNSThemeColor?)

    fun setPrimaryButtonContent(value: SNSThemeColor?)

    fun setPrimaryButtonContentDisabled(value: SNSThemeColor?)

    fun setPrimaryButtonContentHighlighted(value: SNSThemeColor?)

    fun setSecondaryButtonBackground(value: SNSThemeColor?)

    fun setSecondaryButtonContent(value: SNSThemeColor?)

    fun setSecondaryButtonContentDisabled(value: SNSThemeColor?)

    fun setSecondaryButtonContentHighlighted(value: SNSThemeColor?)

    fun setStatusBarColor(value: SNSThemeColor?)

}
