// Stand-in for Firebase Performance Monitoring (com.google.firebase.perf, not served by any registry
// here; a reporting service, so a plain stand-in that sends nothing): makes named traces.
package com.google.firebase.perf;

import com.google.firebase.perf.metrics.Trace;

public class FirebasePerformance {
    private static final FirebasePerformance INSTANCE = new FirebasePerformance();

    public static FirebasePerformance getInstance() {
        return INSTANCE;
    }

    public Trace newTrace(String traceName) {
        return new Trace(traceName);
    }
}
