// Stand-in for Zendesk Belvedere (zendesk.belvedere, not served by any registry here; the support SDK's
// file picker, so a plain stand-in): the one instance per application.
package zendesk.belvedere;

import android.content.Context;

public class Belvedere {
    private static Belvedere instance;

    private final Context context;

    private Belvedere(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized Belvedere from(Context context) {
        if (instance == null) instance = new Belvedere(context);
        return instance;
    }

    public Context getContext() {
        return context;
    }
}
