// Stand-in for Flutter's binary messenger: one method-call handler per channel name.
// The Dart side's calls arrive through send.
package ir.tapsell.plus;

import java.util.HashMap;
import java.util.Map;

public final class pm {
    private final Map<String, j4> handlers = new HashMap<>();

    void setHandler(String channel, j4 handler) {
        handlers.put(channel, handler);
    }

    /** Delivers a call from the Dart side; a channel with no handler answers not implemented. */
    public void send(String channel, mv call, ov result) {
        final j4 handler = handlers.get(channel);
        if (handler == null) {
            result.a();
        } else {
            handler.onMethodCall(call, result);
        }
    }
}
