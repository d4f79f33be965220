package zendesk.classic.messaging;

import android.content.Context;
import android.content.res.Resources;

import java.util.List;

import unnamed.BelvedereFactory;
import unnamed.CachedSource;
import unnamed.Checks;
import unnamed.ContextComponentFactory;
import unnamed.ContextDerivedFactory;
import unnamed.ContextService;
import unnamed.ContextServiceFactory;
import unnamed.DerivedComponentFactory;
import unnamed.FixedSource;
import unnamed.MessagingHelper;
import unnamed.MessagingHelperFactory;
import unnamed.MessagingViewModelFactory;
import unnamed.ResourcesFactory;
import unnamed.ValueSource;
import unnamed.ViewModelSourceFactory;

/**
 * Builds the messaging module from a context, an items list and options.
 */
public abstract class c {

    /**
     * Context, items and options must all be set before build, and null is rejected when each is
     * set.
     */
    public static j.a a() {
        return new b();
    }

    public static final class c_2 implements j {
        public ValueSource c;
        public ValueSource d;
        public ValueSource e;
        public ValueSource f;
        public ValueSource g;
        public ValueSource h;
        public ValueSource i;
        public ValueSource j;
        public ValueSource k;
        public ValueSource l;
        public ValueSource m;
        public ValueSource n;
        public final c_2 b = this;
        public final k a;

        /**
         * Order matters: c feeds d, e, h, i and m. e, f, g and j must exist before k, and k before
         * l.
         */
        public final void g(
                Context contextInstance,
                List itemsInstance,
                k optionsInstance
        ) {
            c = FixedSource.of(contextInstance);
            d = CachedSource.wrap(ContextServiceFactory.create(c));
            e = CachedSource.wrap(ResourcesFactory.create(c));
            f = FixedSource.of(itemsInstance);
            g = FixedSource.of(optionsInstance);
            // h is not wrapped in CachedSource and is passed to i as the raw
            // ContextDerivedFactory.
            h = ContextDerivedFactory.create(c);
            i = CachedSource.wrap(ContextComponentFactory.create(c, (ContextDerivedFactory) h));
            j = CachedSource.wrap(DerivedComponentFactory.create(i));
            k = CachedSource.wrap(ViewModelSourceFactory.create(e, f, g, j));
            l = CachedSource.wrap(MessagingViewModelFactory.create(k));
            m = CachedSource.wrap(BelvedereFactory.create(c));
            n = CachedSource.wrap(MessagingHelperFactory.create());
        }

        @Override
        public Resources c() {
            return (Resources) e.get();
        }

        @Override
        public ContextService d() {
            return (ContextService) d.get();
        }

        /**
         * Returns the options given at build time directly, not through a source.
         */
        @Override
        public k e() {
            return a;
        }

        @Override
        public MessagingViewModel b() {
            // The view model comes from l, which is built on k.
            return (MessagingViewModel) l.get();
        }

        @Override
        public zendesk.belvedere.a f() {
            return (zendesk.belvedere.a) m.get();
        }

        @Override
        public MessagingHelper a() {
            return (MessagingHelper) n.get();
        }

        public c_2(
                Context contextInstance,
                List itemsInstance,
                k optionsInstance
        ) {
            // a is assigned before g runs, so e() is usable as soon as the sources exist.
            a = optionsInstance;
            g(
                    contextInstance,
                    itemsInstance,
                    optionsInstance
            );
        }
    }

    public static final class b implements j.a {
        public Context a;
        public List b;
        public k c;

        public b() {}

        @Override
        public b c(Context context) {
            this.a = (Context) Checks.checkNotNull(context);
            return this;
        }

        @Override
        public b a(List items) {
            this.b = (List) Checks.checkNotNull(items);
            return this;
        }

        @Override
        public b b(k options) {
            this.c = (k) Checks.checkNotNull(options);
            return this;
        }

        @Override
        public j build() {
            Checks.checkSet(a, Context.class);
            Checks.checkSet(b, List.class);
            Checks.checkSet(c, k.class);
            // Arguments go in the order context, items, options.
            return new c_2(a, b, c);
        }
    }
}
