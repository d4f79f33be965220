/*
 * Holds integer resource IDs, both for views such as ivArrow, tvTab and viewDot and for named
 * values such as gravities, shapes, font weights and sizes.
 */
package com.torrovo.ui;

/**
 * Non-final static fields: each access reads the current value at run time.
 */
public final class R$id {
    /**
     * Upper-case names sort before lower-case ones, so GRAVITY_CENTER through VERTICAL hold the
     * lowest IDs, all below asc at 2131361987.
     */
    public static int GRAVITY_CENTER = 2131361804;
    public static int GRAVITY_END = 2131361805;
    public static int GRAVITY_START = 2131361806;
    public static int HORIZONTAL = 2131361807;
    public static int LINE = 2131361808;
    public static int OVAL = 2131361814;
    public static int RECTANGLE = 2131361815;
    public static int RING = 2131361816;
    /**
     * VERTICAL and vertical are distinct fields with distinct IDs, 2131361846 and 2131365950,
     * because names are case-sensitive; the same holds for HORIZONTAL and horizontal.
     */
    public static int VERTICAL = 2131361846;
    public static int asc = 2131361987;
    public static int bar = 2131362007;
    public static int bar_dot = 2131362008;
    public static int bleach = 2131362044;
    public static int bottom = 2131362048;
    public static int bottomCenter = 2131362050;
    public static int bottomEnd = 2131362052;
    public static int bottomStart = 2131362055;
    public static int buy = 2131362084;
    public static int center = 2131362119;
    public static int circle = 2131362137;
    public static int dashed = 2131362346;
    public static int desc = 2131362363;
    public static int dot = 2131362386;
    public static int dots = 2131362387;
    public static int end = 2131362420;
    public static int endBottom = 2131362421;
    public static int endCenter = 2131362422;
    public static int endTop = 2131362425;
    public static int extrabold = 2131362537;
    public static int extralight = 2131362538;
    public static int fill = 2131362547;
    public static int gradient = 2131362665;
    public static int green = 2131362669;
    public static int horizontal = 2131362792;
    /**
     * View IDs such as ivArrow and ivTabIcon sit in the same alphabetical order as the value names
     * rather than in a separate block.
     */
    public static int ivArrow = 2131362860;
    public static int ivTabIcon = 2131363095;
    public static int large = 2131363165;
    public static int light = 2131363226;
    public static int medium = 2131363491;
    public static int none = 2131363561;
    public static int packed = 2131363627;
    public static int prefix = 2131363671;
    public static int progress = 2131363678;
    public static int rect = 2131363707;
    public static int regular = 2131363717;
    public static int sell = 2131363907;
    public static int semibold = 2131363909;
    public static int small = 2131363953;
    public static int solid = 2131364152;
    public static int spread = 2131364180;
    public static int start = 2131364194;
    public static int startBottom = 2131364195;
    public static int startCenter = 2131364196;
    public static int startTop = 2131364200;
    public static int stroke = 2131364213;
    public static int style = 2131364228;
    public static int suffix = 2131364234;
    public static int thin = 2131364330;
    public static int top = 2131364354;
    public static int topCenter = 2131364356;
    public static int topEnd = 2131364357;
    public static int topStart = 2131364361;
    /**
     * IDs only rise with name order, and the step between neighbours varies, as tvCount, tvOpen
     * and tvTab at 2131364694, 2131365240 and 2131365617 show.
     */
    public static int tvCount = 2131364694;
    public static int tvOpen = 2131365240;
    public static int tvTab = 2131365617;
    public static int vertical = 2131365950;
    public static int viewDot = 2131365998;
    public static int x_small = 2131366197;
    public static int xlarge = 2131366198;
    public static int xx_small = 2131366202;

    /**
     * The private constructor keeps the class from being instantiated; only its static fields are
     * used.
     */
    private R$id() {
    }
}
