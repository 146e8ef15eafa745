/*
 * Handles a click on the About screen by starting BrowserActivity, passing the address from the
 * about_url string resource as the "url" extra.
 */
package listener;

import android.content.Intent;
import android.view.View;

import com.valtetor.server.R;
import com.valtetor.server.activity.AboutActivity;
import com.valtetor.server.activity.BrowserActivity;

/**
 * Opens the app's web site from the About screen in the in-app browser.
 */
public final class AboutLinkClickListener implements View.OnClickListener {
    public final AboutActivity activity;

    public AboutLinkClickListener(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, BrowserActivity.class);
        // The address is read from resources at click time, so it follows the current
        // configuration's string.
        intent.putExtra("url", activity.getString(R.string.about_url));
        activity.startActivity(intent);
    }
}
