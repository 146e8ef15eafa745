package app.reader;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.common.helpers.Preferences;
import app.listeners.ToolbarClickListener;
import app.model.TextLine;

import com.valtetor.server.R;
import com.valtetor.server.activity.TXTReaderActivity;
import com.valtetor.server.view.LastLineNoSpaceTextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Shows each TextLine chunk as its own item, styled from the saved reader preferences.
 */
public final class TextPageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public List<TextLine> items;
    public final Context context;
    public int fontSize;
    public int lineHeight;
    public int fontColor;
    public float lineMultiplier;
    public int backgroundColor;
    public long lastItemId;
    public Typeface typeface;
    public final ReaderHandler handler;
    public TextPageAdapter(Context activity, LinkedList<TextLine> items) {

        this.context = activity;
        Calendar.getInstance(Locale.getDefault());
        new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
        this.lastItemId = 0L;
        this.items = items;
        // Defaults apply when nothing was saved: size 16, line spacing 12, multiplier 1.2.
        this.fontSize = PreferenceManager.getDefaultSharedPreferences(activity).getInt("FONT_SIZE", 16);
        this.lineHeight = PreferenceManager.getDefaultSharedPreferences(activity).getInt("FONT_LINE_HEIGHT", 12);
        this.lineMultiplier = PreferenceManager.getDefaultSharedPreferences(activity).getFloat("FONT_MULTIPLIER", 1.2F);
        this.fontColor = PreferenceManager.getDefaultSharedPreferences(activity).getInt("FONT_COLOR", -12303292);
        this.backgroundColor = Preferences.getFontBackgroundColor(activity);
        try {
            // A missing or unloadable font file leaves typeface null, and the system font is used.
            File fontFile = new File(Preferences.getFontFamily(activity));
            if (fontFile.exists()) {
                this.typeface = Typeface.createFromFile(fontFile);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            this.typeface = null;
        }
        this.handler = new ReaderHandler(this.context);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when chunks are inserted at the front.
        return (long)position;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.adapter_file_content, parent, false);
        return new TextPageAdapter.PageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextLine item = this.items.get(position);
        try {
            if (this.typeface != null)
                ((TextPageAdapter.PageViewHolder)holder).textView.setTypeface(this.typeface);
        }
        catch (Exception e) {
            // A typeface that fails is dropped, so later binds do not retry it.
            e.printStackTrace();
            this.typeface = null;
        }


        // Only the last item gets a trailing line feed. With a single item the first branch wins
        // and none is added.
        if (position == 0) {
            ((TextPageAdapter.PageViewHolder)holder).textView.setText(item.text);
        } else if (position == this.items.size() - 1) {
            StringBuilder sb = new StringBuilder();
            String text = sb.append(item.text).append("\n").toString();
            ((TextPageAdapter.PageViewHolder)holder).textView.setText(text);
        } else {
            ((TextPageAdapter.PageViewHolder)holder).textView.setText(item.text);
        }


        ((TextPageAdapter.PageViewHolder)holder).textView.setOnClickListener(new ToolbarClickListener(4, this));
        ((TextPageAdapter.PageViewHolder)holder).textView.setTextSize((float)this.fontSize);
        ((TextPageAdapter.PageViewHolder)holder).textView.setTextColor(this.fontColor);
        ((TextPageAdapter.PageViewHolder)holder).textView.setBackgroundColor(this.backgroundColor);
        ((TextPageAdapter.PageViewHolder)holder).textView.setLineSpacing((float)this.lineHeight, this.lineMultiplier);
        ((TextPageAdapter.PageViewHolder)holder).textView.setPadding(((TextPageAdapter.PageViewHolder)holder).textView.getPaddingLeft(), this.lineHeight, ((TextPageAdapter.PageViewHolder)holder).textView.getPaddingRight(), 0);
    }

    public static final class PageViewHolder extends RecyclerView.ViewHolder {
        public final LastLineNoSpaceTextView textView;

        public PageViewHolder(View view) {
            super(view);
            this.textView = (LastLineNoSpaceTextView)view.findViewById(R.id.file_page_content);
        }
    }

    /**
     * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
     * creates the adapter.
     */
    public static final class ReaderHandler extends Handler {
        public final Context activity;

        public ReaderHandler(Context context) {
            this.activity = context;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 2 toggles full screen. The context must then be a TXTReaderActivity, or the
            // cast fails.
            switch(msg.what) {
                case 2:
                    ((TXTReaderActivity)this.activity).toggleFullScreen();
                default:
            }
        }
    }
}
