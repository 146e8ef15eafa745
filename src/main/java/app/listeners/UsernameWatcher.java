/*
 * Runs the length check in onTextChanged, once per edit; the other two TextWatcher callbacks are
 * empty. A rejected name shows the tips text and leaves the stored "user" value untouched, so the
 * last accepted name stays saved.
 */
package app.listeners;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.valtetor.server.R;
import com.valtetor.server.activity.ServerActivity;

/**
 * Validates the server user name on every keystroke. It is stored under "user" only when it is 1
 * to 16 characters long, inclusive.
 */
public final class UsernameWatcher implements TextWatcher {
    public final ServerActivity activity;

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        String userName = charSequence.toString();
        // The length counts UTF-16 chars. An empty name or any 17-char name shows the tip, while
        // anything from "a" up to a 16-char name is saved.
        if (userName.isEmpty() || userName.length() > 16) {
            activity.binding.tipsView.setText(activity.getString(R.string.server_username_tips));
            activity.binding.tipsView.setVisibility(View.VISIBLE);
        } else {
            activity.binding.tipsView.setVisibility(View.GONE);
            activity.binding.tipsView.setText("");
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
            editor.putString("user", userName);
            // apply updates memory at once and writes to disk in the background, so each accepted
            // keystroke does not wait on disk.
            editor.apply();
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    public UsernameWatcher(ServerActivity activity) {
        this.activity = activity;
    }
}
