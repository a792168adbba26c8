// Stand-in for Flutter's MethodCall: the method name and its map of arguments.
package ir.tapsell.plus;

import java.util.Map;

public final class mv {
    public final String a;
    private final Map<String, Object> arguments;

    public mv(String method, Map<String, Object> arguments) {
        this.a = method;
        this.arguments = arguments;
    }

    /** The argument under key, or null. */
    public Object a(String key) {
        return arguments == null ? null : arguments.get(key);
    }
}
