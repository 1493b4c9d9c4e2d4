/*
 * Main screen: the user picks one of four mobile operators and one of eight service categories,
 * and both choices go to ServicesActivity. showOperator stores the chosen operator in the network
 * field, retitles the toolbar, swaps the logo and button backgrounds, and hides buttons that
 * operator lacks. openServices and openOperatorLogin read that field later, so showOperator must
 * run before any button is tapped, and onCreate does this. onResume reapplies the saved language.
 * When auto-update is on and a network is available, it starts VersionChecker, which scrapes the
 * store page off the main thread and compares versions on the main thread. A drawer menu routes to
 * rating, sharing, settings, a report email, web pages and operator switching.
 */
package com.dallelia.shabakateg.activities;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;
import com.dallelia.shabakateg.R;

import java.util.Locale;

import kotlin.Unit;
import kotlin.text.StringsKt;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import ads.AdRequestFactory;
import app.service.UrlLauncher;

public final class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Operator codes kept in network and sent to ServicesActivity as the "network" extra, so their
     * numeric values are shared with the receiver.
     */
    private static final int NETWORK_VODAFONE = 1;
    private static final int NETWORK_ORANGE = 2;
    private static final int NETWORK_ETISALAT = 3;
    private static final int NETWORK_WE = 4;

    /**
     * Service codes sent as the "type" extra; onCreate wires each of the eight service buttons to
     * exactly one of them.
     */
    private static final int SERVICE_TYPE_BALANCE = 1;
    private static final int SERVICE_TYPE_THANKS = 2;
    private static final int SERVICE_TYPE_CONTROL = 3;
    private static final int SERVICE_TYPE_INTERNET = 4;
    private static final int SERVICE_TYPE_MARED = 5;
    private static final int SERVICE_TYPE_DIVERT = 6;
    private static final int SERVICE_TYPE_BILL = 7;
    private static final int SERVICE_TYPE_OTHERS = 8;

    /**
     * Views bound in onCreate and restyled by showOperator; showOperator only works after these
     * are bound.
     */
    private ImageView imageUpLogo;
    private Button buttonBalance;
    private Button buttonThanks;
    private Button buttonControl;
    private Button buttonInternet;
    private Button buttonMared;
    private Button buttonDivert;
    private Button buttonBill;
    private Button buttonOthers;
    private Button buttonAccount;

    private AdView bannerMain;
    /**
     * Selected operator code. It stays 0 until showOperator first runs, and openOperatorLogin
     * sends 0 to its default branch.
     */
    private int network;
    /**
     * Counts showOperator calls, including the one made in onCreate; every fourth call shows an
     * interstitial.
     */
    private int clickCount;

    /**
     * Preferences file named after the package; it is assigned in onCreate and read by
     * applySavedSettings on every resume.
     */
    private SharedPreferences settings;
    /**
     * Mirrors the "Auto Update" preference, which defaults to false, so no version check runs
     * until it is enabled.
     */
    private boolean autoUpdate;
    private UrlLauncher urlOpener;

    /**
     * Opens the store listing, built from the market URL string plus the package name. If no app
     * handles that intent, it retries with the web URL string and the same suffix; other
     * exceptions are only logged.
     */
    private void rateApp() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.app_market_url) + getPackageName())));
        } catch (ActivityNotFoundException anf) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.app_url) + getPackageName())));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void shareApp() {
        try {
            Intent intentShare = new Intent();
            intentShare.setAction(Intent.ACTION_SEND);
            intentShare.setType("text/plain");
            intentShare.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            // trimIndent drops the blank first and last lines and the common five-space indent:
            // "\n     A\n     Bpkg\n     " becomes "A\nBpkg", so the message is the share text
            // with the store link on the next line.
            intentShare.putExtra(Intent.EXTRA_TEXT, StringsKt.trimIndent(
                    "\n     " +
                            getString(R.string.share_app_text) +
                            "\n     " +
                            getString(R.string.app_url) +
                            getPackageName() +
                            "\n     "
            ));
            startActivity(Intent.createChooser(intentShare, getString(R.string.nav_app_share)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * CALL_PHONE is a runtime permission from API 23. The request, with code 0, is sent only while
     * the permission is denied, so an already granted permission prompts nothing.
     */
    private void requestCallPermission() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_DENIED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the language under the key named by R.string.locale_lang and the auto-update flag. A
     * null language leaves the current locale untouched. The returned Unit carries no value, and
     * onResume ignores it.
     */
    private Unit applySavedSettings() {
        String currentLang = settings.getString(getString(R.string.locale_lang), null);
        autoUpdate = settings.getBoolean("Auto Update", false);
        if (null != currentLang) {
            setAppLanguage(currentLang);
        }
        return Unit.INSTANCE;
    }

    /**
     * An open drawer is closed first, so back never leaves the screen while the menu shows; with
     * no support action bar, back does nothing.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (null != getSupportActionBar()) {
                // The exit dialog is offered only on the start-up operator, whose title is
                // R.string.nav_vodafone. Back from any other operator goes to the start-up
                // operator instead.
                if (TextUtils.equals(getSupportActionBar().getTitle(), getString(R.string.nav_vodafone))) {
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.exit_dialog_title)
                            .setMessage(R.string.exit_dialog)
                            .setNegativeButton(android.R.string.no, null)
                            .setPositiveButton(android.R.string.yes, (dialog, i) -> {
                                // Confirming sends the home intent rather than finishing, so this
                                // activity stays in the back stack.
                                Intent intent = new Intent(Intent.ACTION_MAIN);
                                intent.addCategory(Intent.CATEGORY_HOME);
                                startActivity(intent);
                            }).create().show();
                } else {
                    // This call also counts toward clickCount and can trigger an interstitial.
                    showOperator(NETWORK_VODAFONE);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // All setup shares one try block, so an exception in any step skips every later step, such
        // as the listeners, the first showOperator call and the drawer wiring.
        try {
            imageUpLogo = findViewById(R.id.image_up_logo);
            bannerMain = findViewById(R.id.adViewMain);
            urlOpener = new UrlLauncher(this);
            // Must be assigned here because onResume runs right after onCreate and reads settings
            // through applySavedSettings.
            settings = getSharedPreferences(getPackageName(), MODE_PRIVATE);
            buttonBalance = findViewById(R.id.btn_balance);
            buttonThanks = findViewById(R.id.btn_thanks);
            buttonControl = findViewById(R.id.btn_control);
            buttonInternet = findViewById(R.id.btn_internet);
            buttonMared = findViewById(R.id.btn_mared);
            buttonDivert = findViewById(R.id.btn_divert);
            buttonBill = findViewById(R.id.btn_bill);
            buttonOthers = findViewById(R.id.btn_others);
            buttonAccount = findViewById(R.id.btn_account);
            bannerMain.loadAd(AdRequestFactory.createAdRequest());
            // Each button sends its fixed service code; the operator is read from network when the
            // button is tapped, not when the listener is registered.
            buttonBalance.setOnClickListener(view -> openServices(SERVICE_TYPE_BALANCE));
            buttonThanks.setOnClickListener(view -> openServices(SERVICE_TYPE_THANKS));
            buttonControl.setOnClickListener(view -> openServices(SERVICE_TYPE_CONTROL));
            buttonInternet.setOnClickListener(view -> openServices(SERVICE_TYPE_INTERNET));
            buttonMared.setOnClickListener(view -> openServices(SERVICE_TYPE_MARED));
            buttonDivert.setOnClickListener(view -> openServices(SERVICE_TYPE_DIVERT));
            buttonBill.setOnClickListener(view -> openServices(SERVICE_TYPE_BILL));
            buttonOthers.setOnClickListener(view -> openServices(SERVICE_TYPE_OTHERS));
            buttonAccount.setOnClickListener(view -> openOperatorLogin());
            // Asked on each creation, before the first operator is shown.
            requestCallPermission();
            // Starts on operator 1, the same title onBackPressed checks before offering exit; this
            // call makes clickCount 1.
            showOperator(NETWORK_VODAFONE);
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    this,
                    drawer,
                    toolbar,
                    R.string.navigation_drawer_open,
                    R.string.navigation_drawer_close);
            drawer.addDrawerListener(toggle);
            toggle.syncState();
            NavigationView navigationView = findViewById(R.id.nav_view);
            // A null tint list keeps the menu icons in their own colours instead of a single tint.
            navigationView.setItemIconTintList(null);
            navigationView.setNavigationItemSelectedListener(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Every case falls through to closing the drawer and returning true, which marks the tapped
     * item as selected even when it leaves the screen; unknown ids only close the drawer.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        switch (id) {
            case R.id.nav_app_rate:
                rateApp();
                break;
            case R.id.nav_app_share:
                shareApp();
                break;
            case R.id.nav_our_apps:
                openOurAppsMarket();
                break;
            case R.id.nav_app_settings:
                openSettings();
                break;
            case R.id.nav_report_us:
                sendReportEmail();
                break;
            case R.id.nav_privacy_policy:
                urlOpener.openUrl(this, getString(R.string.privacy_policy_url));
                break;
            case R.id.nav_contact_us:
                urlOpener.openUrl(this, getString(R.string.contact_us_url));
                break;
            case R.id.nav_about_app:
                openAboutUs();
                break;
            case R.id.nav_vodafone:
                showOperator(NETWORK_VODAFONE);
                break;
            case R.id.nav_orange:
                showOperator(NETWORK_ORANGE);
                break;
            case R.id.nav_etisalat:
                showOperator(NETWORK_ETISALAT);
                break;
            case R.id.nav_we:
                showOperator(NETWORK_WE);
                break;
            default:
                break;
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    private void sendReportEmail() {
        try {
            // Looks up this app's own package; the checked NameNotFoundException is only logged,
            // and no email is sent then.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // After trimIndent removes the blank first and last lines and the 16-space indent, the
            // body is three empty lines for the user to type into, then the four labelled lines
            // with versionName and SDK_INT, then one empty line.
            String message = StringsKt.trimIndent("\n" +
                    "                \n" +
                    "                \n" +
                    "                \n" +
                    "                " + getString(R.string.enter_your_phone) +
                    "\n                " + getString(R.string.app_version) + pInfo.versionName +
                    "\n                " + getString(R.string.android_version) + Build.VERSION.SDK_INT +
                    "\n                " + getString(R.string.input_error_details) +
                    "\n                \n                ");

            String[] sTo = {getString(R.string.support_email)};
            Intent email = new Intent(Intent.ACTION_SEND);
            // The mailto selector limits the chooser to mail apps; setType below would clear data
            // set on the intent itself.
            email.setSelector(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")));
            email.setType("text/plain");

            email.putExtra(Intent.EXTRA_EMAIL, sTo);
            email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.nav_report_us) + " - " + getString(R.string.app_name));
            email.putExtra(Intent.EXTRA_TEXT, message);

            // finish runs only if the chooser starts. If startActivity throws
            // ActivityNotFoundException, finish is skipped and a short toast is shown instead.
            startActivity(Intent.createChooser(email, getString(R.string.messaging)));
            finish();
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getApplicationContext(), getString(R.string.no_email_client), Toast.LENGTH_SHORT).show();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void openAboutUs() {
        try {
            // The interstitial call comes first; an exception from it skips starting
            // AboutUsActivity, since both share the try block.
            AdRequestFactory.showInterstitialAd(this);
            Intent intentAboutUs = new Intent(getApplicationContext(), AboutUsActivity.class);
            startActivity(intentAboutUs);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Picks the account page for the current network, with the default branch covering 0 or any
     * unknown code. The page opens in a Custom Tab with the primary toolbar colour, the page
     * title, slide animations and a back-arrow close icon. Any failure is shown as a long toast
     * carrying the exception's message.
     */
    private void openOperatorLogin() {
        try {
            String webUrl;
            switch (network) {
                case NETWORK_ORANGE:
                    webUrl = "https://www.orange.eg/ar/myaccount/login";
                    break;
                case NETWORK_ETISALAT:
                    webUrl = "https://www.etisalat.eg/LoginApp/index.jsp";
                    break;
                case NETWORK_WE:
                    webUrl = "https://my.te.eg/#/signin";
                    break;
                case NETWORK_VODAFONE:
                    webUrl = "http://www.vodafone.com.eg/vodafoneportalWeb/ar/myWorld_mainPage";
                    break;
                default:
                    webUrl = "http://www.homepage.example";
                    break;
            }
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            builder.setToolbarColor(ContextCompat.getColor(this, R.color.colorPrimary)).setShowTitle(true);
            // Start and exit animations each take an enter and an exit resource; here the tab
            // slides in from the left and slides back on close.
            builder.setStartAnimations(this, android.R.anim.slide_out_right, android.R.anim.slide_in_left);
            builder.setExitAnimations(this, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            builder.setCloseButtonIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_arrow_back_black_24dp));
            CustomTabsIntent customTabsIntent = builder.build();
            customTabsIntent.launchUrl(this, Uri.parse(webUrl));
        } catch (Exception ex) {
            Toast.makeText(this, ex.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Same fallback pattern as rateApp: the market URL first, then the web URL if no app handles
     * it.
     */
    private void openOurAppsMarket() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.our_apps_market_url))));
        } catch (ActivityNotFoundException anf) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.our_apps_url))));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void openSettings() {
        try {
            // As in openAboutUs, the interstitial comes first, and a failure there skips opening
            // SettingsActivity.
            AdRequestFactory.showInterstitialAd(this);
            Intent intentSettings = new Intent(getApplicationContext(), SettingsActivity.class);
            startActivity(intentSettings);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Compares the requested code, lowercased, with the language of the current configuration.
     * Only when they differ does it set the locale, update the resources and restart by starting a
     * new MainActivity and finishing this one. For example, "AR" on an "ar" configuration does
     * nothing. "en" on "ar" restarts once, and the new instance then finds the codes equal, so the
     * restart does not repeat.
     */
    public void setAppLanguage(String currentLang) {
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        String savedLang = getResources().getConfiguration().locale.getLanguage();

        if (!currentLang.toLowerCase(Locale.getDefault()).equals(savedLang)) {
            conf.locale = new Locale(currentLang.toLowerCase(Locale.getDefault()));
            res.updateConfiguration(conf, dm);
            super.onRestart();
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
            finish();
        }
    }

    /**
     * clickCount is incremented before the test. With onCreate's call counted as 1, the fourth
     * call overall, say start-up plus three drawer switches, triggers the interstitial. The
     * operator code is stored even for unknown values, which then change nothing else.
     */
    private void showOperator(int operator) {
        try {
            if (++clickCount % 4 == 0) {
                AdRequestFactory.showInterstitialAd(this);
            }
            network = operator;
            // Every branch sets visibility for Control, Mared, Divert and Bill, and restyles each
            // button it leaves visible. Balance, Thanks, Internet, Others and Account are never
            // hidden and get the operator's background in every branch. Buttons left GONE are not
            // restyled, so no stale colour can show.
            switch (operator) {
                case NETWORK_VODAFONE:
                    setTitle(getString(R.string.nav_vodafone));
                    imageUpLogo.setImageResource(R.drawable.ic_nav_vodafone);
                    buttonBalance.setBackground(getResources().getDrawable(R.drawable.btn_vodafone_background));
                    buttonThanks.setBackground(getResources().getDrawable(R.drawable.btn_vodafone_background));
                    buttonControl.setBackground(getResources().getDrawable(R.drawable.btn_vodafone_background));
                    buttonInternet.setBackground(getResources().getDrawable(R.drawable.btn_vodafone_background));
                    buttonMared.setBackground(getResources().getDrawable(R.drawable.btn_vodafone_background));
                    buttonDivert.setBackground(getResources().getDrawable(R.drawable.btn_vodafone_background));
                    buttonBill.setBackground(getResources().getDrawable(R.drawable.btn_vodafone_background));
                    buttonOthers.setBackground(getResources().getDrawable(R.drawable.btn_vodafone_background));
                    buttonAccount.setBackground(getResources().getDrawable(R.drawable.btn_vodafone_background));
                    buttonControl.setVisibility(View.VISIBLE);
                    buttonMared.setVisibility(View.VISIBLE);
                    buttonDivert.setVisibility(View.VISIBLE);
                    buttonBill.setVisibility(View.VISIBLE);
                    break;
                // Control and Mared are hidden here, so only Divert and Bill among the optional
                // buttons remain and are restyled.
                case NETWORK_ORANGE:
                    setTitle(getString(R.string.nav_orange));
                    imageUpLogo.setImageResource(R.drawable.ic_nav_orange);
                    buttonBalance.setBackground(getResources().getDrawable(R.drawable.btn_orange_background));
                    buttonThanks.setBackground(getResources().getDrawable(R.drawable.btn_orange_background));
                    buttonInternet.setBackground(getResources().getDrawable(R.drawable.btn_orange_background));
                    buttonDivert.setBackground(getResources().getDrawable(R.drawable.btn_orange_background));
                    buttonBill.setBackground(getResources().getDrawable(R.drawable.btn_orange_background));
                    buttonOthers.setBackground(getResources().getDrawable(R.drawable.btn_orange_background));
                    buttonAccount.setBackground(getResources().getDrawable(R.drawable.btn_orange_background));
                    buttonControl.setVisibility(View.GONE);
                    buttonMared.setVisibility(View.GONE);
                    buttonDivert.setVisibility(View.VISIBLE);
                    buttonBill.setVisibility(View.VISIBLE);
                    break;
                // Only Divert among the optional buttons remains visible for this operator.
                case NETWORK_ETISALAT:
                    setTitle(getString(R.string.nav_etisalat));
                    imageUpLogo.setImageResource(R.drawable.ic_nav_etisalat);
                    buttonBalance.setBackground(getResources().getDrawable(R.drawable.btn_etisalat_background));
                    buttonThanks.setBackground(getResources().getDrawable(R.drawable.btn_etisalat_background));
                    buttonInternet.setBackground(getResources().getDrawable(R.drawable.btn_etisalat_background));
                    buttonDivert.setBackground(getResources().getDrawable(R.drawable.btn_etisalat_background));
                    buttonOthers.setBackground(getResources().getDrawable(R.drawable.btn_etisalat_background));
                    buttonAccount.setBackground(getResources().getDrawable(R.drawable.btn_etisalat_background));
                    buttonControl.setVisibility(View.GONE);
                    buttonMared.setVisibility(View.GONE);
                    buttonDivert.setVisibility(View.VISIBLE);
                    buttonBill.setVisibility(View.GONE);
                    break;
                // Control is the only optional button kept here, so it is the only optional one
                // restyled.
                case NETWORK_WE:
                    setTitle(getString(R.string.nav_we));
                    imageUpLogo.setImageResource(R.drawable.ic_nav_we);
                    buttonBalance.setBackground(getResources().getDrawable(R.drawable.btn_we_background));
                    buttonThanks.setBackground(getResources().getDrawable(R.drawable.btn_we_background));
                    buttonControl.setBackground(getResources().getDrawable(R.drawable.btn_we_background));
                    buttonInternet.setBackground(getResources().getDrawable(R.drawable.btn_we_background));
                    buttonOthers.setBackground(getResources().getDrawable(R.drawable.btn_we_background));
                    buttonAccount.setBackground(getResources().getDrawable(R.drawable.btn_we_background));
                    buttonControl.setVisibility(View.VISIBLE);
                    buttonMared.setVisibility(View.GONE);
                    buttonDivert.setVisibility(View.GONE);
                    buttonBill.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends the current operator and the service code as int extras under "network" and "type";
     * these keys are what ServicesActivity receives.
     */
    private void openServices(int serviceType) {
        Intent intent = new Intent(MainActivity.this, ServicesActivity.class);
        intent.putExtra("network", network);
        intent.putExtra("type", serviceType);
        startActivity(intent);
    }

    /**
     * Runs on every return to this screen, so language and auto-update changes made elsewhere take
     * effect here. A new VersionChecker is built each time because an AsyncTask instance can
     * execute only once.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            applySavedSettings();
            // Both conditions must hold; with auto-update off, no page is fetched even when
            // online.
            if (urlOpener.isNetworkAvailable() && autoUpdate) {
                new VersionChecker().execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the store page on a background thread and records the text beside the "Current
     * Version" label. onPostExecute then runs on the main thread, compares it with the local
     * version string and may show the update dialog.
     */
    private class VersionChecker extends AsyncTask<Void, Void, Void> {
        /**
         * currentVersion is set only in onPostExecute. latestVersion is written during
         * doInBackground and stays null if nothing was found.
         */
        String currentVersion;
        String latestVersion;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // The page URL is the web URL string plus the package name, fetched with a 30000
                // ms timeout.
                Document document = Jsoup.connect(getString(R.string.app_url) + getPackageName())
                        .timeout(30000)
                        .get();
                if (document != null) {
                    // Matches elements whose own text contains the label, case-insensitively. For
                    // each match, every sibling's text is written in turn, so latestVersion ends
                    // as the text of the last sibling of the last match.
                    Elements versionElements = document.getElementsContainingOwnText("Current Version");
                    for (Element element : versionElements) {
                        //noinspection ConstantConditions
                        if (element.siblingElements() != null) {
                            Elements siblings = element.siblingElements();
                            for (Element version : siblings) {
                                setLatestVersion(version.text());
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                // Network and parse errors are only logged; latestVersion then stays null, and
                // onPostExecute shows no dialog.
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The installed version used in the comparison is this literal string.
            setCurrentVersion("1.0.6");
            try {
                // No dialog when the store page gave no version
                if (getLatestVersion() != null && !StringsKt.equals(getCurrentVersion(), getLatestVersion(), true)) {
                    new AlertDialog.Builder(MainActivity.this)
                            .setIcon(R.mipmap.ic_launcher)
                            .setTitle(R.string.update_alert_title)
                            .setMessage(R.string.update_alert_message)
                            .setPositiveButton(R.string.btn_update_alert_update, (dialog, i) -> {
                                // Update opens the market listing for this package, then dismisses
                                // the dialog.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.app_market_url) + getPackageName())));
                                dialog.dismiss();
                            })
                            .setNegativeButton(R.string.btn_alert_cancel, (dialog, i) -> dialog.dismiss())
                            .setCancelable(true)
                            .show();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Plain accessors: doInBackground writes latestVersion through the setter and
         * onPostExecute reads both values.
         */
        public String getLatestVersion() {
            return latestVersion;
        }

        public void setLatestVersion(String latestVersion) {
            this.latestVersion = latestVersion;
        }

        public String getCurrentVersion() {
            return currentVersion;
        }

        public void setCurrentVersion(String currentVersion) {
            this.currentVersion = currentVersion;
        }
    }
}
