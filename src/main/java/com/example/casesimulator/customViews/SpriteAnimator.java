/*
 * Plays an animation from an 8-column by 2-row sprite sheet, the drawable named "sprite",
 * stretched over the view. startTimer steps a source rectangle one frame per 50 ms for 800 ms,
 * then calls itself again from onFinish. The animation loops that way until onDetachedFromWindow
 * cancels the timer. Without the resource nothing is drawn and no timer runs.
 */
package com.example.casesimulator.customViews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

public class SpriteAnimator extends View {

    private Context mContext;
    private AttributeSet mAttrs;
    private CountDownTimer mTimer;

    private int mWidth;
    private int mHeight;

    private Bitmap mSprite; //8 columns x 2 rows
    private Rect mSrcRect;
    private Rect mDestRect;
    private int currentFrame = 0;

    private SpriteListener mListener;

    public interface SpriteListener {
        void onReady();
    }

    public SpriteAnimator(Context context) {
        super(context);
        init(context, null);
    }

    public SpriteAnimator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        mContext = context;
        mAttrs = attrs;

        // getIdentifier returns 0 when no drawable has that name, which leaves mSprite null.
        int spriteId = mContext.getResources().getIdentifier("sprite", "drawable", mContext.getPackageName());
        if(spriteId != 0) {
            mSprite = ((BitmapDrawable)ContextCompat.getDrawable(context, spriteId)).getBitmap();
        }

        // init runs before any size is known, so the first pass draws into a 0x0 destination; each
        // restart rebuilds it from the current size.
        startTimer();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mHeight = h;
        mWidth = w;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // ready becomes true on the first draw that has a sprite.
        if(ready==false) {
            if(mSprite!=null) {
                ready = true;
            }
        }
        if(mSprite != null) {
            canvas.drawBitmap(mSprite, mSrcRect, mDestRect, null);
        }
    }

    public boolean ready = false;

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The looping timer ends with the view.
        if(mTimer != null) mTimer.cancel();
    }

    private void startTimer() {
        // Cancelling first keeps a single timer stepping frames.
        if(mTimer != null) mTimer.cancel();
        currentFrame = 0;

        // no sprite resource in this build, nothing to animate
        if(mSprite == null) return;

        // Integer division gives whole-pixel frames; an 800x200 sheet gives 100x100 frames.
        final int stepW = mSprite.getWidth()/8;
        final int stepH = mSprite.getHeight()/2;

        mDestRect = new Rect(0, 0, mWidth, mHeight);
        mSrcRect = new Rect(0, 0, stepW, stepH);

        mTimer = new CountDownTimer(800, 50) {
            @Override
            public void onTick(long l) {
                // invalidate only schedules a draw, which runs after this tick has moved mSrcRect,
                // so the new frame is the one drawn.
                invalidate();

                // Moves one column right. Past the last column it wraps to the first column of the
                // next row, and past the bottom row back to the first frame. That makes 16 frames,
                // about the number of 50 ms ticks in 800 ms.
                mSrcRect = new Rect(mSrcRect.left+stepW, mSrcRect.top, mSrcRect.right+stepW, mSrcRect.bottom);
                if(mSrcRect.right > mSprite.getWidth()) {
                    mSrcRect = new Rect(0, mSrcRect.bottom, stepW, mSrcRect.bottom+stepH);
                }
                if(mSrcRect.bottom > mSprite.getHeight())  {
                    mSrcRect = new Rect(0, 0, stepW, stepH);
                }
            }

            @Override
            public void onFinish() {
                // Restarting makes the animation loop until the view is detached.
                startTimer();
            }
        };
        mTimer.start();
    }
}
