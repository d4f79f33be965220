/*
 * Holds named int values under R$string as public static, non-final fields in a final class with a
 * private constructor; values rise with the names' alphabetical order but skip numbers in places,
 * so adding 1 to one field's value does not always give the next field's.
 */
package zendesk.ui.compose.android;

public final class R$string {
  public static int zuia_accessibility_loading_label = 2132020501;

  /**
   * For example, 2132020502 here is followed by 2132020505 on the next field, so no field in
   * R$string holds 2132020503 or 2132020504.
   */
  public static int zuia_accessibility_message_dismiss = 2132020502;

  public static int zuia_back_button_accessibility_label = 2132020505;

  public static int zuia_connection_banner_label_connected = 2132020507;

  public static int zuia_connection_banner_label_disconnected = 2132020508;

  public static int zuia_connection_banner_label_reconnecting = 2132020509;

  public static int zuia_connection_banner_label_state_reconnected = 2132020510;

  public static int zuia_connection_refresh_button_accessibility_label = 2132020511;

  public static int zuia_conversation_header_logo = 2132020512;

  /**
   * The five zuia_conversation_list_item_ fields run from 2132020513 to 2132020517;
   * unread_indicator_maximum sorts between one_unread_message and unread_messages because o
   * precedes u and i precedes m.
   */
  public static int zuia_conversation_list_item_content_accessibility_label = 2132020513;

  public static int zuia_conversation_list_item_message_author_name_as_end_user_accessibility_label = 2132020514;

  public static int zuia_conversation_list_item_one_unread_message_accessibility_label = 2132020515;

  public static int zuia_conversation_list_item_unread_indicator_maximum = 2132020516;

  public static int zuia_conversation_list_item_unread_messages_accessibility_label = 2132020517;

  /**
   * After 2132020517 the values jump to 2132020526, and the four zuia_dialog_ fields take
   * 2132020526 through 2132020529.
   */
  public static int zuia_dialog_camera = 2132020526;

  public static int zuia_dialog_gallery = 2132020527;

  public static int zuia_dialog_take_a_photo = 2132020528;

  public static int zuia_dialog_upload_a_file = 2132020529;

  /**
   * The ten zuia_form_ fields hold 2132020531 to 2132020540 without a gap; no field holds
   * 2132020530 just before them.
   */
  public static int zuia_form_dropdown_menu_accessibility_label = 2132020531;

  public static int zuia_form_field_counter_label = 2132020532;

  public static int zuia_form_field_invalid_email_error = 2132020533;

  public static int zuia_form_field_max_character_error = 2132020534;

  public static int zuia_form_field_min_character_error = 2132020535;

  public static int zuia_form_field_required_accessibility_label = 2132020536;

  public static int zuia_form_field_required_label = 2132020537;

  public static int zuia_form_next_button = 2132020538;

  public static int zuia_form_send_button = 2132020539;

  public static int zuia_form_submission_error = 2132020540;

  public static int zuia_generated_by_ai = 2132020541;

  /**
   * The eight zuia_guide_article_view_ fields hold consecutive values 2132020542 through
   * 2132020549.
   */
  public static int zuia_guide_article_view_article_failed_to_load_label = 2132020542;

  public static int zuia_guide_article_view_attachment_carousel_accessibility_action = 2132020543;

  public static int zuia_guide_article_view_attachment_carousel_accessibility_label = 2132020544;

  public static int zuia_guide_article_view_attachment_carousel_accessibility_value = 2132020545;

  public static int zuia_guide_article_view_back_button_content_description = 2132020546;

  public static int zuia_guide_article_view_close_button_content_description = 2132020547;

  public static int zuia_guide_article_view_share_button_content_description = 2132020548;

  public static int zuia_guide_article_view_tap_to_retry_label = 2132020549;

  public static int zuia_guide_feedback_banner_option_no = 2132020550;

  public static int zuia_guide_feedback_banner_option_yes = 2132020551;

  public static int zuia_guide_feedback_banner_question = 2132020552;

  public static int zuia_hint_type_message = 2132020553;

  public static int zuia_image_thumbnail_accessibility_action_label = 2132020554;

  public static int zuia_image_thumbnail_accessibility_label = 2132020555;

  public static int zuia_label_add_attachments = 2132020556;

  public static int zuia_label_send_message = 2132020557;

  public static int zuia_load_more_messages_failed_to_load = 2132020558;

  public static int zuia_load_more_view_retry_button_accessibility_label = 2132020559;

  public static int zuia_new_content_change_accessibility_label = 2132020560;

  /**
   * Gaps return near the end: no field below holds 2132020561, 2132020564, 2132020565, 2132020569
   * or 2132020571.
   */
  public static int zuia_new_messages_banner_close_button_accessibility_label = 2132020562;

  public static int zuia_new_messages_banner_new_messages_accessibility_label = 2132020563;

  public static int zuia_no_matches_found_label = 2132020566;

  public static int zuia_option_not_supported = 2132020567;

  public static int zuia_postback_error_banner_accessibility_label = 2132020568;

  public static int zuia_quick_reply_button_accessibility_label = 2132020570;

  public static int zuia_send_button_accessibility_label = 2132020572;

  /**
   * Prevents instances; R$string is used only through its static fields.
   */
  private R$string() {}
}
