package com.example.casesimulator.helpers;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Countdown on the main thread like android.os.CountDownTimer: onTick right after start and then
 * every interval, onFinish when the time is up. cancel works at any time, also from onTick, and
 * start returns the timer so that it can be kept.
 */
public abstract class CDTimer {

    private final long millisInFuture;
    private final long countDownInterval;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long stopTime;
    /**
     * Bumped by start and cancel, so a tick of an earlier run schedules nothing more.
     */
    private int run;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            int thisRun = run;
            long millisLeft = stopTime - SystemClock.elapsedRealtime();
            if (millisLeft <= 0) {
                onFinish();
                return;
            }
            onTick(millisLeft);
            if (thisRun == run)
                handler.postDelayed(this, Math.min(countDownInterval, millisLeft));
        }
    };

    public CDTimer(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    public final CDTimer start() {
        cancel();
        stopTime = SystemClock.elapsedRealtime() + millisInFuture;
        handler.post(tick);
        return this;
    }

    public final void cancel() {
        run++;
        handler.removeCallbacks(tick);
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();
}
