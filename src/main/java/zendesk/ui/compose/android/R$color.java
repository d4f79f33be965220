/*
 * Holds a table of named int values under R$color, one public static field per name, read by field
 * name, e.g. R$color.zuia_color_red gives 2131101773.
 */
package zendesk.ui.compose.android;

public final class R$color {
  /**
   * Static but not final, so these are not compile-time constants: every read fetches the current
   * field value at runtime, and any code can assign a new one.
   */
  public static int action_color = 2131099682;

  public static int block_input_color = 2131099757;

  public static int colorOnActionBackground = 2131100048;

  public static int colorOnBackground = 2131100049;

  public static int default_color = 2131100167;

  public static int zma_color_action = 2131101623;

  public static int zma_color_background = 2131101626;

  public static int zma_color_notify = 2131101642;

  public static int zma_color_on_action = 2131101645;

  public static int zma_color_on_background = 2131101647;

  public static int zma_color_on_primary = 2131101652;

  public static int zma_color_primary = 2131101653;

  public static int zuia_color_black = 2131101754;

  public static int zuia_color_black_65p = 2131101759;

  public static int zuia_color_gray = 2131101764;

  public static int zuia_color_on_danger_light = 2131101770;

  public static int zuia_color_outbound_sending = 2131101771;

  public static int zuia_color_outbound_sent = 2131101772;

  public static int zuia_color_red = 2131101773;

  public static int zuia_color_red_65p = 2131101774;

  public static int zuia_color_transparent = 2131101777;

  public static int zuia_color_white_medium = 2131101780;

  /**
   * The private constructor and final class leave the static fields as the only way to use
   * R$color.
   */
  private R$color() {}
}
