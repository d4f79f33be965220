package com.ixrevan.sns.core.theme

/**
 * Setters for themable text styles, one per SNSTypographyElement. Every setter accepts null; in
 * FontsScopeImpl a null leaves that style's current entry as it is.
 */
interface FontsScope {

    fun setBody(value: SNSThemeFont?)

    fun setCaption(value: SNSThemeFont?)

    fun setHeadline1(value: SNSThemeFont?)

    fun setHeadline2(value: SNSThemeFont?)

    fun setSubtitle1(value: SNSThemeFont?)

    fun setSubtitle2(value: SNSThemeFont?)

}
