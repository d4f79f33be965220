/*
 * Keeps an Animatable drawable's running state in step with a lifecycle and with drawable swaps.
 * The lifecycle callbacks set `started`, and the load callbacks route every new drawable through
 * updateDrawable. updateDrawable stops the outgoing drawable, installs the new one, then
 * re-applies `started`. Drawables that are not Animatable pass through untouched.
 */
package unnamed;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

public abstract class AnimatedDrawableTarget extends Object implements Target, LifecycleListener, DrawableHolder {
   /**
    * True between onStart and onStop; decides whether a newly installed Animatable is started or
    * stopped.
    */
   public boolean started;

   /**
    * Does nothing for a null or non-Animatable drawable, so plain images are safe to pass through.
    */
   public final void startOrStopAnimation() {
      Drawable current = this.getDrawable();
      Animatable animatable = current instanceof Animatable ? (Animatable)current : null;
      if (animatable == null) {
         return;
      }

      if (this.started) {
         animatable.start();
      } else {
         animatable.stop();
      }
   }

   public final void updateDrawable(Drawable drawable) {
      Drawable current = this.getDrawable();
      Animatable animatable = current instanceof Animatable ? (Animatable)current : null;
      // Stopping the old drawable first keeps a replaced animation from running on after it is no
      // longer shown.
      if (animatable != null) {
         animatable.stop();
      }

      this.setDrawable(drawable);
      // This relies on setDrawable making getDrawable return the new drawable, so the current
      // `started` value is applied to it.
      this.startOrStopAnimation();
   }

   @Override
   public abstract Drawable getDrawable();

   @Override
   public void onLoadCleared(Drawable drawable) {
      this.updateDrawable(drawable);
   }

   @Override
   public void onLoadFailed(Drawable drawable) {
      this.updateDrawable(drawable);
   }

   @Override
   public void onLoadStarted(Drawable drawable) {
      this.updateDrawable(drawable);
   }

   @Override
   public void onStart(LifecycleOwner owner) {
      this.started = true;
      this.startOrStopAnimation();
   }

   @Override
   public void onStop(LifecycleOwner owner) {
      this.started = false;
      this.startOrStopAnimation();
   }

   public abstract void setDrawable(Drawable drawable);
}
