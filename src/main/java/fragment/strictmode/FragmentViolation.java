/*
 * Base unchecked exception for fragment strict-mode violations, carrying the fragment it concerns
 * next to the message.
 */
package fragment.strictmode;

import androidx.fragment.app.Fragment;

public abstract class FragmentViolation extends RuntimeException {
    public final Fragment fragment;

    public FragmentViolation(Fragment fragment, String message) {
        super(message);
        this.fragment = fragment;
    }
}
