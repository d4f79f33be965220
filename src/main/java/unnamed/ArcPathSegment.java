/*
 * Draws a corner as one straight line from (0, radius·interpolation) to (sin(angle)·r·i,
 * sin(90−angle)·r·i); for angle 90, radius 10 and interpolation 1 that is (0,10) to (10,0).
 */
package unnamed;

import com.google.android.material.shape.CornerTreatment;
import com.google.android.material.shape.ShapePath;

public class ArcPathSegment extends CornerTreatment {
   public float sweepAngle = -1.0F;

   @Override
   public void getCornerPath(ShapePath path, float angle, float interpolation, float radius) {
      path.reset(0.0F, radius * interpolation, 180.0F, 180.0F - angle);
      path.lineTo((float)(Math.sin(Math.toRadians(angle)) * radius * interpolation), (float)(Math.sin(Math.toRadians(90.0F - angle)) * radius * interpolation));
   }
}
