/*
 * Handles clicks from the reader's toolbar and navigation drawer, sending both through
 * onMenuItemClick. The progress item opens a bottom dialog with a reading-position seek bar and a
 * go-to button. Full screen sets shared static flags and toggles the activity's mode. Auto-read
 * switches between starting and stopping auto scroll, based on the item's current title. Settings
 * opens a bottom dialog whose font, size, line-height, multiplier and colour controls are seeded
 * from preferences and wired to listeners in app.reader.settings. The two fields are typed Object
 * and cast on every click to TXTReaderActivity and MenuItem[].
 */
package app.reader.menu;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;
import com.valtetor.server.R;
import com.valtetor.server.activity.TXTReaderActivity;
import com.valtetor.server.view.CustomLinearLayoutManager;

import app.common.helpers.Preferences;
import app.reader.settings.ColorChooserClickListener;
import app.reader.settings.ColorChooserViewClickListener;
import app.reader.settings.FontListClickListener;
import app.reader.settings.FontMultiplierSeekListener;
import app.reader.settings.FontSizeSeekListener;
import app.reader.settings.LineHeightSeekListener;
import app.reader.settings.PageHelper;
import app.reader.settings.ReadPositionSeekClickListener;
import app.reader.settings.ReadProgressSeekListener;

import java.io.File;
import java.util.Objects;

public final class ReaderMenuListener implements
        NavigationView.OnNavigationItemSelectedListener,
        Toolbar.OnMenuItemClickListener
 {

    /**
     * Drawer selections take the same path as toolbar clicks, so both menus share item ids and
     * behaviour.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        return onMenuItemClick(menuItem);
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        // A ClassCastException is thrown here if the constructor was given objects of other types.
        TXTReaderActivity activity = (TXTReaderActivity) this.activity;
        MenuItem[] menuItems = (MenuItem[]) this.menuItems;

        final int itemId = menuItem.getItemId();

        if (itemId == R.id.action_progress) {
            final Dialog menuDialog = new Dialog(activity, R.style.DialogStyle);

            menuDialog.setContentView(R.layout.view_menu_progress);
            // The dialog is anchored to the bottom edge, spans the full width and is only as tall
            // as its content.
            WindowManager.LayoutParams windowManagerLayoutParams = menuDialog.getWindow().getAttributes();
            windowManagerLayoutParams.gravity = Gravity.BOTTOM;
            windowManagerLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            windowManagerLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            menuDialog.getWindow().setAttributes(windowManagerLayoutParams);
            menuDialog.getWindow().setBackgroundDrawable(null);
            menuDialog.getWindow().setBackgroundDrawableResource(R.color.TRANSPARENT);
            View menuDialogLayout = menuDialog.getWindow().findViewById(R.id.layout);
            float readPosition = activity.readPosition;
            float totalSize = activity.totalSize;
            // The label shows a percentage with two decimals; for example, readPosition 250 and
            // totalSize 1000 give "25.00". A zero total shows "0" instead of dividing.
            String percent = totalSize == 0 ? "0" : String.format("%.2f", (double) (readPosition / totalSize) * 100.0);
            TextView tvProgress = menuDialogLayout.findViewById(R.id.read_progress_title);
            String read_progress = String.format(activity.getString(R.string.read_progress), percent);
            tvProgress.setText(read_progress + "%");
            SeekBar sbProgress = menuDialogLayout.findViewById(R.id.read_progress_value);
            // Position is scaled by 10000, so 250 of 1000 gives progress 2500, hundredths of a
            // percent.
            sbProgress.setProgress((int) (((float) readPosition / (float) totalSize) * 10000));
            PageHelper.styleSeekBar(sbProgress);
            sbProgress.setOnSeekBarChangeListener(new ReadProgressSeekListener(totalSize, sbProgress, tvProgress, activity));
            Button btn = menuDialogLayout.findViewById(R.id.go_to_page);
            btn.setBackgroundColor(0xFF03DAC5);
            btn.setOnClickListener(new ReadPositionSeekClickListener(totalSize, sbProgress, activity, activity));
            PageHelper.styleLayout(menuDialogLayout);
            menuDialog.show();
        } else if (itemId == R.id.action_full_screen) {
            TXTReaderActivity.readerActive = true;
            TXTReaderActivity.headerVisible = true;
            activity.toggleFullScreen();
        } else if (itemId == R.id.action_auto_read) {
            // The auto-read item is looked up afresh on each click and cached in slot 0, so the
            // array needs at least one element.
            menuItems[0] = activity.toolbar.getMenu().findItem(R.id.action_auto_read);
            // The mode is inferred from the title, compared lowercased with the play and stop
            // strings. A title matching neither leaves everything unchanged.
            String menu_item_text = menuItems[0].getTitle().toString().toLowerCase();
            if (menu_item_text.equals(activity.getString(R.string.read_play).toLowerCase())) {
                menuItems[0].setTitle(activity.getString(R.string.read_stop));
                // A new layout manager is installed before the scroll task is posted with a 1 ms
                // delay.
                activity.contentView.setLayoutManager(new CustomLinearLayoutManager());
                activity.autoScrollHandler.postDelayed(activity.autoScrollTask, 1);
                activity.autoScrolling = true;
                activity.contentView.setKeepScreenOn(true);
            } else if (menu_item_text.equals(activity.getString(R.string.read_stop).toLowerCase())) {
                // Stopping only clears the flag and the keep-screen-on state.
                activity.autoScrolling = false;
                menuItems[0].setTitle(activity.getString(R.string.read_play));
                activity.contentView.setKeepScreenOn(false);
            }
        } else if (itemId == R.id.action_setting) {
            // One PageHelper instance is shared by both colour listeners below.
            final PageHelper pageHelper = new PageHelper();
            final Dialog menuDialog = new Dialog(activity, R.style.DialogStyle);
            menuDialog.setContentView(R.layout.view_menu_bottom);
            WindowManager.LayoutParams windowManagerLayoutParams = menuDialog.getWindow().getAttributes();
            windowManagerLayoutParams.gravity = Gravity.BOTTOM;
            windowManagerLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            windowManagerLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            menuDialog.getWindow().setAttributes(windowManagerLayoutParams);
            menuDialog.getWindow().setBackgroundDrawableResource(R.color.TRANSPARENT);
            View menuDialogLayout = menuDialog.getWindow().findViewById(R.id.layout);

            TextView tvFontValue = menuDialogLayout.findViewById(R.id.font_family_value);

            // An empty path means no font was chosen, so the label keeps its layout default.
            final String fontPath = Preferences.getFontFamily(activity);
            if(!fontPath.equals("")){
                File fontFile = new File(fontPath);
                if (fontFile.exists()) {
                    // Any failure while loading the font is printed, and the label keeps its
                    // default typeface and text.
                    try {
                        Typeface tf = Typeface.createFromFile(fontFile);
                        tvFontValue.setTypeface(tf);
                        // The label becomes the file name without directory or extension. For
                        // "/fonts/Serif.ttf", the slash is at 6 and the dot at 12, giving
                        // substring(7, 12) = "Serif". A path with no dot gets the typeface but not
                        // the name.
                        int dotIndex = fontPath.lastIndexOf(".");
                        if(dotIndex!=-1){
                            String fontName = fontPath.substring(fontPath.lastIndexOf("/") + 1, dotIndex);
                            tvFontValue.setText(fontName);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            File fontDir = new File(Preferences.getFontsDir(activity));
            int fontCount = 0;
            // requireNonNull throws if the directory cannot be listed; a path that is not a
            // directory leaves the count at 0.
            if (fontDir.isDirectory()) fontCount = Objects.requireNonNull(fontDir.list()).length;
            // The last entry is the download option
            String[] fontList = new String[fontCount + 1];
            if (fontCount > 0) {
                for (int f = 0; f < fontCount; f++) {
                    // The directory is listed again for each entry, and names are copied in the
                    // order list() returns them.
                    fontList[f] = Objects.requireNonNull(fontDir.list())[f];
                }
            }
            // With no fonts, the array holds only this download label at index 0.
            fontList[fontCount] = activity.getString(R.string.download_btn);

            tvFontValue.setOnClickListener(new FontListClickListener(fontCount, activity, tvFontValue, fontList));

            TextView tvFontSize = menuDialogLayout.findViewById(R.id.font_size_title);
            // Size defaults to 16 when no preference is saved.
            tvFontSize.setText(String.format(activity.getString(R.string.font_size), "" + PreferenceManager.getDefaultSharedPreferences(activity).getInt("FONT_SIZE", 16)));
            SeekBar sbFontSize = menuDialogLayout.findViewById(R.id.font_size);
            PageHelper.styleSeekBar(sbFontSize);
            // Progress is the value minus one, so progress 0 means size 1; the default 16 sets
            // progress 15.
            sbFontSize.setProgress(PreferenceManager.getDefaultSharedPreferences(activity).getInt("FONT_SIZE", 16) - 1);
            sbFontSize.setOnSeekBarChangeListener(new FontSizeSeekListener(sbFontSize, activity, tvFontSize));

            TextView tvFontLineHeight = menuDialogLayout.findViewById(R.id.font_line_height_title);
            tvFontLineHeight.setText(String.format(activity.getString(R.string.font_line_height), "" + PreferenceManager.getDefaultSharedPreferences(activity).getInt("FONT_LINE_HEIGHT", 12)));
            SeekBar sbFontLineHeight = menuDialogLayout.findViewById(R.id.font_line_height);
            PageHelper.styleSeekBar(sbFontLineHeight);
            // Same offset as font size: the default line height 12 sets progress 11.
            sbFontLineHeight.setProgress(PreferenceManager.getDefaultSharedPreferences(activity).getInt("FONT_LINE_HEIGHT", 12) - 1);
            sbFontLineHeight.setOnSeekBarChangeListener(new LineHeightSeekListener(sbFontLineHeight, activity, tvFontLineHeight));

            TextView tvFontMultiplier = menuDialogLayout.findViewById(R.id.font_multiplier_title);
            tvFontMultiplier.setText(String.format(activity.getString(R.string.setting_style_font_multiplier), PreferenceManager.getDefaultSharedPreferences(activity).getFloat("FONT_MULTIPLIER", 1.2f)));
            SeekBar sbFontMultiplier = menuDialogLayout.findViewById(R.id.font_multiplier);
            PageHelper.styleSeekBar(sbFontMultiplier);
            // The multiplier maps to progress as value × 10 − 10, so 1.2 gives 2 and 1.0 gives 0.
            // The int cast truncates, so 1.25 also gives 2.
            sbFontMultiplier.setProgress( (int) (PreferenceManager.getDefaultSharedPreferences(activity).getFloat("FONT_MULTIPLIER", 1.2f) * 10.0f - 10.0f));
            sbFontMultiplier.setOnSeekBarChangeListener(new FontMultiplierSeekListener(sbFontMultiplier, activity, tvFontMultiplier));

            TextView tvFontColor = menuDialogLayout.findViewById(R.id.font_color_value);
            // Font colour defaults to dark grey. The colour label is drawn in the text colour over
            // the background colour, so the pair is previewed together.
            final int font_color = PreferenceManager.getDefaultSharedPreferences(activity).getInt("FONT_COLOR", Color.DKGRAY);
            tvFontColor.setTextColor(font_color);
            TextView tvFontBackgroundColor = menuDialogLayout.findViewById(R.id.font_background_color_value);
            final int background_color =  Preferences.getFontBackgroundColor(activity);
            tvFontColor.setBackgroundColor(background_color);
            // The colour values passed in are the ones read when the dialog opened.
            tvFontColor.setOnClickListener(new ColorChooserClickListener(pageHelper, activity, font_color, tvFontColor, background_color, tvFontValue));

            tvFontBackgroundColor.setBackgroundColor(background_color);
            // The background listener also receives the layout and the other two labels.
            tvFontBackgroundColor.setOnClickListener(new ColorChooserViewClickListener(pageHelper, activity, background_color, menuDialogLayout, tvFontBackgroundColor, tvFontColor, tvFontValue));

            PageHelper.styleLayout(menuDialogLayout);
            menuDialog.show();
        }
        // Every id, including unhandled ones, is reported as consumed.
        return true;
    }

    /**
     * Both fields are kept as Object and cast back on every click.
     */
    public final Object activity;
    public final Object menuItems;

    public ReaderMenuListener(final Object activity, final Object menuItems) {
        this.activity = activity;
        this.menuItems = menuItems;
    }
}
