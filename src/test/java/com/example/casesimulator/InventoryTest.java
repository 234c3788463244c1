/*
 * Robolectric tests of the inventory tab. Each one saves three items and a balance of 10, then
 * opens the tab from the main screen. One test checks the texts of the laid-out grid, including
 * under each sort-spinner position. One sells an item through the popup and checks the balance,
 * the grid and the saved file. One closes the popup in three ways and checks that nothing was
 * sold.
 */
package com.example.casesimulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.casesimulator.activities.MainActivity;
import com.example.casesimulator.helpers.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class InventoryTest {

    private Player openInventory() {
        // The items are saved before the main screen starts, so the tab is built from them.
        Player.saveInventory(
                Player.item("gold_case", "rifle_cat3_rar5.png", 2, 3.5f),
                Player.item("bronze_case", "knife_cat1_rar3.png", 1, 9f),
                Player.item("jade_case", "vest_cat6_rar1.png", 4, 1.25f));
        Player.setBalance(10);
        Player player = Player.startMain();
        return player.tap(R.id.inventory_btn).idle(500);
    }

    /**
     * Collects one text view's text from each laid-out tile, in grid order.
     */
    private List<String> shown(Player player, int id) {
        RecyclerView grid = player.current().findViewById(R.id.recycler_view);
        ArrayList<String> texts = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++)
            texts.add(((TextView) grid.getChildAt(i).findViewById(id)).getText().toString());
        return texts;
    }

    @Test
    public void gridShowsTheOwnedItemsAndTheSpinnerSortsThem() {
        Player player = openInventory();
        player.screenshot("inventory");
        // In the default order, the items appear in the reverse of the order they were saved.
        assertEquals(Arrays.asList("Vest _/Worn", "Knife _/Pristine", "Rifle _/Fine"), shown(player, R.id.weapon_inventory_text));
        assertEquals(Arrays.asList("$1.25", "$9.00", "$3.50"), shown(player, R.id.inventory_price_text));

        Spinner sort = player.current().findViewById(R.id.sort_options_spinner);
        // Position 1 gives the saved order, position 2 price ascending, and position 3 price
        // descending; position 0, the default, was checked above.
        String[][] orders = {
                {"$3.50", "$9.00", "$1.25"},
                {"$1.25", "$3.50", "$9.00"},
                {"$9.00", "$3.50", "$1.25"}};
        for (int position = 1; position <= 3; position++) {
            sort.setSelection(position);
            player.idle(100);
            assertEquals(Arrays.asList(orders[position - 1]), shown(player, R.id.inventory_price_text));
        }
    }

    @Test
    public void sellingFromThePopupAddsToTheBalanceRemovesTheItemAndSaves() throws Exception {
        Player player = openInventory();
        RecyclerView grid = player.current().findViewById(R.id.recycler_view);
        // The second tile in the default order is the knife, priced $9.00.
        player.tap(grid.getChildAt(1));
        assertTrue(player.shown(R.id.sell_popup));
        assertEquals("SELL\n$9.00", player.text(R.id.sell_text_popup).getText().toString());

        player.tap(R.id.sell_btn_popup);
        assertFalse(player.shown(R.id.sell_popup));
        // 10 plus the knife's 9 makes 19. The balance label has two decimals and no dollar sign.
        assertEquals(19, Player.balance(), 0.001);
        assertEquals("19.00", player.text(R.id.balance_text).getText().toString());
        assertEquals(Arrays.asList("$1.25", "$3.50"), shown(player, R.id.inventory_price_text));
        // The sale must also be written to the inventory file: the knife is gone and the others
        // stay.
        String saved = Files.readString(Constants.getInstance().saveWeaponDetailsFile.toPath());
        assertFalse(saved.contains("knife"));
        assertTrue(saved.contains("rifle"));
    }

    @Test
    public void cancelABackgroundTapOrBackCloseThePopupWithoutSelling() {
        Player player = openInventory();
        RecyclerView grid = player.current().findViewById(R.id.recycler_view);
        // Tapping the popup's own background counts as a closer, and 0 stands for the back key.
        int[] closers = {R.id.cancel_btn_popup, R.id.sell_popup, 0};
        for (int closer : closers) {
            player.tap(grid.getChildAt(0));
            assertTrue(player.shown(R.id.sell_popup));
            if (closer == 0)
                player.back();
            else
                player.tap(closer);
            assertFalse(player.shown(R.id.sell_popup));
        }
        player.current(MainActivity.class);
        // None of the three ways sold anything: the balance is still 10 and all three items
        // remain.
        assertEquals(10, Player.balance(), 0.001);
        assertEquals(3, Constants.getInstance().inventoryWeapons.size());
    }
}
