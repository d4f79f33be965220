/*
 * Builds the graph that c_2 implements. Builder b takes a Context, a List and a k. c_2 turns them
 * into providers whose getters expose resources, a context service, a view model, a
 * zendesk.belvedere.a and a MessagingHelper. Each derived node is DoubleCheck-wrapped, so every
 * getter returns the same object on each call for one c_2.
 */
package zendesk.classic.messaging;

import android.content.Context;
import android.content.res.Resources;

import java.util.List;

import unnamed.BelvedereFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import unnamed.ContextComponentFactory;
import unnamed.ContextDerivedFactory;
import unnamed.ContextService;
import unnamed.ContextServiceFactory;
import unnamed.DerivedComponentFactory;
import dagger.internal.InstanceFactory;
import unnamed.MessagingHelper;
import unnamed.MessagingHelperFactory;
import unnamed.MessagingViewModelFactory;
import unnamed.ResourcesFactory;
import javax.inject.Provider;
import unnamed.ViewModelSourceFactory;

public abstract class c {

    /**
     * Each call returns a new builder, and each build produces a separate graph with its own
     * cached objects.
     */
    public static j.a a() {
        return new b();
    }

    public static final class c_2 implements j {
        public Provider c;
        public Provider d;
        public Provider e;
        public Provider f;
        public Provider g;
        public Provider h;
        public Provider i;
        public Provider j;
        public Provider k;
        public Provider l;
        public Provider m;
        public Provider n;
        public final c_2 b = this;
        public final k a;

        /**
         * Called once from the constructor. A provider must exist before any later one that takes
         * it; for example, k is built from e, f, g and j, and l from k.
         */
        public final void g(
                Context contextInstance,
                List itemsInstance,
                k optionsInstance
        ) {
            // c, f and g are constant providers over the builder's inputs, so items and options
            // enter the graph only through f and g.
            c = InstanceFactory.create(contextInstance);
            d = DoubleCheck.provider(ContextServiceFactory.create(c));
            e = DoubleCheck.provider(ResourcesFactory.create(c));
            f = InstanceFactory.create(itemsInstance);
            g = InstanceFactory.create(optionsInstance);
            // h is not wrapped in DoubleCheck and is passed to i as the raw
            // ContextDerivedFactory.
            h = ContextDerivedFactory.create(c);
            i = DoubleCheck.provider(ContextComponentFactory.create(c, (ContextDerivedFactory) h));
            j = DoubleCheck.provider(DerivedComponentFactory.create(i));
            k = DoubleCheck.provider(ViewModelSourceFactory.create(e, f, g, j));
            l = DoubleCheck.provider(MessagingViewModelFactory.create(k));
            m = DoubleCheck.provider(BelvedereFactory.create(c));
            n = DoubleCheck.provider(MessagingHelperFactory.create());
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
         * Returns the stored options directly rather than through provider g. Both refer to the
         * same instance.
         */
        @Override
        public k e() {
            return a;
        }

        @Override
        public MessagingViewModel b() {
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

        /**
         * Stores the options in a and then wires the providers, so every getter is usable once
         * construction returns.
         */
        public c_2(
                Context contextInstance,
                List itemsInstance,
                k optionsInstance
        ) {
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
            this.a = (Context) Preconditions.checkNotNull(context);
            return this;
        }

        @Override
        public b a(List items) {
            this.b = (List) Preconditions.checkNotNull(items);
            return this;
        }

        @Override
        public b b(k options) {
            this.c = (k) Preconditions.checkNotNull(options);
            return this;
        }

        @Override
        public j build() {
            // build throws IllegalStateException if any of the three setters was not called. The
            // setters already reject null, so c_2 always receives non-null inputs.
            Preconditions.checkBuilderRequirement(a, Context.class);
            Preconditions.checkBuilderRequirement(b, List.class);
            Preconditions.checkBuilderRequirement(c, k.class);
            return new c_2(a, b, c);
        }
    }
}
