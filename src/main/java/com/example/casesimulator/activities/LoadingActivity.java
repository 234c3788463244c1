/*
 * Splash screen that starts the ad manager, applies fonts and the template type, then runs an
 * 8-second CDTimer ticking every second. From the third second on each tick tries to start an ad;
 * the first success cancels the timer, and MainActivity is then opened when the interstitial
 * closes. If no ad starts, onFinish opens MainActivity when the countdown ends. setupMaxRarity
 * runs only after the timer has been started.
 */
package com.example.casesimulator.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.example.casesimulator.R;
import com.example.casesimulator.helpers.CDTimer;
import com.example.casesimulator.helpers.Constants;
import com.example.casesimulator.managers.NajTimAdManager;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.wang.avi.AVLoadingIndicatorView;

public class LoadingActivity extends Activity implements NajTimAdManager.AdManagerListener  {

    AVLoadingIndicatorView avLoadingIndicatorView;
    CDTimer loadingTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);


        new NajTimAdManager(this, false);
        NajTimAdManager.getInstance().setAdManagerListener(this);

        Constants.getInstance().overrideFonts(this, findViewById(android.R.id.content));

        Constants.getInstance().setTemplateType(this);
        loadingTimer = new CDTimer(8000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Elapsed time is derived as 8000 - millisUntilFinished, so the 8000 must match
                // the timer's total: a tick with 5000 left means 3000 elapsed and the first
                // attempt.
                if(NajTimAdManager.getInstance() != null) {
                    // The ad is tried once three seconds of the countdown have passed.
                    if(8000 - millisUntilFinished >= 3000) {
                        // A true result hands navigation to onInterstitialClose, so the timer is
                        // cancelled to keep onFinish from opening MainActivity a second time.
                        if(NajTimAdManager.getInstance().StartAd()) {
                            cancel();
                        }
                    }
                }
            }

            @Override
            public void onFinish() {
                // Fallback when no ad started within the countdown.
                startActivity(new Intent(LoadingActivity.this, MainActivity.class));
                finish();
            }
        }.start();

        Constants.getInstance().setupMaxRarity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the splash early stops the countdown, so it opens nothing afterwards.
        loadingTimer.cancel();
    }

    @Override
    public void onInterstitialShow(String type) {
        Log.d("STARTED", "AD");
    }

    @Override
    public void onInterstitialClose(String type) {
        // Opens MainActivity for any interstitial type, because the splash only ever waits for its
        // own ad.
        finish();
        startActivity(new Intent(LoadingActivity.this, MainActivity.class));
    }

    @Override
    public void onRewardedVideoLoaded(boolean admob) {

    }

    @Override
    public void onRewardedVideoFailedToLoad(String code) {

    }

    @Override
    public void onRewardedVideoClosed(String type, boolean admob) {

    }

    @Override
    public void onRewardedVideoEnds(String type, boolean admob) {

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

    @Override
    public void onNativeLoaded(UnifiedNativeAd nativeAd) {

    }

    @Override
    public void onNativeClicked() {

    }
}
