// Stand-in for kotlin-stdlib's map helpers as the app's code names them; hands on to kotlin-stdlib.
package ir.tapsell.plus;

import java.util.Map;

import kotlin.collections.MapsKt;

public final class du {
    private du() {
    }

    /** The capacity of a hash map that holds n entries. */
    public static int F(int n) {
        return MapsKt.mapCapacity(n);
    }

    /** Puts each pair into the map. */
    public static void G(Map map, ex[] pairs) {
        for (ex pair : pairs) {
            map.put(pair.a, pair.b);
        }
    }
}
