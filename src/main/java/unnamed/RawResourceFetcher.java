/*
 * Opens an Android raw resource, identified by its id, as an InputStream.
 */
package unnamed;

import android.content.Context;

import java.io.InputStream;

public class RawResourceFetcher extends StreamFetcher {

    public final int resId;
    public final Context context;

    public RawResourceFetcher(final Context context, int resId) {
        // Holding the application context keeps the fetcher from retaining a shorter-lived context
        // such as an activity.
        this.context = context.getApplicationContext();
        this.resId = resId;
    }

    @Override
    public InputStream openStream() {
        // Each call opens a new stream.
        return context.getResources().openRawResource(resId);
    }
}
