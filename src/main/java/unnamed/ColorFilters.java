/*
 * Builds an Android ColorFilter from a packed color and a blend-mode code. On API 29 and up it
 * uses a blend-mode filter factory. Below that it builds a PorterDuffColorFilter, with the color
 * converted to ARGB and the mode mapped to a PorterDuff mode.
 */
package unnamed;

import android.graphics.ColorFilter;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;

public abstract class ColorFilters {
   public static final ColorFilter createColorFilter(long color, int blendMode) {
      ColorFilter filter;
      if (Build.VERSION.SDK_INT >= 29) {
         filter = BlendModeFilterFactory.instance.create(color, blendMode);
      } else {
         filter = new PorterDuffColorFilter(ColorConversions.toArgb(color), BlendModeConversions.toPorterDuffMode(blendMode));
      }

      return filter;
   }

   public static final ColorFilter toColorFilter(GraphicsColorFilter filter) {
      return filter.asAndroidFilter();
   }
}
