package com.example.casesimulator;

import com.example.casesimulator.activities.LoadingActivity;
import com.example.casesimulator.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app the way the launcher does and writes a screenshot of each screen it reaches:
 * mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dmaven.test.redirectTestOutputToFile=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    @Test
    public void start() {
        Player player = Player.launch();
        player.current(LoadingActivity.class);
        System.out.println("loading screen: " + player.screenshot("start-1-loading").getAbsolutePath());
        player.idle(4000);
        player.current(MainActivity.class);
        player.idle(1500);
        System.out.println("main screen: " + player.screenshot("start-2-main").getAbsolutePath());
    }
}
