// Stand-in for Zendesk classic messaging (zendesk.classic.messaging, not served by any registry here):
// a channel that observers register with.
package zendesk.classic.messaging;

public interface MessagingChannel {
    boolean registerObserver(Observer observer);

    boolean unregisterObserver(Observer observer);
}
