/*
 * A mutable cubic curve segment: two control points and an end vertex, each a PointF. The setters
 * change the existing PointF objects in place, so points taken from the getters reflect later
 * updates.
 */
package unnamed;

import android.graphics.PointF;

public class CubicSegment {
   public final PointF controlPoint1;
   public final PointF controlPoint2;
   public final PointF vertex;

   /**
    * Stores the given points without copying them, so setters also change the caller's objects.
    */
   public CubicSegment(PointF controlPoint1, PointF controlPoint2, PointF vertex) {
      this.controlPoint1 = controlPoint1;
      this.controlPoint2 = controlPoint2;
      this.vertex = vertex;
   }

   public CubicSegment() {
      this.controlPoint1 = new PointF();
      this.controlPoint2 = new PointF();
      this.vertex = new PointF();
   }

   public PointF getControlPoint1() {
      return this.controlPoint1;
   }

   public PointF getControlPoint2() {
      return this.controlPoint2;
   }

   public PointF getVertex() {
      return this.vertex;
   }

   public void setControlPoint1(float x, float y) {
      this.controlPoint1.set(x, y);
   }

   public void setControlPoint2(float x, float y) {
      this.controlPoint2.set(x, y);
   }

   public void setVertex(float x, float y) {
      this.vertex.set(x, y);
   }

   @Override
   public String toString() {
      // Two decimals in the default locale, e.g. "v=1.00,2.00 cp1=0.50,0.25 cp2=3.00,4.00"; some
      // locales print a comma as the decimal mark.
      return String.format("v=%.2f,%.2f cp1=%.2f,%.2f cp2=%.2f,%.2f", this.vertex.x, this.vertex.y, this.controlPoint1.x, this.controlPoint1.y, this.controlPoint2.x, this.controlPoint2.y);
   }
}
