// Stand-in for the Flutter embedding (io.flutter, not served by any registry here; a host program,
// so a plain stand-in: no Dart code runs): draws an engine's frames; with no frames drawn it has no bitmap.
package io.flutter.embedding.engine.renderer;

import android.graphics.Bitmap;

public class FlutterRenderer {
    public Bitmap getBitmap() {
        return null;
    }
}
