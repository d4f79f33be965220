/*
 * Holds the integer resource IDs of the UI module's tab-item layouts in image, line-indicator,
 * text-scale and wrap-indicator styles.
 */
package com.torrovo.ui;

public final class R$layout {
    /**
     * Eight consecutive IDs in name order, from 2131558604 to 2131558611.
     */
    public static int au_item_tab_image_scale_style = 2131558604;
    public static int au_item_tab_line_indicator_style_md = 2131558605;
    public static int au_item_tab_line_indicator_style_sm = 2131558606;
    public static int au_item_tab_text_scale_style = 2131558607;
    public static int au_item_tab_text_scale_style_lg = 2131558608;
    public static int au_item_tab_text_scale_style_xl = 2131558609;
    public static int au_item_tab_wrap_indicator_style_sm = 2131558610;
    public static int au_item_tab_wrap_indicator_style_xs = 2131558611;

    private R$layout() {
    }
}
