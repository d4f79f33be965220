// Stand-in for Firebase Performance Monitoring (com.google.firebase.perf, not served by any registry
// here; a reporting service, so a plain stand-in that sends nothing): a named span of time, started and stopped; it is measured here and not sent anywhere.
package com.google.firebase.perf.metrics;

import android.os.SystemClock;

public class Trace {
    private long startTimeMs = -1;
    private long endTimeMs = -1;

    /** [name] names the span for the reports, which this stand-in does not send. */
    public Trace(String name) {
    }

    public void start() {
        if (startTimeMs < 0) startTimeMs = SystemClock.elapsedRealtime();
    }

    /** Milliseconds since the trace started (to its stop, if stopped); 0 before it starts. */
    public long getElapsedMs() {
        if (startTimeMs < 0) return 0;
        return (endTimeMs < 0 ? SystemClock.elapsedRealtime() : endTimeMs) - startTimeMs;
    }

    public void stop() {
        if (startTimeMs >= 0 && endTimeMs < 0) endTimeMs = SystemClock.elapsedRealtime();
    }
}
