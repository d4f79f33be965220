/*
 * Static helpers. The main-thread Handler is created lazily through MainHandlerFactory on the
 * first lookup, and a drawable's intrinsic size is packed into a Compose Size.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import androidx.compose.ui.geometry.SizeKt;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;

public abstract class MainHandlerHolder {
    public static final long getDrawableSize(Drawable drawable) {
        return getIntrinsicSize(drawable);
    }

    public static final Handler getMainHandler() {
        return lookupMainHandler();
    }

    public static final long getIntrinsicSize(Drawable drawable) {
        // A negative dimension means no intrinsic size, and either one gives Size(NaN, NaN). For
        // example, width -1 with height 40 yields NaN by NaN.
        return (drawable.getIntrinsicWidth() < 0 || drawable.getIntrinsicHeight() < 0) ? SizeKt.Size(Float.NaN, Float.NaN) : SizeKt.Size(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    }

    public static final Handler lookupMainHandler() {
        return ((Handler) mainHandlerLazy.getValue());
    }

    public static final Lazy mainHandlerLazy;

    static {
        // NONE holds no lock, so a single Handler is guaranteed only if first access comes from
        // one thread.
        mainHandlerLazy = LazyKt.lazy(LazyThreadSafetyMode.NONE, MainHandlerFactory.INSTANCE);
    }
}
