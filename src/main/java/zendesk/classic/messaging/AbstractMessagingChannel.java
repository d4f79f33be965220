/*
 * Keeps a channel's observers in a HashSet and pushes each update given to notifyObservers to all
 * of them, in no fixed order.
 */
package zendesk.classic.messaging;

import java.util.HashSet;
import java.util.Set;

public abstract class AbstractMessagingChannel implements MessagingChannel {
    private final Set<Observer> updateObservers = new HashSet<>();

    public void notifyObservers(MessagingUpdate update) {
        for (Observer observer : updateObservers) {
            observer.update(update);
        }
    }

    @Override
    public boolean registerObserver(Observer observer) {
        // Returns false when an equal observer is already registered, so one observer receives
        // each update once however often it registers.
        return updateObservers.add(observer);
    }

    @Override
    public boolean unregisterObserver(Observer observer) {
        return updateObservers.remove(observer);
    }

    public boolean isConversationOngoing() {
        return false;
    }
}
