/*
 * Holds the integer resource IDs of the UI module's three theme styles.
 */
package com.torrovo.ui;

public final class R$style {
    public static int AUIAppTheme = 2132082688;
    public static int BaseAUITheme = 2132082982;
    public static int TintAUIAppTheme = 2132083583;

    private R$style() {
    }
}
