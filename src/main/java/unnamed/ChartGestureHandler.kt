package unnamed

import android.content.Context
import android.view.GestureDetector

/** The gesture detector of the chart views: taps, scrolls, flings and long presses go to listener. */
class ChartGestureHandler(context: Context, listener: GestureDetector.OnGestureListener) :
    GestureDetector(context, listener)
