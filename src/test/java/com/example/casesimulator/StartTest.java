/*
 * Runs the app from launch through its loading screen on a 360x640 dp Robolectric device, checks
 * the shared Constants that loading fills, then advances time until the start interstitial hands
 * over to the main screen.
 */
package com.example.casesimulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.example.casesimulator.activities.LoadingActivity;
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
public class StartTest {

    @Test
    public void loadingScreenSetsUpAndHandsOverThroughTheStartInterstitial() {
        Player player = Player.launch();
        LoadingActivity loading = player.current(LoadingActivity.class);

        assertEquals(1, Constants.templateType);
        assertEquals(6, Constants.getInstance().rarityImagesIds.size());
        assertEquals(8, Constants.getInstance().profileItems.size());
        assertEquals(Integer.valueOf(6), Constants.getInstance().maxItemRarity.get(0));

        // 3100 ms of idle time also runs the stub interstitial's show and close callbacks, which
        // are posted to the main looper.
        player.idle(3100);
        player.current(MainActivity.class);
        // Once the main screen is current, finish() must already have been called on the loading
        // screen.
        assertTrue(loading.isFinishing());
    }
}
