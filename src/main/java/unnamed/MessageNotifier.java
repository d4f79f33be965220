/*
 * Forwards each state change to the host's handler as message what 1, with the boxed boolean as
 * obj.
 */
package unnamed;

public final class MessageNotifier implements StateMonitor.Listener {
    public final HandlerHost owner;

    public MessageNotifier(HandlerHost host) {
        owner = host;
    }

    @Override
    public final void onStateChanged(boolean state) {
        HandlerHost host = owner;
        HandlerHost.handlerOf(host).sendMessage(HandlerHost.handlerOf(host).obtainMessage(1, Boolean.valueOf(state)));
    }
}
