package com.example.casesimulator.helpers;

import java.util.ArrayList;

/**
 * The three daily reward cards: the cash card's position and amount, and the weapons on the others
 * in card order.
 */
public class DailyRewContainer {
    public int cashPosition;
    public int cashReward;
    public ArrayList<WeaponDetails> weaponsReward = new ArrayList<>();

    /**
     * The cash grows with the streak: 5 per day in a row, as the coins_win_ art shows.
     */
    public void addCash(int dayInRow, int position) {
        cashPosition = position;
        cashReward = 5 * dayInRow;
    }

    public void addWeapon(WeaponDetails weapon) {
        weaponsReward.add(weapon);
    }
}
