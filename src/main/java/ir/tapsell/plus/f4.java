package ir.tapsell.plus;

import android.os.VibrationAttributes;

/** The app's helper for vibration attributes (API 33). */
public final class f4 {
    private f4() {
    }

    /** The attributes of the game's pulses: game feedback counts as media. */
    public static VibrationAttributes e() {
        return VibrationAttributes.createForUsage(VibrationAttributes.USAGE_MEDIA);
    }
}
