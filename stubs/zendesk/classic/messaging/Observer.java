// Stand-in for Zendesk classic messaging (zendesk.classic.messaging, not served by any registry here):
// told of each update of a messaging channel.
package zendesk.classic.messaging;

public interface Observer {
    void update(MessagingUpdate update);
}
