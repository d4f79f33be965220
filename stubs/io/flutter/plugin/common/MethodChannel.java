// Stand-in for the Flutter embedding (io.flutter, not served by any registry here; a host program,
// so a plain stand-in: no Dart code runs): a named channel of method calls. With no Dart side, a call
// made from here goes nowhere.
package io.flutter.plugin.common;

public class MethodChannel {
    public interface Result {
        void success(Object result);
    }

    public MethodChannel(BinaryMessenger messenger, String name) {
    }

    public void invokeMethod(String method, Object arguments) {
    }
}
