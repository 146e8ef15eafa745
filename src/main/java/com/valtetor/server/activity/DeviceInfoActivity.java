/*
 * Shows the device info layout as its content and adds no further behaviour.
 */
package com.valtetor.server.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.valtetor.server.R;

public class DeviceInfoActivity extends AppCompatActivity {
  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_device_info);
  }
}
