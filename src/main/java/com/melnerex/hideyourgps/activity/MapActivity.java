/*
 * Shows MapFragment inside a themed layout and applies padding to the screen's root view. Every
 * resume commits a new MapFragment into frame_menu2, so returning to the screen rebuilds the map.
 */
package com.melnerex.hideyourgps.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.melnerex.hideyourgps.R;

import app.map.MapFragment;

import util.ThemeHelper;

public class MapActivity extends AppCompatActivity {
    @Override
    public void onBackPressed() {
        this.finish();
        super.onBackPressed();
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyTheme(this);
        this.setContentView(R.layout.activity_map);
        ThemeHelper.applyPadding(findViewById(R.id.menu2_screen));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        // replace removes the fragment that was there first, so only one map fragment is attached
        // at a time.
        fragmentManager.beginTransaction().replace(R.id.frame_menu2, new MapFragment()).commit();
    }
}
