/*
 * Opens the privacy policy from the menu tab and saves a screenshot of it. It checks that both
 * policy text views have clickable links: each has a LinkMovementMethod and exactly one URLSpan.
 * Back must then return to MainActivity.
 */
package com.example.casesimulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.example.casesimulator.activities.MainActivity;
import com.example.casesimulator.activities.PrivacyPolicyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class MenuTest {

    @Test
    public void theMenuOpensThePrivacyPolicyWhoseLinksRespondAndBackClosesIt() {
        Player player = Player.startMain();
        // The 500 ms pause lets the menu fragment attach first; otherwise privacy_policy_btn is
        // not found and tap gets a null view.
        player.tap(R.id.menu_btn).idle(500).tap(R.id.privacy_policy_btn);
        // Passes only once Player has followed the activity started by the tap.
        player.current(PrivacyPolicyActivity.class);
        player.screenshot("privacy-policy");

        for (int id : new int[]{R.id.txtPrivacyPolicyBody, R.id.txtPrivacyPolicyLink}) {
            TextView text = player.text(id);
            assertTrue(text.getMovementMethod() instanceof LinkMovementMethod);
            // Assumes the text was set as a Spanned, and counts URLSpans over the whole length.
            assertEquals(1, ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class).length);
        }

        // Back finishes the policy screen; Player's follow then drops it and resumes MainActivity.
        player.back();
        player.current(MainActivity.class);
    }
}
