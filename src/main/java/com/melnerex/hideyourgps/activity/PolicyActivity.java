/*
 * Picks one of two texts for the screen's title and body from a single string extra.
 */
package com.melnerex.hideyourgps.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melnerex.hideyourgps.R;

import util.ThemeHelper;

/**
 * Shows the privacy policy when the "privacy-policy" extra is the string "true", else the
 * conditions of use.
 */
public class PolicyActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyTheme(this);
        setContentView(R.layout.activity_policy);
        // Only the exact text "true" counts; a missing extra, or one put as a boolean, reads as
        // null here and shows the conditions of use.
        boolean privacyPolicy = "true".equals(getIntent().getStringExtra("privacy-policy"));
        setTitle(privacyPolicy ? R.string.privacy_policy : R.string.conditions_of_use);
        TextView text = findViewById(R.id.policy_text);
        text.setText(privacyPolicy ? R.string.privacy_policy_text : R.string.conditions_text);
    }
}
