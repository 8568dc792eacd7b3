package com.garvira.beanbag.app.Core.View;

import android.os.CountDownTimer;

import java.util.Locale;

/**
 * One app-wide countdown. Ticks go to the one registered listener as "mm:ss" text, then
 * onTickFinished once; ticks while no listener is registered are lost. Start it on the main
 * thread, where the ticks are delivered.
 */
public class CustomCountDownTimer {

    private static CountDownTimer countDownTimer;
    private static OnTickUpdateListener listener;

    public static void startTimer(int seconds) {
        startTimer(seconds * 1000L, 1000L);
    }

    /**
     * Replaces a running countdown.
     */
    public static void startTimer(long millisInFuture, long intervalMs) {
        stopTimer();
        countDownTimer = new CountDownTimer(millisInFuture, intervalMs) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounded up, so 44.2 s left shows "00:45".
                long seconds = (millisUntilFinished + 999) / 1000;
                if (listener != null) {
                    listener.onTickUpdate(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
                }
            }

            @Override
            public void onFinish() {
                countDownTimer = null;
                if (listener != null) {
                    listener.onTickFinished();
                }
            }
        }.start();
    }

    public static void stopTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    public static void registerListener(OnTickUpdateListener onTickUpdateListener) {
        listener = onTickUpdateListener;
    }

    public static void unregisterListener() {
        listener = null;
    }
}
