/*
 * Picks the reveal mode once, at class load: 2 on API 21 and later, otherwise 1.
 */
package app.animation;

import android.os.Build;

public final class RevealModes {
    private static final int FALLBACK_REVEAL = 1;

    private static final int MATERIAL_REVEAL = 2;

    public static final int revealMode;

    static {
        revealMode = (Build.VERSION.SDK_INT >= 21) ? MATERIAL_REVEAL : FALLBACK_REVEAL;
    }
}
