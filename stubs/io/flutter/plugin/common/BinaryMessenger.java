// Stand-in for the Flutter embedding (io.flutter, not served by any registry here; a host program,
// so a plain stand-in: no Dart code runs): a channel to the Dart side.
package io.flutter.plugin.common;

public interface BinaryMessenger {
}
