/*
 * Holds ten named int values under R$drawable as public static, non-final fields; in name order
 * they run consecutively from 2131233241 for zuic_ic_ai_sparkles to 2131233250 for
 * zuic_view_default_avatar, and the private constructor blocks instances.
 */
package zendesk.ui.compose.android;

public final class R$drawable {
  public static int zuic_ic_ai_sparkles = 2131233241;

  public static int zuic_ic_attach = 2131233242;

  public static int zuic_ic_send = 2131233243;

  public static int zuic_message_status_inbound = 2131233244;

  public static int zuic_message_status_outbound_failed = 2131233245;

  public static int zuic_message_status_outbound_sending = 2131233246;

  public static int zuic_message_status_outbound_sent = 2131233247;

  public static int zuic_tap_to_refresh = 2131233248;

  public static int zuic_tap_to_refresh_icon = 2131233249;

  public static int zuic_view_default_avatar = 2131233250;

  private R$drawable() {}
}
