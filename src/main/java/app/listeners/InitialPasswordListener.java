/*
 * Each click rereads the stored password and sets the hint's visibility from it, so the hint
 * follows changes made elsewhere.
 */
package app.listeners;

import android.preference.PreferenceManager;
import android.view.View;

import com.valtetor.server.activity.ServerActivity;

/**
 * Shows the initial-password hint while the stored password is still the initial "0000", and
 * hides it otherwise.
 */
public final class InitialPasswordListener implements View.OnClickListener {
    public final ServerActivity activity;

    public InitialPasswordListener(ServerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Because the default is "0000", an unset password also counts as initial and shows the
        // hint.
        String password = PreferenceManager.getDefaultSharedPreferences(activity).getString("password", "0000");
        activity.binding.initialPassword.setVisibility("0000".equals(password) ? View.VISIBLE : View.GONE);
    }
}
