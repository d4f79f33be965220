/*
 * Records fonts into a HashMap supplied by the caller and keyed by SNSTypographyElement, with one
 * setter per text style; a null argument is skipped, so it keeps any font already stored and never
 * removes an entry.
 */
package com.ixrevan.sns.core.theme

import java.util.HashMap

class FontsScopeImpl(
    private val map: HashMap<SNSTypographyElement, SNSThemeFont>,
) : FontsScope {

    /**
     * Calling setBody twice with non-null fonts keeps only the second.
     */
    override fun setBody(value: SNSThemeFont?) {
        value?.let { map[SNSTypographyElement.BODY] = it }
    }

    override fun setCaption(value: SNSThemeFont?) {
        value?.let { map[SNSTypographyElement.CAPTION] = it }
    }

    override fun setHeadline1(value: SNSThemeFont?) {
        value?.let { map[SNSTypographyElement.HEADLINE1] = it }
    }

    override fun setHeadline2(value: SNSThemeFont?) {
        value?.let { map[SNSTypographyElement.HEADLINE2] = it }
    }

    override fun setSubtitle1(value: SNSThemeFont?) {
        value?.let { map[SNSTypographyElement.SUBTITLE1] = it }
    }

    override fun setSubtitle2(value: SNSThemeFont?) {
        value?.let { map[SNSTypographyElement.SUBTITLE2] = it }
    }
}
