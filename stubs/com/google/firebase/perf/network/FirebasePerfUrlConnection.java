// Stand-in for Firebase Performance Monitoring (com.google.firebase.perf, not served by any registry
// here; a reporting service, so a plain stand-in that sends nothing): opens a URL's stream as it is.
package com.google.firebase.perf.network;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class FirebasePerfUrlConnection {
    private FirebasePerfUrlConnection() {
    }

    public static InputStream openStream(URL url) throws IOException {
        return url.openStream();
    }
}
