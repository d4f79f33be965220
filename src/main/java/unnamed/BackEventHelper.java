/*
 * A single shared instance wraps the platform BackEvent: it builds an event from touch X and Y,
 * progress and swipe edge, and reads each of those four values back out. Every method passes
 * straight through to the BackEvent constructor or getter.
 */
package unnamed;

import android.window.BackEvent;

import org.jetbrains.annotations.NotNull;

public final class BackEventHelper {
   public static final BackEventHelper INSTANCE = new BackEventHelper();

   @NotNull
   public final BackEvent createBackEvent(float touchX, float touchY, float progress, int swipeEdge) {
      return new BackEvent(touchX, touchY, progress, swipeEdge);
   }

   public final float getProgress(@NotNull BackEvent backEvent) {
      return backEvent.getProgress();
   }

   public final int getSwipeEdge(@NotNull BackEvent backEvent) {
      return backEvent.getSwipeEdge();
   }

   public final float getTouchX(@NotNull BackEvent backEvent) {
      return backEvent.getTouchX();
   }

   public final float getTouchY(@NotNull BackEvent backEvent) {
      return backEvent.getTouchY();
   }
}
