/*
 * Holds the live state of one animation: its target value, duration, a converter between values
 * and vectors, and a callback to run on finish. The current value and the running flag sit in
 * Compose snapshot state, so readers of getValue and isRunning see updates. Velocity is stored as
 * a vector and turned back into the value type only when getVelocity is called. Frame time and
 * offset time are plain fields that a driver updates through the setters.
 */
package unnamed;

import androidx.compose.animation.core.AnimationVector;
import androidx.compose.animation.core.AnimationVectorsKt;
import androidx.compose.animation.core.TwoWayConverter;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.SnapshotStateKt;

import kotlin.jvm.functions.Function0;

public final class AnimationProgress {
   public final TwoWayConverter converter;
   public final Object targetValue;
   public final long duration;
   public final Function0 onFinish;
   public final MutableState valueState;
   public AnimationVector velocityVector;
   public long lastFrameTimeNanos;
   public long playTimeNanos;
   public final MutableState runningState;

   public AnimationProgress(Object initialValue, TwoWayConverter converter, AnimationVector initialVelocity, long lastFrameTimeNanos, Object targetValue, long duration, boolean running, Function0 onFinish) {
      this.converter = converter;
      this.targetValue = targetValue;
      this.duration = duration;
      this.onFinish = onFinish;
      this.valueState = SnapshotStateKt.mutableStateOf(initialValue, SnapshotStateKt.structuralEqualityPolicy());
      // Copies the initial velocity, so later changes to the caller's vector do not reach this
      // object; setVelocityVector stores its argument directly, with no copy.
      this.velocityVector = AnimationVectorsKt.copy(initialVelocity);
      this.lastFrameTimeNanos = lastFrameTimeNanos;
      // Starts at Long.MIN_VALUE, and getOffsetTimeNanos returns that value until
      // setOffsetTimeNanos is called.
      this.playTimeNanos = Long.MIN_VALUE;
      this.runningState = SnapshotStateKt.mutableStateOf(running, SnapshotStateKt.structuralEqualityPolicy());
   }

   public final void finish() {
      // The running flag is cleared before onFinish runs, so the callback already sees isRunning()
      // as false.
      this.setRunning(false);
      this.onFinish.invoke();
   }

   public final long getOffsetTimeNanos() {
      return this.playTimeNanos;
   }

   public final long getLastFrameTimeNanos() {
      return this.lastFrameTimeNanos;
   }

   public final long getDuration() {
      return this.duration;
   }

   public final Object getValue() {
      return this.valueState.getValue();
   }

   public final Object getVelocity() {
      // Runs the converter on the current vector each time it is called; nothing converted is
      // cached.
      return this.converter.getConvertFromVector().invoke(this.velocityVector);
   }

   public final AnimationVector getVelocityVector() {
      return this.velocityVector;
   }

   public final boolean isRunning() {
      return (Boolean)this.runningState.getValue();
   }

   public final void setOffsetTimeNanos(long nanos) {
      this.playTimeNanos = nanos;
   }

   public final void setLastFrameTimeNanos(long nanos) {
      this.lastFrameTimeNanos = nanos;
   }

   public final void setRunning(boolean running) {
      this.runningState.setValue(running);
   }

   public final void setValue(Object value) {
      this.valueState.setValue(value);
   }

   public final void setVelocityVector(AnimationVector vector) {
      this.velocityVector = vector;
   }
}
