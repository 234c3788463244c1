/*
 * Plays a session, restarts the app and checks that its state comes back from storage, with
 * in-memory values cleared before the second start. It also checks that a malformed inventory file
 * starts an empty inventory without an uncaught exception. Items are compared as path, quality and
 * price strings, since the restart creates new objects.
 */
package com.example.casesimulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.example.casesimulator.activities.CaseOpenActivity;
import com.example.casesimulator.activities.MainActivity;
import com.example.casesimulator.helpers.Constants;
import com.example.casesimulator.helpers.WeaponDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class SavedStateTest {

    /**
     * Null entries stay null, so empty profile slots take part in the comparison.
     */
    private static ArrayList<String> paths(ArrayList<WeaponDetails> items) {
        ArrayList<String> paths = new ArrayList<>();
        for (WeaponDetails item : items)
            paths.add(item == null ? null : item.path + " " + item.quality + " " + item.price);
        return paths;
    }

    @Test
    public void balanceInventoryProfileXpRankAndStreakSurviveARestart() {
        Player.setBalance(300);
        Player player = Player.startMain();
        player.tap(player.caseTile("silver case"));
        player.current(CaseOpenActivity.class);
        // The first result is stashed and the second is left with back_btn; the inventory ends
        // with one item.
        player.idle(500).openCase().tap(R.id.stash_btn);
        player.openCase().tap(R.id.back_btn);
        player.current(MainActivity.class);
        player.idle(200);

        WeaponDetails equip = Constants.getInstance().inventoryWeapons.get(0);
        player.tap(R.id.profile_btn).idle(1500);
        // Builds the slot id from the item's category, e.g. category 2 gives option_2;
        // getIdentifier returns 0 if no such id exists.
        player.tap(player.current().getResources().getIdentifier("option_" + equip.category, "id", "com.example.casesimulator"));
        player.idle(300);
        RecyclerView picker = player.current().findViewById(R.id.recycler_view);
        player.tap(picker.getChildAt(0)).idle(1200);
        // Slot option_N is profileItems index N - 1.
        assertNotNull(Constants.getInstance().profileItems.get(equip.category - 1));
        // Plays the daily reward and backs out, so the streak and isDailyPlayed have something to
        // restore.
        player.tap(R.id.cases_btn).idle(500).tap(R.id.daily_reward_btn).idle(500).back().idle(300);

        ArrayList<String> inventory = paths(Constants.getInstance().inventoryWeapons);
        ArrayList<String> profile = paths(Constants.getInstance().profileItems);
        long xp = Constants.getInstance().currentExperience;
        int rank = Constants.getInstance().currentRank;
        int day = Constants.getInstance().dayInRow;
        assertEquals(1, inventory.size());
        assertTrue(xp > 0);
        player.quit();

        // Clears XP in memory, so the value checked after the restart must be read back from
        // storage.
        Constants.getInstance().currentExperience = 0;
        player = Player.startMain();
        player.idle(200);
        // The balance was 300 before the session and must be 0 both in prefs and on the header
        // after the restart.
        assertEquals(0, Player.balance(), 0.001);
        assertEquals("0.00", player.text(R.id.balance_text).getText().toString());
        assertEquals(inventory, paths(Constants.getInstance().inventoryWeapons));
        assertEquals(profile, paths(Constants.getInstance().profileItems));
        assertEquals(xp, Constants.getInstance().currentExperience);
        assertEquals(rank, Constants.getInstance().currentRank);
        assertEquals(day, Constants.getInstance().dayInRow);
        assertTrue(Constants.getInstance().isDailyPlayed);
    }

    @Test
    public void anInventoryFileCutShortStartsAnEmptyInventory() throws Exception {
        // A CopyOnWriteArrayList, because the handler can be called from the app's background
        // threads while the test reads the list.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            File file = Player.saveInventory(Player.item("gold_case", "pistol_cat2_rar4.png", 1, 3f));
            String saved = Files.readString(file.toPath());
            // Keeps the first half of the JSON and adds "]": 80 saved characters become 40 plus
            // the bracket, which is malformed.
            Files.writeString(file.toPath(), saved.substring(0, saved.length() / 2) + "]");
            Player.startMain().idle(200);
            // No thread may have died with an uncaught exception while the cut file was loaded.
            assertEquals(List.of(), crashes);
            assertEquals(0, Constants.getInstance().inventoryWeapons.size());
        } finally {
            // Puts the previous handler back so later tests in the same JVM are not affected.
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }
}
