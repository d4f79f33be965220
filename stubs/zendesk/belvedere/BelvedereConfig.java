// Stand-in for Zendesk Belvedere's configuration (zendesk.belvedere, not served by any registry here;
// the support SDK's file picker, so a plain stand-in): the settings a Belvedere instance is built
// with. The code uses the builder's defaults only, so it holds just the application context.
package zendesk.belvedere;

import android.content.Context;

public class BelvedereConfig {
    private final Context context;

    private BelvedereConfig(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public BelvedereConfig build() {
            return new BelvedereConfig(context);
        }
    }
}
