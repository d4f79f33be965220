/*
 * Holds nine named int values under R$integer as public static, non-final fields in a final class
 * that cannot be instantiated; values rise with name order.
 */
package zendesk.ui.compose.android;

public final class R$integer {
  /**
   * The next field holds 2131427424, skipping 2131427423, so no field here carries that value, and
   * the rest run consecutively to 2131427431.
   */
  public static int zuia_navigation_toolbar_maximum_line = 2131427422;

  public static int zuic_conversation_list_cell_date_max_lines = 2131427424;

  public static int zuic_conversation_list_cell_last_message_max_lines = 2131427425;

  public static int zuic_conversation_list_cell_participants_max_lines = 2131427426;

  public static int zuic_conversation_list_cell_unread_messages_max_count = 2131427427;

  public static int zuic_conversation_list_cell_unread_messages_min_count = 2131427428;

  public static int zuic_message_composer_max_line_count_landscape = 2131427429;

  public static int zuic_message_composer_max_line_count_portrait = 2131427430;

  public static int zuic_retry_error_text_maximum_line = 2131427431;

  private R$integer() {}
}
