/*
 * Runs a small shooting game in a custom view. Case images picked for the current daily streak
 * load asynchronously and are laid out in two rows that scroll in opposite directions, and a
 * cannon at the bottom sends a bullet upward each time fire() is called. onSizeChanged records the
 * size and calls start(), which waits for at least five loaded cases, places them, then starts a
 * repeating game timer whose ticks move the cases, advance the bullet and redraw. The cannon and
 * cases appear only after setGunBitmap has scaled the cannon image. A struck case falls while a
 * reward weapon from its asset folder is chosen on a background thread, and the listener then
 * receives that weapon with a coin amount, or learns that both shots missed.
 */
package com.example.casesimulator.customViews;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.example.casesimulator.R;
import com.example.casesimulator.activities.CaseOpenActivity;
import com.example.casesimulator.helpers.CDTimer;
import com.example.casesimulator.helpers.CaseDetails;
import com.example.casesimulator.helpers.Constants;
import com.example.casesimulator.helpers.DailyRewardContainer;
import com.example.casesimulator.helpers.RandomGetterArrayList;
import com.example.casesimulator.helpers.WeaponDetails;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

public class DailyGameView extends View {

    Context mContext;
    ArrayList<CaseDetails> casesDet;
    private int mHeight, mWidth;
    private Random random;
    private Paint mPaint, textPaint;
    private static CountDownTimer fireTimer;
    private Bitmap gunBitmap, bullet;
    private int current = 0, money;
    private SoundPool soundPool;
    private int soundId;
    private CDTimer gameTimer;
    /**
     * Tick interval handed to the game timer when it is first built; it starts at EASY_CHANGE, 33.
     */
    private long frequency = EASY_CHANGE;
    private long now;
    private int minLeft, maxRight;
    /**
     * fire is true while a bullet is in flight and is cleared when it lands on a case or leaves
     * the top of the view.
     */
    private boolean goLeft = true, hit, fire, game;
    private int step = 5;
    private int diff;
    private DisplayMetrics dm;
    private float dpiRatio;
    /**
     * Cleared while a struck case falls, so onDraw hides the cannon and bullet.
     */
    private boolean drawCannon = true;
    /**
     * Index into drawCoordinates of the struck case, or -1; moveCrates lets that case fall instead
     * of scrolling it.
     */
    private int hitCrate = -1;
    /**
     * Set once setGunBitmap has scaled the images and cleared by fire(); while it is set, further
     * setGunBitmap polls do nothing and moveCrates skips its extra invalidate.
     */
    private boolean setStart;
    /**
     * Holds -1 for leftward and 1 for rightward movement; moveCrates reads only entries 0 and 1,
     * for even and odd cases.
     */
    private ArrayList<Integer> rowDirection;
    /**
     * Top-left corner of each case, matched to casesDet by index.
     */
    private ArrayList<Point> drawCoordinates;
    private boolean stopDraw;
    private Rect cannonRect, bulletRect;
    private DailyGameListener mListener;
    private int shotsLeft = 2;
    private int exclude;
    private boolean loadRewardStarted, sizeSet, setup, isRunning;
    /**
     * Set from the Glide callback in loadReward; showReward waits on it.
     */
    boolean rewardedWeaponLoaded;
    WeaponDetails rewardedWeapon;

    // True when the horizontal middle of rect lies within the case at circ and the case straddles rect's top edge
    public boolean rectsOverlay(Point circ, Rect rect) {
        // Every case rectangle uses the first case's bitmap size, which matches all cases because
        // init scales each one to the same square.
        Rect cRect = new Rect(circ.x,
                circ.y,
                circ.x + casesDet.get(0).bmp.getWidth(),
                circ.y + casesDet.get(0).bmp.getHeight());

        int middleWidth = (rect.right - rect.left) / 2;
        int starterPointRight = rect.left + middleWidth;

        // Example: a 120-px case at (100, 50) spans y 50..170 and x 100..220; a 48-px bullet with
        // left 130 and top 160 has its middle at x 154, so this returns true; once the bullet's
        // top is 50 or less it returns false.
        return cRect.top < rect.top &&
                cRect.bottom > rect.top &&
                cRect.left < starterPointRight &&
                cRect.right > starterPointRight;
    }


    public DailyGameView(Context context) {

        super(context);
        init(context);

    }

    public DailyGameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);


    }

    public void setListener(DailyGameListener listener) {
        this.mListener = listener;
    }

    private void init(Context context) {
        textPaint = new Paint();
        textPaint.setColor(ContextCompat.getColor(context, R.color.text_color_i));
        textPaint.setTypeface(Constants.getInstance().mFont1);

        dm = context.getResources().getDisplayMetrics();
        // Scale factor against a 1080-pixel-wide screen; movement steps are multiplied by it, so
        // on a 1440-pixel screen it is 1.333 and the bullet climbs 80 px per tick instead of 60.
        dpiRatio = dm.widthPixels / 1080f;
        game = true;
        hit = false;
        fire = false;
        random = new Random();
        casesDet = new ArrayList<>();
        rowDirection = new ArrayList<>();
        drawCoordinates = new ArrayList<>();

        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);

        AssetFileDescriptor descriptor;
        try {
            descriptor = context.getAssets().openFd("sounds/canon_sound.mp3");
            soundId = soundPool.load(descriptor, 0);

        } catch (IOException e) {
            e.printStackTrace();
        }

        mContext = context;


        mPaint = new Paint();
        mPaint.setColor(Color.RED);
        mPaint.setStrokeWidth(10);
        mPaint.setTextSize(40f);
        mPaint.setTextAlign(Paint.Align.CENTER);

        // The unscaled bullet drawable; setGunBitmap later replaces it with a copy sized to the
        // cannon.
        bullet = ((BitmapDrawable) ContextCompat.getDrawable(mContext, R.drawable.bullet)).getBitmap();

        final ArrayList<String> cases = getCases();

        for (int i = 0; i < cases.size(); i++) {
            final int id = i;
            // Each image loads asynchronously and its callback appends to casesDet when it
            // finishes, so casesDet need not follow the order of cases; start() polls until five
            // are present.
            Glide.with(mContext)
                    .load("file:///android_asset/cases/" + cases.get(i))
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {

                            // The price is the text between the last underscore and the ".png"
                            // extension, so "name_1000.png" gives 1000 and REWARDED, 0 gives FREE
                            // and any other number PRICEY.
                            String sPrice = cases.get(id).substring(cases.get(id).lastIndexOf("_") + 1, cases.get(id).indexOf("png") - 1);
                            int type;
                            switch (Integer.valueOf(sPrice)) {
                                case 0:
                                    type = CaseDetails.FREE;
                                    break;
                                case 1000:
                                    type = CaseDetails.REWARDED;
                                    break;
                                default:
                                    type = CaseDetails.PRICEY;
                                    break;
                            }
                            Bitmap originalBmp = ((BitmapDrawable) resource).getBitmap();
                            // Each case becomes a square one ninth of the screen width, 120 px on
                            // a 1080-pixel screen.
                            Bitmap smallerBmp = Bitmap.createScaledBitmap(originalBmp, dm.widthPixels / 9, dm.widthPixels / 9, true);
                            // The case name is the file name before its last underscore;
                            // loadReward lists the asset folder of that name.
                            CaseDetails caseDetails = new CaseDetails(0, Integer.valueOf(sPrice), type, cases.get(id).substring(0, cases.get(id).lastIndexOf("_")), smallerBmp);
                            casesDet.add(caseDetails);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });
        }
    }

    // Picks the case file names to show, depending on the current daily streak
    private ArrayList<String> getCases() {
        ArrayList<String> cases = new ArrayList<>();
        try {
            String[] assets = getContext().getAssets().list("cases");
            int free = 5, paid1 = 4, paid2 = 3, paid3 = 2, rewarded = 1, rewarded2 = 1;
            // A streak value other than 1 to 5 matches no branch and returns an empty list; days 1
            // to 5 each yield five names.
            switch (Constants.getInstance().dayInRow) {
                case 5:
                    // Day 5: while paid2 is above zero the else branch adds three distinct names
                    // of any kind (names holding both "_0" and "_1000" excepted), then only
                    // distinct names containing "_1000" are taken until paid3 is spent. Random
                    // indexes are drawn until both counts reach zero.
                    while (paid3 > 0 || paid2 > 0) {
                        int index = random.nextInt(assets.length);
                        if (assets[index].contains("_0") && assets[index].contains("_1000") || paid2 <= 0) {
                            if (paid3 > 0 && assets[index].contains("_1000") && !cases.contains(assets[index])) {
                                cases.add(assets[index]);
                                paid3--;
                            }
                        } else {
                            if (!cases.contains(assets[index])) {
                                cases.add(assets[index]);
                                paid2--;
                            }
                        }
                    }
                    break;
                case 4:
                    // Day 4: three distinct names of any kind first, then one containing "_0" and
                    // one containing "_1000"; a draw whose name is already chosen changes nothing
                    // and the loop draws again.
                    while (paid2 > 0 || rewarded > 0 || rewarded2 > 0) {
                        int index = random.nextInt(assets.length);
                        if (assets[index].contains("_0") && assets[index].contains("_1000") || paid2 <= 0) {
                            if (rewarded > 0 && assets[index].contains("_0")) {
                                if (!cases.contains(assets[index])) {
                                    cases.add(assets[index]);
                                    rewarded--;
                                }
                            } else if (rewarded2 > 0 && assets[index].contains("_1000") && !cases.contains(assets[index])) {
                                cases.add(assets[index]);
                                rewarded2--;
                            }
                        } else {
                            if (!cases.contains(assets[index])) {
                                cases.add(assets[index]);
                                paid2--;
                            }
                        }
                    }
                    break;
                case 3:
                    // Day 3 spends paid3 first: two distinct names of any kind, then three
                    // distinct names containing "_0".
                    while (paid2 > 0 || paid3 > 0) {
                        int index = random.nextInt(assets.length);
                        if (assets[index].contains("_0") && assets[index].contains("_1000") || paid3 <= 0) {
                            if (paid2 > 0 && assets[index].contains("_0") && !cases.contains(assets[index])) {
                                cases.add(assets[index]);
                                paid2--;
                            }
                        } else {
                            if (!cases.contains(assets[index])) {
                                cases.add(assets[index]);
                                paid3--;
                            }
                        }
                    }
                    break;
                case 2:
                    // Day 2: one distinct name of any kind for rewarded, then four distinct names
                    // containing "_0".
                    while (paid1 > 0 || rewarded > 0) {
                        int index = random.nextInt(assets.length);
                        if (assets[index].contains("_0") && assets[index].contains("_999") || rewarded <= 0) {
                            if (paid1 > 0 && assets[index].contains("_0") && !cases.contains(assets[index])) {
                                cases.add(assets[index]);
                                paid1--;
                            }
                        } else {
                            if (!cases.contains(assets[index])) {
                                cases.add(assets[index]);
                                rewarded--;
                            }
                        }
                    }
                    break;
                case 1:
                    // Day 1 scans the listing in order and keeps the first five distinct names
                    // containing "_0", so the choice is not random when more than five match.
                    for (int i = 0; i < assets.length; i++) {

                        if (free > 0 && assets[i].contains("_0")) {
                            if (!cases.contains(assets[i])) {
                                cases.add(assets[i]);
                                free--;
                            }

                        }
                    }
                    // Fill the remaining slots with repeats of already chosen cases
                    while(free>0){

                        // With three matches, for example, two more slots copy random picks from
                        // those three, so casesDet can hold the same case twice.
                        cases.add(cases.get(new Random().nextInt(cases.size())));
                        free--;
                    }

            }

            return cases;

        } catch (IOException e) {
            e.printStackTrace();

        }
        // Null is returned only when listing the cases folder throws.
        return null;

    }


    @Override
    protected void onDraw(Canvas canvas) {


        super.onDraw(canvas);


        // Until setGunBitmap has produced gunBitmap, only the shot counter is drawn.
        if (gunBitmap != null) {
            // start is set by start() and never set false, so once a round has begun this branch
            // always runs; the else branch only covers the time before that.
            if (start || !drawCannon) {
                if (drawCannon) {
                    canvas.drawBitmap(gunBitmap, null, cannonRect, null);
                    canvas.drawBitmap(bullet, null, bulletRect, null);
                }
                // Cases are drawn only when every loaded case has a position, that is, after
                // start() has placed them.
                if (drawCoordinates.size() == casesDet.size())
                    for (int i = 0; i < casesDet.size(); i++) {
                        canvas.drawBitmap(casesDet.get(i).bmp,
                                drawCoordinates.get(i).x,
                                drawCoordinates.get(i).y, null);
                    }
            } else
                canvas.drawBitmap(gunBitmap, null, cannonRect, null);


        }

        // The counter sits a sixth of the width in from the right and 75 px above the bottom, x
        // 900 on a 1080-wide view.
        canvas.drawText("Shots left: " + shotsLeft, mWidth - mWidth / 6, mHeight - 75, textPaint);


    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        super.onSizeChanged(w, h, oldw, oldh);

        mHeight = h;
        mWidth = w;
        sizeSet = true;
        minLeft = 100;
        maxRight = mWidth - 100;
        diff = Math.abs(200 - mHeight) / 50;

        // Text size is a fortieth of the width, 27 px at 1080.
        textPaint.setTextSize(mWidth / 40);
        // Every size change starts a new round, resetting positions, the struck case and the shot
        // count.
        start();

    }

    public void setGunBitmap(final Bitmap bmp) {

        // Polls every 500 ms for up to 10 s, because the view may not be measured yet; the first
        // tick that finds the size known and setStart clear does the scaling and ends the poll.
        new CDTimer(10000, 500) {
            @Override
            public void onTick(long millisUntilFinished) {

                if (sizeSet && !setStart) {
                    cancel();
                    int newWidth;
                    float aspectRatio;
                    // The gun is scaled to a third of the view width with its aspect ratio kept,
                    // then rotated by -90 degrees, which swaps width and height: a 720x240 image
                    // becomes 360x120, then 120x360.
                    newWidth = mWidth / 3;
                    aspectRatio = (float) newWidth / bmp.getWidth();
                    gunBitmap = Bitmap.createScaledBitmap(bmp, newWidth, (int) (aspectRatio * bmp.getHeight()), true);
                    Matrix matrix = new Matrix();
                    matrix.postRotate(-90);
                    gunBitmap = Bitmap.createBitmap(gunBitmap, 0, 0, gunBitmap.getWidth(), gunBitmap.getHeight(), matrix, true);
                    // The bullet becomes a square of the rotated gun width divided by 2.45, 48 px
                    // for a 120-px-wide gun.
                    bullet = Bitmap.createScaledBitmap(bullet, (int) (gunBitmap.getWidth() / 2.45f), (int) (gunBitmap.getWidth() / 2.45), true);

                    setStart = true;
                    // The bullet rests centred just above the cannon; fireBullet puts it back at
                    // these same coordinates after each shot.
                    bulletRect = new Rect(mWidth / 2 - bullet.getWidth() / 2,
                            mHeight - gunBitmap.getHeight() - bullet.getWidth(),
                            mWidth / 2 + bullet.getWidth() / 2,
                            mHeight - gunBitmap.getHeight());
                    // invalidate only schedules a redraw, so cannonRect assigned below is in place
                    // before onDraw reads it.
                    invalidate();
                    cannonRect = new Rect(mWidth / 2 - gunBitmap.getWidth() / 2,
                            mHeight - gunBitmap.getHeight(),
                            mWidth / 2 + gunBitmap.getWidth() / 2,
                            mHeight);
                }
            }

            @Override
            public void onFinish() {

            }
        }.start();

    }

    /**
     * Tick intervals for the game timer, passed in through frequency.
     */
    private static int HARD_CHANGE = 8;
    private static int MEDIUM_CHANGE = 16;
    private static int EASY_CHANGE = 33;

    /**
     * One game tick: scroll or drop the cases, move the bullet if one is in flight, then request a
     * redraw.
     */
    private void gameDraw() {

        moveCrates();
        if (fire)
            fireBullet();
        invalidate();
    }

    private void fireBullet() {
        // The bullet climbs 60 px per tick on a 1080-wide screen, scaled by dpiRatio for other
        // widths.
        bulletRect.top -= (int) (60 * dpiRatio);
        bulletRect.bottom -= (int) (60 * dpiRatio);

        // Reaching the top ends the shot as a miss: the bullet returns above the cannon and, when
        // no shots remain, the listener hears allMissed and the count refills to 2.
        if (bulletRect.top <= 0) {
            bulletRect.top = mHeight - gunBitmap.getHeight() - bullet.getWidth();
            bulletRect.bottom = mHeight - gunBitmap.getHeight();
            hit = false;
            fire = false;
            if (shotsLeft <= 0) {
                mListener.allMissed();
                shotsLeft = 2;
            }
        }

        // The hit test also runs right after a miss reset, with the bullet back at its resting
        // place.
        int crate = bulletHit();
        // Comparing against hitCrate keeps the case already falling from being struck again;
        // storing the index makes moveCrates drop that case.
        if (crate != -1 && crate != hitCrate) {
            hitCrate = bulletHit();
            fire = false;
            bulletRect.top = mHeight - gunBitmap.getHeight() - bullet.getWidth();
            bulletRect.bottom = mHeight - gunBitmap.getHeight();
        }
    }

    private void moveCrates() {

        for (int i = 0; i < drawCoordinates.size(); i++) {

            if (i != hitCrate) {

                // Even indexes follow entry 0 and odd ones entry 1, so the two rows run opposite
                // ways.
                if (rowDirection.get(i % 2) == -1) {

                    // Each tick moves a case 15 px at 1080 width; a leftward case that has fully
                    // left the screen, x at or below -120 for 120-px cases, reappears at mWidth +
                    // 20.
                    drawCoordinates.get(i).x -= (int) (15 * dpiRatio);
                    if (drawCoordinates.get(i).x <= -casesDet.get(i).bmp.getWidth()) {
                        drawCoordinates.get(i).x = mWidth + 20;
                    }

                } else {
                    // A rightward case wraps to just left of the screen once x reaches mWidth plus
                    // its width, 1200 on a 1080-wide view.
                    drawCoordinates.get(i).x += (int) (15 * dpiRatio);
                    if (drawCoordinates.get(i).x >= mWidth + casesDet.get(i).bmp.getWidth()) {
                        drawCoordinates.get(i).x = -casesDet.get(i).bmp.getWidth() - 20;
                    }
                }
            } else {
                // The first tick after a hit starts the reward lookup and hides the cannon;
                // loadRewardStarted keeps later ticks from starting it again.
                if (!loadRewardStarted) {
                    loadReward(hitCrate);
                    loadRewardStarted = true;
                    drawCannon = false;
                }

                // The struck case falls a third of its height per tick, 40 px for 120-px cases;
                // once it passes mHeight minus its height the reward is shown and the game timer
                // cancelled.
                drawCoordinates.get(hitCrate).y += casesDet.get(0).bmp.getHeight() / 3;
                if (drawCoordinates.get(hitCrate).y > mHeight - casesDet.get(0).bmp.getHeight()) {
                    showReward();
                    loadRewardStarted = false;
                    drawCannon = true;
                    gameTimer.cancel();
                }

            }

        }

        // After fire() has cleared setStart, each pass also requests a redraw here.
        if (!setStart) invalidate();
    }

    private boolean start;

    public void start() {
        start = true;
        hitCrate = -1;
        stopDraw = false;
        drawCoordinates = new ArrayList<>();
        shotsLeft = 2;

        setup = false;
        isRunning = false;

        // Cases load asynchronously, so this polls every 250 ms for up to 2 s until at least five
        // are ready before placing them, and polls again while they are not.
        new CDTimer(2000, 250) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!setup) {
                    if (casesDet.size() >= 5) {
                        // rnd decides whether even cases move left and odd ones right or the
                        // reverse; entries are appended each round, and moveCrates reads only the
                        // first two.
                        int rnd = new Random().nextInt(2);

                        for (int i = 0; i < casesDet.size(); i++) {
                            if (i % 2 == 0)
                                rowDirection.add(rnd == 0 ? -1 : 1);
                            else
                                rowDirection.add(rnd == 0 ? 1 : -1);
                        }

                        for (int i = 0; i < casesDet.size(); i++) {
                            // The expression reduces to turnRange*(i+1) - width; on a 1080-wide
                            // view with five cases turnRange is 432 and width 270, so case 0
                            // starts below x 162 and case 4 below 1890, off screen until
                            // moveCrates moves or wraps it in.
                            int turnRange = mWidth / casesDet.size() * 2;
                            int width = mWidth / 4;
                            int x = random.nextInt(turnRange * (i + 1) - width * 2 + width);
                            // Even cases sit at y 50 and odd ones one case height lower, 170 for
                            // 120-px cases, forming two rows.
                            int y = (i % 2) * casesDet.get(0).bmp.getWidth() + 50;
                            drawCoordinates.add(new Point(x, y));
                        }

                        setup = true;
                        cancel();
                        // onFinish is called directly after cancel, so the game timer starts at
                        // once.
                        onFinish();
                    }
                }
            }

            @Override
            public void onFinish() {
                // If five cases have not arrived within 2 s, start() runs again and waits another
                // 2 s.
                if (!setup) {
                    start();
                    return;
                }
                isRunning = true;
                gameTimer.start();
            }
        }.start();

        // The game timer is built once per view and kept for each new round, and the frequency it
        // captures is never updated.
        if (gameTimer == null)
            gameTimer = new CDTimer(333333, frequency) {
                @Override
                public void onTick(long millisUntilFinished) {

                    gameDraw();
                }

                @Override
                public void onFinish() {
                    isRunning = false;

                }
            };


    }


    public void fire() {
        // Uses one shot and launches the bullet; fireBullet moves it from the next game tick on.
        shotsLeft--;
        setStart = false;
        // Plays the cannon sound once at full volume on both channels, at rate 2, which SoundPool
        // treats as double speed.
        soundPool.play(soundId, 1, 1, 0, 0, 2);
        fire = true;
    }

    private int bulletHit() {
        // Returns the lowest index whose case overlaps the bullet by rectsOverlay, or -1.
        for (int i = 0; i < drawCoordinates.size(); i++) {
            if (rectsOverlay(drawCoordinates.get(i), bulletRect)) {
                return i;
            }
        }
        return -1;
    }

    private void loadReward(final int caseIndex) {
        // Runs on a background thread because it lists an asset folder; the chosen image then
        // loads through Glide, whose callback fills rewardedWeapon for showReward.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                String folderName = casesDet.get(caseIndex).caseName;
                final AssetManager am = mContext.getAssets();

                // Constants.onHitReward is called before any item is chosen, even if listing the
                // folder then fails.
                Constants.onHitReward(mContext);

                try {
                    String[] items = am.list(folderName);
                    money = 3;
                    String item;
                    int itemIndex = 0;
                    item = "";
                    final RandomGetterArrayList rnd = new RandomGetterArrayList(items, getContext());
                    // Coins are 3 per streak day, 12 on day 4.
                    money *= Constants.getInstance().dayInRow;

                    // The streak day and case type choose the argument for getRandomDaily: day 1
                    // gives 0 for free or pricey and 1 for rewarded; days 2 and 3 give 0, 1 and 2
                    // for free, pricey and rewarded; days 4 and 5 give 1, 1 and 2. Any other day
                    // leaves item empty and the index at 0.
                    switch (Constants.getInstance().dayInRow) {
                        case 1:

                            if (casesDet.get(caseIndex).type == CaseDetails.FREE ||
                                    casesDet.get(caseIndex).type == CaseDetails.PRICEY) {
                                itemIndex = rnd.getRandomDaily(0);
                                item = items[itemIndex];
                            } else if (casesDet.get(caseIndex).type == CaseDetails.REWARDED) {
                                itemIndex = rnd.getRandomDaily(1);
                                item = items[itemIndex];
                            }
                            break;

                        case 2:
                        case 3:

                            // For a FREE case the following if fails on PRICEY and its else-if on
                            // REWARDED, so the value chosen here stands.
                            if (casesDet.get(caseIndex).type == CaseDetails.FREE) {
                                itemIndex = rnd.getRandomDaily(0);
                                item = items[itemIndex];
                            }
                            if (casesDet.get(caseIndex).type == CaseDetails.PRICEY) {
                                itemIndex = rnd.getRandomDaily(1);
                                item = items[itemIndex];
                            } else
                            if (casesDet.get(caseIndex).type == CaseDetails.REWARDED) {
                                itemIndex = rnd.getRandomDaily(2);
                                item = items[itemIndex];
                            }
                            break;
                        case 4:
                            if (casesDet.get(caseIndex).type == CaseDetails.FREE) {
                                itemIndex = rnd.getRandomDaily(1);
                                item = items[itemIndex];
                            }
                            if (casesDet.get(caseIndex).type == CaseDetails.PRICEY) {
                                itemIndex = rnd.getRandomDaily(1);
                                item = items[itemIndex];
                            } else if (casesDet.get(caseIndex).type == CaseDetails.REWARDED) {
                                itemIndex = rnd.getRandomDaily(2);
                                item = items[itemIndex];
                            }
                            break;
                        case 5:
                            if (casesDet.get(caseIndex).type == CaseDetails.FREE ||
                                    casesDet.get(caseIndex).type == CaseDetails.PRICEY) {
                                itemIndex = rnd.getRandomDaily(1);
                                item = items[itemIndex];
                            } else if (casesDet.get(caseIndex).type == CaseDetails.REWARDED) {
                                itemIndex = rnd.getRandomDaily(2);
                                item = items[itemIndex];
                            }
                            break;
                    }


                    final String itemName = "file:///android_asset/" + folderName + "/" + item;
                    final int finalItemIndex = itemIndex;
                    Glide.with(mContext)
                            .load(itemName)
                            .into(new CustomTarget<Drawable>() {
                                @Override
                                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {

                                    // Rarity and category are the single digits right after "_rar"
                                    // and "_cat" in the file name, so a name holding "_rar3_cat1"
                                    // gives 3 and 1.
                                    int rarity = Integer.valueOf(itemName.substring(itemName.lastIndexOf("_rar") + 4, itemName.lastIndexOf("_rar") + 5));
                                    int category = Integer.valueOf(itemName.substring(itemName.lastIndexOf("_cat") + 4, itemName.lastIndexOf("_cat") + 5));
                                    // The price depends on rarity, the item's index in the folder
                                    // and the case price.
                                    float price = CaseOpenActivity.getPrice(mContext, rarity, finalItemIndex, casesDet.get(caseIndex).price);

                                    rewardedWeapon = new WeaponDetails(itemName, ((BitmapDrawable) resource).getBitmap(), rarity, price, category);
                                    // The display text is the full asset URL up to its last
                                    // underscore.
                                    rewardedWeapon.text = itemName.substring(0, itemName.lastIndexOf("_"));
                                    rewardedWeaponLoaded = true;
                                }

                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {

                                }
                            });


                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private void showReward() {
        // When the weapon is ready the listener gets it at once with the coin amount; otherwise
        // the view checks once a second for 3 s, delivers on the first check that finds it loaded,
        // and delivers nothing if it never loads in that time.
        if (rewardedWeaponLoaded) {
            mListener.showReward(new DailyRewardContainer(rewardedWeapon, money));
            stopAllTimers();
        }else{

            new CDTimer(3000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                    if(rewardedWeaponLoaded) {
                        mListener.showReward(new DailyRewardContainer(rewardedWeapon, money));
                        stopAllTimers();
                        cancel();
                    }
                }

                @Override
                public void onFinish() {

                }
            }.start();

        }
    }

    private void stopAllTimers() {
        // Cancelling the game timer stops the scrolling and bullet after a reward.
        stopDraw = true;
        if (fireTimer != null) fireTimer.cancel();

        if (gameTimer != null)
            gameTimer.cancel();
    }


    /**
     * Callbacks to the host: showReward receives the won weapon and coin amount, and allMissed
     * fires when a shot leaves the top of the view with no shots left.
     */
    public interface DailyGameListener {

        void showReward(DailyRewardContainer container);

        void allMissed();

    }
}
