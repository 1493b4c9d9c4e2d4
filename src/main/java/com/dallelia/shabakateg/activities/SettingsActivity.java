/*
 * Shows a single switch that stores an auto-update flag under the "Auto Update" key, in
 * preferences named after the package. onCreate opens the preferences and sets the switch from the
 * stored value, which defaults to false. It then attaches the listener that writes each change
 * back.
 */
package com.dallelia.shabakateg.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.dallelia.shabakateg.R;

import kotlin.jvm.internal.Intrinsics;

public final class SettingsActivity extends AppCompatActivity {
    /**
     * Assigned in onCreate before the listener is attached.
     */
    private SharedPreferences settings;

    /**
     * Throws if settings is still unset. apply writes the value asynchronously and does not report
     * failure.
     */
    private static final void saveAutoUpdate(SettingsActivity activity, CompoundButton buttonView, boolean isChecked) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        SharedPreferences sharedPreferences = activity.settings;
        if (sharedPreferences == null) {
            Intrinsics.throwUninitializedPropertyAccessException("settings");
            sharedPreferences = null;
        }
        sharedPreferences.edit().putBoolean("Auto Update", isChecked).apply();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setSupportActionBar(findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            ActionBar supportActionBar = getSupportActionBar();
            Intrinsics.checkNotNull(supportActionBar);
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        
        setTitle(R.string.nav_app_settings);
        SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        Intrinsics.checkNotNullExpressionValue(sharedPreferences, "getSharedPreferences(...)");
        this.settings = sharedPreferences;

        Switch switchAutoUpdate = findViewById(R.id.switch_auto_update);
        // The switch state is set before the listener is attached, so loading the stored value
        // does not trigger a write.
        switchAutoUpdate.setChecked(sharedPreferences.getBoolean("Auto Update", false));
        switchAutoUpdate.setOnCheckedChangeListener((buttonView, isChecked) -> saveAutoUpdate(this, buttonView, isChecked));
    }
}
