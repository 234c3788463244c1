/*
 * Robolectric tests of the daily feature, sharing state through the app's SharedPreferences and
 * the Constants singleton. Template 1 opens the cannon game, template 2 opens the reward cards,
 * and template 3 has no daily button. Before starting the app, the helpers write a streak into the
 * preferences in the same day numbering that Constants.loadDaily reads back. They also aim the
 * cannon by copying the game view's private positions and stepping them forward until the shot
 * would reach a crate. Tests clear the preferences between app starts, so that each start sees
 * only the streak it was given.
 */
package com.example.casesimulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.example.casesimulator.activities.CaseOpenActivity;
import com.example.casesimulator.activities.DailyGameActivity;
import com.example.casesimulator.activities.DailyRewardActivity;
import com.example.casesimulator.activities.MainActivity;
import com.example.casesimulator.customViews.DailyGameView;
import com.example.casesimulator.customViews.DailyRewardView;
import com.example.casesimulator.helpers.CaseDetails;
import com.example.casesimulator.helpers.Constants;
import com.example.casesimulator.helpers.DailyRewContainer;
import com.example.casesimulator.helpers.WeaponDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.function.IntPredicate;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class DailyTest {

    /**
     * Same day length as Constants.DAY_MILLIS, so both sides agree on day numbers.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * Saves a streak of dayInRow days whose last day of play was daysAgo days ago.
     */
    private static void playedBefore(int daysAgo, int dayInRow) {
        // daysAgo is widened to long by the multiplication with DAY, so it does not overflow.
        long then = Calendar.getInstance().getTimeInMillis() - daysAgo * DAY;
        Player.prefs().edit().putLong("daily_played_last", then).putInt("day_in_row", dayInRow)
                .putLong("day_in_row_day", (then + TimeZone.getDefault().getOffset(then)) / DAY).commit();
    }

    private static Player start(int template) {
        Player player = Player.launch();
        // The template is set after launch because setTemplateType overwrites this static field
        // from the resource value.
        Constants.templateType = template;
        player.idle(4000);
        // Checks that the 4-second wait ended on the main screen.
        player.current(MainActivity.class);
        return player;
    }

    @Test
    public void theDailyButtonShakesWhileUnplayedAndOpensEachTemplatesDaily() {
        Player player = start(1);
        View daily = player.current().findViewById(R.id.daily_reward_btn);
        assertTrue(daily.isShown());
        assertNotNull(daily.getAnimation());
        player.tap(daily);
        player.current(DailyGameActivity.class);
        // Opening the daily alone marks it played, before any shot is fired.
        assertTrue(Constants.getInstance().isDailyPlayed);
        player.back();
        player.current(MainActivity.class);
        player.idle(1000);
        assertFalse(player.shown(R.id.daily_reward_btn));
        player.quit();

        // With the preferences cleared, daily_played_last reads as 0, which falls on a day that is
        // not today, so the next start offers the daily again.
        Player.prefs().edit().clear().commit();
        player = start(2);
        player.tap(R.id.daily_reward_btn);
        player.current(DailyRewardActivity.class);
        player.quit();

        Player.prefs().edit().clear().commit();
        player = start(3);
        assertFalse(player.shown(R.id.daily_reward_btn));
    }

    // The daily game: where the cannon's shot will be when it reaches the crates' rows.

    @SuppressWarnings("unchecked")
    private static int aimed(DailyGameView view) {
        // The view's private fields are read by name; crates, their row directions, the shot and
        // the crate size all come from the live view.
        List<Point> crates = (List<Point>) Player.read(view, "drawCoordinates");
        List<Integer> rows = (List<Integer>) Player.read(view, "rowDirection");
        Rect bullet = (Rect) Player.read(view, "bulletRect");
        int size = ((List<CaseDetails>) Player.read(view, "casesDet")).get(0).bmp.getWidth();
        float ratio = (float) Player.read(view, "dpiRatio");
        int width = view.getWidth();
        // The shot's horizontal centre is the point that must fall inside a crate.
        int middle = bullet.left + (bullet.right - bullet.left) / 2;
        int[] x = new int[crates.size()];
        for (int i = 0; i < x.length; i++)
            x[i] = crates.get(i).x;
        // Each step raises the shot by 60*ratio px while every crate moves 15*ratio px. If the
        // shot reaches the top of the view with no overlap, the answer is -1, a miss.
        for (int top = bullet.top - (int) (60 * ratio); top > 0; top -= (int) (60 * ratio)) {
            for (int i = 0; i < x.length; i++) {
                // Crates alternate rows by index, so even and odd crates take the two entries of
                // rowDirection.
                x[i] += rows.get(i % 2) * (int) (15 * ratio);
                // A crate that leaves on one side re-enters past the other. For example, with
                // width 1080 and size 100, x reaching -100 jumps to 1100.
                if (x[i] <= -size)
                    x[i] = width + 20;
                else if (x[i] >= width + size)
                    x[i] = -size - 20;
                // Strict comparisons: a crate edge lying exactly on the shot's top or centre does
                // not count as a hit.
                if (crates.get(i).y < top && crates.get(i).y + size > top && x[i] < middle && x[i] + size > middle)
                    return i;
            }
        }
        return -1;
    }

    private static void fire(Player player, boolean hit) {
        // aimed gives -1 for a miss, so a hit means any index of 0 or more.
        fire(player, crate -> (crate >= 0) == hit);
    }

    private static void fire(Player player, IntPredicate target) {
        DailyGameView view = player.current().findViewById(R.id.daily_game_view);
        // Polls for up to 500 frames of 20 ms. It fires only once the shot exists, at least five
        // crates are drawn, no shot is in flight and the aim suits the target; it then waits 1.5 s
        // for the shot to land.
        for (int i = 0; i < 500; i++) {
            if (Player.read(view, "bulletRect") != null && ((List<?>) Player.read(view, "drawCoordinates")).size() >= 5
                    && !(boolean) Player.read(view, "fire") && target.test(aimed(view))) {
                player.tap(R.id.fire_btn);
                player.idle(1500);
                return;
            }
            player.idle(20);
        }
        throw new AssertionError("no shot lined up");
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aHitCaseGivesAnItemAndThreeTimesTheStreakDayWhichAcceptAdds() {
        // Day 5 draws three of its cases from the whole folder: play until a free one shows, and hit it.
        Player player = null;
        List<CaseDetails> crates = null;
        // Day 5 draws its crates from the whole folder, so the app is restarted until at least one
        // FREE crate is on screen.
        while (crates == null || crates.stream().noneMatch(crate -> crate.type == CaseDetails.FREE)) {
            if (player != null)
                player.quit();
            Player.prefs().edit().clear().commit();
            // Last played yesterday on day 4 of a streak gives dayInRow 5 at start.
            playedBefore(1, 4);
            Player.setBalance(10);
            player = start(1);
            player.tap(R.id.daily_reward_btn).idle(1500);
            crates = (List<CaseDetails>) Player.read(player.current(DailyGameActivity.class).findViewById(R.id.daily_game_view), "casesDet");
        }
        player.screenshot("daily-game");

        List<CaseDetails> shown = crates;
        fire(player, crate -> crate >= 0 && shown.get(crate).type == CaseDetails.FREE);
        player.idle(3000);
        assertTrue(player.shown(R.id.reward_popup));
        assertFalse(player.shown(R.id.daily_game_view));
        // The money is three times the streak day: 3 × 5 = 15.
        assertEquals("$15", player.text(R.id.money_reward).getText().toString());
        // The item line is a name ending in _cat and one digit, then a colon and a price with two
        // decimals.
        assertTrue(player.text(R.id.name_price_weapon_text).getText().toString().matches(".*_cat\\d: \\$\\s*\\d+\\.\\d\\d"));
        assertTrue(player.shown(R.id.play_again));
        player.screenshot("daily-reward");

        player.tap(R.id.accept_reward);
        player.current(MainActivity.class).getClass();
        player.idle(200);
        // The starting 10 plus the 15 won makes 25.
        assertEquals(25, Player.balance(), 0.001);
        assertEquals(1, Constants.getInstance().inventoryWeapons.size());
        int quality = Constants.getInstance().inventoryWeapons.get(0).quality;
        assertTrue(quality == 4 || quality == 5);
    }

    @Test
    public void aRewardIsKeptWhenThePlayAgainVideoClosesBeforeItsEnd() {
        // Yesterday on day 1 makes today day 2, so a hit is worth 3 × 2 = 6.
        playedBefore(1, 1);
        Player.setBalance(10);
        Player player = start(1);
        player.tap(R.id.daily_reward_btn).idle(1500);
        fire(player, true);
        player.idle(3000);
        assertTrue(player.shown(R.id.play_again));
        // The second argument is false, for a video closed before its end; the reward is kept
        // anyway.
        player.current(DailyGameActivity.class).onRewardedVideoClosed("rewarded", false);
        player.current(MainActivity.class);
        player.idle(200);
        // 10 plus the 6 won makes 16, and the won item is stashed.
        assertEquals(16, Player.balance(), 0.001);
        assertEquals(1, Constants.getInstance().inventoryWeapons.size());
    }

    @Test
    public void twoMissesOfferPlayAgainThroughAVideoWhichStartsANewRound() {
        Player player = start(1);
        player.tap(R.id.daily_reward_btn).idle(1500);
        fire(player, false);
        fire(player, false);
        player.idle(500);
        assertTrue(player.shown(R.id.missed_popup));
        // One round of two missed shots has been counted.
        assertEquals(1, Constants.getInstance().playedDaily);

        player.tap(R.id.play_again_missed).idle(1500);
        assertFalse(player.shown(R.id.missed_popup));
        assertTrue(player.shown(R.id.fire_btn));
        // The new round again gives two shots.
        assertEquals(2, (int) Player.read(player.current().findViewById(R.id.daily_game_view), "shotsLeft"));

        fire(player, false);
        fire(player, false);
        player.idle(500);
        player.tap(R.id.exit_missed);
        player.current(MainActivity.class);
        // After exiting, the count of rounds played is back to 0.
        assertEquals(0, Constants.getInstance().playedDaily);
    }

    // The daily reward cards.

    private static void tapCard(Player player, int card) {
        // The card's rect is relative to the view, so the view's place in the window is added to
        // find the screen point.
        DailyRewardView view = player.current().findViewById(R.id.daily_reward_view);
        Rect rect = ((Rect[]) Player.read(view, "cardsRects"))[card];
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        // A lone ACTION_DOWN at the card's centre is sent through the decor view, as a real touch
        // would arrive.
        player.current().getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now,
                MotionEvent.ACTION_DOWN, at[0] + rect.centerX(), at[1] + rect.centerY(), 0));
        // Waits 1.5 s before the caller checks what the card shows.
        player.idle(1500);
    }

    @Test
    public void aFlippedCardGivesFiveTimesTheStreakDayInCashOrAWeaponToStashOrSell() throws Exception {
        // Yesterday on day 2 gives day 3, so the cash card is worth 5 × 3 = 15.
        playedBefore(1, 2);
        Player.setBalance(1);
        Player player = start(2);
        player.tap(R.id.daily_reward_btn).idle(500);
        DailyRewardView view = player.current(DailyRewardActivity.class).findViewById(R.id.daily_reward_view);
        DailyRewContainer cards = (DailyRewContainer) Player.read(view, "dailyReward");
        // Three cards, one of them cash, leaves two weapons.
        assertEquals(2, cards.weaponsReward.size());
        // Each weapon is priced by its case's place among all cases.
        List<String> listing = Arrays.asList(view.getContext().getAssets().list("cases"));
        for (WeaponDetails weapon : cards.weaponsReward) {
            // The fifth part of the weapon's path names its case. The matching file in
            // assets/cases starts with that name and an underscore.
            String file = listing.stream().filter(name -> name.startsWith(weapon.path.split("/")[4] + "_")).findFirst().get();
            // The number between the file's last underscore and .png is passed as the wear.
            int wear = Integer.parseInt(file.substring(file.lastIndexOf("_") + 1, file.indexOf(".png")));
            assertEquals(CaseOpenActivity.getPrice(view.getContext(), weapon.rarity, listing.indexOf(file), wear), weapon.price, 0.0001);
        }

        tapCard(player, cards.cashPosition);
        // The starting 1 plus 15 in cash makes 16.
        assertEquals(16, Player.balance(), 0.001);
        assertTrue(player.shown(R.id.reward_text_view));
        assertFalse(player.shown(R.id.stash_item_button));
        player.screenshot("daily-cards-cash");
        // No other card of this deal turns while the reward shows.
        tapCard(player, cards.cashPosition == 0 ? 1 : 0);
        // The card keeps only the cash reward, so no item image appears.
        assertFalse(player.shown(R.id.reward_image_view));
        assertEquals(16, Player.balance(), 0.001);

        // Open again deals a new set through a video.
        player.tap(R.id.open_again_button).idle(500);
        view = player.current(DailyRewardActivity.class).findViewById(R.id.daily_reward_view);
        cards = (DailyRewContainer) Player.read(view, "dailyReward");
        // The first card that is not the cash card must hold a weapon.
        int weaponCard = cards.cashPosition == 0 ? 1 : 0;
        tapCard(player, weaponCard);
        assertTrue(player.shown(R.id.reward_image_view));
        assertTrue(player.shown(R.id.stash_item_button));
        // weaponsReward skips the cash card. A card after the cash position therefore sits one
        // index lower: with cash at 0, card 1 is weaponsReward[0].
        float price = cards.weaponsReward.get(weaponCard < cards.cashPosition ? weaponCard : weaponCard - 1).price;
        player.screenshot("daily-cards-weapon");
        player.tap(R.id.sell_button);
        player.current(MainActivity.class);
        // Selling adds the item's price to the 16 already held.
        assertEquals(16 + price, Player.balance(), 0.001);
    }

    // The streak.

    @Test
    public void theStreakCountsDaysInARowUpToFiveAndFallsBackAfterAMissedDay() {
        // Yesterday on day 1 gives 2, yesterday on day 5 stays capped at 5, and two days ago
        // breaks the streak back to 1.
        int[][] cases = {
                // days since last play, streak then, streak now
                {1, 1, 2}, {1, 5, 5}, {2, 3, 1}};
        for (int[] c : cases) {
            Player.prefs().edit().clear().commit();
            playedBefore(c[0], c[1]);
            Player player = start(1);
            assertEquals(c[2], Constants.getInstance().dayInRow);
            // The last play was not today, so the daily is still open.
            assertFalse(Constants.getInstance().isDailyPlayed);
            player.quit();
        }

        // Used up once opened; a restart the same day changes neither.
        Player player = start(1);
        player.tap(R.id.daily_reward_btn);
        player.quit();
        player = start(1);
        // On a second start the same day, the stored streak day equals today, so the saved 1 is
        // read back unchanged.
        assertEquals(1, Constants.getInstance().dayInRow);
        // daily_played_last now falls on today, so the day counts as played.
        assertTrue(Constants.getInstance().isDailyPlayed);
        assertFalse(player.shown(R.id.daily_reward_btn));
    }
}
