/*
 * Shows the daily login reward for the current streak. onCreate stamps "daily_played_last", marks
 * the daily as played, registers as the ad listener and picks the coin and watch-video images by
 * name. onResume asks DailyRewardView to set up the reward for Constants.dayInRow, and the view
 * answers with addWeaponReward or addCashReward. A weapon can be stashed into the inventory or
 * sold into balance_key, while cash is credited to balance_key as soon as it is shown. "Open
 * again" plays a rewarded ad, and either ad-end callback restarts this activity from scratch.
 */
package com.example.casesimulator.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.example.casesimulator.R;
import com.example.casesimulator.customViews.DailyRewardView;
import com.example.casesimulator.helpers.Constants;
import com.example.casesimulator.helpers.WeaponDetails;
import com.example.casesimulator.managers.NajTimAdManager;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.Calendar;

public class DailyRewardActivity extends AppCompatActivity implements DailyRewardView.DailyRewardListener,
        NajTimAdManager.AdManagerListener {

    DailyRewardView dailyRewardView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_daily_reward);

        // The manager is created before the listener is set; the null check below guards the
        // singleton read.
        new NajTimAdManager(this, false);

        SharedPreferences prefs = getSharedPreferences("shared_pref", MODE_PRIVATE);
        long timeNow = Calendar.getInstance().getTimeInMillis();

        prefs.edit().putLong("daily_played_last", timeNow).apply();
        Constants.getInstance().isDailyPlayed = true;

        if(NajTimAdManager.getInstance() != null) {
            NajTimAdManager.getInstance().setAdManagerListener(this);
            NajTimAdManager.getInstance().loadUnityAds(this);
        }

        Constants.getInstance().overrideFonts(this, findViewById(android.R.id.content));

        dailyRewardView = findViewById(R.id.daily_reward_view);
        dailyRewardView.setmListener(this);

        // The drawable name scales with the streak: dayInRow 3 gives "coins_win_15". getIdentifier
        // returns 0 when no drawable has that name, and the layout's image is then left as it is.
        int cashImageId = getResources().getIdentifier("coins_win_" + 5 * Constants.getInstance().dayInRow, "drawable", getPackageName());

        if (cashImageId != 0) {
            ((ImageView) findViewById(R.id.reward_text_view)).setImageDrawable(ContextCompat.getDrawable(this, cashImageId));
        }

        int watchVideoImageId = getResources().getIdentifier("watch_video_reward_21", "drawable", getPackageName());

        if (watchVideoImageId != 0) {
            findViewById(R.id.open_again_button).setBackground(ContextCompat.getDrawable(this, watchVideoImageId));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, not only the first, using whatever dayInRow holds at that moment.
        dailyRewardView.setupReward(Constants.getInstance().dayInRow);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        if(NajTimAdManager.getInstance() != null) {
            // No interstitial shown means an immediate finish; otherwise onInterstitialClose with
            // type "0" finishes. With no manager instance, back does nothing.
            if(!NajTimAdManager.getInstance().showAd("0", false)) {
                finish();
            }
        }
    }

    @Override
    public void addWeaponReward(final WeaponDetails reward) {
        final ImageView rewardImageView = findViewById(R.id.reward_image_view);

        rewardImageView.setImageBitmap(reward.bitmap);
        findViewById(R.id.reward_layout).setVisibility(View.VISIBLE);
        rewardImageView.setVisibility(View.VISIBLE);

        // Stashing keeps the weapon as it arrived, then persists the inventory and closes.
        findViewById(R.id.stash_item_button).setOnClickListener(v -> {
            Constants.getInstance().inventoryWeapons.add(reward);
            Constants.getInstance().writeToFile(false);
            finish();
        });

        ((TextView)findViewById(R.id.sell_button)).setText(String.format("%s: %3.2f", getString(R.string.sell_text), reward.price));
        // Selling reads the stored balance fresh, adds the price and writes it back; the weapon
        // itself is not added to the inventory.
        findViewById(R.id.sell_button).setOnClickListener(v -> {
            float balance = getSharedPreferences("shared_pref", MODE_PRIVATE).getFloat("balance_key", 0.0f);
            balance += reward.price;
            getSharedPreferences("shared_pref", MODE_PRIVATE).edit().putFloat("balance_key", balance).apply();
            finish();
        });

        // Without a loaded rewarded video from either network the button is hidden; otherwise
        // tapping it writes the inventory file right after requesting the ad.
        if(!NajTimAdManager.getInstance().isUnityRewardLoaded() && !NajTimAdManager.getInstance().isAdMobRewardLoaded()) {
            findViewById(R.id.open_again_button).setVisibility(View.GONE);
        } else {
            findViewById(R.id.open_again_button).setOnClickListener(v -> {
                NajTimAdManager.getInstance().showUnityAdReward();
                Constants.getInstance().writeToFile(false);
            });
        }
    }

    @Override
    public void addCashReward(int amount) {
        final ImageView rewardImageView = findViewById(R.id.reward_text_view);

        // Cash is credited the moment the reward appears, before any button is pressed, so leaving
        // the screen still keeps the money.
        float balance = getSharedPreferences("shared_pref", MODE_PRIVATE).getFloat("balance_key", 0.0f);
        balance += amount;
        getSharedPreferences("shared_pref", MODE_PRIVATE).edit().putFloat("balance_key", balance).apply();

        findViewById(R.id.reward_layout).setVisibility(View.VISIBLE);
        rewardImageView.setVisibility(View.VISIBLE);
        // There is nothing to stash for cash, and the sell button is relabelled as a close button.
        findViewById(R.id.stash_item_button).setVisibility(View.GONE);

        ((TextView)findViewById(R.id.sell_button)).setText(getString(R.string.close_text));
        if(!NajTimAdManager.getInstance().isUnityRewardLoaded() && !NajTimAdManager.getInstance().isAdMobRewardLoaded()) {
            findViewById(R.id.open_again_button).setVisibility(View.GONE);
        } else {
            findViewById(R.id.open_again_button).setOnClickListener(v -> {
                NajTimAdManager.getInstance().showUnityAdReward();
            });
        }

        // Only closes, since the amount was already added above.
        findViewById(R.id.sell_button).setOnClickListener(v -> finish());
    }

    @Override
    public void onInterstitialShow(String type) {

    }

    @Override
    public void onInterstitialClose(String type) {
        if(type.equalsIgnoreCase("0")) {
            finish();
        }
    }

    @Override
    public void onRewardedVideoLoaded(boolean admob) {

    }

    @Override
    public void onRewardedVideoFailedToLoad(String code) {

    }

    @Override
    public void onRewardedVideoClosed(String type, boolean admob) {
        // A fresh instance runs onCreate and onResume again, re-stamping the play time and setting
        // up the reward for the current dayInRow.
        finish();
        startActivity(new Intent(this, DailyRewardActivity.class));
    }

    @Override
    public void onRewardedVideoEnds(String type, boolean admob) {
        // Same restart as onRewardedVideoClosed, whichever callback the ad network delivers.
        finish();
        startActivity(new Intent(this, DailyRewardActivity.class));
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
