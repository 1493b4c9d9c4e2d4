/*
 * Robolectric tests drive MainActivity through its drawer menu, buttons and back key, then check
 * what it shows, which intents it starts and what the ads stubs log under the tag Ads. Each test
 * gets its own activity from the field initialisers, already created and resumed. Started intents
 * are taken from the shadow's queue one at a time, so each selection is followed by one
 * nextStarted to keep later reads lined up. The update test serves a fake store page locally,
 * routes https to it and runs async work inline, so the whole check finishes inside the test.
 */
package com.dallelia.shabakateg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.dallelia.shabakateg.activities.AboutUsActivity;
import com.dallelia.shabakateg.activities.MainActivity;
import com.dallelia.shabakateg.activities.ServicesActivity;
import com.dallelia.shabakateg.activities.SettingsActivity;
import com.google.android.material.navigation.NavigationView;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The web store page: rating falls back to it, and sharing appends it to the text.
     */
    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=com.dallelia.shabakateg";

    /**
     * setup() runs create, start, postCreate, resume and visible, so the activity is fully showing
     * before a test body runs; the controller is kept so tests can pause and resume this same
     * instance.
     */
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    private final MainActivity activity = controller.get();

    /**
     * Counts log lines under the tag Ads whose message matches exactly; the ads stubs write these
     * lines, so the count tells how many banners were loaded or interstitials shown.
     */
    static long adLogs(String message) {
        return ShadowLog.getLogsForTag("Ads").stream().filter(log -> log.msg.equals(message)).count();
    }

    /**
     * Goes through the menu as a tap would, so the activity's own item-selected handling runs;
     * flag 0 asks for no special behaviour.
     */
    private void select(int itemId) {
        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        navigationView.getMenu().performIdentifierAction(itemId, 0);
    }

    /**
     * Pops the next started intent, or gives null if nothing has been started since the last pop.
     */
    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Checks the title, the logo's resource, and that exactly the ids in hidden are GONE among the
     * nine buttons; for Orange, btn_control and btn_mared must be GONE and the other seven
     * VISIBLE.
     */
    private void assertOperator(String title, int logo, int... hidden) {
        assertEquals(title, activity.getSupportActionBar().getTitle().toString());
        assertEquals(logo, shadowOf(((ImageView) activity.findViewById(R.id.image_up_logo)).getDrawable()).getCreatedFromResId());
        int[] buttons = {R.id.btn_balance, R.id.btn_thanks, R.id.btn_control, R.id.btn_internet, R.id.btn_mared,
                R.id.btn_divert, R.id.btn_bill, R.id.btn_others, R.id.btn_account};
        for (int button : buttons) {
            boolean shouldHide = java.util.Arrays.stream(hidden).anyMatch(id -> id == button);
            assertEquals(shouldHide ? View.GONE : View.VISIBLE, activity.findViewById(button).getVisibility());
        }
    }

    /**
     * A fresh launch shows Vodafone with every button, loads one banner and asks for the call
     * permission, which the test app has not been granted.
     */
    @Test
    public void startShowsStartUpOperator() {
        assertOperator("Vodafone", R.drawable.ic_nav_vodafone);
        assertEquals(1, adLogs("banner loadAd"));
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    /**
     * When the permission is already granted, a new activity makes no request at all, so
     * getLastRequestedPermission stays null.
     */
    @Test
    public void callPermissionIsNotRequestedOnceGranted() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        MainActivity granted = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(granted).getLastRequestedPermission());
    }

    /**
     * After Orange and Etisalat no interstitial has been shown; the third selection, WE, shows
     * exactly one, and switching back to Vodafone brings every button back.
     */
    @Test
    public void drawerSwitchesOperatorAndEveryFourthShowsInterstitial() {
        select(R.id.nav_orange);
        assertOperator("Orange", R.drawable.ic_nav_orange, R.id.btn_control, R.id.btn_mared);
        select(R.id.nav_etisalat);
        assertOperator("Etisalat", R.drawable.ic_nav_etisalat, R.id.btn_control, R.id.btn_mared, R.id.btn_bill);
        assertEquals(0, adLogs("interstitial show"));
        select(R.id.nav_we);
        assertOperator("WE", R.drawable.ic_nav_we, R.id.btn_mared, R.id.btn_divert, R.id.btn_bill);
        assertEquals(1, adLogs("interstitial show"));
        select(R.id.nav_vodafone);
        assertOperator("Vodafone", R.drawable.ic_nav_vodafone);
    }

    /**
     * Etisalat's internet button must start ServicesActivity with network 3 and type 4, the ids it
     * passes for that operator and category.
     */
    @Test
    public void categoryButtonOpensServicesOfShownOperator() {
        select(R.id.nav_etisalat);
        activity.findViewById(R.id.btn_internet).performClick();
        Intent intent = nextStarted();
        assertEquals(ServicesActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(3, intent.getIntExtra("network", 0));
        assertEquals(4, intent.getIntExtra("type", 0));
    }

    /**
     * The login page opens as a Custom Tab, recognised here by the session extra that the
     * CustomTabsIntent builder always adds.
     */
    @Test
    public void accountButtonOpensOperatorLoginInCustomTab() {
        select(R.id.nav_orange);
        activity.findViewById(R.id.btn_account).performClick();
        Intent intent = nextStarted();
        assertEquals(Uri.parse("https://www.orange.eg/ar/myaccount/login"), intent.getData());
        assertTrue(intent.hasExtra(CustomTabsIntent.EXTRA_SESSION));
    }

    /**
     * Without activity checking, every intent counts as started, so the first selection records
     * the market: address. checkActivities(true) makes an intent that no activity resolves throw
     * ActivityNotFoundException; a browser is registered only for the two https addresses, so
     * market: stays unresolved and the activity must fall back to the web pages.
     */
    @Test
    public void rateAndOurAppsFallBackToWebStoreWhenNoAppTakesMarket() {
        select(R.id.nav_app_rate);
        assertEquals(Uri.parse("market://details?id=com.dallelia.shabakateg"), nextStarted().getData());

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        for (String url : new String[]{STORE_PAGE, "https://play.google.com/store/search?q=com.dallelia"}) {
            ResolveInfo browser = new ResolveInfo();
            browser.activityInfo = new ActivityInfo();
            browser.activityInfo.packageName = "browser";
            browser.activityInfo.name = "Browser";
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser);
        }
        select(R.id.nav_app_rate);
        assertEquals(Uri.parse(STORE_PAGE), nextStarted().getData());
        select(R.id.nav_our_apps);
        assertEquals(Uri.parse("https://play.google.com/store/search?q=com.dallelia"), nextStarted().getData());
    }

    /**
     * Share opens a chooser; the text is checked only by its start and its end, so any separator
     * between the share string and the store page passes.
     */
    @Test
    public void shareOffersTextWithStoreAddress() {
        select(R.id.nav_app_share);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith(activity.getString(R.string.share_app_text)));
        assertTrue(text, text.endsWith(STORE_PAGE));
    }

    /**
     * Privacy and contact open site pages, settings and about open their screens, and by the end
     * of these four selections two interstitials have been shown.
     */
    @Test
    public void drawerLinksAndScreens() {
        select(R.id.nav_privacy_policy);
        assertEquals(Uri.parse("http://www.homepage.example/privacy-policy"), nextStarted().getData());
        select(R.id.nav_contact_us);
        assertEquals(Uri.parse("http://www.homepage.example/contact-us"), nextStarted().getData());
        select(R.id.nav_app_settings);
        assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
        select(R.id.nav_about_app);
        assertEquals(AboutUsActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(2, adLogs("interstitial show"));
    }

    /**
     * Report starts a chooser that wraps a mail intent; the body must give the app version and the
     * running SDK level on consecutive lines, and the activity then finishes itself.
     */
    @Test
    public void reportMailsVersionAndSdkLevel() {
        select(R.id.nav_report_us);
        Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@homepage.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Report a problem - Egypt Network Codes", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.contains("App version: 1.0.6\nAndroid SDK: " + Build.VERSION.SDK_INT));
        assertTrue(activity.isFinishing());
    }

    /**
     * Back first closes an open drawer, then returns from another operator to Vodafone, and only
     * on Vodafone asks before leaving; confirming sends the user to the home screen.
     */
    @Test
    public void backClosesDrawerReturnsToStartUpOperatorThenOffersExit() {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        // idleFor runs the timed frames of the closing slide; Robolectric draws nothing, so the
        // last frame comes from the computeScroll call below.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        drawer.computeScroll(); // the frame that ends the closing slide
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // No exit dialog appears, because closing the drawer used up this back press.
        assertNull(ShadowDialog.getLatestDialog());

        select(R.id.nav_orange);
        activity.onBackPressed();
        assertEquals("Vodafone", activity.getSupportActionBar().getTitle().toString());
        assertNull(ShadowDialog.getLatestDialog());

        // On Vodafone, back shows the exit dialog, and its positive button must start an intent
        // with CATEGORY_HOME.
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(nextStarted().hasCategory(Intent.CATEGORY_HOME));
    }

    /**
     * With EN saved, resume leaves the activity running; with ar saved, resume starts a new
     * MainActivity, finishes this one and sets the resources' locale to Arabic.
     */
    @Test
    public void savedLanguageRestartsOnlyWhenItDiffers() {
        // commit writes synchronously, so the value is stored before the pause and resume below
        // read it.
        activity.getSharedPreferences(activity.getPackageName(), 0).edit()
                .putString(activity.getString(R.string.locale_lang), "EN").commit();
        controller.pause().resume();
        assertFalse(activity.isFinishing());

        activity.getSharedPreferences(activity.getPackageName(), 0).edit()
                .putString(activity.getString(R.string.locale_lang), "ar").commit();
        controller.pause().resume();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals("ar", activity.getResources().getConfiguration().locale.getLanguage());
    }

    /**
     * The fake store reports 1.0.7 while the app reports 1.0.6, so with Auto Update on, resume
     * must offer the update, and its positive button opens the market page; once the server is
     * stopped, another resume shows no dialog.
     */
    @Test
    public void updateCheckOffersStoreVersionThatDiffers() throws IOException {
        // Port 0 lets the system choose a free port, and backlog 0 takes the system default.
        HttpServer store = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        store.createContext("/store/apps/details", exchange -> {
            // A minimal page: a Current Version label and, after it, the version 1.0.7.
            byte[] page = "<div><span>Current Version</span><span>1.0.7</span></div>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, page.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(page);
            }
        });
        store.start();
        routeHttpsTo(store.getAddress().getPort());
        // AsyncTask work runs on the calling thread, so the fetch ends during resume, and whatever
        // it posts to the main looper is drained by idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Turns the update check on under the key that the settings switch saves.
        activity.getSharedPreferences(activity.getPackageName(), 0).edit().putBoolean("Auto Update", true).commit();
        try {
            controller.pause().resume();
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Uri.parse("market://details?id=com.dallelia.shabakateg"), nextStarted().getData());
        } finally {
            // Stopping the server in finally means a failed assertion still frees the port.
            store.stop(0);
        }

        // Clears the recorded dialogs, so getLatestDialog sees only what the second resume opens.
        ShadowDialog.reset();
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * Sends every https request of this JVM to the local store server, so no test reaches the
     * real network.
     */
    private static void routeHttpsTo(int port) {
        // The port goes into a system property, not into the handler, because
        // setURLStreamHandlerFactory can be called only once per JVM; a handler installed by an
        // earlier test reads the property on every connection and so reaches the current server.
        System.setProperty("test.store.port", String.valueOf(port));
        try {
            // Returning null for other protocols keeps the JVM's default handlers for them; https
            // requests keep their path and query from getFile but go over plain http to 127.0.0.1.
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    return new URL("http", "127.0.0.1", Integer.getInteger("test.store.port"), url.getFile()).openConnection();
                }
            });
        } catch (Error alreadySet) {
            // the factory of an earlier test reads the port anew
        }
    }
}
