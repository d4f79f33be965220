// Stand-in for Zendesk Chat (zendesk.chat, not served by any registry here; a support service, so a
// plain stand-in): keeps the account key it is set up with, the visitor's identity and the department
// a conversation goes to, and opens a plain conversation screen; it connects to nothing.
package zendesk.chat;

import android.content.Context;
import android.content.Intent;

public final class Chat {
    public static final Chat INSTANCE = new Chat();

    private Context context;
    private String accountKey;
    private String identity;
    private String department;

    private Chat() {
    }

    public void init(Context context, String accountKey) {
        this.context = context.getApplicationContext();
        this.accountKey = accountKey;
    }

    /** The visitor, as the token that the app's server signed for them. */
    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getDepartment() {
        return department;
    }

    /** Opens the conversation screen over [context]. */
    public void openConversation(Context context) {
        context.startActivity(new Intent(context, ConversationActivity.class));
    }
}
