/*
 * Contract for a channel that is started with a MessagingApi, fed Events and stopped. It reports
 * whether a conversation is ongoing through callback a.
 */
package zendesk.classic.messaging;

/**
 * Channel contract. Observers added through registerObserver receive MessagingUpdate objects through c.update.
 */
public interface e {

    void start(MessagingApi configuration);

    void onEvent(Event event);

    void stop();

    void isConversationOngoing(a callback);

    boolean registerObserver(c observer);

    boolean unregisterObserver(c observer);

    String getId();

    interface c {
        void update(MessagingUpdate stateUpdate);
    }

    interface a {
        void a(e channel, boolean isOngoing);
    }

    class b {
        public final String a;
        public final String b;

        public b(String primary, String secondary) {
            this.a = primary;
            this.b = secondary;
        }

        /**
         * The getters are crossed: a() returns the second constructor argument and b() returns the
         * first.
         */
        public String a() {
            return b;
        }

        public String b() {
            return a;
        }
    }
}
