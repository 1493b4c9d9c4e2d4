/*
 * Robolectric tests open the settings and about screens with the same intents that MainActivity's
 * drawer starts, then check the auto-update switch against shared preferences, and the about
 * screen's version text, up button and links.
 */
package com.dallelia.shabakateg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.dallelia.shabakateg.activities.AboutUsActivity;
import com.dallelia.shabakateg.activities.MainActivity;
import com.dallelia.shabakateg.activities.SettingsActivity;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsAboutTest {
    private final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

    /** Opens a screen from the drawer, as a user does. */
    private Intent fromDrawer(int itemId) {
        // Clears earlier starts so the intent returned is the one this selection started.
        shadowOf(main).clearNextStartedActivities();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void settingsSwitchShowsAndSavesAutoUpdate() {
        // The switch uses the package-named preferences file with the key Auto Update; it starts
        // off, and a second screen shows the saved state, so the value is read again on create
        // rather than kept in an activity.
        SharedPreferences preferences = main.getSharedPreferences(main.getPackageName(), 0);
        Switch autoUpdate = Robolectric.buildActivity(SettingsActivity.class, fromDrawer(R.id.nav_app_settings)).setup().get()
                .findViewById(R.id.switch_auto_update);
        assertFalse(autoUpdate.isChecked());
        autoUpdate.performClick();
        assertTrue(preferences.getBoolean("Auto Update", false));

        autoUpdate = Robolectric.buildActivity(SettingsActivity.class, fromDrawer(R.id.nav_app_settings)).setup().get()
                .findViewById(R.id.switch_auto_update);
        assertTrue(autoUpdate.isChecked());
        autoUpdate.performClick();
        assertFalse(preferences.getBoolean("Auto Update", true));
    }

    /**
     * The version text shows 1.0.6, home is shown as up, and each of six images opens its page
     * under the site root; the logo opens the root itself, matching the empty suffix.
     */
    @Test
    public void aboutShowsVersionAndOpensEachLink() {
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, fromDrawer(R.id.nav_about_app)).setup().get();
        assertEquals("1.0.6", ((TextView) about.findViewById(R.id.txt_version_value)).getText().toString());
        assertTrue((about.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        int[] images = {R.id.img_logo, R.id.img_facebook, R.id.img_twitter, R.id.img_youtube, R.id.img_linkedin, R.id.img_google_plus};
        String[] pages = {"", "/facebook", "/twitter", "/youtube", "/linkedin", "/google-plus"};
        for (int i = 0; i < images.length; i++) {
            about.findViewById(images[i]).performClick();
            Intent view = shadowOf(about).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("http://www.homepage.example" + pages[i], view.getDataString());
        }

        // The same drawer intent with isPremium set to true adds Premium to the version text.
        Intent premium = fromDrawer(R.id.nav_about_app).putExtra("isPremium", true);
        about = Robolectric.buildActivity(AboutUsActivity.class, premium).setup().get();
        assertEquals("1.0.6 Premium", ((TextView) about.findViewById(R.id.txt_version_value)).getText().toString());
    }
}
