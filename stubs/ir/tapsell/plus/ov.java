// Stand-in for Flutter's MethodChannel.Result: the answer to one call.
package ir.tapsell.plus;

public interface ov {
    /** Success. */
    void c(Object value);

    /** Error. */
    void b(String code, String message, Object details);

    /** Not implemented. */
    void a();
}
