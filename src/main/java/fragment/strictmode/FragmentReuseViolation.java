/*
 * A fragment reuse is reported as a violation whose message names the fragment and the ID it had
 * before.
 */
package fragment.strictmode;

import androidx.fragment.app.Fragment;

public final class FragmentReuseViolation extends FragmentViolation {
    public FragmentReuseViolation(Fragment fragment, String previousFragmentId) {
        super(fragment, "Attempting to reuse fragment " + fragment + " with previous ID " + previousFragmentId);
    }
}
