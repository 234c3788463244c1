/*
 * Draws a horizontal strip of six item tiles over a background image. Each tile sits on its rarity
 * background, and a marker line runs down the horizontal center. The strip scrolls left and
 * settles on one item. setCase reads every image in an asset folder on a worker thread and hands
 * the list to the main thread; a polling timer then builds the randomizer, seeds six tile indexes
 * and calls weaponsLoaded. startUpdate must come after that, since it reads items, itemIndexes and
 * randomizerList. onSizeChanged sets tile width and x positions, startUpdate sets tile top and
 * bottom, and its timer shifts the shared leftXStarts and itemIndexes arrays before calling
 * onSpinFinished.
 */
package com.example.casesimulator.customViews;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.example.casesimulator.R;
import com.example.casesimulator.helpers.CDTimer;
import com.example.casesimulator.helpers.Constants;
import com.example.casesimulator.helpers.RandomGetterArrayList;
import com.example.casesimulator.helpers.WeaponDetails;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

public class PictureSpinner extends View {

    /**
     * Both callbacks are called from timer callbacks on the main thread. weaponsLoaded comes once
     * a case's items are all read and six tiles are picked. onSpinFinished receives a copy of the
     * chosen item.
     */
    public interface MySpinnerListener {
        void weaponsLoaded();
        void onSpinFinished(WeaponDetails weaponDetails);
    }

    private Context mContext;
    private MySpinnerListener mListener;
    private Paint mPaint;
    private float casePrice;
    private String caseName;
    private boolean isRewarded;

    private int mWidth, mHeight;
    private int startY, endY;
    private int itemWidth;
    /**
     * Left x of each of the six tiles, spaced itemWidth+20 apart; shifted in place while spinning
     * and rebuilt to the starting layout when a spin ends.
     */
    private int[] leftXStarts;

    private Drawable background;
    private Rect backgroundBounds;

    /**
     * Items of the current case in file order. itemIndexes hold positions in this list, and an
     * item's rarity minus one is its position in bgs.
     */
    private ArrayList<WeaponDetails> items;
    private ArrayList<Drawable> bgs;
    private int[] itemIndexes;
    private int caseSize;

    /**
     * Pixels every tile moves per timer tick during a spin.
     */
    private int xDiff = 25;

    //Sound variable
    private SoundPool soundPool;
    private int soundId;
    private int soundIdCaseOpen;
    /**
     * Left x of tile 3 before the current tick, compared with its new position to detect a
     * crossing of the center line.
     */
    private int lastXMiddle;

    private RandomGetterArrayList randomizerList;

    /**
     * Set only once items is complete and itemIndexes are chosen; onDrawGuns draws nothing while
     * it is false.
     */
    private boolean loaded;

    public void setSpinnerListener(MySpinnerListener mListener) {
        this.mListener = mListener;
    }

    public PictureSpinner(@NonNull Context context) {
        super(context);
        init(context);
    }

    public PictureSpinner(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        isRewarded = false;

        bgs = new ArrayList<>();
        items = new ArrayList<>();
        itemIndexes = new int[6];

        mPaint = new Paint();
        mPaint.setColor(ContextCompat.getColor(context, R.color.case_spinner_line));
        mPaint.setStrokeWidth(10);

        // The background loads asynchronously, so onDraw skips it until this callback has stored
        // it.
        Glide.with(mContext)
                .load(R.drawable.bg_spinner)
                .into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        background = resource;
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });

        //Initialize sound stuff
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);

        try {
            AssetFileDescriptor descriptor = mContext.getAssets().openFd("sounds/spin_sound.mp3");
            soundId = soundPool.load(descriptor, 0);
        }catch (IOException e) {
            e.printStackTrace();
        }

        // Tile backgrounds rar_1 to rar_N are added in order, N being how many entries listRaw
        // finds for the prefix, so an item of rarity r uses bgs at index r-1.
        ArrayList<Integer> rarityImagesIds = new ArrayList<>();
        Constants.getInstance().listRaw("rar_", mContext, rarityImagesIds);
        for(int i=1; i<=rarityImagesIds.size(); i++) {
            bgs.add(ContextCompat.getDrawable(mContext, mContext.getResources().getIdentifier("rar_" + i, "drawable", mContext.getPackageName())));
        }

    }

    /**
     * Copies an item chosen by the randomizer for the given rarity; usable only after
     * weaponsLoaded, because randomizerList is built just before that call.
     */
    public WeaponDetails getRandomHigher(int rarity) {
        return new WeaponDetails(items.get(randomizerList.getRandomBetterItem(rarity)));
    }

    public boolean getIfBetterExists(int rarity) {
        return randomizerList.getIfBetterExist(rarity);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mHeight = h;
        mWidth = w;

        // Five tiles share the width with 20px gaps. For w=1000, itemWidth is 190 and the lefts
        // are 20, 230, 440, 650, 860 and 1070, so the sixth tile starts past the right edge and
        // scrolls in.
        itemWidth = (mWidth/5)-10;
        //item height must be same as itemWidth
        leftXStarts = new int[6];
        leftXStarts[0] = 20;

        for(int i=1; i<6; i++) {
            leftXStarts[i] = leftXStarts[i-1]+itemWidth+20;
        }

        backgroundBounds = new Rect(0, 0, mWidth, mHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The background arrives from Glide, so the first frames can come before it.
        if(background != null) {
            background.setBounds(backgroundBounds);
            background.draw(canvas);
        }

        // Tiles are drawn over the background and under the center line.
        onDrawGuns(canvas);

        //center marker line
        canvas.drawLine(mWidth/2, 0, mWidth/2, mHeight, mPaint);
    }

    private void onDrawGuns(Canvas canvas) {
        if(loaded) {
            for(int i=0; i<6; i++) {
                // Tiles span startY to endY, which stay zero until startUpdate sets them.
                Rect rect = new Rect(leftXStarts[i], startY, leftXStarts[i]+itemWidth, endY);

                // The rarity background is drawn first, then the item image scaled into the same
                // rect.
                bgs.get(items.get(itemIndexes[i]).rarity-1).setBounds(rect);
                bgs.get(items.get(itemIndexes[i]).rarity-1).draw(canvas);

                canvas.drawBitmap(items.get(itemIndexes[i]).bitmap, null, rect, null);
            }
        }
    }


    public void setCase(String path, float casePrice) {
        this.caseName = path;
        this.casePrice = casePrice;

        // Nothing is drawn from the list until it is loaded again.
        loaded = false;
        items.clear();
        AssetManager assetManager = mContext.getAssets();
        try {
            // caseSize is the folder's entry count, which the poll below waits for items to reach.
            final String[] files = assetManager.list(path);
            caseSize = files.length;

            //define when finished
            new CountDownTimer(100, 100) {
                @Override
                public void onTick(long l) {

                }

                @Override
                public void onFinish() {
                    if(items.size() == caseSize) {
                        randomizerList = new RandomGetterArrayList(items, mContext);
                        for(int i=0; i<6; i++) {
                            if(Constants.templateType==1)
                                itemIndexes[i] = randomizerList.getRandom(isRewarded, 8000); //when we pass last value, we shift tunnel speed
                            else itemIndexes[i] = randomizerList.getRandom(isRewarded, 100);
                        }
                        System.out.println("I GOT HERE");
                        loaded = true;
                        // mListener is called without a null check, so it must be set before
                        // setCase.
                        mListener.weaponsLoaded();
                        invalidate();
                    }else start();
                }
            }.start();

            // One counter per rarity. Each starts at 1 and is raised before use, so the first
            // rarity-3 file gets 2 and the next gets 3; that count goes into WeaponDetails.
            int[] raritiesCount = new int[Constants.getInstance().rarityImagesIds.size()];
            for(int i=0; i<Constants.getInstance().rarityImagesIds.size(); i++) {
                raritiesCount[i] = 1;
            }

            // The images are read into a list of the thread's own, which replaces the items on
            // the main thread, where they are read.
            Thread thread = new Thread(() -> {
                ArrayList<WeaponDetails> read = new ArrayList<>();
                for (int i=0; i<files.length; i++){
                    String imageName = "file:///android_asset/" + path + "/" + files[i];
                    // Names are expected to end in "_catC_rarR" plus a four-character extension.
                    // Example: "ak_cat2_rar3.png" gives category 2 and rarity 3.
                    String[] imageNameParse = files[i].split("_");

                    int categoryIndex = 0, rarityIndex = 0;

                    // Only the last two underscore parts are checked. The category is everything
                    // after "cat". The rarity sits between "rar" and the last four characters, so
                    // "rar3.png" gives 3.
                    if(imageNameParse[imageNameParse.length-2].contains("cat") && imageNameParse[imageNameParse.length-1].contains("rar")) {
                        String categoryIndexStr = imageNameParse[imageNameParse.length-2];
                        categoryIndex = Integer.valueOf(categoryIndexStr.substring(categoryIndexStr.indexOf("cat")+3));

                        String rarityIndexStr = imageNameParse[imageNameParse.length-1];
                        rarityIndex = Integer.valueOf(rarityIndexStr.substring(rarityIndexStr.indexOf("rar")+3, rarityIndexStr.length() - 4));

                        // Rarity r counts in slot r-1, the same offset bgs uses.
                        raritiesCount[rarityIndex-1] += 1;
                    }

                    Bitmap bitmap;
                    try {
                        // A file that fails to open is left out of read.
                        bitmap = BitmapFactory.decodeStream(assetManager.open(path+"/"+files[i]));
                        read.add(new WeaponDetails(imageName, bitmap, raritiesCount[rarityIndex-1], rarityIndex, casePrice, categoryIndex));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // post runs the swap on the main thread, where the poll and onDraw read items, so
                // they see either the old list or the whole new one.
                post(() -> {
                    items.clear();
                    items.addAll(read);
                });
            });
            thread.start();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * hasWon is stored as isRewarded and passed to every later getRandom call. The spinning
     * template scrolls the strip for 8 s; other templates keep reloading the case instead.
     */
    public void startUpdate(boolean hasWon) {
        if(Constants.templateType == 1) {
            isRewarded = hasWon;

            xDiff = 40;
            // Centers the square tiles vertically: h=300 with itemWidth 190 gives startY 55 and
            // endY 245.
            startY = (mHeight-itemWidth)/2;
            endY = mHeight - startY;

            // Ticks every 10 ms for 8 s; l is the time left in ms.
            new CountDownTimer(8000, 10){
                @Override
                public void onTick(long l) {
                    lastXMiddle = leftXStarts[3];
                    // Speed falls with time left: 40px per tick at 8000 ms, 5 at 1000 ms, and 0
                    // below 200 ms, so the strip slows to a stop.
                    xDiff = (int)l/200;

                    // Once the first tile's right edge is at or left of 0, both arrays shift down
                    // one slot. A new item is then picked for slot 5 using the time left, so six
                    // tiles keep covering the strip.
                    if(leftXStarts[0]+itemWidth <= 0) {
                        for(int i=0; i<5; i++) {
                            itemIndexes[i] = itemIndexes[i+1];
                            leftXStarts[i] = leftXStarts[i+1];
                        }
                        itemIndexes[5] = randomizerList.getRandom(isRewarded, l);
                        leftXStarts[5] = (leftXStarts[4]+itemWidth+20); //place the new item right after the last one

                        //now move everything ahead too
                        for(int i=0; i<6; i++) {
                            leftXStarts[i] -= xDiff;
                        }
                    }else {
                        for(int i=0; i<6; i++) {
                            leftXStarts[i] -= xDiff;
                        }
                    }


                    // True once, in the tick where tile 3's left edge moves from at or right of
                    // the center to left of it.
                    if(lastXMiddle >= mWidth/2 && leftXStarts[3] < mWidth/2) {
                        // Equal volume on both sides, priority 1, no loop, played at double speed.
                        soundPool.play(soundId, 0.8f, 0.8f,1, 0, 2);
                    }

                    invalidate();
                }

                @Override
                public void onFinish() {
                    xDiff = 40; //reset
                    boolean found = false;
                    // A tile whose span contains the center is chosen. The else branch covers the
                    // center falling in the 20px gap after tile i, which picks tile i.
                    for(int i=0; i<6; i++) {
                        if(leftXStarts[i] + itemWidth > mWidth/2
                                && leftXStarts[i] < mWidth/2){
                            //found item
                            mListener.onSpinFinished(new WeaponDetails(items.get(itemIndexes[i])));
                            found = true;
                        }else if(leftXStarts[i] + itemWidth < mWidth/2
                                && leftXStarts[i+1] > mWidth/2) {
                            mListener.onSpinFinished(new WeaponDetails(items.get(itemIndexes[i])));
                            found =true;
                        }
                    }
                    //just in case
                    if(!found) {
                        // If no tile matched, tile 2 is reported.
                        mListener.onSpinFinished(new WeaponDetails(items.get(itemIndexes[2])));
                    }

                    //at the end we reset bar positions
                    leftXStarts[0] = 20;
                    for(int i=1; i<6; i++) {
                        leftXStarts[i] = leftXStarts[i-1]+itemWidth+20;
                    }
                }
            }.start();

        }else {
            //this is for the other case templates

            //update cases every 2 secs BUT breathe in between
            new CDTimer(2 * 1000 + 400, 2 * 1000) {
                @Override
                public void onTick(long l) {
                    setCase(caseName, casePrice);
                }

                @Override
                public void onFinish() {
                    mListener.onSpinFinished(new WeaponDetails(items.get(itemIndexes[new Random().nextInt(itemIndexes.length)])));

                    setCase(caseName, casePrice);
                }
            }.start();

        }
    }

}
