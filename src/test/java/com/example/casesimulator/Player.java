/*
 * Keeps a stack of ActivityControllers whose last entry is the screen on display, and moves app
 * time forward in 20 ms steps. After each step, follow() pushes any activity the app has started
 * and pops any that is finishing. The stack stays in step with the app only while time passes
 * through idle, which tap, back and current(Class) all call. Static helpers seed shared_pref and
 * inventory.json before launch and read private fields for checks. Instance methods other than
 * quit and idle need launch or startMain to have run first, since current() reads the top of a
 * non-empty stack.
 */
package com.example.casesimulator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.casesimulator.activities.MainActivity;
import com.example.casesimulator.helpers.WeaponDetails;
import com.google.gson.Gson;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Drives the app under Robolectric as a phone would: starts the launcher activity, brings up each
 * activity the app starts, closes the ones it finishes, and lets time pass on the main looper
 * while the app's background threads run.
 */
public class Player {

    /**
     * Index 0 is the oldest screen. Only the last entry is resumed; the ones below it were paused
     * when covered and were not stopped.
     */
    private final ArrayList<ActivityController<? extends Activity>> stack = new ArrayList<>();

    /**
     * Returns right after the launcher activity is set up, without letting time pass, so the
     * caller still sees the first screen.
     */
    public static Player launch() {
        // Frames come with the clock, as on a phone, so endless view animations can run.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        Player player = new Player();
        Context context = RuntimeEnvironment.getApplication();
        // Needs a launcher entry in the manifest; a null intent would fail in open when its
        // component is read.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        player.open(launcher);
        return player;
    }

    /**
     * Starts the app and plays on to the main screen with its cases loaded.
     */
    public static Player startMain() {
        Player player = launch();
        // current(MainActivity.class) fails if the app has not reached the main screen within
        // these 4000 ms of app time.
        player.idle(4000);
        player.current(MainActivity.class);
        return player;
    }

    /**
     * The file name and the keys written through it must match the ones the app reads.
     */
    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("shared_pref", Context.MODE_PRIVATE);
    }

    public static void setBalance(float balance) {
        // commit writes synchronously, so the value is stored before the next launch.
        prefs().edit().putFloat("balance_key", balance).commit();
    }

    public static float balance() {
        return prefs().getFloat("balance_key", 0);
    }

    /**
     * An item of case caseName as the game stores it.
     */
    public static WeaponDetails item(String caseName, String file, int quality, float price) {
        // Rarity and category are the single digits after "_rar" and "_cat". For
        // "pistol_cat2_rar4.png", indexOf("_rar") + 4 lands on '4', giving rarity 4, and category
        // is 2. The file name must contain both markers, each followed by one digit.
        WeaponDetails item = new WeaponDetails("file:///android_asset/" + caseName + "/" + file, null,
                file.charAt(file.indexOf("_rar") + 4) - '0', price, file.charAt(file.indexOf("_cat") + 4) - '0');
        item.quality = quality;
        return item;
    }

    /**
     * Writes the saved inventory the next start reads, and returns its file.
     */
    public static File saveInventory(WeaponDetails... items) {
        // Any inventory file left from before is overwritten.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "inventory.json");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Gson writes each item's fields as JSON, in the order the items are given.
            out.write(new Gson().toJson(Arrays.asList(items)).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return file;
    }

    /**
     * A private field of the app's, for what a screen only draws.
     */
    public static Object read(Object owner, String name) {
        try {
            // getDeclaredField looks only at the runtime class itself, so a field inherited from a
            // superclass ends in a RuntimeException.
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Closes every screen, last first, as when the player leaves the app.
     */
    public void quit() {
        // Only the top screen is resumed, so only it is paused; the others were paused when a
        // screen opened over them.
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (i == stack.size() - 1)
                stack.get(i).pause();
            stack.get(i).stop().destroy();
        }
        stack.clear();
        // With the stack empty, follow is skipped, and the do-while still runs one zero-length
        // step so pending looper tasks run.
        idle(0);
    }

    public TextView text(int id) {
        return current().findViewById(id);
    }

    public boolean shown(int id) {
        View view = current().findViewById(id);
        // isShown also requires every ancestor to be visible, so a view inside a hidden parent
        // counts as not shown.
        return view != null && view.isShown();
    }

    /**
     * The image of the case in the shown grid whose label reads name.
     */
    public View caseTile(String name) {
        // Only tiles the RecyclerView has laid out are children, so a case scrolled out of view
        // ends in the AssertionError.
        RecyclerView grid = current().findViewById(R.id.recycler_view);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View tile = grid.getChildAt(i);
            if (((TextView) tile.findViewById(R.id.case_text)).getText().toString().equals(name))
                return tile.findViewById(R.id.case_image);
        }
        throw new AssertionError("no case " + name);
    }

    /**
     * Taps the case on the case screen and waits for its result.
     */
    public Player openCase() {
        tap(R.id.case_preview);
        return idle(9000);
    }

    public Activity current() {
        return stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T current(Class<T> type) {
        // Idles first so that an activity just started or finished is reflected before the type
        // check.
        idle(0);
        if (!type.isInstance(current()))
            throw new AssertionError("expected " + type.getSimpleName() + " but " + current().getClass().getSimpleName() + " is shown");
        return (T) current();
    }

    /**
     * Lets millis of app time pass, 20 ms at a time, following the activities started and
     * finished on the way.
     */
    public Player idle(long millis) {
        long passed = 0;
        do {
            // millis 50 gives steps of 20, 20 and 10; millis 0 runs the loop once with a zero
            // step.
            long step = Math.min(20, millis - passed);
            try {
                // The real sleep gives the app's background threads wall time between simulated
                // steps: 4000 ms of app time takes 200 steps, so at least one second of real time.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            // idleFor moves the clock forward and runs the tasks now due; idle() then runs
            // whatever those tasks posted for the current time.
            shadowOf(Looper.getMainLooper()).idle();
            passed += step;
            if (!stack.isEmpty())
                follow();
        } while (passed < millis);
        return this;
    }

    public Player tap(View view) {
        // performClick returns false when no listener handled the click.
        if (!view.performClick())
            throw new AssertionError("nothing handled the tap on " + view);
        // One 20 ms step is enough for follow to pick up an activity the click started.
        return idle(20);
    }

    public Player tap(int id) {
        return tap(current().findViewById(id));
    }

    public Player back() {
        current().onBackPressed();
        return idle(20);
    }

    /**
     * Loops until a pass changes nothing, because opening or closing one screen can start or
     * finish another.
     */
    private void follow() {
        boolean changed = true;
        while (changed) {
            changed = false;
            Intent next = shadowOf(current().getApplication()).getNextStartedActivity();
            if (next != null) {
                // The covered screen is paused only, which matches how quit and the lower entries
                // are handled.
                stack.get(stack.size() - 1).pause();
                open(next);
                changed = true;
            }
            // Walks from the top down, so removing index i does not shift the entries still to be
            // checked.
            for (int i = stack.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> controller = stack.get(i);
                if (controller.get().isFinishing()) {
                    boolean top = i == stack.size() - 1;
                    stack.remove(i);
                    if (top)
                        controller.pause();
                    controller.stop().destroy();
                    if (top && !stack.isEmpty())
                        stack.get(stack.size() - 1).restart().resume();
                    changed = true;
                }
            }
            // Every screen has finished; another pass would call current() on an empty stack.
            if (stack.isEmpty())
                return;
        }
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) {
        try {
            // Needs an explicit component; an intent without one fails here on the null component.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup runs the activity through create, start, resume and making it visible.
            stack.add(Robolectric.buildActivity(type, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Draws the shown screen into target/screens/name.png.
     */
    public File screenshot(String name) {
        View decor = current().getWindow().getDecorView();
        // A width of 0 means the decor was never laid out, so it is measured and laid out at the
        // display size before drawing.
        if (decor.getWidth() == 0) {
            DisplayMetrics display = decor.getResources().getDisplayMetrics();
            decor.measure(View.MeasureSpec.makeMeasureSpec(display.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(display.heightPixels, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, display.widthPixels, display.heightPixels);
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory the tests run in.
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return file;
    }
}
