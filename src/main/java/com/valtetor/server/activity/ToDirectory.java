/*
 * Activity that only sets the activity_to_directory layout when created, with no further setup or
 * behaviour.
 */
package com.valtetor.server.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.valtetor.server.R;

public class ToDirectory extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_to_directory);
    }
}
