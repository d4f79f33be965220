// Stand-in for Zendesk classic messaging (zendesk.classic.messaging, not served by any registry here):
// what a messaging channel is started with. A plain stand-in with no members, since the code only
// passes it to the channel.
package zendesk.classic.messaging;

public interface MessagingApi {
}
