/*
 * A Resources wrapper that loads drawables through DrawableLoader while its Context is still
 * reachable. Once the Context has been collected, it falls back to the parent resources' drawable
 * lookup.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.lang.ref.WeakReference;

public class ResourceWrapper extends DelegatingResources {
   public static boolean enabled;
   /**
    * Held weakly so the wrapper does not keep the Context alive; get() returns null after
    * collection, which triggers the fallback.
    */
   public final WeakReference contextRef;

   public ResourceWrapper(Context context, Resources resources) {
      super(resources);
      this.contextRef = new WeakReference<>(context);
   }

   public static boolean isEnabled() {
      return enabled;
   }

   // Reads the flag but always reports the wrapper as inactive.
   public static boolean checkEnabled() {
      isEnabled();
      return false;
   }

   @Override
   public Drawable getDrawable(int id) {
      Context context = (Context)this.contextRef.get();
      return context != null ? DrawableLoader.getInstance().loadDrawable(context, this, id) : this.getParentDrawable(id);
   }
}
