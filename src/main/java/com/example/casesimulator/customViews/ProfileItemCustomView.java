/*
 * Shows one item as a square centered vertically in the view. The item is drawn as a rarity
 * background, a quality mask and the item image stacked, or a default background when no item is
 * set. setWeapon starts three asynchronous Glide loads for these layers; each callback stores its
 * layer, raises loaded and redraws. onDraw adds the mask and image once an item is set and at
 * least one load has arrived. resetField clears the item and its layers, and callbacks for an item
 * that is no longer current are ignored.
 */
package com.example.casesimulator.customViews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.example.casesimulator.helpers.CDTimer;
import com.example.casesimulator.helpers.WeaponDetails;

public class ProfileItemCustomView extends View {

    private Context mContext;
    private AttributeSet mAttrs;

    private int mWidth;
    private int mHeight;

    private WeaponDetails mWeapon;

    private Drawable defaultBg;

    private int backgroundId;

    /**
     * Layers loaded for the current item, from 0 to 3.
     */
    private int loaded;

    private Bitmap mGunBitmap;

    /**
     * Rarity and quality layers, bounded to the same square as weaponRect.
     */
    private Drawable mRarityDrawable, mQualityDrawable;

    private int diff;

    private Rect weaponRect;

    private CDTimer timerSetter;

    public ProfileItemCustomView(Context context) {
        super(context);
        init(context, null);
    }

    public ProfileItemCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        mContext = context;
        mAttrs = attrs;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mHeight = h;
        mWidth = w;

        // For w=200 and h=300, diff is 50 and the square is 0,50,200,250. If width exceeds height,
        // diff is negative and the square reaches past the top and bottom.
        diff = (mHeight-mWidth)/2;
        weaponRect = new Rect(0, diff, mWidth, mHeight-diff);

        // Layers that arrived before the size was known get their bounds here.
        if(mRarityDrawable != null)
            mRarityDrawable.setBounds(0, diff, mWidth, mHeight-diff);

        if(mQualityDrawable != null)
            mQualityDrawable.setBounds(0, diff, mWidth, mHeight-diff);

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The default background shows only while no item is set.
        if(defaultBg != null && mWeapon == null) {
            defaultBg.setBounds(weaponRect);
            defaultBg.draw(canvas);
        }
        if(mRarityDrawable != null)
            mRarityDrawable.draw(canvas);

        // The mask and image need an item and at least one finished load. Until then only the
        // rarity layer, if any, is drawn.
        if(mWeapon!=null && loaded >= 1) {
            if(mQualityDrawable != null)
                mQualityDrawable.draw(canvas);

            if(mGunBitmap != null) {
                canvas.drawBitmap(mGunBitmap, null, weaponRect, null);
            }
        }

    }

    public void resetField() {
        // Clearing mWeapon also makes pending load callbacks return early, since each compares it
        // with the item it was started for.
        diff = (mHeight-mWidth)/2;
        mWeapon = null;
        mRarityDrawable = null;
        mQualityDrawable = null;
        mGunBitmap = null;

        invalidate();
    }

    public void setWeapon(WeaponDetails w) {
        // Redraws every 100 ms for one second; started even when w is null.
        timerSetter = new CDTimer(1 * 1000, 100) {
            @Override
            public void onTick(long l) {
                invalidate();
            }

            @Override
            public void onFinish() {

            }
        };

        timerSetter.start();

        mWeapon = w;
        // For null only mWeapon changes; layers from the previous item remain until resetField.
        if(w != null) {
            // Counts finished loads, reaching 3 when the rarity, quality and weapon images are all
            // in. A load that finishes after the weapon was changed or reset is dropped.
            loaded = 0;
            Glide.with(mContext)
                    .load(mContext.getResources().getIdentifier("rar_" + mWeapon.rarity, "drawable", mContext.getPackageName()))
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            // A reference comparison. A load for an earlier item, or one finishing
                            // after resetField, is dropped.
                            if(mWeapon != w) return;
                            mRarityDrawable = resource;
                            mRarityDrawable.setBounds(0, diff, mWidth, mHeight-diff);
                            loaded++;
                            invalidate();
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });

            Glide.with(mContext)
                    .load(mContext.getResources().getIdentifier("mask_qual_" + mWeapon.quality, "drawable", mContext.getPackageName()))
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            if(mWeapon != w) return;
                            mQualityDrawable = resource;
                            mQualityDrawable.setBounds(0, diff, mWidth, mHeight-diff);
                            loaded++;
                            invalidate();
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });

            Glide.with(mContext)
                    .load(w.path)
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            if(mWeapon != w) return;
                            // The cast needs the image at w.path to decode into a BitmapDrawable.
                            mGunBitmap = ((BitmapDrawable)resource).getBitmap();
                            loaded++;
                            invalidate();
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });

            // A second timer redraws every 50 ms for one second.
            new CountDownTimer(1000, 50) {
                @Override
                public void onTick(long l) {
                    invalidate();
                }

                @Override
                public void onFinish() {

                }
            }.start();

        }
    }

    /**
     * Shown in weaponRect only while no item is set.
     */
    public void setDefaultBg(int id) {
        defaultBg = ContextCompat.getDrawable(mContext, id);
        invalidate();
    }
}
