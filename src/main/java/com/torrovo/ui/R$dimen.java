/*
 * Holds the integer resource IDs of the UI module's dimension values, grouped by prefix into
 * display, radius, spacing, text and width scales; code passes a field to a Resources lookup to
 * get the size.
 */
package com.torrovo.ui;

/**
 * The fields are static but not final, so they are not compile-time constants: each use reads the
 * field at run time, and they cannot appear as switch case labels.
 */
public final class R$dimen {
    /**
     * Within each group the IDs rise by one in name order, here from display_2xl at 2131165374 to
     * display_xs at 2131165379.
     */
    public static int display_2xl = 2131165374;
    public static int display_lg = 2131165375;
    public static int display_md = 2131165376;
    public static int display_sm = 2131165377;
    public static int display_xl = 2131165378;
    public static int display_xs = 2131165379;
    /**
     * The radius run is sorted by name as strings, not by size: radius_full sits between
     * radius_5xl and radius_lg, and radius_xxs ends the run at 2131166118.
     */
    public static int radius_2xl = 2131166107;
    public static int radius_3xl = 2131166108;
    public static int radius_4xl = 2131166109;
    public static int radius_5xl = 2131166110;
    public static int radius_full = 2131166111;
    public static int radius_lg = 2131166112;
    public static int radius_md = 2131166113;
    public static int radius_none = 2131166114;
    public static int radius_sm = 2131166115;
    public static int radius_xl = 2131166116;
    public static int radius_xs = 2131166117;
    public static int radius_xxs = 2131166118;
    /**
     * Spacing names also sort as strings, so numeric suffixes fall out of numeric order:
     * spacing_10 (2131166175) and spacing_10xl come before spacing_12, and spacing_1_5 follows
     * spacing_192.
     */
    public static int spacing_0 = 2131166172;
    public static int spacing_0_5 = 2131166173;
    public static int spacing_1 = 2131166174;
    public static int spacing_10 = 2131166175;
    public static int spacing_10xl = 2131166176;
    public static int spacing_11xl = 2131166177;
    public static int spacing_12 = 2131166178;
    public static int spacing_120 = 2131166179;
    public static int spacing_140 = 2131166180;
    public static int spacing_16 = 2131166181;
    public static int spacing_160 = 2131166182;
    public static int spacing_180 = 2131166183;
    public static int spacing_192 = 2131166184;
    public static int spacing_1_5 = 2131166185;
    public static int spacing_2 = 2131166186;
    public static int spacing_20 = 2131166187;
    public static int spacing_24 = 2131166188;
    public static int spacing_256 = 2131166189;
    public static int spacing_2_5 = 2131166190;
    public static int spacing_2xl = 2131166191;
    public static int spacing_3 = 2131166192;
    public static int spacing_32 = 2131166193;
    public static int spacing_320 = 2131166194;
    public static int spacing_360 = 2131166195;
    public static int spacing_3xl = 2131166196;
    public static int spacing_4 = 2131166197;
    public static int spacing_40 = 2131166198;
    public static int spacing_400 = 2131166199;
    public static int spacing_48 = 2131166200;
    public static int spacing_480 = 2131166201;
    public static int spacing_4xl = 2131166202;
    public static int spacing_5 = 2131166203;
    public static int spacing_56 = 2131166204;
    public static int spacing_5xl = 2131166205;
    public static int spacing_6 = 2131166206;
    public static int spacing_64 = 2131166207;
    public static int spacing_6xl = 2131166208;
    public static int spacing_7 = 2131166209;
    public static int spacing_7xl = 2131166210;
    public static int spacing_8 = 2131166211;
    public static int spacing_80 = 2131166212;
    public static int spacing_8xl = 2131166213;
    public static int spacing_96 = 2131166214;
    public static int spacing_9xl = 2131166215;
    public static int spacing_lg = 2131166216;
    public static int spacing_max = 2131166217;
    public static int spacing_md = 2131166218;
    public static int spacing_none = 2131166219;
    public static int spacing_sm = 2131166220;
    public static int spacing_xl = 2131166221;
    public static int spacing_xs = 2131166222;
    public static int spacing_xxs = 2131166223;
    /**
     * The text run starts at text_2xs, and text_3xs follows because '2' sorts before '3'.
     */
    public static int text_2xs = 2131166225;
    public static int text_3xs = 2131166226;
    public static int text_lg = 2131166227;
    public static int text_md = 2131166228;
    public static int text_sm = 2131166229;
    public static int text_xl = 2131166230;
    public static int text_xs = 2131166231;
    /**
     * Width IDs run consecutively from width_2xl at 2131166242 to width_xxs at 2131166252, eleven
     * entries.
     */
    public static int width_2xl = 2131166242;
    public static int width_3xl = 2131166243;
    public static int width_4xl = 2131166244;
    public static int width_5xl = 2131166245;
    public static int width_6xl = 2131166246;
    public static int width_lg = 2131166247;
    public static int width_md = 2131166248;
    public static int width_sm = 2131166249;
    public static int width_xl = 2131166250;
    public static int width_xs = 2131166251;
    public static int width_xxs = 2131166252;

    /**
     * The private constructor keeps the class from being instantiated, since it only carries
     * static fields.
     */
    private R$dimen() {
    }
}
