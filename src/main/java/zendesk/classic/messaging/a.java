/*
 * Immutable value holding a text, an action label, a d position and a c duration. The nested
 * builder b fixes the text and defaults the label to null, the position to BOTTOM and the duration
 * to SHORT.
 */
package zendesk.classic.messaging;

public class a {

    public final String a_4;
    public final String b;
    public final d c_3;
    public final c d_3;

    /**
     * Only the text and the position have getters. The label and the duration are read through the
     * public fields.
     */
    public String a() {
        return a_4;
    }

    public d b() {
        return c_3;
    }

    public a(
            String text,
            String actionLabel,
            d position,
            c duration
    ) {
        this.a_4 = text;
        this.b = actionLabel;
        this.c_3 = position;
        this.d_3 = duration;
    }

    public enum c {
        SHORT,
        INDEFINITE
    }

    public enum d {
        BOTTOM
    }

    public static class b {
        public String b = null;
        public d c_3 = d.BOTTOM;
        public c d_3 = c.SHORT;
        public final String a_4;

        public b(String text) {
            this.a_4 = text;
        }

        public a a() {
            return new a(
                    a_4,
                    b,
                    c_3,
                    d_3
            );
        }
    }
}
