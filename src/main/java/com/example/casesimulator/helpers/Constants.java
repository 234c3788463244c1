package com.example.casesimulator.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.casesimulator.R;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

/**
 * The game's shared state. The start loads it: setTemplateType reads the template and the saved
 * state, setupMaxRarity the rarity tables.
 */
public class Constants {

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
    private static final int MAX_DAY_IN_ROW = 5;
    private static Constants instance;

    public static int templateType = 1;
    public static String balanceTextFormat = "%.2f";

    public Typeface mFont1 = Typeface.DEFAULT_BOLD;

    public float[] itemsBasePrice;
    public int[] dropRatesQualities;
    public String[] qualitiesNames;

    public ArrayList<WeaponDetails> inventoryWeapons = new ArrayList<>();
    /**
     * One entry per profile slot, null while the slot is empty.
     */
    public ArrayList<WeaponDetails> profileItems = new ArrayList<>();
    public File saveWeaponDetailsFile;
    public File saveWeaponProfileInventoryFile;

    public long currentExperience;
    public long experienceToNextLvl = 1000;
    public int currentRank;

    /**
     * rar_1 to rar_N; entry rarity - 1 is that rarity's background.
     */
    public ArrayList<Integer> rarityImagesIds = new ArrayList<>();
    /**
     * Per profile slot, the highest rarity of its category in the cases, null where it has none.
     */
    public ArrayList<Integer> maxItemRarity;

    public boolean isDailyPlayed;
    public int dayInRow = 1;
    public int playedDaily;
    /**
     * Pauses of the cases tab left before it offers a rewarded case.
     */
    public int actionsToOpenReward;

    public static synchronized Constants getInstance() {
        if (instance == null)
            instance = new Constants();
        return instance;
    }

    public void setTemplateType(Context context) {
        templateType = context.getResources().getInteger(R.integer.template_type);

        SharedPreferences prefs = context.getSharedPreferences("shared_pref", Context.MODE_PRIVATE);
        saveWeaponDetailsFile = new File(context.getFilesDir(), "inventory.json");
        saveWeaponProfileInventoryFile = new File(context.getFilesDir(), "profile.json");
        int slots = 8 - context.getResources().getStringArray(R.array.profile_options_exclude).length;
        profileItems = new ArrayList<>(Collections.nCopies(slots, (WeaponDetails) null));

        currentExperience = prefs.getLong("current_xp_key", 0);
        experienceToNextLvl = prefs.getLong("to_next_lvl_xp_key", 1000);
        currentRank = prefs.getInt("current_rank_key", 0);

        loadDaily(prefs);
        playedDaily = 0;
        actionsToOpenReward = new Random().nextInt(5) + 2;
    }

    /**
     * dayInRow is worked out once a day and kept with that day: one more than the day before when
     * the daily was played then, up to 5, else 1.
     */
    private void loadDaily(SharedPreferences prefs) {
        long today = dayOf(Calendar.getInstance().getTimeInMillis());
        long lastPlayed = dayOf(prefs.getLong("daily_played_last", 0));
        long streakDay = prefs.getLong("day_in_row_day", 0);
        isDailyPlayed = lastPlayed == today;
        if (streakDay == today) {
            dayInRow = prefs.getInt("day_in_row", 1);
        } else {
            boolean inRow = lastPlayed == today - 1 && lastPlayed == streakDay;
            dayInRow = inRow ? Math.min(prefs.getInt("day_in_row", 1) + 1, MAX_DAY_IN_ROW) : 1;
            prefs.edit().putInt("day_in_row", dayInRow).putLong("day_in_row_day", today).apply();
        }
    }

    private static long dayOf(long millis) {
        return (millis + TimeZone.getDefault().getOffset(millis)) / DAY_MILLIS;
    }

    /**
     * Today's daily game is over: the day stays used up and the next game starts with no plays.
     */
    public void finishDaily(Context context) {
        playedDaily = 0;
        onHitReward(context);
    }

    /**
     * A hit wins today's daily reward, so the day counts as played even if the app closes now.
     */
    public static void onHitReward(Context context) {
        getInstance().isDailyPlayed = true;
        context.getSharedPreferences("shared_pref", Context.MODE_PRIVATE).edit()
                .putLong("daily_played_last", Calendar.getInstance().getTimeInMillis()).apply();
    }

    public void overrideFonts(Context context, View view) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                overrideFonts(context, ((ViewGroup) view).getChildAt(i));
        } else if (view instanceof TextView) {
            ((TextView) view).setTypeface(mFont1);
        }
    }

    public String formatXpText() {
        return String.format(Locale.US, "%d / %d XP", currentExperience, experienceToNextLvl);
    }

    public float getXpProgress() {
        return currentExperience * 100f / experienceToNextLvl;
    }

    /**
     * The inventory as a JSON array, and with true the profile slots too, nulls kept in place.
     */
    public void writeToFile(boolean withProfile) {
        Gson gson = new Gson();
        write(saveWeaponDetailsFile, gson.toJson(inventoryWeapons));
        if (withProfile)
            write(saveWeaponProfileInventoryFile, gson.toJson(profileItems));
    }

    private static void write(File file, String json) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the ids of the drawables prefix1, prefix2, … up to the first one missing.
     */
    public void listRaw(String prefix, Context context, ArrayList<Integer> ids) {
        int id;
        for (int i = 1; (id = context.getResources().getIdentifier(prefix + i, "drawable", context.getPackageName())) != 0; i++)
            ids.add(id);
    }

    public void setupMaxRarity(Context context) {
        rarityImagesIds = new ArrayList<>();
        listRaw("rar_", context, rarityImagesIds);
        maxItemRarity = new ArrayList<>(Collections.nCopies(8, (Integer) null));
        AssetManager assets = context.getAssets();
        try {
            for (String caseFile : assets.list("cases")) {
                for (String item : assets.list(caseFile.substring(0, caseFile.lastIndexOf("_")))) {
                    int rarity = Integer.parseInt(item.substring(item.lastIndexOf("_rar") + 4, item.lastIndexOf("_rar") + 5));
                    int slot = Integer.parseInt(item.substring(item.lastIndexOf("_cat") + 4, item.lastIndexOf("_cat") + 5)) - 1;
                    if (maxItemRarity.get(slot) == null || maxItemRarity.get(slot) < rarity)
                        maxItemRarity.set(slot, rarity);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
