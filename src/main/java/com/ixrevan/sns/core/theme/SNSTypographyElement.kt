package com.ixrevan.sns.core.theme

/**
 * The themable text styles: one key of the typography map per FontsScope setter.
 */
enum class SNSTypographyElement {
    BODY,
    CAPTION,
    HEADLINE1,
    HEADLINE2,
    SUBTITLE1,
    SUBTITLE2,
}
