/*
 * Builds the whole popup in code on every show. Hue, saturation and brightness sliders, plus alpha
 * only when enabled, all feed one update that rebuilds color and redraws the swatch and value. OK
 * dismisses and then passes the latest color; Cancel or a tap outside only dismisses. The sliders
 * hold whole degrees and percent, so color after show can differ slightly from the initial colour,
 * and with alpha off its top byte is always FF.
 */
package top.defaults.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * Stand-in for the colour picker popup library, which the registry here does not serve. A popup
 * with hue, saturation and brightness sliders (and alpha when enabled) starting at the initial
 * colour, a swatch, the value as 0xAARRGGBB, Cancel, and OK, which hands the colour to the
 * observer.
 */
public class ColorPickerPopup {
    public final Builder builder;
    public PopupWindow popupWindow;
    public int color;

    public ColorPickerPopup(Builder builder) {
        this.builder = builder;
        this.color = builder.initialColor;
    }

    /** Receives the colour chosen with OK. */
    public abstract static class ColorPickerObserver {
        public abstract void onColorPicked(int color);
    }

    public static class Builder {
        final Context context;
        int initialColor = Color.BLACK;
        boolean enableAlpha;
        String okTitle = "OK";
        String cancelTitle = "Cancel";
        boolean showIndicator = true;
        boolean showValue = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder initialColor(int color) {
            this.initialColor = color;
            return this;
        }

        public Builder enableAlpha(boolean enable) {
            this.enableAlpha = enable;
            return this;
        }

        public Builder okTitle(String title) {
            this.okTitle = title;
            return this;
        }

        public Builder cancelTitle(String title) {
            this.cancelTitle = title;
            return this;
        }

        public Builder showIndicator(boolean show) {
            this.showIndicator = show;
            return this;
        }

        public Builder showValue(boolean show) {
            this.showValue = show;
            return this;
        }

        public ColorPickerPopup build() {
            return new ColorPickerPopup(this);
        }
    }

    public void show(View parent, final ColorPickerObserver observer) {
        Context context = builder.context;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);

        final View swatch = new View(context);
        final TextView value = new TextView(context);
        float[] hsv = new float[3];
        Color.colorToHSV(builder.initialColor, hsv);
        final SeekBar hue = slider(context, layout, 360, (int) hsv[0]);
        final SeekBar saturation = slider(context, layout, 100, (int) (hsv[1] * 100));
        final SeekBar brightness = slider(context, layout, 100, (int) (hsv[2] * 100));
        final SeekBar alpha = builder.enableAlpha ? slider(context, layout, 255, Color.alpha(builder.initialColor)) : null;
        if (builder.showIndicator) {
            layout.addView(swatch, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, padding * 2));
        }
        if (builder.showValue) {
            layout.addView(value);
        }
        final Runnable update = new Runnable() {
            @Override
            public void run() {
                int rgb = Color.HSVToColor(new float[]{hue.getProgress(), saturation.getProgress() / 100f,
                        brightness.getProgress() / 100f});
                color = (alpha == null ? 0xFF000000 : alpha.getProgress() << 24) | (rgb & 0xFFFFFF);
                swatch.setBackgroundColor(color);
                value.setText(String.format(Locale.ROOT, "0x%08X", color));
            }
        };
        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                update.run();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        for (SeekBar bar : new SeekBar[]{hue, saturation, brightness, alpha}) {
            if (bar != null) bar.setOnSeekBarChangeListener(listener);
        }
        update.run();

        LinearLayout buttons = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setText(builder.cancelTitle);
        Button ok = new Button(context);
        ok.setText(builder.okTitle);
        buttons.addView(cancel);
        buttons.addView(ok);
        layout.addView(buttons);

        popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                observer.onColorPicked(color);
            }
        });
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    static SeekBar slider(Context context, LinearLayout layout, int max, int progress) {
        SeekBar bar = new SeekBar(context);
        bar.setMax(max);
        bar.setProgress(progress);
        layout.addView(bar);
        return bar;
    }
}
