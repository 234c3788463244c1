/*
 * Seeds a four-item inventory before launch, sets Constants.templateType to choose the profile
 * layout, and opens the profile tab. The tests then equip and remove items through the slot
 * pickers. Each change is checked in Constants.profileItems and inventoryWeapons, in the saved
 * profile file, in the power-level texts and in the drawables private to the custom views. Slot
 * option_N maps to profileItems index N - 1.
 */
package com.example.casesimulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;

import androidx.recyclerview.widget.RecyclerView;

import com.example.casesimulator.activities.MainActivity;
import com.example.casesimulator.customViews.TeamCustomView;
import com.example.casesimulator.fragments.ProfileFragment;
import com.example.casesimulator.fragments.ProfileTeamFragment;
import com.example.casesimulator.helpers.Constants;
import com.example.casesimulator.helpers.WeaponDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class ProfileTest {

    private Player openProfile(int template) {
        // Categories are 2, 2, 1 and 6, so option_2 lists the pistol and the revolver, and
        // option_1 lists only the knife.
        Player.saveInventory(
                Player.item("gold_case", "pistol_cat2_rar4.png", 1, 3f),
                Player.item("iron_case", "revolver_cat2_rar6.png", 3, 5f),
                Player.item("bronze_case", "knife_cat1_rar3.png", 1, 2f),
                Player.item("jade_case", "vest_cat6_rar1.png", 1, 1f));
        Player player = Player.launch();
        // Set after launch but before the idle in which MainActivity is created, so the main
        // screen is built with this template.
        Constants.templateType = template;
        player.idle(4000);
        player.current(MainActivity.class);
        return player.tap(R.id.profile_btn).idle(1500);
    }

    /**
     * Taps a slot and asserts that its picker list is shown with exactly items entries.
     */
    private RecyclerView pick(Player player, int slot, int items) {
        player.tap(slot).idle(300);
        RecyclerView picker = player.current().findViewById(R.id.recycler_view);
        assertTrue(player.shown(R.id.recycler_view));
        assertEquals(items, picker.getChildCount());
        return picker;
    }

    @Test
    public void aSlotListsItsCategoryEquipsThePickAndTheRemoveButtonReturnsIt() throws Exception {
        Player player = openProfile(1);
        assertTrue(((MainActivity) player.current()).getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container) instanceof ProfileFragment);
        // Holds 8 entries even with nothing equipped; empty slots are null.
        assertEquals(8, Constants.getInstance().profileItems.size());
        assertFalse(player.shown(R.id.remove_option_2));

        RecyclerView picker = pick(player, R.id.option_2, 2);
        // The pistol is at index 0 because the inventory keeps the order of the saved file.
        WeaponDetails pistol = Constants.getInstance().inventoryWeapons.get(0);
        player.tap(picker.getChildAt(0));
        assertSame(pistol, Constants.getInstance().profileItems.get(1));
        assertFalse(Constants.getInstance().inventoryWeapons.contains(pistol));
        assertTrue(player.shown(R.id.remove_option_2));
        assertFalse(player.shown(R.id.recycler_view));
        // Equipping writes the profile file right away, without a restart.
        assertTrue(Files.readString(Constants.getInstance().saveWeaponProfileInventoryFile.toPath()).contains("pistol"));
        // Rarity 4 of the slot's highest 6 is 66.67 of the 80 a level takes.
        assertEquals("POWER LVL: 0", player.text(R.id.power_level_filled_text).getText().toString());
        assertEquals("NEXT LVL: 66.67%", player.text(R.id.power_filled_percent_text).getText().toString());

        // Picking the revolver for the same slot, within the second, puts the pistol back and
        // takes the power bars from the pistol's 66.67 to the quality-3 revolver's 86.
        picker = pick(player, R.id.option_2, 1);
        // The 1200 ms let the power bars finish moving. The revolver's 86 points pass one level of
        // 80 and leave 6, read as level 1 and 6.00%.
        player.tap(picker.getChildAt(0)).idle(1200);
        assertTrue(Constants.getInstance().profileItems.get(1).path.endsWith("/revolver_cat2_rar6.png"));
        assertTrue(Constants.getInstance().inventoryWeapons.contains(pistol));
        assertEquals("POWER LVL: 1", player.text(R.id.power_level_filled_text).getText().toString());
        assertEquals("NEXT LVL: 6.00%", player.text(R.id.power_filled_percent_text).getText().toString());
        player.screenshot("profile");

        // Removing puts the revolver back in the inventory, which returns to all four items.
        player.tap(R.id.remove_option_2).idle(1200);
        assertNull(Constants.getInstance().profileItems.get(1));
        assertEquals(4, Constants.getInstance().inventoryWeapons.size());
        assertFalse(player.shown(R.id.remove_option_2));
        assertEquals("NEXT LVL: 0.00%", player.text(R.id.power_filled_percent_text).getText().toString());
        // Slots 0 and 1 are both empty now, so the saved array starts with two nulls.
        assertTrue(Files.readString(Constants.getInstance().saveWeaponProfileInventoryFile.toPath()).startsWith("[null,null"));

        // A pick removed at once leaves its slot without the pick's images.
        pick(player, R.id.option_1, 1).getChildAt(0).performClick();
        player.tap(R.id.remove_option_1).idle(200);
        // mRarityDrawable is private to the slot view and is read by reflection.
        assertNull(Player.read(player.current().findViewById(R.id.option_1), "mRarityDrawable"));
    }

    @Test
    public void theTeamShowsTheEquippedTeammateUntilItIsRemoved() {
        Player player = openProfile(2);
        assertTrue(((MainActivity) player.current()).getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container) instanceof ProfileTeamFragment);
        TeamCustomView team = player.current().findViewById(R.id.team_view);

        // Only the knife has category 1, so item_option_1 lists one entry.
        RecyclerView picker = pick(player, R.id.item_option_1, 1);
        player.tap(picker.getChildAt(0)).idle(1200);
        assertTrue(Constants.getInstance().profileItems.get(0).path.endsWith("/knife_cat1_rar3.png"));
        // The team view's teammate array holds the drawn figure for slot 0.
        assertNotNull(((Drawable[]) Player.read(team, "teammate"))[0]);
        assertTrue(player.shown(R.id.item_remove_1));
        assertEquals("POWER LVL: 0", player.text(R.id.power_level_filled_text).getText().toString());
        player.screenshot("team");

        player.tap(R.id.item_remove_1).idle(1200);
        assertNull(((Drawable[]) Player.read(team, "teammate"))[0]);
        assertNull(Constants.getInstance().profileItems.get(0));
        assertEquals(4, Constants.getInstance().inventoryWeapons.size());
    }
}
