/*
 * Static helpers that take a Context and return its Resources, a Belvedere configuration with the
 * builder's defaults, or the Belvedere instance for that context.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;

import zendesk.belvedere.Belvedere;
import zendesk.belvedere.BelvedereConfig;

public abstract class ZendeskHelper {
    public static Resources getResources(Context context) {
        return context.getResources();
    }
    public static BelvedereConfig getBelvedereConfig(Context context) {
        BelvedereConfig.Builder builder = new BelvedereConfig.Builder(context);
        return builder.build();
    }

    public static Belvedere getBelvedere(Context context) {
        return Belvedere.from(context);
    }
}
