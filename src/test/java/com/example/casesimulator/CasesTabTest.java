/*
 * Robolectric checks of the cases tab on a fixed 360x640dp screen. One test reads every laid-out
 * tile of the grid at a balance of 400 and checks the names, price labels and lock icons. The
 * other works at a balance of 200: it taps a case that costs too much, expecting a toast and no
 * change of screen, then taps one that fits and checks the extras handed to CaseOpenActivity.
 */
package com.example.casesimulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.casesimulator.activities.CaseOpenActivity;
import com.example.casesimulator.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The fixed screen size matters here, because getChildCount only counts the tiles the RecyclerView
 * has laid out; the eight expected tiles must all fit.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class CasesTabTest {

    @Test
    public void gridListsTheAffordableAndPricedCasesByPriceWithLabelsAndLocks() {
        // The balance is set before the main screen starts, because the tiles' locks below are
        // read against it.
        Player.setBalance(400);
        Player player = Player.startMain();
        RecyclerView grid = player.current().findViewById(R.id.recycler_view);

        ArrayList<String> names = new ArrayList<>();
        ArrayList<String> prices = new ArrayList<>();
        ArrayList<Boolean> locked = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View tile = grid.getChildAt(i);
            names.add(((TextView) tile.findViewById(R.id.case_text)).getText().toString());
            prices.add(((TextView) tile.findViewById(R.id.price_text_view)).getText().toString());
            locked.add(tile.findViewById(R.id.lock_case_image).getVisibility() == View.VISIBLE);
        }
        // Rewarded cases are held back for the offer.
        assertEquals(Arrays.asList("bronze case", "copper case", "iron case", "tin case", "zinc case",
                "silver case", "gold case", "jade case"), names);
        assertEquals(Arrays.asList("FREE", "FREE", "FREE", "FREE", "FREE", "$150", "$400", "$750"), prices);
        // With a balance of 400, gold at $400 stays unlocked and only jade at $750 is locked, so a
        // price equal to the balance counts as affordable.
        assertEquals(Arrays.asList(false, false, false, false, false, false, false, true), locked);
    }

    @Test
    public void anUnaffordableCaseSaysNotEnoughFundsAndAnAffordableOneOpens() {
        Player.setBalance(200);
        Player player = Player.startMain();

        player.tap(player.caseTile("gold case"));
        // 200 is below gold's $400, so a toast appears and the next line confirms that no new
        // screen opened.
        assertEquals("Not enough funds", ShadowToast.getTextOfLatestToast());
        player.current(MainActivity.class);

        player.tap(player.caseTile("silver case"));
        CaseOpenActivity open = player.current(CaseOpenActivity.class);
        // The extra carries the underscored case name, while the tile shows it with a space.
        assertEquals("silver_case", open.getIntent().getStringExtra("case_name"));
        // The default of -1 and, on the next line, the default of true cannot match what is
        // expected, so the asserts pass only if the extras were really put.
        assertEquals(150, open.getIntent().getIntExtra("case_price", -1));
        assertFalse(open.getIntent().getBooleanExtra("is_rewarded", true));
        // The silver case hands over a dataset of six entries.
        assertEquals(6, open.getIntent().getStringArrayExtra("case_dataset").length);
    }
}
