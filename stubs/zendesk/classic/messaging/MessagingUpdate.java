// Stand-in for Zendesk classic messaging (zendesk.classic.messaging, not served by any registry here):
// an update a messaging channel sends to its observers.
package zendesk.classic.messaging;

public abstract class MessagingUpdate {
}
