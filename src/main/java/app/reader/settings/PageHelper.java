/*
 * Two stateless helpers for the reader menu views. One tints a slider's track and thumb with one
 * colour resolved from the seek bar's own theme; the other paints a layout white.
 */
package app.reader.settings;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.widget.SeekBar;

import com.valtetor.server.R;

import app.common.helpers.ColorUtils;

/**
 * Styles the reader's bottom menus: the sliders in the theme's icon colour, the menu root on a
 * white background.
 */
public final class PageHelper {
    public static void styleSeekBar(SeekBar seekBar) {
        ColorStateList tint = ColorStateList.valueOf(ColorUtils.getThemeColor(seekBar.getContext(), R.attr.colorIcon1));
        seekBar.setProgressTintList(tint);
        seekBar.setThumbTintList(tint);
    }

    public static void styleLayout(View layout) {
        layout.setBackgroundColor(Color.WHITE);
    }
}
