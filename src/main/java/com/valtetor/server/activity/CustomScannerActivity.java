/*
 * Runs a barcode scan on the layout's DecoratedBarcodeView through the zxing-android-embedded
 * CaptureManager, which takes its settings from the launching intent and any saved state. Each
 * lifecycle, key and permission callback is passed on to the manager or to the view. A flashlight
 * button toggles the torch, and the torch listener callbacks rewrite its label to match the state
 * the view last reported. The viewfinder mask gets a random translucent colour.
 */
package com.valtetor.server.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.ViewfinderView;
import com.valtetor.server.R;

import java.util.Random;

public class CustomScannerActivity extends AppCompatActivity implements DecoratedBarcodeView.TorchListener {
  public CaptureManager captureManager;
  
  public DecoratedBarcodeView barcodeView;
  
  public Button flashlightButton;
  
  public ViewfinderView viewfinderView;
  
  /**
   * Ignores its view argument, so onCreate can call it with null. Alpha 100 of 255 keeps the mask
   * translucent, while each RGB component is drawn from 0 to 255.
   */
  public void changeMaskColor(View view) {
    Random random = new Random();
    int maskColor = Color.argb(100, random.nextInt(256), random.nextInt(256), random.nextInt(256));
    this.viewfinderView.setMaskColor(maskColor);
  }
  
  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_custom_scanner);
    this.barcodeView = findViewById(R.id.zxing_barcode_scanner);
    this.barcodeView.setTorchListener(this);
    this.flashlightButton = findViewById(R.id.switch_flashlight);
    this.viewfinderView = findViewById(R.id.zxing_viewfinder_view);
    // The flashlight button is hidden on devices that do not report the camera flash feature.
    if (!getApplicationContext().getPackageManager().hasSystemFeature("android.hardware.camera.flash"))
      this.flashlightButton.setVisibility(View.GONE); 
    this.captureManager = new CaptureManager(this, this.barcodeView);
    // savedInstanceState is passed on so that an orientation lock saved in onSaveInstanceState is
    // restored after recreation.
    this.captureManager.initializeFromIntent(getIntent(), savedInstanceState);
    CaptureManager manager = this.captureManager;
    // Passing false stops the manager from showing its own dialog when camera permission is
    // missing.
    manager.setShowMissingCameraPermissionDialog(false, "");
    // Start a single decode on the wrapped barcode view
    manager.decode();
    changeMaskColor(null);
    this.viewfinderView.setLaserVisibility(true);
  }
  
  @Override
  public final void onDestroy() {
    super.onDestroy();
    this.captureManager.onDestroy();
  }
  
  @Override
  public final boolean onKeyDown(int keyCode, KeyEvent event) {
    // The barcode view gets the key first, and the activity's default handling runs only when the
    // view returns false.
    return (this.barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event));
  }
  
  @Override
  public final void onPause() {
    super.onPause();
    this.captureManager.onPause();
  }
  
  @Override
  public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    this.captureManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }
  
  @Override
  public final void onResume() {
    super.onResume();
    this.captureManager.onResume();
  }
  
  @Override
  public final void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);
    this.captureManager.onSaveInstanceState(savedInstanceState);
  }
  
  public void switchFlashlight(View view) {
    // A label equal to the turn-on string means the torch is off, so it is switched on; any other
    // label switches it off, and onTorchOn or onTorchOff then updates the label.
    if (getString(R.string.turn_on_flashlight).equals(this.flashlightButton.getText())) {
      this.barcodeView.setTorchOn();
    } else {
      this.barcodeView.setTorchOff();
    } 
  }

  @Override
  public void onTorchOn() {
    this.flashlightButton.setText(R.string.turn_off_flashlight);
  }

  @Override
  public void onTorchOff() {
    this.flashlightButton.setText(R.string.turn_on_flashlight);
  }
}
