/*
 * Shows a screen where the user types text, creates a QR code image from it and saves that image.
 * onCreate inflates the layout and checks, one after another, the app bar and the seven views held
 * by QRCodeBinding, throwing with the id of the first view that is missing. Input, create and save
 * handling are passed to CharCountWatcher, GenerateQrCodeListener and SaveQrCodeListener. Each
 * listener receives the activity itself, so they can reach binding and qrBitmap through its public
 * fields. The toolbar text and up arrow take the theme's icon color, and the up arrow closes the
 * screen.
 */
package com.valtetor.server.activity;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import views.ViewFinder;
import app.common.helpers.ColorUtils;

import com.google.android.material.appbar.AppBarLayout;
import com.valtetor.server.R;

import java.util.Objects;

import app.listeners.CharCountWatcher;
import app.listeners.GenerateQrCodeListener;
import app.listeners.SaveQrCodeListener;

import databinding.QRCodeBinding;

public class QRCodeActivity extends AppCompatActivity {
    public QRCodeBinding binding;
    /**
     * Starts out null; nothing in this class assigns it.
     */
    public Bitmap qrBitmap;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 23) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        View root = getLayoutInflater().inflate(R.layout.activity_qrcode, null, false);
        // missingId moves forward just before each lookup, so the exception reports the first view
        // that could not be found.
        int missingId = R.id.app_bar_qrcode;
        if ((AppBarLayout) ViewFinder.findChildViewById(root, R.id.app_bar_qrcode) != null) {
            missingId = R.id.qrcode_create;
            Button createButton = (Button) ViewFinder.findChildViewById(root, R.id.qrcode_create);
            if (createButton != null) {
                missingId = R.id.qrcode_image;
                ImageView qrImage = (ImageView) ViewFinder.findChildViewById(root, R.id.qrcode_image);
                if (qrImage != null) {
                    missingId = R.id.qrcode_input;
                    EditText qrInput = (EditText) ViewFinder.findChildViewById(root, R.id.qrcode_input);
                    if (qrInput != null) {
                        missingId = R.id.qrcode_input_tips;
                        TextView inputTips = (TextView) ViewFinder.findChildViewById(root, R.id.qrcode_input_tips);
                        if (inputTips != null) {
                            missingId = R.id.qrcode_save;
                            ImageView saveImage = (ImageView) ViewFinder.findChildViewById(root, R.id.qrcode_save);
                            if (saveImage != null) {
                                missingId = R.id.qrcode_tips;
                                TextView tipsView = (TextView) ViewFinder.findChildViewById(root, R.id.qrcode_tips);
                                if (tipsView != null) {
                                    missingId = R.id.toolbar;
                                    Toolbar toolbar = (Toolbar) ViewFinder.findChildViewById(root, R.id.toolbar);
                                    if (toolbar != null) {
                                        // The app bar is only checked for presence; it is not
                                        // stored in the binding.
                                        binding = new QRCodeBinding((RelativeLayout) root, createButton, qrImage, qrInput,
                                                inputTips, saveImage, tipsView, toolbar);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        if (binding == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(missingId)));
        }
        setContentView(root);
        setSupportActionBar(binding.toolbar);
        setTitle(R.string.tool_qrcode);
        // Used as is for the title text and, made opaque, for the up-arrow tint.
        int iconColor = ColorUtils.getThemeColor(this, R.attr.colorIcon1);
        binding.toolbar.setTitleTextColor(iconColor);
        ActionBar supportActionBar = getSupportActionBar();
        Objects.requireNonNull(supportActionBar);
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        // CharCountWatcher is notified on every edit of the input field.
        binding.qrInput.addTextChangedListener(new CharCountWatcher(this));
        binding.createButton.setOnClickListener(new GenerateQrCodeListener(this));
        binding.saveImage.setOnClickListener(new SaveQrCodeListener(this));
        Drawable navigationIcon = binding.toolbar.getNavigationIcon();
        // The up arrow enabled earlier supplies this navigation icon; requireNonNull throws if the
        // toolbar still has none.
        Objects.requireNonNull(navigationIcon);
        navigationIcon.setColorFilter(ColorUtils.toOpaqueColor(iconColor), PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the screen; any other item is still reported as handled.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }
}
