/*
 * Immutable value holding a title, a message, a subject, a body and two c actions. Builder b fixes
 * the first action at construction and lets the title, message and second action be set in a
 * chain. The subject and body stay null unless the builder's public fields are set directly.
 */
package zendesk.classic.messaging;

public class d {

    public enum c {
        TRANSCRIPT_PROMPT,
        TRANSCRIPT_EMAIL
    }

    public static class b {
        public String a;
        public String b;
        public String c = null;
        public String d = null;
        public c f = null;
        public final c e;

        public b(c promptAction) {
            this.e = promptAction;
        }

        /**
         * Passes the builder's fields by position, so a becomes the title and b the message. An
         * unset title or message is null.
         */
        public d a() {
            return new d(
                    a,
                    b,
                    c,
                    d,
                    e,
                    f
            );
        }

        public b b(String message) {
            this.b = message;
            return this;
        }

        public b c(c action) {
            this.f = action;
            return this;
        }

        public b d(String title) {
            this.a = title;
            return this;
        }
    }

    public final String a;
    public final String b;
    public final String c;
    public final String d;
    public final c e;
    public final c f;

    public c a() {
        return e;
    }

    public String b() {
        return b;
    }

    public String c() {
        return a;
    }

    public c d() {
        return f;
    }

    public d(
            String title,
            String message,
            String subject,
            String body,
            c promptAction,
            c emailAction
    ) {
        this.a = title;
        this.b = message;
        this.c = subject;
        this.d = body;
        this.e = promptAction;
        this.f = emailAction;
    }
}
