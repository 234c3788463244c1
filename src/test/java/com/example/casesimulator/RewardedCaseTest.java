/*
 * Changes tabs until the main screen offers a rewarded case, then checks the offer's countdown and
 * what watching or declining does. Watching opens CaseOpenActivity for the offered case with
 * is_rewarded set. That case opens three times without touching the balance, returns to the main
 * screen after the third stash, and leaves three items in the inventory. Declining hides the offer
 * and sets Constants.actionsToOpenReward to between 10 and 14.
 */
package com.example.casesimulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.example.casesimulator.activities.CaseOpenActivity;
import com.example.casesimulator.activities.MainActivity;
import com.example.casesimulator.helpers.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class RewardedCaseTest {

    /**
     * Switches tabs until the cases tab has been left often enough, then waits for its check.
     */
    private Player waitForOffer() {
        Player player = Player.startMain();
        // Capped at 20 rounds, so an offer that never shows ends the loop and the caller's
        // assertion fails.
        for (int i = 0; i < 20 && !player.shown(R.id.reward_holder); i++) {
            // Once the counter reaches 0, the loop only waits, giving the app's check time to show
            // the offer.
            if (Constants.getInstance().actionsToOpenReward > 0)
                player.tap(R.id.inventory_btn).idle(400).tap(R.id.cases_btn);
            player.idle(400);
        }
        return player;
    }

    @Test
    public void enoughTabSwitchesOfferARewardedCaseThatOpensFreeForThreeResults() {
        Player player = waitForOffer();
        assertTrue(player.shown(R.id.reward_holder));
        String timer = player.text(R.id.timer_text).getText().toString();
        // The countdown reads 21s or 20s when first seen.
        assertTrue(timer.matches("(21|20)s"));
        player.idle(1000);
        // A second later the text must differ, so the countdown is running.
        assertNotEquals(timer, player.text(R.id.timer_text).getText().toString());
        String offered = player.text(R.id.case_name_text).getText().toString();
        player.screenshot("rewarded-offer");

        player.tap(R.id.watch_video_btn);
        CaseOpenActivity open = player.current(CaseOpenActivity.class);
        assertTrue(open.getIntent().getBooleanExtra("is_rewarded", false));
        // The extra is the label lower-cased with spaces turned into underscores, so "Silver Case"
        // gives "silver_case".
        assertEquals(offered.toLowerCase().replace(" ", "_"), open.getIntent().getStringExtra("case_name"));
        player.idle(500);

        for (int result = 1; result <= 3; result++) {
            player.openCase();
            assertTrue(player.shown(R.id.item_preview_holder));
            // The balance was never set and balance() defaults to 0, so opening the rewarded case
            // must not charge or credit it.
            assertEquals(0, Player.balance(), 0.001);
            player.tap(R.id.stash_btn);
            // The first two stashes stay on the case screen; the third finishes it.
            assertEquals(result < 3, player.current() instanceof CaseOpenActivity);
        }
        player.current(MainActivity.class);
        player.idle(200);
        assertEquals(3, Constants.getInstance().inventoryWeapons.size());
    }

    @Test
    public void decliningHidesTheOfferAndPutsTheNextOneFurtherOff() {
        Player player = waitForOffer();
        player.tap(R.id.decline_reward);
        assertFalse(player.shown(R.id.reward_holder));
        int actions = Constants.getInstance().actionsToOpenReward;
        // Declining sets the counter to a value from 10 to 14.
        assertTrue(actions >= 10 && actions <= 14);
    }
}
