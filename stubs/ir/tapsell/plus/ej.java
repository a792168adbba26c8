// Stand-in for the Flutter engine's Dart executor: it holds the binary messenger.
package ir.tapsell.plus;

public final class ej {
    public final pm e = new pm();
}
