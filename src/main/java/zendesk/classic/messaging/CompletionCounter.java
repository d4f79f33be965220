/*
 * Tracks how many tasks are still pending: callers add the number started, each finished task
 * calls decrement, and the callback fires once the shared atomic count reaches zero.
 */
package zendesk.classic.messaging;

import java.util.concurrent.atomic.AtomicInteger;

public class CompletionCounter {
    public final AtomicInteger pendingCount = new AtomicInteger();
    public final CompletionCallback callback;

    public CompletionCounter(CompletionCallback callback) {
        this.callback = callback;
    }

    /**
     * Decrements the counter by 1. When the counter reaches 0, it calls {@link CompletionCallback#onComplete()}
     */
    public void decrement() {
        // Fires only on the step that lands exactly on 0: after add(2), decrements give 1, then 0
        // (callback), then -1 with no further call.
        if (pendingCount.decrementAndGet() == 0) {
            callback.onComplete();
        }
    }

    public void add(int count) {
        pendingCount.addAndGet(count);
    }

    public interface CompletionCallback {
        void onComplete();
    }
}
