/*
 * Declares nullable setters for theme metrics: Float sizes for four corner radii and the button
 * border width, and SNSThemeMetric.CardStyle values for four kinds of card. No unit is fixed here.
 */
package com.ixrevan.sns.core.theme

interface MetricsScope {

    fun setAgreementCardStyle(value: SNSThemeMetric.CardStyle?)

    fun setBottomSheetCornerRadius(value: Float?)

    fun setButtonBorderWidth(value: Float?)

    fun setButtonCornerRadius(value: Float?)

    fun setCardCornerRadius(value: Float?)

    fun setDocumentTypeCardStyle(value: SNSThemeMetric.CardStyle?)

    fun setFieldCornerRadius(value: Float?)

    fun setSelectedCountryCardStyle(value: SNSThemeMetric.CardStyle?)

    fun setSupportItemCardStyle(value: SNSThemeMetric.CardStyle?)

}
