package ir.tapsell.plus;

import android.os.VibrationEffect;

/** The app's helper for one-shot vibration effects (API 26). */
public final class vd {
    private vd() {
    }

    /** A one-shot pulse of ms milliseconds at the given amplitude. */
    public static VibrationEffect k(int amplitude, long ms) {
        return VibrationEffect.createOneShot(ms, amplitude);
    }
}
