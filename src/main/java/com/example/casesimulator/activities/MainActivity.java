/*
 * Hosts the bottom tab bar and swaps one of four fragments into a single container, highlighting
 * the tapped tab and sliding left or right depending on the order of the tab constants. On every
 * resume it first applies pending rank-ups from the shared experience counters. It then shows the
 * XP, rank image and balance, and reloads the saved inventory and profile slots from JSON files on
 * background threads into the Constants singleton. onPause writes the experience counters back to
 * shared preferences. The price, drop-rate and quality-name tables are loaded into the same
 * singleton once, in onCreate.
 */
package com.example.casesimulator.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.example.casesimulator.R;
import com.example.casesimulator.fragments.CasesFragment;
import com.example.casesimulator.fragments.InventoryFragment;
import com.example.casesimulator.fragments.MenuFragment;
import com.example.casesimulator.fragments.ProfileFragment;
import com.example.casesimulator.fragments.ProfileTeamFragment;
import com.example.casesimulator.helpers.Constants;
import com.example.casesimulator.helpers.WeaponDetails;
import com.example.casesimulator.managers.NajTimAdManager;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class MainActivity extends FragmentActivity implements CasesFragment.OnFragmentInteractionListener, InventoryFragment.OnFragmentInteractionListener, MenuFragment.OnFragmentInteractionListener, View.OnClickListener, NajTimAdManager.AdManagerListener, ProfileFragment.OnFragmentInteractionListener, ProfileTeamFragment.OnFragmentInteractionListener {
    ConnectivityManager connectivityManager;

    /**
     * Tab identifiers ordered by position from the menu end (-4) to the cases end (-1); onClick
     * compares them with active to choose the slide direction.
     */
    private static final int MENU_SELECTED = -4;
    private static final int PROFILE_SELECTED = -3;
    private static final int INVENTORY_SELECTED = -2;
    private static final int CASES_SELECTED = -1;
    /**
     * Last tab opened through onClick; it starts at 0, which is greater than every tab constant,
     * so the first inventory or profile tap slides from the right.
     */
    private int active;

    private ImageView casesBtn;
    private ImageView inventoryBtn;
    private ImageView menuBtn;
    private ImageView profileBtn;

    private TextView xpTextView;
    private RoundCornerProgressBar xpProgress;
    private ImageView currentRankImageView;

    /**
     * Preferences file that onPause writes the experience counters to; onResume opens the same
     * file by name to read the balance.
     */
    SharedPreferences sharedPreferences;

    FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /*
          Nacitanie Reklam
         */
        new NajTimAdManager(this, false);

        setContentView(R.layout.activity_main);

        // Runs after setContentView so the font override can walk the inflated view tree.
        Constants.getInstance().overrideFonts(this, findViewById(android.R.id.content));

        // The manager is created just above, but getInstance is still checked for null before
        // registering this activity for its callbacks.
        if (NajTimAdManager.getInstance() != null)
            NajTimAdManager.getInstance().setAdManagerListener(this);

        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.
                setCustomAnimations(R.anim.left_enter_fragment_anim,
                        R.anim.left_exit_fragment_anim);
        // The tag lets onClick find this fragment and skip replacing it while it is visible.
        fragmentTransaction.add(R.id.fragment_container,
                CasesFragment.newInstance(),
                "CASES_FRAGMENT");
        fragmentTransaction.commit();

        casesBtn = findViewById(R.id.cases_btn);
        inventoryBtn = findViewById(R.id.inventory_btn);
        menuBtn = findViewById(R.id.menu_btn);
        profileBtn = findViewById(R.id.profile_btn);

        casesBtn.setOnClickListener(this);
        inventoryBtn.setOnClickListener(this);
        menuBtn.setOnClickListener(this);
        profileBtn.setOnClickListener(this);

        sharedPreferences = getSharedPreferences("shared_pref", Context.MODE_PRIVATE);

        // Highlights the cases tab to match the fragment added above; the four button fields must
        // be assigned before this call.
        selectBtn(CASES_SELECTED);

        // Fills the tables off the main thread; each price string is parsed with Float.valueOf
        // into the slot with the same index, so the float array lines up one-to-one with the
        // resource array.
        AsyncTask.execute(() -> {
            String[] itemsBasePriceStr = getResources().getStringArray(R.array.items_base_price);
            Constants.getInstance().itemsBasePrice = new float[itemsBasePriceStr.length];
            int i = 0;
            for (String itemBasePriceStr : itemsBasePriceStr) {
                Constants.getInstance().itemsBasePrice[i] = Float.valueOf(itemBasePriceStr);
                i++;
            }

            Constants.getInstance().dropRatesQualities = getResources().getIntArray(R.array.drop_rates_quality);
            Constants.getInstance().qualitiesNames = getResources().getStringArray(R.array.quality_names);
        });
    }

    /**
     * Applies any pending rank-ups before reading the counters, so the text, progress bar and
     * image all reflect the same rank.
     */
    private void updateXp() {
        updateRank();

        // The views are looked up again on every call rather than cached from onCreate.
        xpTextView = findViewById(R.id.rank_points_text);
        xpProgress = findViewById(R.id.rank_progress);

        xpTextView.setText(Constants.getInstance().formatXpText());
        xpProgress.setProgress(Constants.getInstance().getXpProgress());

        currentRankImageView = findViewById(R.id.rank_image);

        // Each rank image covers five ranks and is capped at the eighteenth: rank 12 gives 12 / 5
        // + 1 = 3, so rank_3; rank 90 gives 19, so rank_18. The drawable is resolved by that name
        // at runtime.
        int rankIsJustToDisplay = Constants.getInstance().currentRank / 5 + 1;
        String rankName;
        if (rankIsJustToDisplay <= 18)
            rankName = "rank_" + rankIsJustToDisplay;
        else
            rankName = "rank_18";
        currentRankImageView.setImageDrawable(ContextCompat.getDrawable(this, getResources().getIdentifier(rankName, "drawable", getPackageName())));
    }

    /**
     * Promotes one rank per pass while experience reaches the threshold, carrying the excess over
     * and recursing until it falls short. The new threshold is 2.4 times the old one, truncated to
     * a multiple of 100, minus the old one. Example: threshold 1000 and 2500 XP give rank +1,
     * threshold 2400 - 1000 = 1400 and 1500 XP left. The next pass gives rank +1, threshold 3300 -
     * 1400 = 1900 and 100 XP left, and then it stops.
     */
    private void updateRank() {
        if (Constants.getInstance().currentExperience >= Constants.getInstance().experienceToNextLvl) {
            Constants.getInstance().currentRank += 1;
            long xpToSubstract = Constants.getInstance().experienceToNextLvl;
            Constants.getInstance().experienceToNextLvl = (long) (Constants.getInstance().experienceToNextLvl * 2.4f) / 100 * 100 - Constants.getInstance().experienceToNextLvl;
            Constants.getInstance().currentExperience = Constants.getInstance().currentExperience - xpToSubstract;
            updateRank();
        }
    }

    /**
     * Clears all four tab backgrounds, then colours only the requested one; any unknown value
     * falls through to the cases tab.
     */
    private void selectBtn(int btn) {
        deselectButtons();
        switch (btn) {
            case INVENTORY_SELECTED:
                inventoryBtn.setBackgroundColor(ContextCompat.getColor(this, R.color.select_btn_color));
                break;
            case PROFILE_SELECTED:
                profileBtn.setBackgroundColor(ContextCompat.getColor(this, R.color.select_btn_color));
                break;
            case MENU_SELECTED:
                menuBtn.setBackgroundColor(ContextCompat.getColor(this, R.color.select_btn_color));
                break;
            case CASES_SELECTED:
            default:
                casesBtn.setBackgroundColor(ContextCompat.getColor(this, R.color.select_btn_color));
                break;
        }
    }

    private void deselectButtons() {
        casesBtn.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent_color));
        inventoryBtn.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent_color));
        menuBtn.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent_color));
        profileBtn.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent_color));
    }

    @Override
    protected void onResume() {
        super.onResume();

        /*
        Nacitanie XP
         */
        updateXp();

        /*
        Nacitanie stavu penazenky
         */
        SharedPreferences sharedPreferences = getSharedPreferences("shared_pref", Context.MODE_PRIVATE);
        // A missing balance shows as 0.
        float currentBalance = sharedPreferences.getFloat("balance_key", 0);
        TextView balanceTextView = findViewById(R.id.balance_text);
        balanceTextView.setText(String.format(Constants.balanceTextFormat, currentBalance));

        /*
          Nacitanie ulozenych veci z inventara
         */
        Constants.getInstance().inventoryWeapons = new ArrayList<>();
        // The list was replaced with an empty one just before this task starts. Until parsing
        // finishes, readers therefore see no items rather than the previous ones, and if the read
        // fails the empty list remains.
        AsyncTask.execute(() -> {
            try (FileInputStream fileInputStream = new FileInputStream(Constants.getInstance().saveWeaponDetailsFile)) {
                // Consumes the first byte; the buffer below is sized to the whole file, so the
                // remaining bytes fill all but its last slot, which stays zero.
                fileInputStream.read();
                Gson gson = new Gson();

                byte[] bytes = new byte[(int) Constants.getInstance().saveWeaponDetailsFile.length()];
                fileInputStream.read(bytes);
                Type weaponListType = new TypeToken<ArrayList<WeaponDetails>>() {
                }.getType();
                String json = new String(bytes, StandardCharsets.UTF_8);
                // Restores the opening bracket when the text does not start with one, as when the
                // single-byte read above consumed it.
                if (!json.startsWith("["))
                    json = "[" + json;
                // Cuts the text after the last closing bracket, dropping the trailing zero byte.
                // With no bracket, lastIndexOf gives -1 and the text becomes empty; Gson then
                // returns null, which the next check replaces with an empty list.
                String lastPart = json.substring(0, json.lastIndexOf("]") + 1);
                Constants.getInstance().inventoryWeapons = gson.fromJson(lastPart, weaponListType);
                if (Constants.getInstance().inventoryWeapons == null)
                    Constants.getInstance().inventoryWeapons = new ArrayList<>();
            } catch (IOException | JsonParseException e) {
                // A missing or broken file leaves the inventory empty.
                e.printStackTrace();
            } finally {
                // Walks backwards so removing a null entry does not shift indexes still to be
                // visited; it also runs after a failed read, over the empty list.
                for (int i = Constants.getInstance().inventoryWeapons.size() - 1; i >= 0; i--)
                    if (Constants.getInstance().inventoryWeapons.get(i) == null)
                        Constants.getInstance().inventoryWeapons.remove(i);
            }
        });

        /*
          Nacitanie profilu
         */
        AsyncTask.execute(() -> {
            // Same file format as the inventory file. If opening, reading or parsing fails,
            // profileItems keeps its previous contents, because it is replaced only after the
            // read.
            try (FileInputStream fileInputStream = new FileInputStream(Constants.getInstance().saveWeaponProfileInventoryFile)) {
                // Same first-byte skip, bracket repair and trimming as the inventory load above.
                fileInputStream.read();

                Gson gson = new Gson();

                byte[] bytes = new byte[(int) Constants.getInstance().saveWeaponProfileInventoryFile.length()];
                fileInputStream.read(bytes);
                Type weaponListType = new TypeToken<ArrayList<WeaponDetails>>() {
                }.getType();
                String json = new String(bytes, StandardCharsets.UTF_8);
                if (!json.startsWith("["))
                    json = "[" + json;
                String lastPart = json.substring(0, json.lastIndexOf("]") + 1);
                ArrayList<WeaponDetails> savedSlots = gson.fromJson(lastPart, weaponListType);
                Constants.getInstance().profileItems = new ArrayList<WeaponDetails>();

                // Builds one empty slot for each of the eight profile options not named in
                // profile_options_exclude; with two excluded names that is six null slots.
                for (int i = 0; i < 8 - getResources().getStringArray(R.array.profile_options_exclude).length; i++)
                    Constants.getInstance().profileItems.add(null);

                // A saved item is kept only in the slot whose index equals its category minus one.
                // An item at index 0 with category 1 fills slot 0, while one at index 2 with
                // category 5 is skipped and that slot stays null.
                if (savedSlots != null && savedSlots.size() > 0)
                    for (int i = 0; i < savedSlots.size(); i++)
                        if (savedSlots.get(i) != null)
                            if (savedSlots.get(i).category == i + 1)
                                Constants.getInstance().profileItems.set(i, savedSlots.get(i));

            } catch (IOException | JsonParseException e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the counters that updateRank may have changed; apply writes to disk in the
        // background, so pausing does not wait on it.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("current_xp_key", Constants.getInstance().currentExperience);
        editor.putLong("to_next_lvl_xp_key", Constants.getInstance().experienceToNextLvl);
        editor.putInt("current_rank_key", Constants.getInstance().currentRank);
        editor.apply();
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public void onClick(View view) {
        // Each branch rebuilds its fragment only when the tagged one is missing or hidden, so
        // tapping the tab already shown does nothing.
        switch (view.getId()) {
            case R.id.cases_btn:
                {
                    CasesFragment mCasesFragment = (CasesFragment) fragmentManager.findFragmentByTag("CASES_FRAGMENT");
                    if (mCasesFragment == null || !mCasesFragment.isVisible()) {
                        selectBtn(CASES_SELECTED);
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.
                                setCustomAnimations(R.anim.left_enter_fragment_anim,
                                        R.anim.left_exit_fragment_anim);
                        // Cases sits at one end of the bar, so it always enters with the left
                        // animation; menu, at the other end, always uses the right one.
                        fragmentTransaction.replace(R.id.fragment_container,
                                new CasesFragment(),
                                "CASES_FRAGMENT");
                        fragmentTransaction.commit();

                        active = CASES_SELECTED;
                    }
                }
                break;
            case R.id.inventory_btn:
                {
                    InventoryFragment mInventoryFragment = (InventoryFragment) fragmentManager.findFragmentByTag("INVENTORY_FRAGMENT");
                    if (mInventoryFragment == null || !mInventoryFragment.isVisible()) {
                        selectBtn(INVENTORY_SELECTED);
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        // Menu and profile have lower constants than inventory, so leaving them
                        // slides left; leaving cases, or a first tap with active still 0, slides
                        // right.
                        if (active < INVENTORY_SELECTED)
                            fragmentTransaction.
                                    setCustomAnimations(R.anim.left_enter_fragment_anim,
                                            R.anim.left_exit_fragment_anim);
                        else
                            fragmentTransaction.
                                    setCustomAnimations(R.anim.right_enter_fragment_anim,
                                            R.anim.right_exit_fragment_anim);
                        fragmentTransaction.replace(R.id.fragment_container,
                                new InventoryFragment(),
                                "INVENTORY_FRAGMENT");
                        fragmentTransaction.commit();

                        active = INVENTORY_SELECTED;
                    }
                }
                break;
            case R.id.menu_btn:
                {
                    MenuFragment mMenuFragment = (MenuFragment) fragmentManager.findFragmentByTag("MENU_FRAGMENT");
                    if (mMenuFragment == null || !mMenuFragment.isVisible()) {
                        selectBtn(MENU_SELECTED);
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.
                                setCustomAnimations(R.anim.right_enter_fragment_anim,
                                        R.anim.right_exit_fragment_anim);
                        fragmentTransaction.replace(R.id.fragment_container,
                                new MenuFragment(),
                                "MENU_FRAGMENT");
                        fragmentTransaction.commit();

                        active = MENU_SELECTED;
                    }
                }
                break;
            case R.id.profile_btn:
                {
                    Fragment mProfileFragment = fragmentManager.findFragmentByTag("PROFILE_FRAGMENT");
                    if (mProfileFragment == null || !mProfileFragment.isVisible()) {
                        selectBtn(PROFILE_SELECTED);
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        // Only menu is lower than profile, so leaving it slides left; leaving
                        // inventory or cases, or a first tap, slides right.
                        if (active < PROFILE_SELECTED)
                            fragmentTransaction.
                                    setCustomAnimations(R.anim.left_enter_fragment_anim,
                                            R.anim.left_exit_fragment_anim);
                        else
                            fragmentTransaction.
                                    setCustomAnimations(R.anim.right_enter_fragment_anim,
                                            R.anim.right_exit_fragment_anim);
                        // Both profile variants share one tag, so the visibility check above works
                        // for whichever one is shown.
                        if (Constants.templateType == 2)
                            fragmentTransaction.replace(R.id.fragment_container,
                                    new ProfileTeamFragment(),
                                    "PROFILE_FRAGMENT");
                        else
                            fragmentTransaction.replace(R.id.fragment_container,
                                    new ProfileFragment(),
                                    "PROFILE_FRAGMENT");
                        fragmentTransaction.commit();

                        active = PROFILE_SELECTED;
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onNativeLoaded(UnifiedNativeAd nativeAd) {

    }

    @Override
    public void onInterstitialShow(String placement) {

    }

    @Override
    public void onInterstitialClose(String placement) {

    }

    @Override
    public void onRewardedVideoLoaded(boolean isLoaded) {
        System.out.println("REWARD VIDEO LOADED");
    }

    @Override
    public void onRewardedVideoEnds(String placement, boolean type) {

    }

    @Override
    public void onRewardedVideoClosed(String placement, boolean type) {

    }

    /**
     * Logs the error text only; nothing here retries the load.
     */
    @Override
    public void onRewardedVideoFailedToLoad(String errorMsg) {
        System.out.println("REWARD VIDEO FAILED TO LOAD: " + errorMsg);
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
