/*
 * Samples RandomGetterArrayList 40000 times per case and compares how often each index comes up.
 * Plain JUnit, no Robolectric. The file names give rarities 1 to 4 at indices 0 to 3, and each
 * test checks one way the odds shift: plain against rewarded or a second argument of 8000, daily
 * level, and picking only a higher rarity.
 */
package com.example.casesimulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.example.casesimulator.helpers.RandomGetterArrayList;

import org.junit.Test;

import java.util.function.IntSupplier;

public class RandomPickersTest {

    /**
     * The second constructor argument is null.
     */
    private final RandomGetterArrayList items = new RandomGetterArrayList(new String[]{
            "knife_cat1_rar1.png", "pistol_cat2_rar2.png", "rifle_cat3_rar3.png", "vest_cat6_rar4.png"}, null);

    /**
     * How often each item comes up in 40000 picks, as shares.
     */
    private static double[] shares(IntSupplier pick) {
        double[] shares = new double[4];
        // Each pick adds 1/40000, so the shares sum to about 1; an index outside 0 to 3, such as
        // -1, throws out of the array.
        for (int i = 0; i < 40000; i++)
            shares[pick.getAsInt()] += 1 / 40000.0;
        return shares;
    }

    @Test
    public void rarerItemsComeUpLessAndARewardedCaseOrAnEarlySpinGivesThemMore() {
        double[] plain = shares(() -> items.getRandom(false, 0));
        // Each rarity step halves the odds: 8, 4, 2 and 1 fifteenths.
        assertEquals(8 / 15.0, plain[0], 0.02);
        // The rarest item comes up about 0.067 of the time, within 0.01.
        assertEquals(1 / 15.0, plain[3], 0.01);

        double[] rewarded = shares(() -> items.getRandom(true, 0));
        double[] spinStart = shares(() -> items.getRandom(false, 8000));
        // A margin of 0.03 over about 0.067 means the rarest item must come up roughly half again
        // as often.
        assertTrue(rewarded[3] > plain[3] + 0.03);
        assertTrue(spinStart[3] > plain[3] + 0.03);
        // Even when rewarded, rarer items must still be less common, in strict order.
        assertTrue(rewarded[0] > rewarded[1] && rewarded[1] > rewarded[2] && rewarded[2] > rewarded[3]);
    }

    @Test
    public void higherDailyLevelsGiveBetterOdds() {
        double last = 0;
        for (int level = 0; level <= 2; level++) {
            final int l = level;
            double rare = shares(() -> items.getRandomDaily(l))[3];
            // Each level from 0 to 2 must give the rarest item a strictly larger share than the
            // level before.
            assertTrue(rare > last);
            last = rare;
        }
    }

    @Test
    public void aBetterItemIsAlwaysOfHigherRarityAndNoneAboveTheTop() {
        assertTrue(items.getIfBetterExist(3));
        assertFalse(items.getIfBetterExist(4));
        assertEquals(-1, items.getRandomBetterItem(4));
        double[] better = shares(() -> items.getRandomBetterItem(2));
        // For 2, only indices 2 and 3 come up, and about evenly.
        assertEquals(0, better[0] + better[1], 0);
        assertEquals(0.5, better[2], 0.02);
    }
}
