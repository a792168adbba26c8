// Stand-in for Flutter's MethodChannel: a named channel on a messenger.
package ir.tapsell.plus;

public final class k4 {
    private final pm messenger;
    private final String name;

    public k4(pm messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** Sets the handler of this channel's calls. */
    public void q(j4 handler) {
        messenger.setHandler(name, handler);
    }
}
