/*
 * Drives the main screen through Player and checks two things. First, each bottom tab button swaps
 * the fragment in fragment_container and is the only button painted in the select color. Second,
 * the header turns balance and XP from shared preferences into text and a rank, and that rank is
 * written back so it is still there after the app restarts. Both tests go through
 * Player.startMain, so each needs the launch flow to reach MainActivity within that method's wait.
 */
package com.example.casesimulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.example.casesimulator.activities.MainActivity;
import com.example.casesimulator.fragments.CasesFragment;
import com.example.casesimulator.fragments.InventoryFragment;
import com.example.casesimulator.fragments.MenuFragment;
import com.example.casesimulator.fragments.ProfileFragment;
import com.example.casesimulator.helpers.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class MainScreenTest {

    @Test
    public void bottomTabsSwapFragmentsAndHighlightTheirButton() {
        Player player = Player.startMain();
        MainActivity main = player.current(MainActivity.class);
        // The color comes from resources, so the check follows whatever the app's select color is.
        int selected = ContextCompat.getColor(main, R.color.select_btn_color);

        // buttons and tabs are parallel arrays: tapping buttons[i] must show an instance of
        // tabs[i].
        int[] buttons = {R.id.inventory_btn, R.id.profile_btn, R.id.menu_btn, R.id.cases_btn};
        Class<?>[] tabs = {InventoryFragment.class, ProfileFragment.class, MenuFragment.class, CasesFragment.class};
        for (int i = 0; i < buttons.length; i++) {
            // The 500 ms let the fragment transaction settle before the container is read.
            player.tap(buttons[i]).idle(500);
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            assertTrue(tabs[i].isInstance(shown));
            for (int button : buttons) {
                // The background is cast to ColorDrawable, so a button with any other background
                // type ends the test with a ClassCastException.
                int color = ((ColorDrawable) main.findViewById(button).getBackground()).getColor();
                // Comparing the two booleans checks both directions: the tapped button has the
                // select color, and every other button, including the one highlighted before, does
                // not.
                assertEquals(button == buttons[i], color == selected);
            }
        }
    }

    @Test
    public void headerShowsBalanceAndPromotesRankFromXpWhichComesBackAfterARestart() {
        // Prefs are seeded before startMain because the app reads them as it starts; commit writes
        // them synchronously.
        Player.setBalance(12.5f);
        Player.prefs().edit().putLong("current_xp_key", 2500).putLong("to_next_lvl_xp_key", 1000)
                .putInt("current_rank_key", 4).commit();
        Player player = Player.startMain();

        // 2500 spends 1000 (next 1400), then 1400 (next 1900): two ranks up, 100 left.
        assertEquals("12.50", player.text(R.id.balance_text).getText().toString());
        assertEquals("100 / 1900 XP", player.text(R.id.rank_points_text).getText().toString());
        // Rank 4 plus the two promotions gives 6.
        assertEquals(6, Constants.getInstance().currentRank);
        assertEquals(View.VISIBLE, player.current().findViewById(R.id.rank_image).getVisibility());

        player.quit();
        // After quit has destroyed every activity, the promoted rank must already be in prefs.
        assertEquals(6, Player.prefs().getInt("current_rank_key", 0));
        // The in-memory singleton is reset, so the second start can only show rank 6 by reading it
        // back from prefs.
        Constants.getInstance().currentRank = 0;
        player = Player.startMain();
        assertEquals(6, Constants.getInstance().currentRank);
        assertEquals("100 / 1900 XP", player.text(R.id.rank_points_text).getText().toString());
    }
}
