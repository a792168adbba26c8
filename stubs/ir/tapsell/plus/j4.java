// Stand-in for Flutter's MethodChannel.MethodCallHandler.
package ir.tapsell.plus;

public interface j4 {
    void onMethodCall(mv call, ov result);
}
