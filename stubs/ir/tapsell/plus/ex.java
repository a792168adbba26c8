// Stand-in for kotlin.Pair as the app's code names it: a pair of two values.
package ir.tapsell.plus;

public final class ex {
    final Object a;
    final Object b;

    public ex(Object a, Object b) {
        this.a = a;
        this.b = b;
    }
}
