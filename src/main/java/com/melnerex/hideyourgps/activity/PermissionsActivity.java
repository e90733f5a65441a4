/*
 * Builds one page for each permission missing at creation and listens on a local broadcast that
 * the pages send when a step is done. Each broadcast may record the mock-location grant, then
 * either finishes the screen or turns to the next page. onResume also finishes once nothing is
 * missing, and scrolling drives each page's icon animation.
 */
package com.melnerex.hideyourgps.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.melnerex.hideyourgps.R;

import app.adapter.PermissionPagerAdapter;
import app.map.BasePermissionFragment;
import app.permission.PermissionManager;
import app.util.PermissionStore;

import util.PermissionHelper;
import util.ThemeHelper;

/**
 * Walks the user through the missing permissions, one page each, and goes back to the home
 * screen once none is missing.
 */
public class PermissionsActivity extends AppCompatActivity {
    private ViewPager pager;
    private PermissionPagerAdapter adapter;

    private final BroadcastReceiver grantReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The grant arrives as text: parseBoolean grants only "true" in any letter case and
            // denies anything else, while a missing extra leaves the stored value untouched.
            String mockLocationGranted = intent.getStringExtra("MockLocationGranted");
            if (mockLocationGranted != null) {
                PermissionStore.setMockLocationGranted(Boolean.parseBoolean(mockLocationGranted));
            }
            moveOn();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyTheme(this);
        setContentView(R.layout.activity_permissions);
        ThemeHelper.applyPadding(findViewById(R.id.permissions_screen));
        pager = findViewById(R.id.permission_pager);
        // The page list is fixed here; a permission granted later keeps its page.
        adapter = new PermissionPagerAdapter(PermissionHelper.getMissingPermissions(this), getSupportFragmentManager());
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The leaving page's icon slides out as the next one's slides in.
                applyAnimationProgress(position, 1 - positionOffset);
                // Example: positionOffset 0.3 between pages 2 and 3 gives page 2 progress 0.7 and
                // page 3 progress 0.3.
                applyAnimationProgress(position + 1, positionOffset);
            }
        });
        // Registered in onCreate and unregistered in onDestroy, so grants are heard for as long as
        // the screen exists, even in the background.
        LocalBroadcastManager.getInstance(this).registerReceiver(grantReceiver, new IntentFilter("PERMISSION_GRANTED_BROADCAST"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A grant made in system settings counts too.
        if (PermissionHelper.getMissingPermissions(this).isEmpty()) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(grantReceiver);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the system's answer to a runtime request to PermissionManager.
        PermissionManager.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    private void applyAnimationProgress(int position, float progress) {
        Fragment page = adapter.fragments.get(position);
        // Pages of other types have no animation and are skipped.
        if (page instanceof BasePermissionFragment) {
            ((BasePermissionFragment) page).applyAnimationProgress(progress);
        }
    }

    /**
     * Back to the home screen when nothing is missing any more, else on to the next page.
     */
    private void moveOn() {
        if (PermissionHelper.getMissingPermissions(this).isEmpty()) {
            finish();
        } else if (pager.getCurrentItem() < adapter.getCount() - 1) {
            // On the last page with something still missing, the screen stays where it is.
            pager.setCurrentItem(pager.getCurrentItem() + 1);
        }
    }
}
