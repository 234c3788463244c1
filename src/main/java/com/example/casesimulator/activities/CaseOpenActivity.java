/*
 * Runs one case-opening screen. It builds the case's item list from intent extras and asset file
 * names, lets the player tap the case to start a PictureSpinner spin, and turns the spin result
 * into a priced, quality-rolled item that is added to the shared inventory in Constants. The
 * player then sells it (the balance lives in SharedPreferences "shared_pref"), stashes it
 * (writeToFile), or watches a rewarded video to swap it for a higher-rarity item. Sell, stash and
 * back may first show an interstitial through NajTimAdManager, and the sellPressed and
 * stashPressed flags carry the pending action to onInterstitialClose. For rewarded cases,
 * spinsRemaining limits the screen to three results.
 */
package com.example.casesimulator.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.casesimulator.R;
import com.example.casesimulator.adapters.CaseOpenDetailsAdapter;
import com.example.casesimulator.customViews.CaseView;
import com.example.casesimulator.customViews.PictureSpinner;
import com.example.casesimulator.helpers.CaseDetails;
import com.example.casesimulator.helpers.Constants;
import com.example.casesimulator.helpers.WeaponDetails;
import com.example.casesimulator.managers.NajTimAdManager;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class CaseOpenActivity extends AppCompatActivity implements PictureSpinner.MySpinnerListener, View.OnClickListener, NajTimAdManager.AdManagerListener, CaseView.CaseAnimationListener {

    /**
     * Sale value of the item currently shown, after the quality cut; sellItem adds it to the
     * balance.
     */
    private float price = 0f;
    private RecyclerView recyclerView;
    /**
     * Set when a sell tap showed an interstitial, so onInterstitialClose sells instead of
     * finishing; it is cleared there.
     */
    private boolean sellPressed;

    /**
     * Cached copy of the stored balance; the case tap and sellItem re-read it from
     * SharedPreferences before using it.
     */
    private float balance;
    private Animation scaleUpAnimation;
    private CaseView casePreviewIV;
    /**
     * Read from an int extra. The case tap requires balance >= this for every case type, but only
     * PRICEY cases deduct it.
     */
    private float priceOfCase;
    /**
     * Compared with CaseDetails.PRICEY in openCase to decide whether opening costs money.
     */
    private int type;
    private Random random;
    private PictureSpinner pictureSpinner;
    private ConstraintLayout itemPreviewHolder;
    /**
     * The result currently shown. The same object is in the inventory list, so sellItem and the
     * reward upgrade remove it by reference.
     */
    private WeaponDetails mWeaponDetails;
    private TextView helperText;
    /**
     * True from the case tap until onSpinFinished; meanwhile it blocks a second spin and makes
     * back presses do nothing.
     */
    private boolean started;
    private boolean stashPressed = false;
    private SoundPool player;
    private int soundId;
    /**
     * Read from the extras; it also goes to startUpdate and turns on the spinsRemaining limit.
     */
    private boolean isRewarded;

    /**
     * Only used when isRewarded: each sell, stash or back from a result decrements it, and the
     * activity finishes at zero, so a rewarded case gives three results.
     */
    private int spinsRemaining = 3;

    /**
     * Set after a completed reward upgrade so a later onRewardedVideoLoaded does not show the
     * upgrade button again for the same result.
     */
    private boolean upgraded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_case_open);


        // The created instance is not stored; all later calls reach the manager through
        // getInstance().
        new NajTimAdManager(this, false);

        if (NajTimAdManager.getInstance() != null) {
            NajTimAdManager.getInstance().setAdManagerListener(this);
            NajTimAdManager.getInstance().loadUnityAds(this);
        }

        helperText = findViewById(R.id.tap_to_open_text);

        SharedPreferences sharedPreferences = getSharedPreferences("shared_pref", 0);
        balance = sharedPreferences.getFloat("balance_key", 0);


        random = new Random();

        // The launching intent must carry these extras, because getExtras() is dereferenced
        // without a check.
        String[] casesDataSet = getIntent().getExtras().getStringArray("case_dataset");
        String name = getIntent().getExtras().getString("case_name");
        priceOfCase = getIntent().getExtras().getInt("case_price");
        type = getIntent().getExtras().getInt("case_type");
        isRewarded = getIntent().getExtras().getBoolean("is_rewarded");
        ArrayList<WeaponDetails> weapons = new ArrayList<>();
        for (int i = 0; i < casesDataSet.length; i++) {
            // file names carry rarity after "_rar" and index after "_cat"
            String c = casesDataSet[i].substring(0, casesDataSet[i].length() - 4);
            // Example: entry "blue_fang_cat2_rar3.png" gives c = "blue_fang_cat2_rar3", rarity 3,
            // index 2 and n = "blue_fang", with path "<case name>/blue_fang_cat2_rar3.png". Only
            // one character is read for rarity and for index, so both must be single digits.
            int rarity = Integer.valueOf(c.substring(c.lastIndexOf("_rar") + 4, c.lastIndexOf("_rar") + 5));
            int index = Integer.valueOf(c.substring(c.lastIndexOf("_cat") + 4, c.lastIndexOf("_cat") + 5));
            String n = c.substring(0, c.lastIndexOf("_cat"));
            weapons.add(new WeaponDetails(
                    name + "/" + casesDataSet[i],
                    n,
                    rarity,
                    index));
        }

        // Collections.sort is stable, so items of equal rarity keep their dataset order while the
        // grid lists the lowest rarity first.
        Collections.sort(weapons, (weaponDetails, weaponDetails2) ->
                Integer.compare(weaponDetails.getRarity(), weaponDetails2.getRarity()));

        recyclerView = findViewById(R.id.recycler_view);
        CaseOpenDetailsAdapter adapter = new CaseOpenDetailsAdapter(weapons, this);
        GridLayoutManager manager = new GridLayoutManager(this, 4);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);

        casePreviewIV = findViewById(R.id.case_preview);
        casePreviewIV.setListener(this);
        String c = "";
        // Picks the case image from assets/cases. The last listed name that starts with the case
        // name wins; if none matches or listing fails, an empty name goes to setCaseBitmap.
        try {
            String[] cases = getAssets().list("cases");
            for (int i = 0; i < cases.length; i++) {
                String ac = cases[i];
                if (ac.indexOf(name) == 0)
                    c = ac;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        casePreviewIV.setCaseBitmap(c);
        casePreviewIV.setVisibility(View.VISIBLE);
        pictureSpinner = findViewById(R.id.picture_spinner);
        pictureSpinner.setCase(name, priceOfCase);
        pictureSpinner.setSpinnerListener(this);

        itemPreviewHolder = findViewById(R.id.item_preview_holder);

        // The upgrade button starts visible only if either rewarded video is already loaded;
        // onRewardedVideoLoaded can show it later.
        if (!NajTimAdManager.getInstance().isUnityRewardLoaded() && !NajTimAdManager.getInstance().isAdMobRewardLoaded())
            findViewById(R.id.reward_video_upgrade_btn).setVisibility(View.GONE);
        else
            findViewById(R.id.reward_video_upgrade_btn).setVisibility(View.VISIBLE);

        TextView balanceText = findViewById(R.id.balance_text);
        balanceText.setText(String.format(Constants.balanceTextFormat, balance));

        findViewById(R.id.back_btn).setOnClickListener(this);

        scaleUpAnimation = AnimationUtils.loadAnimation(this, R.anim.scale_up);

        // A pool with one stream, so at most one opening sound plays at a time.
        player = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);

        try {
            soundId = player.load(getAssets().openFd("sounds/case_open_sound.mp3"), 0);
        } catch (IOException e) {
            e.printStackTrace();
        }

        Constants.getInstance().overrideFonts(this, findViewById(android.R.id.content));

    }

    @Override
    protected void onResume() {
        super.onResume();
        NajTimAdManager.inApp = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The sound pool is released with the screen.
        player.release();
    }


    @Override
    public void onBackPressed() {
        // Back is ignored while a spin is running. Otherwise it saves the inventory, shown
        // result included, as the on-screen BACK does.
        if (!started) {
            Constants.getInstance().writeToFile(false);
            if (NajTimAdManager.getInstance() != null) {
                // If showAd returns false the screen finishes now. Otherwise onInterstitialClose,
                // with location "0" and no pending flag, finishes it.
                if (!NajTimAdManager.getInstance().showAd("0", false))
                    finish();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onSpinFinished(WeaponDetails weapon) {
        findViewById(R.id.case_preview).setVisibility(View.GONE);

        // Quality defaults to 1 and is rolled only in template 1.
        int quality = 1;

        int qualityNo = new Random().nextInt(100);

        if (Constants.templateType == 1) {
            quality = 5;
            int sum = 0;
            // Walks the cumulative drop rates. The first index whose running sum reaches qualityNo
            // gives quality length − i, so the first rate belongs to the highest quality. Example
            // with rates {5,10,20,30,35}: a roll of 12 fails at sum 5 and passes at 15 (i = 1),
            // giving quality 4. If no sum reaches the roll, quality stays 5.
            for (int i = 0; i < Constants.getInstance().dropRatesQualities.length; i++) {
                sum += Constants.getInstance().dropRatesQualities[i];
                if (qualityNo <= sum) {
                    quality = Constants.getInstance().dropRatesQualities.length - i;
                    break;
                }
            }
        }


        // Clearing started here re-enables back and the next case tap.
        started = false;
        upgraded = false;
        recyclerView.setVisibility(View.INVISIBLE);
        int rarity = weapon.getRarity();
        pictureSpinner.setVisibility(View.GONE);
        // Base value from rarity, item index and the case price; see getPrice.
        this.price = getPrice(this, rarity, weapon.getIndex(), weapon.getCasePrice());
        itemPreviewHolder.setVisibility(View.VISIBLE);
        itemPreviewHolder.findViewById(R.id.sell_btn).setOnClickListener(this);
        itemPreviewHolder.findViewById(R.id.stash_btn).setOnClickListener(this);
        itemPreviewHolder.findViewById(R.id.reward_video_upgrade_btn).setOnClickListener(this);

        mWeaponDetails = weapon;
        // each quality step above the first lowers the price by 5%
        price = price - (float) (price * 0.2 * 0.25 * (quality - 1));
        // Example: price 10.0 at quality 3 becomes 10 − 10 × 0.05 × 2 = 9.0, and quality 5 loses
        // 20%.
        weapon.setPrice(price);
        weapon.setQuality(quality);

        // The item enters the inventory before the player decides. Selling removes it again, while
        // stashing only saves the list.
        Constants.getInstance().inventoryWeapons.add(weapon);

        System.gc();

        setupPreview(weapon);

        // Example: rank 0 and rarity 3 give (0 + 100) × (3 × 0.29 + 1) = 187 experience, truncated
        // to int.
        Constants.getInstance().currentExperience += (int) ((Constants.getInstance().currentRank + 100) * ((rarity * 0.29f) + 1));

        // There is no upgrade offer when the spinner has no higher rarity. When one exists but no
        // rewarded video is loaded, the button stays hidden and a load starts, and
        // onRewardedVideoLoaded reveals it later.
        if (!pictureSpinner.getIfBetterExists(rarity))
            findViewById(R.id.reward_video_upgrade_btn).setVisibility(View.GONE);
        else {
            if (!NajTimAdManager.getInstance().isAdMobRewardLoaded() && !NajTimAdManager.getInstance().isUnityRewardLoaded()) {
                findViewById(R.id.reward_video_upgrade_btn).setVisibility(View.GONE);
                NajTimAdManager.getInstance().loadUnityAds(this);
                System.out.println("REWARD VIDEO LOAD!");
            }
        }
    }

    @Override
    public void weaponsLoaded() {
        // The case accepts taps only once the spinner reports its weapons loaded.
        casePreviewIV.setOnClickListener(this);
    }

    /**
     * Builds the display name from the asset path: the text before "_cat", then its last "/"
     * segment, then each "_" part capitalised and followed by a space. Example:
     * "Case/blue_fang_cat2_rar3.png" becomes "Blue Fang ", plus the quality name in template 1.
     */
    private void setupPreview(WeaponDetails weapon) {
        String wName = weapon.getPath().split("_cat")[0];
        String[] names = wName.split("/");
        wName = names[names.length - 1];
        names = wName.split("_");
        StringBuilder wNamePlusQuality = new StringBuilder();
        for (String n : names) {
            wNamePlusQuality.append(n.substring(0, 1).toUpperCase());
            wNamePlusQuality.append(n.substring(1));
            wNamePlusQuality.append(" ");
        }
        if (Constants.templateType == 1) {
            // quality_names is indexed by quality − 1, so quality 1 maps to its first entry.
            wNamePlusQuality.append(" " + getResources().getStringArray(R.array.quality_names)[weapon.getQuality() - 1]);
        }

        ImageView itemPreviewView = itemPreviewHolder.findViewById(R.id.item_preview);
        itemPreviewView.setImageBitmap(weapon.getBitmap());

        ImageView ib = itemPreviewHolder.findViewById(R.id.item_bg);

        // Rarity is 1-based, while the background list is 0-based.
        ib.setImageDrawable(ContextCompat.getDrawable(this, Constants.getInstance().rarityImagesIds.get(weapon.getRarity() - 1)));
        // In template 1, a quality above 1 uses the drawable "mask_qual_<quality>". Otherwise the
        // mask is cleared, because the holder is reused for the next result.
        if (weapon.getQuality() > 1 && Constants.templateType == 1)
            ((ImageView) (itemPreviewHolder.findViewById(R.id.quality_mask))).setImageDrawable(
                    ContextCompat.getDrawable(
                            this, getResources().getIdentifier("mask_qual_" + weapon.getQuality(), "drawable", getPackageName())));
        else
            ((ImageView) (itemPreviewHolder.findViewById(R.id.quality_mask))).setImageBitmap(null);


        TextView nameQualityText = itemPreviewHolder.findViewById(R.id.name_quality_text);
        nameQualityText.setText(wNamePlusQuality);
        nameQualityText.setTypeface(Constants.getInstance().mFont1);

        TextView priceText = itemPreviewHolder.findViewById(R.id.sell_btn);
        // The sell label shows the price after the quality cut.
        priceText.setText(String.format(getString(R.string.sell_text) + " " + Constants.balanceTextFormat, weapon.getPrice()));

        TextView stashText = itemPreviewHolder.findViewById(R.id.stash_btn);
        stashText.setText(getString(R.string.stash_text));

        TextView rewardText = itemPreviewHolder.findViewById(R.id.reward_text);
        rewardText.setText(getString(R.string.reward_video_upgrade_text));

    }

    /**
     * Returns the sum of a case-dependent part and a per-rarity base price scaled by item index.
     * Rarity must lie between 1 and the base price array length.
     */
    public static float getPrice(Context context, int rarity, int weaponId, float casePrice) {
        float priceWeapon;

        // A free case gives a tiny rarity-scaled value. Cases priced strictly between 0 and 1000
        // give 1.1% of the case price per rarity step. Any other price gives a flat 100. Example:
        // rarity 2 in a case priced 100 gives 2 × 0.011 × 100 = 2.2.
        if (casePrice == 0)
            priceWeapon = rarity * 0.0007f;
        else if (casePrice > 0 && casePrice < 1000)
            priceWeapon = rarity * 0.011f * casePrice;
        else
            priceWeapon = 100f;

        float itemBasePrice;
        // The base price table is filled lazily. A null array throws NullPointerException, and the
        // catch loads it from R.array.items_base_price into Constants once for all later calls.
        try {
            itemBasePrice = Constants.getInstance().itemsBasePrice[rarity - 1];
        } catch (NullPointerException e) {
            String[] itemsBasePrices = context.getResources().getStringArray(R.array.items_base_price);
            Constants.getInstance().itemsBasePrice = new float[itemsBasePrices.length];
            for (int i = 0; i < itemsBasePrices.length; i++) {
                Constants.getInstance().itemsBasePrice[i] = Float.valueOf(itemsBasePrices[i]);
            }
            try {
                itemBasePrice = Constants.getInstance().itemsBasePrice[rarity - 1];
            } catch (NullPointerException e2) {
                itemBasePrice = rarity * 0.025f;
            }
        }

        // Example: a base of 0.5 for item index 1 gives 0.5 × 2 = 1.0, so the rarity-2 item above
        // in a case priced 100 totals 3.2.
        itemBasePrice = itemBasePrice * (weaponId + 1);

        return priceWeapon + itemBasePrice;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back from a result saves the inventory, restores the case view and counts a rewarded
            // spin. It then runs onBackPressed, which saves again and shows an ad or finishes.
            case R.id.back_btn:
                Constants.getInstance().writeToFile(false);
                recyclerView.setVisibility(View.VISIBLE);
                helperText.setVisibility(View.VISIBLE);
                itemPreviewHolder.setVisibility(View.GONE);
                if (isRewarded) {
                    spinsRemaining--;
                    if (spinsRemaining <= 0)
                        finish();
                }
                findViewById(R.id.reward_video_upgrade_btn).setVisibility(View.VISIBLE);
                casePreviewIV.setVisibility(View.VISIBLE);

                onBackPressed();
                break;
            case R.id.case_preview:
                // The balance is re-read so a value saved elsewhere is seen before the funds
                // check.
                SharedPreferences sharedPreferences = getSharedPreferences("shared_pref", 0);
                balance = sharedPreferences.getFloat("balance_key", 0);
                // With too little money the screen closes after a toast.
                if (balance >= priceOfCase) {

                    // Taps are ignored while a result is shown or a spin is running.
                    if (itemPreviewHolder.getVisibility() != View.VISIBLE) {
                        if (!started) {
                            started = true;
                            player.play(soundId, 1, 1, 0, 0, 1);
                            // Waits 100 ms after the sound before starting the case animation and
                            // the spin.
                            new CountDownTimer(100, 100) {
                                @Override
                                public void onTick(long l) {

                                }

                                @Override
                                public void onFinish() {
                                    casePreviewIV.onClick();
                                    openCase();
                                }
                            }.start();
                        }

                    }
                } else {
                    Toast.makeText(this, getString(R.string.not_enough_funds), Toast.LENGTH_LONG).show();
                    finish();
                }
                break;
            case R.id.reward_video_upgrade_btn://кнопка: посмотреть видео, чтобы разблокировать следующий предмет
                // The upgrade itself happens in onRewardedVideoClosed when the video completes.
                NajTimAdManager.getInstance().showUnityAdReward();
                break;
            case R.id.sell_btn:
                if (NajTimAdManager.getInstance() != null) {
                    // If showAd returns false the sale happens now; otherwise it waits for
                    // onInterstitialClose through sellPressed.
                    if (!NajTimAdManager.getInstance().showAd("0", true)) {
                        sellItem();
                    } else
                        sellPressed = true;
                }
                break;
            case R.id.stash_btn:
                // The flag is set before showAd, so if an ad shows, onInterstitialClose stashes
                // instead of finishing. Without an ad the stash happens here and the flag clears.
                stashPressed = true;
                if (NajTimAdManager.getInstance() != null && !NajTimAdManager.getInstance().showAd("0", true)) {
                    stashPressed = false;
                    Constants.getInstance().writeToFile(false);
                    recyclerView.setVisibility(View.VISIBLE);
                    helperText.setVisibility(View.VISIBLE);
                    itemPreviewHolder.setVisibility(View.GONE);
                    if (isRewarded) {
                        spinsRemaining--;
                        if (spinsRemaining <= 0)
                            finish();
                    }
                    findViewById(R.id.reward_video_upgrade_btn).setVisibility(View.VISIBLE);
                    casePreviewIV.setVisibility(View.VISIBLE);
                }
                break;
        }

    }

    /**
     * Adds the price to the stored balance rather than the cached field, then saves it. It also
     * shows the "+amount" fade, removes the sold item from the inventory and returns to the case
     * view.
     */
    private void sellItem() {
        SharedPreferences sharedPreferences = getSharedPreferences("shared_pref", 0);

        balance = sharedPreferences.getFloat("balance_key", 0);
        balance = balance + price;

        TextView amountAddedText = findViewById(R.id.amount_added_text);
        amountAddedText.setText("+" + String.format(Constants.balanceTextFormat, price));
        findViewById(R.id.amount_added_text).setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.amount_earned_fade_out_anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                findViewById(R.id.amount_added_text).setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        findViewById(R.id.amount_added_text).setAnimation(anim);
        anim.start();

        // apply() updates the in-memory preferences at once and writes to disk in the background.
        sharedPreferences.edit().putFloat("balance_key", balance).apply();

        recyclerView.setVisibility(View.VISIBLE);
        helperText.setVisibility(View.VISIBLE);
        itemPreviewHolder.setVisibility(View.GONE);
        // Removal is by the reference added in onSpinFinished or by the reward upgrade.
        Constants.getInstance().inventoryWeapons.remove(mWeaponDetails);
        if (isRewarded) {
            spinsRemaining--;
            if (spinsRemaining <= 0)
                finish();
        }
        TextView balanceText = findViewById(R.id.balance_text);
        balanceText.setText(String.format(Constants.balanceTextFormat, balance));
        findViewById(R.id.reward_video_upgrade_btn).setVisibility(View.VISIBLE);
        casePreviewIV.setVisibility(View.VISIBLE);
    }

    private void openCase() {
        // Only PRICEY cases charge: the balance read by the tap, minus priceOfCase, is saved
        // before the spin. Other types start only while no result is shown.
        if (type != CaseDetails.PRICEY) {
            if (itemPreviewHolder.getVisibility() != View.VISIBLE) {

                helperText.setVisibility(View.GONE);

                // The spinner view is made visible and scaled up only in template 1, though
                // startUpdate runs in every template.
                if(Constants.templateType == 1)
                    pictureSpinner.setVisibility(View.VISIBLE);
                pictureSpinner.startUpdate(isRewarded);
            }
        } else {
            balance = balance - priceOfCase;

            TextView balanceText = findViewById(R.id.balance_text);
            balanceText.setText(String.format(Constants.balanceTextFormat, balance));
            SharedPreferences preferences = getSharedPreferences("shared_pref", 0);
            preferences.edit().putFloat("balance_key", balance).apply();

            helperText.setVisibility(View.GONE);
            if(Constants.templateType == 1)
                pictureSpinner.setVisibility(View.VISIBLE);
            pictureSpinner.startUpdate(isRewarded);
        }
        if(Constants.templateType == 1)
            pictureSpinner.startAnimation(scaleUpAnimation);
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
    public void onInterstitialShow(String location) {

    }

    @Override
    public void onInterstitialClose(String location) {
        // Location "0" with no pending action is the back path, so the screen closes. Otherwise
        // the pending stash or sale runs and its flag is cleared.
        if (location.equalsIgnoreCase("0") && !stashPressed && !sellPressed)
            finish();
        else if (stashPressed) {
            Constants.getInstance().writeToFile(false);
            recyclerView.setVisibility(View.VISIBLE);
            helperText.setVisibility(View.VISIBLE);
            itemPreviewHolder.setVisibility(View.GONE);
            if (isRewarded) {
                spinsRemaining--;
                if (spinsRemaining <= 0)
                    finish();
            }
            findViewById(R.id.reward_video_upgrade_btn).setVisibility(View.VISIBLE);
            casePreviewIV.setVisibility(View.VISIBLE);
            stashPressed = false;
        } else if (sellPressed) {
            sellItem();
            sellPressed = false;
        }
    }



    @Override
    public void onRewardedVideoLoaded(boolean isAdmob) {
        if(!upgraded)
            findViewById(R.id.reward_video_upgrade_btn).setVisibility(View.VISIBLE);
    }

    @Override
    public void onRewardedVideoFailedToLoad(String location) {
    }

    @Override
    public void onRewardedVideoClosed(String location, boolean completed) {
        System.out.println("REWARDED VIDEO FINISHED: " + completed);
        if (completed) {
            // A completed reward replaces the result, in the inventory too, with a random
            // higher-rarity item, reprices it with getPrice and rolls quality again.
            Constants.getInstance().inventoryWeapons.remove(mWeaponDetails);
            mWeaponDetails = pictureSpinner.getRandomHigher(mWeaponDetails.getRarity());
            Constants.getInstance().inventoryWeapons.add(mWeaponDetails);
            price = getPrice(this, mWeaponDetails.getRarity(), mWeaponDetails.getIndex(), mWeaponDetails.getCasePrice());
            mWeaponDetails.setPrice(price);
            // Unlike a spin, this rolls quality in every template, using the same cumulative walk
            // as onSpinFinished.
            int qualityNo = random.nextInt(100);
            int quality = 5;
            int sum = 0;
            for (int i = 0; i < Constants.getInstance().dropRatesQualities.length; i++) {
                sum += Constants.getInstance().dropRatesQualities[i];
                if (qualityNo <= sum) {
                    quality = Constants.getInstance().dropRatesQualities.length - i;
                    break;
                }
            }
            // As in a spin, each quality step above the first lowers the price by 5%.
            price = price - (float) (price * 0.2 * 0.25 * (quality - 1));
            mWeaponDetails.setPrice(price);
            mWeaponDetails.setQuality(quality);
            setupPreview(mWeaponDetails);
            // Hiding the button and setting upgraded allow only one upgrade per result.
            findViewById(R.id.reward_video_upgrade_btn).setVisibility(View.GONE);
            upgraded = true;
        }
        else
            upgraded = false;
        casePreviewIV.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRewardedVideoEnds(String location, boolean completed) {
        // Routes the end event through the same handling as a close.
        onRewardedVideoClosed(location, completed);
    }

    @Override
    public void onNativeLoaded(UnifiedNativeAd ad) {

    }

    @Override
    public void onNativeClicked() {

    }

    @Override
    public void onAnimationFinished() {
        // The case image is hidden once its opening animation completes, leaving the spinner or
        // the result in view.
        casePreviewIV.setVisibility(View.GONE);
    }
}
