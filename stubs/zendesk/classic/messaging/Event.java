// Stand-in for Zendesk classic messaging (zendesk.classic.messaging, not served by any registry here):
// an event of the messaging screen that is passed to a channel. A plain stand-in with no members,
// since the code only passes it on.
package zendesk.classic.messaging;

public abstract class Event {
}
