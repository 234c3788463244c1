/*
 * Shows the privacy policy with clickable links and, on back press, tries to show an interstitial
 * under placement "0" before closing. The screen finishes at once when there is no ad manager or
 * showAd returns false. Otherwise it finishes later, in onInterstitialClose for that placement.
 * onResume and onPause set and clear the static NajTimAdManager.inApp flag while this screen is in
 * the foreground.
 */
package com.example.casesimulator.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import androidx.multidex.MultiDex;

import com.example.casesimulator.R;
import com.example.casesimulator.managers.NajTimAdManager;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class PrivacyPolicyActivity extends Activity implements NajTimAdManager.AdManagerListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so classes from secondary dex files can load during creation.
        MultiDex.install(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        new NajTimAdManager(this, false);
        if (NajTimAdManager.getInstance() != null)
            NajTimAdManager.getInstance().setAdManagerListener(this);
        ((TextView) findViewById(R.id.txtPrivacyPolicyBody)).setMovementMethod(LinkMovementMethod.getInstance());
        ((TextView) findViewById(R.id.txtPrivacyPolicyLink)).setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onBackPressed() {
        if (NajTimAdManager.getInstance() == null || !NajTimAdManager.getInstance().showAd("0", false))
            finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        NajTimAdManager.inApp = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        NajTimAdManager.inApp = true;
    }

    @Override
    public void onNativeLoaded(UnifiedNativeAd nativeAd) {

    }

    @Override
    public void onInterstitialShow(String placement) {

    }

    @Override
    public void onInterstitialClose(String placement) {
        // Closing only for placement "0" ties this to the back-press ad; other placements leave
        // the screen open.
        if(placement.equalsIgnoreCase("0"))
            finish();
    }

    @Override
    public void onRewardedVideoLoaded(boolean isLoaded) {

    }

    @Override
    public void onRewardedVideoEnds(String placement, boolean type) {

    }

    @Override
    public void onRewardedVideoClosed(String placement, boolean type) {

    }

    @Override
    public void onRewardedVideoFailedToLoad(String errorMsg) {

    }

    @Override
    public void onNativeClicked() {

    }

    @Override
    public void onBannerLoaded() {

    }

    @Override
    public void onBannerClicked() {

    }

    @Override
    public void onBannerFailedToLoad() {

    }
}
