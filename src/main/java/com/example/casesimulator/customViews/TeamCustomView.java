/*
 * Draws up to four teammate images, looked up by name among the app's drawable resources, into
 * fixed slots laid out from the view's size. addTeammate and removeTeammate fill or clear a slot
 * and redraw. Slot rectangles exist only after onSizeChanged, which then applies them to any
 * images already added, so a teammate can be added before the first layout and still land in its
 * slot.
 */
package com.example.casesimulator.customViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

public class TeamCustomView extends View {

    private AttributeSet mAttrs;
    private Context mContext;
    private Paint mPaint;
    private int mWidth;
    private int mHeight;
    /**
     * Slots 0 to 3; a null entry is an empty slot that onDraw skips.
     */
    private Drawable[] teammate;
    /**
     * Null until the first size change; entry i is the rectangle given to teammate[i].
     */
    private Rect[] teammateBounds;

    public TeamCustomView(Context context) {
        super(context);
        init(context, null);
    }

    public TeamCustomView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }


    private void init(Context context, AttributeSet attrs) {
        mContext = context;
        mAttrs = attrs;
        mPaint = new Paint();
        mPaint.setColor(Color.RED);
        teammate = new Drawable[4];
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (teammate != null) {
            // Drawing runs from slot 3 down to 0, so slot 0 is painted last and covers the others
            // where slots overlap.
            for (int i = teammate.length - 1; i >= 0; i--) {
                if (teammate[i] != null) {
                    teammate[i].draw(canvas);
                }
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mHeight = h;
        mWidth = w;
        teammateBounds = new Rect[4];
        // Every rectangle scales with the width: w = 300 and h = 600 give avatarHalf = 100, slot 0
        // = (80, 423, 220, 563) and slot 3 = (100, 380, 200, 480).
        int avatarHalf = w/3;
        teammateBounds[0] = new Rect((int)(avatarHalf*0.8f), h - w/8 - (int)(avatarHalf*1.4f), avatarHalf*2+(int)(avatarHalf*0.2), h - w/8);
        int avatarHeight1 = h - (int)(avatarHalf*1.1f);
        teammateBounds[1] = new Rect((int)(avatarHalf*0.95f) - avatarHalf/2, avatarHeight1 - w/4, (int)(avatarHalf*1.05f) + avatarHalf/2, h - w/4);
        teammateBounds[2] = new Rect(((int)(avatarHalf*0.975f)*2) - avatarHalf/2, avatarHeight1 - w/4, ((int)(avatarHalf*1.025f)*2) + avatarHalf/2, h - w/4);
        int avatarHeight2 = h - w/3;
        teammateBounds[3] = new Rect(avatarHalf, avatarHeight2 - (int)(avatarHalf*1.2f), avatarHalf*2, avatarHeight2 - (int)(avatarHalf*0.2f));
        if (teammate != null) {
            for (int i = 0; i < 4; i++) {
                if (teammate[i] != null) {
                    teammate[i].setBounds(teammateBounds[i]);
                }
            }
        }
        invalidate();
    }

    public void addTeammate(String teammateName, int index){
        // Names are turned into resource names: "a-b" becomes "a_b".
        if(teammateName.contains("-")){
            teammateName = teammateName.replace("-", "_");
        }
        // resource names cannot start with a digit
        if(teammateName.charAt(0) >= '0' && teammateName.charAt(0) <= '9'){
            teammateName = "_"+teammateName;
        }
        // index must be 0 to 3, the size of both arrays.
        teammate[index] = ContextCompat.getDrawable(mContext, mContext.getResources().getIdentifier(teammateName, "drawable", mContext.getPackageName()));
        if(teammateBounds != null){
            teammate[index].setBounds(teammateBounds[index]);
        }
        invalidate();
    }

    public void removeTeammate(int index){
        // The slot's rectangle stays in place, so a later addTeammate on the same index reuses it.
        teammate[index] = null;
        invalidate();
    }
}
