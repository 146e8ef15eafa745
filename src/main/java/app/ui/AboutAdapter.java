/*
 * Shows a fixed array of strings as a list of clickable about-screen rows. Each row is inflated
 * from the about item layout and bound by writing the string at its position into the name view.
 * Each row also gets an AboutItemClickListener, which starts a screen chosen by the row's
 * position.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.valtetor.server.R;

public final class AboutAdapter extends RecyclerView.Adapter<AboutAdapter.AboutViewHolder> {
    public final Context context;
    public final String[] items;

    public AboutAdapter(FragmentActivity context, String[] items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public final AboutViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_about_item, parent, false);
        AboutViewHolder holder = new AboutViewHolder(view);
        // The listener is attached once per created holder and reads the holder's position only at
        // click time, so a recycled row still maps to the item it now shows.
        view.setOnClickListener(new AboutItemClickListener(this, holder));
        return holder;
    }

    @Override
    public final void onBindViewHolder(final AboutViewHolder holder, int position) {
        String item = items[position];
        holder.name.setText(item);
    }

    @Override
    public final int getItemCount() {
        return items.length;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    public static final class AboutViewHolder extends RecyclerView.ViewHolder {
        public final TextView name;

        public AboutViewHolder(View itemView) {
            super(itemView);
            // The name view is looked up once per holder, so binding only has to set its text.
            name = itemView.findViewById(R.id.about_item_name);
            ImageView more = itemView.findViewById(R.id.about_more);
        }
    }
}
