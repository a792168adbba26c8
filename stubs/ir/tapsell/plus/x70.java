// Stand-in for kotlin-stdlib's text helpers as the app's code names them; hands on to kotlin-stdlib.
package ir.tapsell.plus;

import kotlin.text.StringsKt;

public final class x70 {
    private x70() {
    }

    /** Whether text is empty or only white space. */
    public static boolean L(CharSequence text) {
        return StringsKt.isBlank(text);
    }

    /** Whether text contains part. */
    public static boolean F(CharSequence text, CharSequence part, boolean ignoreCase) {
        return StringsKt.contains(text, part, ignoreCase);
    }
}
