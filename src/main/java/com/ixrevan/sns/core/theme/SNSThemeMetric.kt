package com.ixrevan.sns.core.theme

/**
 * Themable metrics that are not plain numbers.
 */
class SNSThemeMetric {

    /**
     * How a card is drawn: on a filled background or with a border.
     */
    enum class CardStyle {
        PLAIN,
        BORDERED,
    }
}
