/*
 * Holds named int values under R$dimen as public static, non-final fields in a final class with a
 * private constructor, so callers read them by name and nothing can instantiate or extend it;
 * values rise with the alphabetical order of the names.
 */
package zendesk.ui.compose.android;

public final class R$dimen {
  /**
   * The two zma_ fields take adjacent values 2131166257 and 2131166258, far below the zuic_ run
   * that follows, so the spacing between values is not uniform across the class.
   */
  public static int zma_conversations_list_divider_height = 2131166257;

  public static int zma_conversations_list_divider_padding = 2131166258;

  /**
   * From here through zuic_tapped_quick_reply_alpha the 54 fields hold consecutive values
   * 2131166515 to 2131166568, each exactly one above the field before it in name order.
   */
  public static int zuic_ai_disclaimer_border_alpha = 2131166515;

  public static int zuic_ai_disclaimer_border_vertical_height = 2131166516;

  public static int zuic_ai_disclaimer_label_alpha = 2131166517;

  public static int zuic_ai_disclaimer_message_horizontal_padding = 2131166518;

  public static int zuic_ai_disclaimer_message_vertical_padding = 2131166519;

  public static int zuic_avatar_medium = 2131166520;

  public static int zuic_avatar_rounded_corner_size = 2131166521;

  public static int zuic_avatar_small = 2131166522;

  public static int zuic_bubble_radius = 2131166523;

  public static int zuic_bubble_radius_small = 2131166524;

  public static int zuic_bubble_view_minimum_width = 2131166525;

  public static int zuic_conversation_list_cell_avatar_image_size = 2131166526;

  public static int zuic_conversation_list_cell_between_participant_message_padding = 2131166527;

  public static int zuic_conversation_list_cell_height = 2131166528;

  public static int zuic_conversation_list_cell_horizontal_padding = 2131166529;

  public static int zuic_conversation_list_cell_timestamp_alpha = 2131166530;

  public static int zuic_conversation_list_cell_unread_messages_corner_radius = 2131166531;

  public static int zuic_conversation_list_cell_unread_messages_horizontal_padding = 2131166532;

  public static int zuic_conversation_list_cell_vertical_padding = 2131166533;

  /**
   * Order is by characters, not by meaning: zuic_horizontal_spacing_xxsmall (2131166534) follows
   * zuic_conversation_list_cell_vertical_padding (2131166533) because h sorts after c.
   */
  public static int zuic_horizontal_spacing_xxsmall = 2131166534;

  public static int zuic_load_more_height = 2131166535;

  public static int zuic_load_more_icon_size = 2131166536;

  public static int zuic_load_more_indicator_size = 2131166537;

  /**
   * The 16 zuic_message_composer_ fields form one unbroken run, 2131166538 through 2131166553.
   */
  public static int zuic_message_composer_attach_button_size = 2131166538;

  public static int zuic_message_composer_border_width = 2131166539;

  public static int zuic_message_composer_icon_size = 2131166540;

  public static int zuic_message_composer_layout_height = 2131166541;

  public static int zuic_message_composer_layout_padding_horizontal = 2131166542;

  public static int zuic_message_composer_layout_padding_start_with_attachment = 2131166543;

  public static int zuic_message_composer_layout_padding_vertical = 2131166544;

  public static int zuic_message_composer_letter_spacing = 2131166545;

  public static int zuic_message_composer_radius = 2131166546;

  public static int zuic_message_composer_send_button_size = 2131166547;

  public static int zuic_message_composer_text_field_size = 2131166548;

  public static int zuic_message_composer_text_padding_end = 2131166549;

  public static int zuic_message_composer_text_padding_start = 2131166550;

  public static int zuic_message_composer_text_padding_vertical = 2131166551;

  public static int zuic_message_composer_view_size = 2131166552;

  public static int zuic_message_composer_view_size_padding_vertical = 2131166553;

  public static int zuic_message_receipt_icon_start_padding = 2131166554;

  public static int zuic_message_toolbar_height = 2131166555;

  public static int zuic_quick_reply_options_border_focused = 2131166556;

  public static int zuic_quick_reply_options_border_unfocused = 2131166557;

  public static int zuic_quick_reply_options_minimum_height = 2131166558;

  public static int zuic_quick_reply_options_minimum_width = 2131166559;

  public static int zuic_quick_reply_options_radius = 2131166560;

  /**
   * Here too name order decides the value, so zuic_spacing_extra_large (2131166561) precedes
   * zuic_spacing_large (2131166562), and the x-prefixed sizes follow at 2131166565 to 2131166567.
   */
  public static int zuic_spacing_extra_large = 2131166561;

  public static int zuic_spacing_large = 2131166562;

  public static int zuic_spacing_medium = 2131166563;

  public static int zuic_spacing_small = 2131166564;

  public static int zuic_spacing_x_small = 2131166565;

  public static int zuic_spacing_xx_small = 2131166566;

  public static int zuic_spacing_xxx_small = 2131166567;

  public static int zuic_tapped_quick_reply_alpha = 2131166568;

  /**
   * Keeps R$dimen from being instantiated; only its static fields are used.
   */
  private R$dimen() {}
}
