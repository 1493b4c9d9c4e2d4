/*
 * Shows an about screen with the app version and six image links, each opening a web address taken
 * from string resources. onCreate builds one UrlLauncher and shares it with every click listener.
 * Each listener passes the launcher, the activity and the clicked view to one of the private open
 * methods, which reads its URL resource and hands it to the launcher. The version text comes from
 * the package manager and gets a premium suffix when the starting intent asks for it.
 */
package com.dallelia.shabakateg.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.service.UrlLauncher;

import com.dallelia.shabakateg.R;

import kotlin.jvm.internal.Intrinsics;

public final class AboutUsActivity extends AppCompatActivity {

    /**
     * Opens the website_url resource. The Intrinsics checks throw if the launcher or activity is
     * null, and the clicked view is not used. The five methods below follow the same pattern, each
     * with its own URL resource.
     */
    private static final void openWebsite(UrlLauncher urlLauncher, AboutUsActivity activity, View it) {
        Intrinsics.checkNotNullParameter(urlLauncher, "$urlLauncher");
        Intrinsics.checkNotNullParameter(activity, "this$0");
        urlLauncher.openUrl(activity, activity.getString(R.string.website_url));
    }

    private static final void openFacebook(UrlLauncher urlLauncher, AboutUsActivity activity, View it) {
        Intrinsics.checkNotNullParameter(urlLauncher, "$urlLauncher");
        Intrinsics.checkNotNullParameter(activity, "this$0");
        urlLauncher.openUrl(activity, activity.getString(R.string.facebook_url));
    }

    private static final void openTwitter(UrlLauncher urlLauncher, AboutUsActivity activity, View it) {
        Intrinsics.checkNotNullParameter(urlLauncher, "$urlLauncher");
        Intrinsics.checkNotNullParameter(activity, "this$0");
        urlLauncher.openUrl(activity, activity.getString(R.string.twitter_url));
    }

    private static final void openYoutube(UrlLauncher urlLauncher, AboutUsActivity activity, View it) {
        Intrinsics.checkNotNullParameter(urlLauncher, "$urlLauncher");
        Intrinsics.checkNotNullParameter(activity, "this$0");
        urlLauncher.openUrl(activity, activity.getString(R.string.youtube_channel_url));
    }

    private static final void openLinkedin(UrlLauncher urlLauncher, AboutUsActivity activity, View it) {
        Intrinsics.checkNotNullParameter(urlLauncher, "$urlLauncher");
        Intrinsics.checkNotNullParameter(activity, "this$0");
        urlLauncher.openUrl(activity, activity.getString(R.string.linkedin_url));
    }

    private static final void openGooglePlus(UrlLauncher urlLauncher, AboutUsActivity activity, View it) {
        Intrinsics.checkNotNullParameter(urlLauncher, "$urlLauncher");
        Intrinsics.checkNotNullParameter(activity, "this$0");
        urlLauncher.openUrl(activity, activity.getString(R.string.google_plus_url));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        // The toolbar must become the support action bar before the check below can find a bar to
        // show the up arrow on.
        setSupportActionBar(findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            ActionBar supportActionBar = getSupportActionBar();
            Intrinsics.checkNotNull(supportActionBar);
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Created once and captured by all six listeners, so every click uses the same launcher
        // tied to this activity.
        UrlLauncher urlLauncher = new UrlLauncher(this);
        TextView textVersion = findViewById(R.id.txt_version_value);
        // Any failure here, such as getPackageInfo not finding the package, is printed and leaves
        // the version text as the layout defines it. The title may already be set by then, and the
        // listeners below are still attached.
        try {
            setTitle(R.string.nav_about_us);
            // Defaults to false when the starting intent lacks the extra, so only callers that set
            // it see the suffix. For example, version "2.1" with isPremium true shows "2.1"
            // followed by the premium_version text.
            boolean isPremium = getIntent().getBooleanExtra("isPremium", false);
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            textVersion.setText(isPremium ? versionName + getString(R.string.premium_version) : versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ImageView imageLogo = findViewById(R.id.img_logo);
        // checkNotNullExpressionValue throws if the layout has no view with this id, so a missing
        // icon stops onCreate here rather than failing on the listener call.
        Intrinsics.checkNotNullExpressionValue(imageLogo, "findViewById(...)");
        imageLogo.setOnClickListener(view -> openWebsite(urlLauncher, this, view));
        ImageView imageFacebook = findViewById(R.id.img_facebook);
        Intrinsics.checkNotNullExpressionValue(imageFacebook, "findViewById(...)");
        imageFacebook.setOnClickListener(view -> openFacebook(urlLauncher, this, view));
        ImageView imageTwitter = findViewById(R.id.img_twitter);
        Intrinsics.checkNotNullExpressionValue(imageTwitter, "findViewById(...)");
        imageTwitter.setOnClickListener(view -> openTwitter(urlLauncher, this, view));
        ImageView imageYoutube = findViewById(R.id.img_youtube);
        Intrinsics.checkNotNullExpressionValue(imageYoutube, "findViewById(...)");
        imageYoutube.setOnClickListener(view -> openYoutube(urlLauncher, this, view));
        ImageView imageLinkedin = findViewById(R.id.img_linkedin);
        Intrinsics.checkNotNullExpressionValue(imageLinkedin, "findViewById(...)");
        imageLinkedin.setOnClickListener(view -> openLinkedin(urlLauncher, this, view));
        ImageView imageGooglePlus = findViewById(R.id.img_google_plus);
        Intrinsics.checkNotNullExpressionValue(imageGooglePlus, "findViewById(...)");
        imageGooglePlus.setOnClickListener(view -> openGooglePlus(urlLauncher, this, view));
    }
}
