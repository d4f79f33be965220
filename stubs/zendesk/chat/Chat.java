// Stand-in for Zendesk Chat (zendesk.chat, not served by any registry here; a support service, so a
// plain stand-in): keeps the account key it is set up with and connects to nothing.
package zendesk.chat;

import android.content.Context;

public final class Chat {
    public static final Chat INSTANCE = new Chat();

    private Context context;
    private String accountKey;

    private Chat() {
    }

    public void init(Context context, String accountKey) {
        this.context = context.getApplicationContext();
        this.accountKey = accountKey;
    }

    public boolean isInitialized() {
        return context != null && accountKey != null;
    }
}
