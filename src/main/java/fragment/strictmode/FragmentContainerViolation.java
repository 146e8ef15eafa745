/*
 * Builds a strict-mode violation whose message depends on type: 1 means the container is not a
 * FragmentContainerView, and any other value means the <fragment> tag was used.
 */
package fragment.strictmode;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public final class FragmentContainerViolation extends FragmentViolation {
    public FragmentContainerViolation(Fragment fragment, ViewGroup container, int type) {
        super(fragment, type != 1
                ? "Attempting to use <fragment> tag to add fragment " + fragment + " to container " + container
                : "Attempting to add fragment " + fragment + " to container " + container + " which is not a FragmentContainerView");
    }
}
