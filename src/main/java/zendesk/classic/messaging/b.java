package zendesk.classic.messaging;

import android.content.res.Resources;

import androidx.appcompat.app.AppCompatActivity;

import unnamed.ActivityBoundFactory;
import unnamed.ActivityHelperFactory;
import unnamed.ActivityPartFactory;
import unnamed.ActivityStateFactory;
import unnamed.CachedSource;
import unnamed.Checks;
import unnamed.CombinedStateFactory;
import unnamed.ContextService;
import unnamed.ContextServiceBoundFactory;
import unnamed.DefaultSourceFactory;
import unnamed.FixedSource;
import unnamed.MessagingActivityInjector;
import unnamed.MessagingHelper;
import unnamed.MessagingScreenFactory;
import unnamed.MessagingUiFactory;
import unnamed.ModuleBoundFactory;
import unnamed.ResourcesBoundFactory;
import unnamed.SharedStateFactory;
import unnamed.StandaloneFactory;
import unnamed.ValueSource;
import unnamed.ViewModelBoundFactory;
import unnamed.ViewModelStateFactory;

/**
 * Wires the per-activity graph on top of module j.
 */
public abstract class b {

    /**
     * Returns a builder that needs both an activity and a module before build succeeds.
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
            // Setters reject null through Checks.checkNotNull. build then uses checkSet to require
            // that each one was set.
            this.a = (AppCompatActivity) Checks.checkNotNull(activity);
            return this;
        }

        @Override
        public b_2 b(j module) {
            this.b = (j) Checks.checkNotNull(module);
            return this;
        }

        @Override
        public h build() {
            Checks.checkSet(a, AppCompatActivity.class);
            Checks.checkSet(b, j.class);
            // The constructor takes the module first and the activity second.
            return new c(b, a);
        }
    }

    /**
     * Per-activity component. It builds every source once in its constructor and then injects
     * MessagingActivity instances.
     */
    public static final class c implements h {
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
        public ValueSource o;
        public ValueSource p;
        public ValueSource q;
        public ValueSource r;
        public ValueSource s;
        public ValueSource t;
        public ValueSource u;
        public ValueSource v;
        public ValueSource w;

        public final c b = this;
        /**
         * Module shared by every adapter source below.
         */
        public final j a;

        public c(
                j module,
                AppCompatActivity activity
        ) {
            // a must be assigned before b runs, because the injection methods read it.
            this.a = module;
            b(
                    module,
                    activity
            );
        }

        public final void b(
                j module,
                AppCompatActivity activity
        ) {
            // Order matters: each source is created after the sources it takes as inputs. For
            // example, l needs d, e, f, g and k, and v needs r, s and u.
            c = new e(module);
            // c, f, h, o and p are not wrapped, so each get on them calls the module again.
            d = CachedSource.wrap(ResourcesBoundFactory.create(c));
            e = CachedSource.wrap(SharedStateFactory.create());
            f = new c_2(module);
            g = CachedSource.wrap(ActivityStateFactory.create(e));
            h = new d(module);
            i = CachedSource.wrap(ContextServiceBoundFactory.create(h));
            // The module and the activity enter the graph as fixed values, m for the activity.
            j = FixedSource.of(module);
            k = CachedSource.wrap(ModuleBoundFactory.create(j));
            l = CachedSource.wrap(MessagingUiFactory.create(d, e, f, g, i, DefaultSourceFactory.create(), k));
            m = FixedSource.of(activity);
            n = CachedSource.wrap(ActivityBoundFactory.create(m));
            o = new c.a(module);
            p = new b_2(module);
            q = CachedSource.wrap(ViewModelStateFactory.create(f, g));
            r = CachedSource.wrap(ViewModelBoundFactory.create(f, g, n, p, o, q));
            // s is not wrapped in CachedSource, unlike its neighbours.
            s = ActivityHelperFactory.create(m, n, o);
            t = CachedSource.wrap(StandaloneFactory.create());
            u = CachedSource.wrap(CombinedStateFactory.create(f, t, g));
            v = CachedSource.wrap(MessagingScreenFactory.create(m, f, n, o, r, s, u));
            w = CachedSource.wrap(ActivityPartFactory.create(m, f, e));
        }

        @Override
        public void a(MessagingActivity messagingActivity) {
            c(messagingActivity);
        }

        /**
         * The view model and context service are taken straight from the module, not through f and
         * h. The other injected values come from this component's sources.
         */
        public final MessagingActivity c(MessagingActivity instance) {
            MessagingActivityInjector.injectViewModel(
                    instance,
                    (MessagingViewModel) Checks.checkProvided(a.b())
            );
            MessagingActivityInjector.injectMessagingUi(
                    instance,
                    (zendesk.classic.messaging.ui.c) l.get()
            );
            MessagingActivityInjector.injectContextService(
                    instance,
                    (ContextService) Checks.checkProvided(a.d())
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
         * Adapters, one per module getter. Checks.checkProvided runs on every get.
         */
        public static final class e implements ValueSource {
            public final j a;

            public e(j module) {
                this.a = module;
            }

            @Override
            public Resources get() {
                return (Resources) Checks.checkProvided(a.c());
            }
        }

        public static final class c_2 implements ValueSource {
            public final j a;

            public c_2(j module) {
                this.a = module;
            }

            @Override
            public MessagingViewModel get() {
                return (MessagingViewModel) Checks.checkProvided(a.b());
            }
        }

        public static final class d implements ValueSource {
            public final j a;

            public d(j module) {
                this.a = module;
            }

            @Override
            public ContextService get() {
                return (ContextService) Checks.checkProvided(a.d());
            }
        }

        public static final class a implements ValueSource {
            public final j a;

            public a(j module) {
                this.a = module;
            }

            @Override
            public MessagingHelper get() {
                return (MessagingHelper) Checks.checkProvided(a.a());
            }
        }

        public static final class b_2 implements ValueSource {
            public final j a;

            public b_2(j module) {
                this.a = module;
            }

            @Override
            public zendesk.belvedere.a get() {
                return (zendesk.belvedere.a) Checks.checkProvided(a.f());
            }
        }
    }
}
