package com.example.casesimulator.helpers;

import android.content.Context;

import java.util.ArrayList;
import java.util.Random;

/**
 * The rarities of a case's items, index for index, with the random pickers over them. Each rarity
 * step makes an item rarer: half as likely for a plain pick, less so for a rewarded case or a
 * better daily level.
 */
public class RandomGetterArrayList extends ArrayList<Integer> {

    /**
     * Length of the spinner's run, the longest time left that getRandom is given.
     */
    private static final long SPIN_MILLIS = 8000;
    private static final double[] DAILY_STEPS = {2.0, 1.6, 1.3};

    private final Random random = new Random();

    public RandomGetterArrayList(ArrayList<WeaponDetails> items, Context context) {
        for (WeaponDetails item : items)
            add(item.rarity);
    }

    /**
     * File names end in "_rar<R>.png", one digit.
     */
    public RandomGetterArrayList(String[] fileNames, Context context) {
        for (String name : fileNames)
            add(Integer.valueOf(name.substring(name.lastIndexOf("_rar") + 4, name.lastIndexOf("_rar") + 5)));
    }

    /**
     * millisLeft is the time left of the spin: while much of it is left the strip only flies by
     * and the odds are flatter, at its end they are the case's own.
     */
    public int getRandom(boolean rewarded, long millisLeft) {
        double spinLeft = Math.min(Math.max(millisLeft, 0), SPIN_MILLIS) / (double) SPIN_MILLIS;
        return pick(rewarded ? 1.5 : 2.0, 1 - spinLeft / 2);
    }

    /**
     * level 0 to 2, each better than the one before.
     */
    public int getRandomDaily(int level) {
        return pick(DAILY_STEPS[level], 1);
    }

    public boolean getIfBetterExist(int rarity) {
        for (int r : this)
            if (r > rarity)
                return true;
        return false;
    }

    /**
     * Any item above the rarity, each alike; -1 when there is none.
     */
    public int getRandomBetterItem(int rarity) {
        ArrayList<Integer> better = new ArrayList<>();
        for (int i = 0; i < size(); i++)
            if (get(i) > rarity)
                better.add(i);
        return better.isEmpty() ? -1 : better.get(random.nextInt(better.size()));
    }

    private int pick(double step, double exponentShare) {
        double[] weights = new double[size()];
        double total = 0;
        for (int i = 0; i < size(); i++) {
            weights[i] = Math.pow(step, -(get(i) - 1) * exponentShare);
            total += weights[i];
        }
        double roll = random.nextDouble() * total;
        for (int i = 0; i < size(); i++) {
            roll -= weights[i];
            if (roll < 0)
                return i;
        }
        return size() - 1;
    }
}
