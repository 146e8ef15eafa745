/*
 * Checks the server password on every text change. A length between 4 and 16 inclusive hides the
 * hint and saves the password under "password" in default SharedPreferences. Any other length
 * shows the hint text and leaves the stored value unchanged.
 */
package app.listeners;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.valtetor.server.R;
import com.valtetor.server.activity.ServerActivity;

public final class PasswordWatcher implements TextWatcher {
    public final ServerActivity activity;

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        //默认不需要处理
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        String password = charSequence.toString();
        // For example, "abc" (3 characters) shows the tip, while "abcd" is saved immediately, so a
        // valid prefix is stored even while the user is still typing.
        if (password.length() < 4 || password.length() > 16) {
            //密码长度需在4到16之间
            String hintString = activity.getString(R.string.server_password_tips);
            activity.binding.tipsView.setText(hintString);
            activity.binding.tipsView.setVisibility(View.VISIBLE);
        } else {
            //隐藏提示
            activity.binding.tipsView.setVisibility(View.GONE);
            activity.binding.tipsView.setText("");
            //保存密码
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
            // The stored value is overwritten on each valid keystroke, and apply() writes it
            // asynchronously.
            editor.putString("password", password);
            editor.apply();
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    public PasswordWatcher(ServerActivity activity) {
        this.activity = activity;
    }
}
