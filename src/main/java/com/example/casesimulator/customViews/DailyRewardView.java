/*
 * Shows three face-down reward cards stacked in a column and, when one is tapped, flips it to
 * reveal either a cash prize or a weapon. setupReward must run first: it lists the asset case
 * folders, sorts them by the wear suffix in their names, and fills dailyReward with one cash slot
 * and two randomly chosen, priced weapons. onSizeChanged lays out the card rectangles that onDraw
 * and onTouchEvent both use. A tap maps the card to a reward slot and starts a timer that narrows,
 * then widens, a shared flip rectangle. When the timer finishes, the listener receives that card's
 * reward.
 */
package com.example.casesimulator.customViews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.example.casesimulator.R;
import com.example.casesimulator.activities.CaseOpenActivity;
import com.example.casesimulator.helpers.CDTimer;
import com.example.casesimulator.helpers.Constants;
import com.example.casesimulator.helpers.DailyRewContainer;
import com.example.casesimulator.helpers.WeaponDetails;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

public class DailyRewardView extends View {

    private Context mContext;
    private AttributeSet mAttrs;
    /**
     * Must be set through setmListener before any card animation finishes, because onFinish calls
     * it directly.
     */
    private DailyRewardListener mListener;

    /**
     * Called once at the end of each card flip: with the cash amount if the cash card was tapped,
     * otherwise with the weapon on that card.
     */
    public interface DailyRewardListener{
        void addCashReward(int cashReward);
        void addWeaponReward(WeaponDetails weapon);
    }

    private int mWidth;
    private int mHeight;

    private Paint mPaint;
    private Paint mPaint2;

    private static CDTimer animationTimer;
    private final boolean resizeDown[] = new boolean[] {true};

    /**
     * Three equal rectangles, one per card, stacked top to bottom in the middle third of the view;
     * built in onSizeChanged and read by drawing, hit testing and the animation.
     */
    private Rect cardsRects[];

    /**
     * Index into dailyReward.weaponsReward for the tapped card, set in onTouchEvent from the card
     * position and the cash position; onDraw uses it to pick the bitmap on a revealed weapon card.
     */
    private int rewardItemIndex;
    private int mCardWidth;

    private WeaponDetails[] rewards;
    private DailyRewContainer dailyReward;

    private Drawable cardHidden;
    private Drawable cardRevealed;

    private Paint textPaint;
    private Bitmap cashBitmap;

    /**
     * Position (0 to 2) of the card being flipped; onDraw draws only this card at flipRect instead
     * of its fixed rectangle.
     */
    private int animatedCardIndex;
    /**
     * Moving bounds of the flipping card: narrowed toward the centre while face down, then widened
     * again once revealed.
     */
    private Rect flipRect;
    /**
     * Area inside the revealed card where the weapon bitmap is drawn, recomputed on every widening
     * tick.
     */
    private Rect drawRect;

    /**
     * Turns true on the sixth animation tick, which switches the animated card from its hidden
     * face to its revealed face; it is not reset afterwards, so the tapped card stays revealed.
     */
    private boolean changePaint = false;
    /**
     * True from the first timer tick until onFinish; while true, taps are ignored and onDraw uses
     * flipRect for the animated card.
     */
    private boolean isRunning = false;

    public DailyRewardView(Context context) {
        super(context);
        this.init(context, null);
    }

    public DailyRewardView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.init(context, attrs);
    }

    /**
     * Shared setup for both constructors: creates the paints, loads card faces and the cash
     * bitmap, and sets up the text paint.
     */
    private void init(Context context, AttributeSet attrs) {
        this.mContext = context;
        this.mAttrs = attrs;

        this.mPaint = new Paint();
        this.mPaint.setColor(Color.RED);

        this.mPaint2 = new Paint();
        this.mPaint2.setColor(Color.BLACK);

        // The two card faces are only loaded for template type 2; onDraw draws cardHidden for
        // every card, so this view relies on that template being active.
        if(Constants.templateType == 2) {
            this.cardHidden = ContextCompat.getDrawable(mContext, mContext.getResources().getIdentifier("card", "drawable", mContext.getPackageName()));
            this.cardRevealed = ContextCompat.getDrawable(mContext, mContext.getResources().getIdentifier("card_flip", "drawable", mContext.getPackageName()));
        }

        this.textPaint = new Paint();
        this.textPaint.setColor(ContextCompat.getColor(mContext, R.color.text_color_i));

        // Builds the resource name from the stored streak times five, e.g. dayInRow 3 looks up
        // "coins_win_15"; getIdentifier returns 0 when no such drawable exists, and then
        // cashBitmap stays null.
        int cashId = getResources().getIdentifier("coins_win_" + Constants.getInstance().dayInRow * 5, "drawable", mContext.getPackageName());
        if(cashId != 0) {
            cashBitmap = ((BitmapDrawable) ContextCompat.getDrawable(mContext,cashId)).getBitmap();
        }

        this.textPaint.setTextAlign(Paint.Align.CENTER);
        this.textPaint.setTypeface(Constants.getInstance().mFont1);
    }

    public void setmListener(DailyRewardListener mListener){
        this.mListener = mListener;
    }

    /**
     * Rebuilds dailyReward from scratch for the given streak day; each call replaces the previous
     * container, so calling it again rerolls the cash position and both weapons.
     */
    public void setupReward(int dayInRow) {
        this.rewards = new WeaponDetails[3];
        ArrayList<String> zeroWears = new ArrayList<>();
        ArrayList<String> simpleCases = new ArrayList<>();
        ArrayList<String> thousandWearCases = new ArrayList<>();
        ArrayList<String> specialWears = new ArrayList<>();

        Random rng = new Random();

        this.dailyReward = new DailyRewContainer();

        try {
            String cases[] = getContext().getAssets().list("cases");
            for(int i = 0; i < cases.length; i++) {
                // Sorting is by substring, checked in order: a name containing "_0" goes to
                // zeroWears even if it also contains "_1000"; anything matching neither goes to
                // simpleCases.
                if(cases[i].contains("_0")) { //zeroWears
                    zeroWears.add(cases[i]);
                }
                else if(cases[i].contains("_1000")) {
                    thousandWearCases.add(cases[i]);
                }
                else
                    simpleCases.add(cases[i]);
            }

            // Each day puts cash on a random card from 0 to 2 and adds two weapons; only the case
            // pools differ. A weapon is priced by its case's position in the full listing. Any
            // other dayInRow adds nothing to dailyReward.
            switch (dayInRow){
                case 1:
                    int cashPosition = rng.nextInt(3);
                    this.dailyReward.addCash(dayInRow, cashPosition);
                    System.out.println("CASH POS: " + cashPosition);
                    for(int i = 0; i < 2; i++){
                        int index = rng.nextInt(zeroWears.size());
                        // The case folder is the listing name up to its last underscore, e.g.
                        // "alpha_0.png" gives "alpha", and that folder holds the skin images.
                        String caseName = zeroWears.get(index).substring(0, zeroWears.get(index).lastIndexOf("_"));
                        String[] skins = getContext().getAssets().list(caseName);

                        String skin = skins[rng.nextInt(skins.length)];
                        // Rarity and category are each one digit read right after "_rar" and
                        // "_cat" in the skin file name, e.g. "x_rar4_cat2.png" gives rarity 4 and
                        // category 2.
                        int rarity = Integer.valueOf(skin.substring(skin.lastIndexOf("_rar") + 4, skin.lastIndexOf("_rar") + 5));
                        int category = Integer.valueOf(skin.substring(skin.lastIndexOf("_cat") + 4, skin.lastIndexOf("_cat") + 5));


                        // The price lookup takes the position of the first listing entry whose
                        // name contains caseName; it stays 0 if none matches.
                        int caseIndex = 0;
                        for(int z = 0; z < cases.length; z++){
                            if(cases[z].contains(caseName)) {
                                caseIndex = z;
                                break;
                            }
                        }
                        float caseWepPrice = CaseOpenActivity.getPrice(getContext(), rarity, caseIndex, 0.0f);

                        Bitmap bm = BitmapFactory.decodeStream(getContext().getAssets().open(caseName + "/" + skin));
                        WeaponDetails w = new WeaponDetails("file:///android_asset/" + caseName + "/" + skin, bm, rarity, caseWepPrice, category);
                        this.dailyReward.addWeapon(w);
                    }
                    break;
                case 2:
                    cashPosition = rng.nextInt(3);
                    this.dailyReward.addCash(dayInRow, cashPosition);
                    // nextInt(100) > 50 holds for 51 to 99, so the simple case comes first 49
                    // times in 100. The flag flips after each pick, so the two weapons always come
                    // one from simpleCases and one from zeroWears.
                    boolean isOdd = rng.nextInt(100) > 50;
                    for(int i = 0; i < 2; i++){
                        int index;
                        int wear;
                        String caseName;
                        if(isOdd){
                            index = rng.nextInt(simpleCases.size());
                            // Wear is the number between the last underscore and ".png", e.g.
                            // "beta_300.png" gives 300.
                            wear = Integer.parseInt(simpleCases.get(index).substring(simpleCases.get(index).lastIndexOf("_") + 1, simpleCases.get(index).indexOf(".png")));
                            caseName = simpleCases.get(index).substring(0, simpleCases.get(index).lastIndexOf("_"));
                            isOdd = false;
                        }
                        else{
                            index = rng.nextInt(zeroWears.size());
                            wear = Integer.parseInt(zeroWears.get(index).substring(zeroWears.get(index).lastIndexOf("_") + 1, zeroWears.get(index).indexOf(".png")));
                            caseName = zeroWears.get(index).substring(0, zeroWears.get(index).lastIndexOf("_"));
                            isOdd = true;
                        }
                        String[] skins = getContext().getAssets().list(caseName);

                        String skin = skins[rng.nextInt(skins.length)];
                        int rarity = Integer.valueOf(skin.substring(skin.lastIndexOf("_rar") + 4, skin.lastIndexOf("_rar") + 5));
                        int category = Integer.valueOf(skin.substring(skin.lastIndexOf("_cat") + 4, skin.lastIndexOf("_cat") + 5));

                        // The price index is the listing position of the rebuilt name
                        // caseName_wear.png; indexOf gives -1 when that exact string is not in the
                        // listing.
                        float caseWepPrice = CaseOpenActivity.getPrice(getContext(), rarity, Arrays.asList(cases).indexOf(caseName + "_" + wear + ".png"), wear);

                        Bitmap bm = BitmapFactory.decodeStream(getContext().getAssets().open(caseName + "/" + skin));
                        WeaponDetails w = new WeaponDetails("file:///android_asset/" + caseName + "/" + skin, bm, rarity, caseWepPrice, category);
                        this.dailyReward.addWeapon(w);
                    }
                    break;
                case 3:
                    cashPosition = rng.nextInt(3);
                    this.dailyReward.addCash(dayInRow, cashPosition);
                    for(int i = 0; i < 2; i++){
                        // Day 3 draws both weapons from simpleCases, each from a separately chosen
                        // case.
                        int index = rng.nextInt(simpleCases.size());
                        String caseName = simpleCases.get(index).substring(0, simpleCases.get(index).lastIndexOf("_"));
                        String[] skins = getContext().getAssets().list(caseName);

                        String skin = skins[rng.nextInt(skins.length)];
                        int rarity = Integer.valueOf(skin.substring(skin.lastIndexOf("_rar") + 4, skin.lastIndexOf("_rar") + 5));
                        int category = Integer.valueOf(skin.substring(skin.lastIndexOf("_cat") + 4, skin.lastIndexOf("_cat") + 5));

                        int wear = Integer.parseInt(simpleCases.get(index).substring(simpleCases.get(index).lastIndexOf("_") + 1,  simpleCases.get(index).indexOf(".png")));
                        float caseWepPrice = CaseOpenActivity.getPrice(getContext(), rarity, Arrays.asList(cases).indexOf(caseName + "_" + wear + ".png"), wear);

                        Bitmap bm = BitmapFactory.decodeStream(getContext().getAssets().open(caseName + "/" + skin));
                        WeaponDetails w = new WeaponDetails("file:///android_asset/" + caseName + "/" + skin, bm, rarity, caseWepPrice, category);
                        this.dailyReward.addWeapon(w);
                    }
                    break;
                case 4:
                    cashPosition = rng.nextInt(3);
                    this.dailyReward.addCash(dayInRow, cashPosition);
                    // Same alternation as day 2, but between thousandWearCases and simpleCases, so
                    // exactly one weapon comes from each.
                    isOdd = rng.nextInt(100) > 50;
                    for(int i = 0; i < 2; i++){
                        int index;
                        int wear;
                        String caseName;
                        if(isOdd){
                            index = rng.nextInt(thousandWearCases.size());
                            wear = Integer.parseInt(thousandWearCases.get(index).substring(thousandWearCases.get(index).lastIndexOf("_") + 1, thousandWearCases.get(index).indexOf(".png")));
                            caseName = thousandWearCases.get(index).substring(0, thousandWearCases.get(index).lastIndexOf("_"));
                            isOdd = false;
                        }
                        else{
                            index = rng.nextInt(simpleCases.size());
                            wear = Integer.parseInt(simpleCases.get(index).substring(simpleCases.get(index).lastIndexOf("_") + 1, simpleCases.get(index).indexOf(".png")));
                            caseName = simpleCases.get(index).substring(0, simpleCases.get(index).lastIndexOf("_"));
                            isOdd = true;
                        }
                        String[] skins = getContext().getAssets().list(caseName);

                        String skin = skins[rng.nextInt(skins.length)];
                        int rarity = Integer.valueOf(skin.substring(skin.lastIndexOf("_rar") + 4, skin.lastIndexOf("_rar") + 5));
                        int category = Integer.valueOf(skin.substring(skin.lastIndexOf("_cat") + 4, skin.lastIndexOf("_cat") + 5));

                        float caseWepPrice = CaseOpenActivity.getPrice(getContext(), rarity, Arrays.asList(cases).indexOf(caseName + "_" + wear + ".png"), wear);

                        Bitmap bm = BitmapFactory.decodeStream(getContext().getAssets().open(caseName + "/" + skin));
                        WeaponDetails w = new WeaponDetails("file:///android_asset/" + caseName + "/" + skin, bm, rarity, caseWepPrice, category);
                        this.dailyReward.addWeapon(w);
                    }
                    break;
                case 5:
                    cashPosition = rng.nextInt(3);
                    this.dailyReward.addCash(dayInRow, cashPosition);
                    for(int i = 0; i < 2; i++){
                        // Day 5 draws both weapons from thousandWearCases.
                        int index = rng.nextInt(thousandWearCases.size());
                        int wear = Integer.parseInt(thousandWearCases.get(index).substring(thousandWearCases.get(index).lastIndexOf("_") + 1, thousandWearCases.get(index).indexOf(".png")));
                        String caseName = thousandWearCases.get(index).substring(0, thousandWearCases.get(index).lastIndexOf("_"));
                        String[] skins = getContext().getAssets().list(caseName);

                        String skin = skins[rng.nextInt(skins.length)];
                        int rarity = Integer.valueOf(skin.substring(skin.lastIndexOf("_rar") + 4, skin.lastIndexOf("_rar") + 5));
                        int category = Integer.valueOf(skin.substring(skin.lastIndexOf("_cat") + 4, skin.lastIndexOf("_cat") + 5));

                        float caseWepPrice = CaseOpenActivity.getPrice(getContext(), rarity, Arrays.asList(cases).indexOf(caseName + "_" + wear + ".png"), wear);

                        Bitmap bm = BitmapFactory.decodeStream(getContext().getAssets().open(caseName + "/" + skin));
                        WeaponDetails w = new WeaponDetails("file:///android_asset/" + caseName + "/" + skin, bm, rarity, caseWepPrice, category);
                        this.dailyReward.addWeapon(w);
                    }
                    break;
            }
        } catch (IOException e) {
            // An IOException from listing or opening assets ends the switch early; dailyReward
            // keeps whatever cash and weapons were already added.
            e.printStackTrace();
        }
    }

    /**
     * Draws three cards each frame; only the card at animatedCardIndex can differ from a plain
     * hidden card at its fixed rectangle.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for(int i = 0; i < 3; i++) { //3 cards
            // First half of the flip: the face-down card is drawn at the narrowing flipRect.
            if(isRunning && animatedCardIndex == i && !changePaint) {
                cardHidden.setBounds(flipRect);
                cardHidden.draw(canvas);
                System.out.println("DRAW HIDDEN");
            }
            else if (changePaint && animatedCardIndex == i){
                cardRevealed.setBounds(flipRect);
                cardRevealed.draw(canvas);

                if(i == this.dailyReward.cashPosition) {
                    this.textPaint.setTextSize((flipRect.right - flipRect.left) / 3);
                    // The cash image covers the lower half of the card, inset 70 px on each side
                    // and ending 50 px above the bottom edge.
                    canvas.drawBitmap(cashBitmap, null, new Rect(flipRect.left + 70, flipRect.bottom - (flipRect.bottom - flipRect.top) / 2, flipRect.right - 70, flipRect.bottom - 50), null);
                }
                else {
                    // Uses rewardItemIndex, which onTouchEvent mapped from the tapped card to the
                    // weapon list.
                    canvas.drawBitmap(this.dailyReward.weaponsReward.get(rewardItemIndex).bitmap, null, drawRect, null);
                }

                System.out.println("DRAW REVEALED");
            }
            else{
                // Cards that are not animating are always drawn face down at their layout
                // rectangle.
                cardHidden.setBounds(cardsRects[i]);
                cardHidden.draw(canvas);
            }
        }
    }

    /**
     * Lays out the cards from the new size; onDraw and onTouchEvent read cardsRects, so a touch
     * before the first layout has no rectangles to test.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        this.mHeight = h;
        this.mWidth = w;

        this.cardsRects = new Rect[3];

        this.mCardWidth = this.mWidth / 3;
        // Cards are one third of the width wide and 1.4 times that tall, and the leftover height
        // is split into four equal gaps. E.g. 900x1800: width 300, height 420, heightDiff (1800 -
        // 1260) / 4 = 135. If the view is too short, heightDiff goes negative and the cards
        // overlap.
        int heightDiff = (int)(this.mHeight - (this.mCardWidth * 1.4f * 3f)) / 4;
        for(int i = 0; i < 3; i++){
            // Continuing the example: x runs from 300 to 600 for every card, and y runs 135-555,
            // 690-1110 and 1245-1665, leaving a 135 px gap at the bottom.
            this.cardsRects[i] = new Rect(
                    mCardWidth,
                    heightDiff * (i + 1) + (int)(mCardWidth * 1.4f) * i,
                    mCardWidth * 2,
                    heightDiff * (i + 1) + (int)(mCardWidth * 1.4f) * (i + 1)
            );
        }

        this.textPaint.setTextSize((this.cardsRects[0].right - this.cardsRects[0].left) / 3);
    }

    /**
     * Handles only ACTION_DOWN and only while no flip is running; it always returns true so the
     * view keeps receiving the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN){
            if(!isRunning) {
                int clickPosition = -1;
                // Hit testing uses strict bounds, so a tap exactly on a card edge or between cards
                // leaves clickPosition at -1.
                if(event.getX() > cardsRects[0].left && event.getX() < cardsRects[0].right) {
                    if(event.getY() < cardsRects[0].bottom && event.getY() > cardsRects[0].top)
                        clickPosition = 0;
                    else if(event.getY() < cardsRects[1].bottom && event.getY() > cardsRects[1].top)
                        clickPosition = 1;
                    else if(event.getY() < cardsRects[2].bottom && event.getY() > cardsRects[2].top)
                        clickPosition = 2;
                }
                // weaponsReward holds the two weapons in card order, skipping the cash card. With
                // cash on card 2, cards 0 and 1 map to weapons 0 and 1. With cash on card 1, card
                // 0 maps to 0 and card 2 to 1. With cash on card 0, cards 1 and 2 map to 0 and 1.
                if(this.dailyReward.cashPosition == 2){
                    this.rewardItemIndex = clickPosition;
                }
                else if(this.dailyReward.cashPosition == 1){
                    switch (clickPosition){
                        case 0:
                            this.rewardItemIndex = 0;
                            break;
                        case 2:
                            this.rewardItemIndex = 1;
                            break;
                        default:
                            this.rewardItemIndex = -1;
                    }
                }
                else if(this.dailyReward.cashPosition == 0)
                    this.rewardItemIndex = clickPosition - 1;
                else
                    this.rewardItemIndex = -1;

                // A tap outside all three cards starts nothing; rewardItemIndex has still been
                // overwritten.
                if(clickPosition != -1)
                    startAnimation(clickPosition);
            }
        }
        return true;
    }

    /**
     * Animates a horizontal flip of the tapped card in place and reports its reward to the
     * listener when the timer ends.
     */
    private void startAnimation(int clickPosition) {
        int compareIndex = clickPosition == 0 ? 1 : 0;
        // The step is one tenth of a card width, e.g. 30 px for a 300 px card, so five shrinking
        // ticks take the card from 300 px wide down to 0.
        int speed = (cardsRects[compareIndex].right - cardsRects[compareIndex].left) / 10;
        this.animatedCardIndex = clickPosition;

        // Held in a one-element array so the anonymous timer can change it, since captured locals
        // must be effectively final.
        int counter[] = new int[] {0};

        // Half the difference between card height and width, e.g. (420 - 300) / 2 = 60; it pushes
        // the weapon image down so it sits lower in the card.
        int diffLeftRight = ((cardsRects[clickPosition].bottom - cardsRects[clickPosition].top) - (cardsRects[clickPosition].right - cardsRects[clickPosition].left)) / 2;

        this.flipRect = new Rect(cardsRects[clickPosition].left, cardsRects[clickPosition].top, cardsRects[clickPosition].right, cardsRects[clickPosition].bottom);
        if(!isRunning) {
            // The timer runs for 1200 ms with a 120 ms interval; each tick moves flipRect and
            // triggers a redraw.
            animationTimer = new CDTimer(1200, 120) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Resets the tick count when more than 1801 ms remain.
                    if(millisUntilFinished > 1801){
                        counter[0] = 0;
                    }
                    isRunning = true;

                    // Ticks 1 to 5 narrow the face-down card and later ticks widen the revealed
                    // one. With the 300 px card, after five ticks it is 0 wide, then it grows 60
                    // px per tick.
                    if((++counter[0]) > 5){
                        changePaint = true;

                        flipRect.left =  flipRect.left - speed;
                        flipRect.right =  flipRect.right + speed;

                        // Once widening passes the card's own rectangle, flipRect snaps back to
                        // that full rectangle so the revealed card never grows past its layout
                        // size.
                        if(flipRect.left < cardsRects[clickPosition].left || flipRect.right > cardsRects[clickPosition].right)
                            flipRect = new Rect(cardsRects[clickPosition].left, cardsRects[clickPosition].top, cardsRects[clickPosition].right, cardsRects[clickPosition].bottom);

                        // With the example card at full width (300x420, top 135), the weapon area
                        // is 220 px wide, from y 275 to 475.
                        drawRect = new Rect(flipRect.left + 40, flipRect.top + diffLeftRight + 80, flipRect.right - 40, flipRect.bottom - 80);
                    }
                    else {
                        flipRect.left = flipRect.left + speed;
                        flipRect.right = flipRect.right - speed;
                    }

                    invalidate();
                }
                @Override
                public void onFinish() {
                    // Restores the full card rectangle for the final frame and clears isRunning so
                    // new taps are accepted again.
                    flipRect =  new Rect(cardsRects[clickPosition].left, cardsRects[clickPosition].top, cardsRects[clickPosition].right, cardsRects[clickPosition].bottom);
                    isRunning = false;
                    resizeDown[0] = false;

                    invalidate();
                    // Cards before the cash card keep their index into weaponsReward, and later
                    // cards shift down by one. E.g. with cash on card 1, tapping card 2 reports
                    // weapon 1.
                    if(clickPosition == dailyReward.cashPosition)
                        mListener.addCashReward(dailyReward.cashReward);
                    else
                        mListener.addWeaponReward(dailyReward.weaponsReward.get((clickPosition < dailyReward.cashPosition ? clickPosition : clickPosition - 1)));
                }
            }.start();
        }

    }
}
