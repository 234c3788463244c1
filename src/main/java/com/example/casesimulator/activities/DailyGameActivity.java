/*
 * Runs the daily shooting mini-game. onCreate stamps "daily_played_last", sets
 * Constants.isDailyPlayed, makes this activity the ad manager's listener and copies the stored
 * balance into mBalance. onResume wires DailyGameView, and the round's outcome comes back through
 * showReward (a weapon plus money) or allMissed. Accepting writes mBalance and the weapon out and
 * closes the activity. Play again shows a rewarded ad, and that ad's close callback saves the
 * pending reward and, for AdMob, starts a fresh round. Round counts, the inventory and file writes
 * go through the shared Constants singleton, so playedDaily carries over between rounds.
 */
package com.example.casesimulator.activities;

import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.example.casesimulator.R;
import com.example.casesimulator.customViews.DailyGameView;
import com.example.casesimulator.helpers.Constants;
import com.example.casesimulator.helpers.DailyRewardContainer;
import com.example.casesimulator.helpers.WeaponDetails;
import com.example.casesimulator.managers.NajTimAdManager;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.Calendar;
import java.util.Random;

public class DailyGameActivity extends AppCompatActivity implements View.OnClickListener, DailyGameView.DailyGameListener,
        NajTimAdManager.AdManagerListener {

    ViewGroup.LayoutParams dailyGameParams;
    DailyGameView dailyGameView;
    private WeaponDetails mWeapon;
    private boolean adsPlay = true;
    /**
     * Cap on rounds for the play-again button: showReward compares playedDaily against it before
     * incrementing, so with playedDaily at 3 the button can still show, and from 4 on it stays
     * hidden.
     */
    private int dailyPlays = 4;
    /**
     * Working copy of the stored balance. Rewards are added here, and it is written back to
     * balance_key only on accept or when an ad ends.
     */
    private float mBalance = 0.0f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        new NajTimAdManager(this, false);
        // Listener and ad loading are set only when the singleton exists, while onClick,
        // showReward and allMissed later read getInstance() without this check.
        if(NajTimAdManager.getInstance() != null) {
            NajTimAdManager.getInstance().setAdManagerListener(this);
            NajTimAdManager.getInstance().loadUnityAds(this);
        }

        setContentView(R.layout.activity_daily_game);

        System.out.println("CREATE DAILY GAME!");
        findViewById(R.id.fire_btn).setOnClickListener(this);
        SharedPreferences prefs = getSharedPreferences("shared_pref", MODE_PRIVATE);
        long timeNow = Calendar.getInstance().getTimeInMillis();

        // The timestamp is written as soon as the screen opens, before any round is fired, so
        // leaving at once still counts as the day's play.
        prefs.edit().putLong("daily_played_last", timeNow).apply();
        Constants.getInstance().isDailyPlayed = true;

        Constants.getInstance().overrideFonts(this, findViewById(android.R.id.content));

        // Read once here; every reward in this session accumulates on top of this value.
        mBalance = prefs.getFloat("balance_key", 0);
    }

    @Override
    protected void onResume() {
        super.onResume();

        dailyGameView = findViewById(R.id.daily_game_view);
        Drawable gunDrawable = ContextCompat.getDrawable(this, R.drawable.daily_reward_gun);
        // The cast requires daily_reward_gun to be a bitmap resource; any other drawable type
        // throws ClassCastException here.
        dailyGameView.setGunBitmap(((BitmapDrawable)gunDrawable).getBitmap());
        dailyGameView.setListener(this);
        dailyGameParams = dailyGameView.getLayoutParams();

        // accept_reward and play_again_missed are wired later, in showReward and allMissed, so
        // they respond only after their popup is shown.
        findViewById(R.id.play_again).setOnClickListener(this);
        findViewById(R.id.exit_missed).setOnClickListener(this);
    }

    private boolean rewardStarted;
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.accept_reward:

                // Bitmap and text are dropped before the weapon enters the inventory and is
                // written out, the same as in onRewardedVideoClosed.
                mWeapon.bitmap = null;
                mWeapon.text = null;

                SharedPreferences preferences = getSharedPreferences("shared_pref", MODE_PRIVATE);
                // Persists all money won this session, since mBalance has been collecting every
                // round's payout.
                preferences.edit().putFloat("balance_key", mBalance).apply();

                Constants.getInstance().inventoryWeapons.add(mWeapon);
                Constants.getInstance().writeToFile(false);

                Constants.getInstance().finishDaily(this);
                finish();
                break;
            case R.id.exit_missed:
                Constants.getInstance().finishDaily(this);
                finish();
                break;
            // Both play-again buttons share the ad path; when neither AdMob nor Unity has a
            // rewarded video loaded the tap does nothing and the popups stay up.
            case R.id.play_again_missed:
            case R.id.play_again:

                // rewardStarted stops a second tap from starting another ad. It is cleared only in
                // onRewardedVideoClosed or onRewardedVideoEnds.
                if(!rewardStarted && (NajTimAdManager.getInstance().isAdMobRewardLoaded() || NajTimAdManager.getInstance().isUnityRewardLoaded())) {
                    rewardStarted = true;
                    NajTimAdManager.getInstance().showUnityAdReward();
                    findViewById(R.id.reward_popup).setVisibility(View.GONE);
                    findViewById(R.id.missed_popup).setVisibility(View.GONE);
                }
                break;
            // The outcome of the shot arrives later through the DailyGameListener callbacks below.
            case R.id.fire_btn:
                dailyGameView.fire();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // showAd returning false means no interstitial was shown, so the activity closes at once;
        // otherwise onInterstitialClose closes it on type "0". With no manager instance, back does
        // nothing.
        if(NajTimAdManager.getInstance() != null) {
            if(!NajTimAdManager.getInstance().showAd("0", false)) {
                finish();
            }
        }
    }

    @Override
    public void showReward(DailyRewardContainer container) {
        mWeapon = container.rewardedWeapon;
        // quality = length - nextInt(length / 2), so it lands in the top half of the quality
        // range: with 5 entries, nextInt(2) gives 0 or 1 and quality is 5 or 4. The array needs at
        // least two entries, because nextInt(0) throws.
        mWeapon.quality = getResources().getIntArray(R.array.drop_rates_quality).length -
                new Random().nextInt(getResources().getIntArray(R.array.drop_rates_quality).length / 2);

        findViewById(R.id.reward_popup).setVisibility(View.VISIBLE);

        dailyGameView.setVisibility(View.GONE);
        findViewById(R.id.fire_btn).setVisibility(View.GONE);

        ((ImageView)findViewById(R.id.weapon_reward)).setImageBitmap(container.rewardedWeapon.bitmap);
        ((TextView)findViewById(R.id.money_reward)).setText(String.format("$%d", container.money));
        ((TextView)findViewById(R.id.name_price_weapon_text)).setText(String.format("%s: $%3.2f",
                container.rewardedWeapon.text.substring(container.rewardedWeapon.text.lastIndexOf("/") + 1), container.rewardedWeapon.price));

        // The image and labels above read container.rewardedWeapon before accept clears it; the
        // name label keeps only the text after the last "/" (all of it when there is none), and
        // money is formatted as "$%d".
        findViewById(R.id.accept_reward).setOnClickListener(this);

        // Play again is offered only when a rewarded video is ready and fewer than dailyPlays
        // rounds have been counted.
        if (!(NajTimAdManager.getInstance().isAdMobRewardLoaded() || NajTimAdManager.getInstance().isUnityRewardLoaded()) || Constants.getInstance().playedDaily >= dailyPlays) {
            findViewById(R.id.play_again).setVisibility(View.GONE);
        } else {
            findViewById(R.id.play_again).setVisibility(View.VISIBLE);
        }

        // Counted for wins here and for misses in allMissed, so both kinds of round use up the
        // cap.
        Constants.getInstance().playedDaily++;
        // The money only reaches mBalance here and is saved on accept or when the ad ends. The
        // rarity image that follows is chosen with rarity - 1, so rarity 1 takes the first entry
        // of rarityImagesIds.
        mBalance += container.money;

        ((ImageView)findViewById(R.id.rarity_image_view)).setImageDrawable(ContextCompat.getDrawable(this,
                Constants.getInstance().rarityImagesIds.get(container.rewardedWeapon.rarity - 1)));
    }

    @Override
    public void allMissed() {
        dailyGameView.setVisibility(View.GONE);
        findViewById(R.id.fire_btn).setVisibility(View.GONE);

        // A missed round can only be retried through an ad, so without a loaded video the activity
        // closes immediately.
        if(NajTimAdManager.getInstance().isAdMobRewardLoaded() || NajTimAdManager.getInstance().isUnityRewardLoaded()) {
            findViewById(R.id.missed_popup).setVisibility(View.VISIBLE);
            findViewById(R.id.play_again_missed).setOnClickListener(this);
        } else {
            finish();
        }

        // Still runs after finish(), because finish() does not return early from this method.
        Constants.getInstance().playedDaily++;
    }

    @Override
    public void onInterstitialShow(String type) {

    }

    @Override
    public void onInterstitialClose(String type) {
        // "0" is the type passed by onBackPressed, so only that interstitial closes the screen.
        if(type.equalsIgnoreCase("0")) {
            finish();
        }
    }

    @Override
    public void onRewardedVideoLoaded(boolean admob) {
        System.out.println("REWARD VIDEO LOADED");
    }

    @Override
    public void onRewardedVideoFailedToLoad(String code) {
        System.out.println("REWARD VIDEO FAILED TO LOAD: " + code);
    }

    @Override
    public void onRewardedVideoClosed(String type, boolean admob) {
        // The pending reward and balance are saved either way. When admob is true a fresh round
        // starts; otherwise the activity closes.
        SharedPreferences preferences = getSharedPreferences("shared_pref", MODE_PRIVATE);
        preferences.edit().putFloat("balance_key", mBalance).apply();

        // mWeapon is null when the round was missed, and once added it is not added again.
        if (mWeapon != null) {
            mWeapon.bitmap = null;
            mWeapon.text = null;
            Constants.getInstance().inventoryWeapons.add(mWeapon);
            mWeapon = null;
        }
        // Runs even when no weapon was pending, so the inventory file is rewritten after every ad.
        Constants.getInstance().writeToFile(false);
        if(admob) {
            dailyGameView.setVisibility(View.VISIBLE);
            findViewById(R.id.fire_btn).setVisibility(View.VISIBLE);
            dailyGameView.start();
        } else {
            finish();
        }
        rewardStarted = false;
    }

    @Override
    public void onRewardedVideoEnds(String type, boolean admob) {
        // The end of the video is handled as its close.
        onRewardedVideoClosed(type, admob);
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
