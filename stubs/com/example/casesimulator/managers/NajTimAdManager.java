package com.example.casesimulator.managers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * Stand-in for the maker's ad module, which is not part of this project and whose ad networks
 * can't be reached. Interstitials are always there and close at once; a rewarded video loads when
 * asked and is always watched to the end; native and banner ads are never loaded. Every callback
 * is posted to the main looper and goes to the listener set at that time.
 */
public class NajTimAdManager {

    public interface AdManagerListener {
        void onInterstitialShow(String placement);

        void onInterstitialClose(String placement);

        void onRewardedVideoLoaded(boolean admob);

        void onRewardedVideoFailedToLoad(String error);

        void onRewardedVideoClosed(String placement, boolean completed);

        void onRewardedVideoEnds(String placement, boolean completed);

        void onBannerLoaded();

        void onBannerClicked();

        void onBannerFailedToLoad();

        void onNativeLoaded(UnifiedNativeAd nativeAd);

        void onNativeClicked();
    }

    private interface Callback {
        void call(AdManagerListener listener);
    }

    public static boolean inApp;

    private static NajTimAdManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdManagerListener listener;
    private boolean rewardLoading;
    private boolean rewardLoaded;

    public NajTimAdManager(Context context, boolean test) {
        instance = this;
    }

    public static NajTimAdManager getInstance() {
        return instance;
    }

    public void setAdManagerListener(AdManagerListener listener) {
        this.listener = listener;
    }

    public boolean showAd(String placement, boolean fromAction) {
        post(l -> l.onInterstitialShow(placement));
        post(l -> l.onInterstitialClose(placement));
        return true;
    }

    public boolean StartAd() {
        return showAd("start", false);
    }

    public void loadUnityAds(Context context) {
        if (rewardLoading || rewardLoaded)
            return;
        rewardLoading = true;
        handler.post(() -> {
            rewardLoading = false;
            rewardLoaded = true;
            if (listener != null)
                listener.onRewardedVideoLoaded(false);
        });
    }

    public boolean isUnityRewardLoaded() {
        return rewardLoaded;
    }

    public boolean isAdMobRewardLoaded() {
        return false;
    }

    /**
     * Plays the loaded video to its end, then loads the next one.
     */
    public void showUnityAdReward() {
        if (!rewardLoaded)
            return;
        rewardLoaded = false;
        post(l -> l.onRewardedVideoClosed("rewarded", true));
        loadUnityAds(null);
    }

    private void post(Callback callback) {
        handler.post(() -> {
            if (listener != null)
                callback.call(listener);
        });
    }
}
