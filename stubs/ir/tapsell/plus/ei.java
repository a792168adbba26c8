// Stand-in for the Flutter engine (FlutterEngine): only its Dart executor is used.
package ir.tapsell.plus;

public final class ei {
    public final ej c = new ej();
}
