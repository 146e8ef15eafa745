/*
 * Routes a tap on an about-list row by the row's current adapter position. Position 0 opens
 * AboutActivity, and position 1 opens PrivacyPolicyActivity with a policy address under the "url"
 * extra. Any other position, including a row that has left the adapter, does nothing.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import com.valtetor.server.activity.AboutActivity;
import com.valtetor.server.activity.PrivacyPolicyActivity;

public final class AboutItemClickListener implements View.OnClickListener {

    public final AboutAdapter aboutAdapter;
    public final AboutAdapter.AboutViewHolder holder;

    public AboutItemClickListener(AboutAdapter adapter, AboutAdapter.AboutViewHolder holder) {
        this.aboutAdapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        int position = holder.getAdapterPosition();
        AboutAdapter adapter = this.aboutAdapter;

        if (position == 0) {
            Intent aboutIntent = new Intent(adapter.context, AboutActivity.class);
            // The adapter's context is the activity it was built with, so activities can be
            // started from it directly.
            adapter.context.startActivity(aboutIntent);
        }

        if (position == 1) {
            Intent policiesIntent = new Intent(adapter.context, PrivacyPolicyActivity.class);
            policiesIntent.putExtra("url", "https://app.example/MicroSvr/privacy_policy.html");
            adapter.context.startActivity(policiesIntent);
        }
    }
}
