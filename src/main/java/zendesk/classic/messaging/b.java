/*
 * Builds the dependency graph that injects a MessagingActivity. Builder b_2 collects an activity
 * and a j module. Component c wires its providers once in b() and then fills the activity's
 * members in c(). Module values reach the graph through small Provider adapters that call a module
 * getter on every get. Most derived nodes are DoubleCheck-wrapped, so each is built at most once
 * per component.
 */
package zendesk.classic.messaging;

import android.content.res.Resources;

import androidx.appcompat.app.AppCompatActivity;

import unnamed.ActivityBoundFactory;
import unnamed.ActivityHelperFactory;
import unnamed.ActivityPartFactory;
import unnamed.ActivityStateFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import unnamed.CombinedStateFactory;
import unnamed.ContextService;
import unnamed.ContextServiceBoundFactory;
import unnamed.DefaultSourceFactory;
import dagger.internal.InstanceFactory;
import unnamed.MessagingActivityInjector;
import unnamed.MessagingHelper;
import unnamed.MessagingScreenFactory;
import unnamed.MessagingUiFactory;
import unnamed.ModuleBoundFactory;
import unnamed.ResourcesBoundFactory;
import unnamed.SharedStateFactory;
import unnamed.StandaloneFactory;
import javax.inject.Provider;
import unnamed.ViewModelBoundFactory;
import unnamed.ViewModelStateFactory;

public abstract class b {

    /**
     * Each call returns a new empty builder, so each component built from it has its own cached
     * providers.
     */
    public static h.a a() {
        return new b_2();
    }

    public static final class b_2 implements h.a {
        public AppCompatActivity a;
        public j b;

        public b_2() {}

        @Override
        public b_2 a(AppCompatActivity activity) {
            // Setters reject null through Preconditions.checkNotNull. build then uses
            // checkBuilderRequirement to require that each one was set.
            this.a = (AppCompatActivity) Preconditions.checkNotNull(activity);
            return this;
        }

        @Override
        public b_2 b(j module) {
            this.b = (j) Preconditions.checkNotNull(module);
            return this;
        }

        @Override
        public h build() {
            // If a setter was skipped, build throws IllegalStateException naming the missing type,
            // so both setters must run first.
            Preconditions.checkBuilderRequirement(a, AppCompatActivity.class);
            Preconditions.checkBuilderRequirement(b, j.class);
            return new c(b, a);
        }
    }

    public static final class c implements h {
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
        public Provider o;
        public Provider p;
        public Provider q;
        public Provider r;
        public Provider s;
        public Provider t;
        public Provider u;
        public Provider v;
        public Provider w;

        public final c b = this;
        /**
         * The module itself. c() reads the view model and context service from it directly, not
         * through the providers.
         */
        public final j a;

        public c(
                j module,
                AppCompatActivity activity
        ) {
            this.a = module;
            b(
                    module,
                    activity
            );
        }

        /**
         * Order matters, because a provider must be assigned before any factory that receives it.
         * For example, l takes d, e, f, g, i and k, and v takes r, s and u, which in turn need n,
         * o and p. Reordering would pass null into a factory.
         */
        public final void b(
                j module,
                AppCompatActivity activity
        ) {
            // c, f, h, o and p are uncached adapters, so every get calls the module again. Only
            // DoubleCheck wrappers such as d, i and k keep their first result.
            c = new e(module);
            d = DoubleCheck.provider(ResourcesBoundFactory.create(c));
            e = DoubleCheck.provider(SharedStateFactory.create());
            f = new c_2(module);
            g = DoubleCheck.provider(ActivityStateFactory.create(e));
            h = new d(module);
            i = DoubleCheck.provider(ContextServiceBoundFactory.create(h));
            j = InstanceFactory.create(module);
            k = DoubleCheck.provider(ModuleBoundFactory.create(j));
            l = DoubleCheck.provider(MessagingUiFactory.create(d, e, f, g, i, DefaultSourceFactory.create(), k));
            m = InstanceFactory.create(activity);
            n = DoubleCheck.provider(ActivityBoundFactory.create(m));
            // c.a and b_2 here are this class's nested adapters, not the outer builder b_2.
            o = new c.a(module);
            p = new b_2(module);
            q = DoubleCheck.provider(ViewModelStateFactory.create(f, g));
            r = DoubleCheck.provider(ViewModelBoundFactory.create(f, g, n, p, o, q));
            // s is not wrapped in DoubleCheck, unlike its neighbours.
            s = ActivityHelperFactory.create(m, n, o);
            t = DoubleCheck.provider(StandaloneFactory.create());
            u = DoubleCheck.provider(CombinedStateFactory.create(f, t, g));
            v = DoubleCheck.provider(MessagingScreenFactory.create(m, f, n, o, r, s, u));
            w = DoubleCheck.provider(ActivityPartFactory.create(m, f, e));
        }

        /**
         * The instance returned by c() is dropped, since injection changes the activity in place.
         */
        @Override
        public void a(MessagingActivity messagingActivity) {
            c(messagingActivity);
        }

        /**
         * Sets six members in turn. The view model and context service are read from the module on
         * every call and null-checked. The other four come from this component's providers, so
         * injecting twice reuses the cached l, g, v and w.
         */
        public final MessagingActivity c(MessagingActivity instance) {
            MessagingActivityInjector.injectViewModel(
                    instance,
                    (MessagingViewModel) Preconditions.checkNotNullFromComponent(a.b())
            );
            MessagingActivityInjector.injectMessagingUi(
                    instance,
                    (zendesk.classic.messaging.ui.c) l.get()
            );
            MessagingActivityInjector.injectContextService(
                    instance,
                    (ContextService) Preconditions.checkNotNullFromComponent(a.d())
            );
            MessagingActivityInjector.injectActivityState(
                    instance,
                    (g) g.get()
            );
            MessagingActivityInjector.injectScreen(
                    instance,
                    (zendesk.classic.messaging.ui.d) v.get()
            );
            MessagingActivityInjector.injectActivityPart(
                    instance,
                    w.get()
            );
            return instance;
        }

        /**
         * Adapters, one per module getter. Preconditions.checkNotNullFromComponent runs on every get.
         */
        public static final class e implements Provider {
            public final j a;

            public e(j module) {
                this.a = module;
            }

            @Override
            public Resources get() {
                // A null from the module's c() throws NullPointerException here instead of
                // reaching the factory.
                return (Resources) Preconditions.checkNotNullFromComponent(a.c());
            }
        }

        public static final class c_2 implements Provider {
            public final j a;

            public c_2(j module) {
                this.a = module;
            }

            @Override
            public MessagingViewModel get() {
                return (MessagingViewModel) Preconditions.checkNotNullFromComponent(a.b());
            }
        }

        public static final class d implements Provider {
            public final j a;

            public d(j module) {
                this.a = module;
            }

            @Override
            public ContextService get() {
                return (ContextService) Preconditions.checkNotNullFromComponent(a.d());
            }
        }

        public static final class a implements Provider {
            public final j a;

            public a(j module) {
                this.a = module;
            }

            @Override
            public MessagingHelper get() {
                return (MessagingHelper) Preconditions.checkNotNullFromComponent(a.a());
            }
        }

        /**
         * Adapter for the module's f() value, which only r consumes through provider p.
         */
        public static final class b_2 implements Provider {
            public final j a;

            public b_2(j module) {
                this.a = module;
            }

            @Override
            public zendesk.belvedere.a get() {
                return (zendesk.belvedere.a) Preconditions.checkNotNullFromComponent(a.f());
            }
        }
    }
}
