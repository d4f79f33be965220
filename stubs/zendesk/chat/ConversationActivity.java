// Stand-in for Zendesk Chat's conversation screen (zendesk.chat, not served by any registry here): a
// plain screen headed by the department that Chat was given; what the visitor sends is listed below.
// No agent answers: there is no chat service.
package zendesk.chat;

import android.app.Activity;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class ConversationActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView department = new TextView(this);
        department.setText(Chat.INSTANCE.getDepartment());
        TextView messages = new TextView(this);
        EditText input = new EditText(this);
        input.setSingleLine();
        input.setImeOptions(EditorInfo.IME_ACTION_SEND);
        input.setOnEditorActionListener((view, actionId, event) -> {
            if (input.length() == 0) return false;
            messages.append(input.getText() + "\n");
            input.setText("");
            return true;
        });
        root.addView(department);
        root.addView(messages, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        root.addView(input);
        setContentView(root);
    }
}
