/*
 * Draws a case image that opens with an animation chosen by Constants.templateType. In type 1 the
 * image is cut along a random zigzag into two halves, which slide apart and fade on click. In
 * types 2 and 3 a click plays a sound, steps through frames of an explosion sprite sheet and
 * shrinks the case toward its centre. onSizeChanged sets the rectangles and step sizes,
 * setCaseBitmap loads and cuts the image, onClick starts a timer that mutates those fields, and
 * onDraw reads them. The host must call setListener before a type 1 click, because the finish
 * callback calls the listener without a null check.
 */
package com.example.casesimulator.customViews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.example.casesimulator.helpers.CDTimer;
import com.example.casesimulator.helpers.Constants;

import java.io.IOException;
import java.util.Random;

public class CaseView extends View {

    //first type
    private Paint casePaint;
    /**
     * Set by cutCase; in type 1 onDraw draws nothing until both halves exist.
     */
    private boolean caseCuted;
    /**
     * Becomes true only after Glide delivers the explosion sprite, so onDraw never draws a null
     * sprite.
     */
    private boolean draw;
    private int updateStep; // move factor
    private int rightXDraw;
    private int leftXDraw;
    /**
     * Alpha lost per animation tick: a new Paint's alpha of 255 divided by 25 gives 10.
     */
    private int alphaStep;
    private int mAlpha; //use it always when you need alpha
    public interface CaseAnimationListener {
        void onAnimationFinished();
    }
    private CaseAnimationListener mListener;
    private Bitmap leftCase,rightCase;


    //second type
    private int animationStep;
    /**
     * Static, so every CaseView shares one explosion flag, and a click on one view affects what
     * all of them draw.
     */
    private static boolean drawExplosion;
    private static final int spriteWidth = 720;
    private static final int spriteHeight = 240;
    private Bitmap spriteExplosion;
    /**
     * Source window into the sprite sheet, one frame wide and high; onClick moves it across each
     * row and then down to the next row.
     */
    private Rect sourceRect;
    /**
     * Covers the whole view, so every sprite frame is stretched to the view size.
     */
    private Rect mDrawExplosionRect;


    /**
     * Square of side mHeight centred horizontally; the type 2 and 3 animation shrinks it in place.
     */
    private Rect mDrawCaseRect;
    private Bitmap mCaseBitmap;
    private Context mContext;
    private Path mCutPath;
    private Paint cutterPaintLeft, cutterPaintRight;
    private int mWidth, mHeight; //normal template draw width and height
    private SoundPool soundPool;
    private int soundId;
    private Rect mViewRect;
    /**
     * Zero until the first play; a nonzero value lets the next click stop the previous sound
     * before playing again.
     */
    private int mStreamID;

    public CaseView(Context context) {
        super(context);
        init(context);
    }

    public CaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init (Context context)
    {
        draw = false;
        caseCuted = false;
        this.mContext = context;
        this.mCutPath = new Path();
        this.mDrawCaseRect = new Rect();
        // Creates casePaint before any draw or click can use it.
        createAlphaColor(true);

        // Only these templates use the explosion, so types 1 and others never load the sprite or
        // set draw.
        if ((Constants.templateType == 2) || (Constants.templateType == 3)) {
            int id = mContext.getResources().getIdentifier("sprite_opening_explosion", "drawable", mContext.getPackageName());

            Glide.with(mContext)
                    .load(id)
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            spriteExplosion = ((BitmapDrawable) resource).getBitmap();
                            draw = true;
                        }
                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });

            // Starts on the top-left frame of the sheet.
            sourceRect = new Rect(0, 0, spriteWidth, spriteHeight);
        }

        // One stream only, so replaying the opening sound replaces the previous one.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC,0);
        try {
            soundId = soundPool.load(mContext.getAssets().openFd("sounds/case_open_sound.mp3"), 0);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setListener(CaseAnimationListener listener) {
        this.mListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.mWidth = w;
        this.mHeight = h;
        // Example: w=1080, h=600 gives the square (240,0,840,600).
        mDrawCaseRect = new Rect(mWidth/2 - mHeight/2, 0, mWidth/2 + mHeight/2, mHeight);
        // With h=600 each step is 20 px, sized so that 30 ticks of the type 2 and 3 timer use up
        // the height.
        animationStep = mDrawCaseRect.height()/30;
        mDrawExplosionRect = new Rect(0,0, mWidth, mHeight);
        // Both halves start at the square's left edge, so before the click they overlap into one
        // whole case.
        leftXDraw = rightXDraw = mDrawCaseRect.left;
        // Example: w=1080 moves each half 27 px per tick.
        updateStep = mWidth/40;
    }

    /**
     * Replaces casePaint with a fully opaque one; isMain also resets mAlpha to 255, while false
     * keeps the faded value.
     */
    private void createAlphaColor(boolean isMain)
    {
        this.casePaint = new Paint();
        this.alphaStep = casePaint.getAlpha()/25;                    // this is step of alpha(we use it when case - animate)
        if(isMain)
        {
            this.mAlpha = casePaint.getAlpha();
        }
    }

    public void setCaseBitmap(String caseName) {

        // The name is a file inside the app's assets under cases.
        Glide.with(this)
                .load("file:///android_asset/cases/" + caseName)
                .into(new CustomTarget<Drawable>() {

                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        mCaseBitmap = ((BitmapDrawable) resource).getBitmap();
                        // Resets alpha so a new case does not inherit fade from an earlier
                        // animation.
                        createAlphaColor(true);
                        cutCase();
                        invalidate();
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
    }

    /**
     * Both halves are full-size bitmaps, so drawing them at the same offset rebuilds the original
     * image.
     */
    private void cutCase()
    {
        this.leftCase = Bitmap.createBitmap(mCaseBitmap.getWidth(), mCaseBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        this.rightCase = Bitmap.createBitmap(mCaseBitmap.getWidth(), mCaseBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Path path = new Path();
        Paint coverPaint = new Paint();
        coverPaint.setStyle(Paint.Style.FILL);
        coverPaint.setColor(Color.BLACK);
        path.moveTo(0, 0);
        // The top edge of the cut lies 40 px right of centre.
        path.lineTo(mCaseBitmap.getWidth()/2+40, 0);

        Random random = new Random();
        // Eight zigzag steps; the offset is 25 to 69 px from centre. Both points of a step share
        // the same y under integer division, since 2*(i+1)*h/16 equals (i+1)*h/8, so each step is
        // a horizontal jump from right of centre to left of it.
        for(int i=0; i<8; i++)
        {
            int randX = random.nextInt(45) + 25;
            path.lineTo(mCaseBitmap.getWidth()/2 + randX, (i+1)*mCaseBitmap.getHeight()/8);
            path.lineTo(mCaseBitmap.getWidth()/2 - randX, 2*(i+1)*mCaseBitmap.getHeight()/16);
        }
        path.lineTo(mCaseBitmap.getWidth()/2, mCaseBitmap.getHeight());
        // Closing along the left edge makes the filled region the left half of the case.
        path.lineTo(0, mCaseBitmap.getHeight());
        path.lineTo(0, 0);
        Bitmap halfMask = Bitmap.createBitmap(mCaseBitmap.getWidth(), mCaseBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas maskCanvas = new Canvas(halfMask);
        maskCanvas.drawPath(path, coverPaint);
        cutterPaintLeft = new Paint();
        cutterPaintRight = new Paint();
        // DST_IN keeps case pixels only where the opaque mask was painted, giving the left half.
        cutterPaintLeft.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        Canvas lightSide = new Canvas(leftCase);
        Canvas darkSide = new Canvas(rightCase);
        lightSide.drawBitmap(mCaseBitmap, 0, 0, null);
        lightSide.drawBitmap(halfMask, 0, 0, this.cutterPaintLeft);
        // DST_OUT keeps only pixels outside the mask, giving the complementary right half.
        cutterPaintRight.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        darkSide.drawBitmap(mCaseBitmap, 0, 0, null);
        darkSide.drawBitmap(halfMask, 0, 0, this.cutterPaintRight);
        caseCuted = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (caseCuted && Constants.templateType == 1)
        {
            // Each half is scaled into an mHeight square at its own offset; casePaint carries the
            // fading alpha.
            canvas.drawBitmap(leftCase, null, new Rect(leftXDraw, 0, leftXDraw + mHeight, mHeight), casePaint);
            canvas.drawBitmap(rightCase,null, new Rect(rightXDraw, 0, rightXDraw + mHeight, mHeight), casePaint);
        }else {
            if(Constants.templateType != 1)
            {
                if (mCaseBitmap != null)
                {
                    if(Constants.templateType == 2)
                    {
                        // Type 2 hides the case while the explosion plays; type 3 keeps drawing
                        // the shrinking case underneath.
                        if (!drawExplosion)
                            canvas.drawBitmap(mCaseBitmap, null, mDrawCaseRect, null);

                    }else {

                        canvas.drawBitmap(mCaseBitmap, null, mDrawCaseRect, null);
                    }

                }

                // Both flags are needed: the click can come before the sprite has finished
                // loading.
                if (drawExplosion && draw)
                {
                    canvas.drawBitmap(spriteExplosion, sourceRect, mDrawExplosionRect, null);
                }
            }

        }

    }

    public void onClick() {
        drawExplosion = true;
        createAlphaColor(true);

        if (Constants.templateType == 1) {
            // About 20 ticks at 50 ms; alpha falls by 10 each tick, so from 255 to roughly 55.
            new CountDownTimer(1000, 50) {
                @Override
                public void onTick(long l) {
                    try {
                        leftXDraw -= updateStep;
                        rightXDraw += updateStep;
                        mAlpha -= alphaStep;
                        casePaint.setAlpha(mAlpha);
                        invalidate();
                    } catch (NullPointerException e)
                    {
                        if(casePaint == null)
                        {
                            createAlphaColor(false);
                            casePaint.setAlpha(mAlpha);
                        }
                    }
                }

                @Override
                public void onFinish() {
                    mListener.onAnimationFinished();
                    // Restores the start state so a later setCaseBitmap or click begins from the
                    // whole, opaque case.
                    casePaint.setAlpha(255);
                    leftXDraw = rightXDraw = mDrawCaseRect.left;
                }
            }.start();
        } else {
            if(mStreamID!=0){
                try {
                    soundPool.stop(mStreamID);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
            mStreamID = soundPool.play(soundId, 1,1,1,0,1);

            // 2400 ms at 80 ms gives about 30 ticks, matching the 30 steps of animationStep.
            new CDTimer(2400,80){

            @Override
            public void onTick(long l) {
                if (sourceRect != null && spriteExplosion != null) {
                    // Moves right by one frame while the row has more; if the sheet were 2160 px
                    // wide, right would go 720, 1440, 2160 and then wrap to the next row.
                    if (sourceRect.right < spriteExplosion.getWidth()) {
                        sourceRect.left += spriteWidth;
                        sourceRect.right += spriteWidth;
                        // Each side moves inward by one step, so width and height each lose two
                        // steps per tick.
                        mDrawCaseRect.left += animationStep; // 30 intervals
                        mDrawCaseRect.right -= animationStep;
                        mDrawCaseRect.top += animationStep;
                        mDrawCaseRect.bottom -= animationStep;
                    } else {
                        sourceRect.left = 0;
                        sourceRect.right = spriteWidth;
                        sourceRect.top += spriteHeight;
                        sourceRect.bottom += spriteHeight;
                        mDrawCaseRect.left += animationStep; // 30 intervals
                        mDrawCaseRect.right -= animationStep;
                        mDrawCaseRect.top += animationStep;
                        mDrawCaseRect.bottom -= animationStep;
                    }
                }
                invalidate();
            }

            @Override
            public void onFinish() {
                drawExplosion = false;
                // sourceRect is null for templates other than 2 and 3, because only they create it
                // in init.
                if(sourceRect == null)
                {
                    sourceRect = new Rect(0, 0, spriteWidth, spriteHeight);
                }else {
                    sourceRect.left = 0;
                    sourceRect.right = spriteWidth;
                    sourceRect.top = 0;
                    sourceRect.bottom = spriteHeight;
                }

                // Same formula as onSizeChanged, undoing the shrink for the next click.
                mDrawCaseRect = new Rect(mWidth/2 - mHeight/2, 0, mWidth/2 + mHeight/2, mHeight);//reset case rect
                invalidate();
            }
        }.start();
    }
}
}
