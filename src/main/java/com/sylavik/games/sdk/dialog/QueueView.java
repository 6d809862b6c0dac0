/*
 * Shows a waiting countdown that rewrites a minutes:seconds label once a second from the time
 * remaining, and runs the listener when the time is used up. A single CountDownTimer is held in a
 * field. Starting a new countdown cancels the previous one, and leaving the window cancels the
 * current one, so no tick or finish fires after that.
 */
package com.sylavik.games.sdk.dialog;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sylavik.games.sdk.R;
import com.sylavik.games.sdk.login2.SdkState;
import com.sylavik.games.sdk.util.DialogManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Countdown dialog. When time runs out it dismisses itself and then notifies the listener. Cancel
 * dismisses and clears viewShown, and never notifies.
 */
public class QueueView extends FrameLayout {
    public final TextView timeView;
    public CountDownTimer timer;

    public interface QueueListener{
        public void onQueueFinished();
    }

    public final QueueListener listener;

    public QueueView(Context context, long duration, QueueListener listener) {
        super(context);
        this.listener = listener;

        LayoutInflater.from(context).inflate(R.layout.ujoy_dialog_queue, this);

        TextView cancel = findViewById(R.id.ujoy_queue_cancel);
        cancel.setOnClickListener(v -> {
            dismiss();
            SdkState.setViewShown(false);
        });

        timeView = findViewById(R.id.ujoy_queue_time);
        startCountdown(duration);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the timer once the view leaves the window, so a dismissed dialog does not keep
        // updating its label or reach onFinish.
        if (timer != null) {
            timer.cancel();
        }
    }

    public final void dismiss(){
        DialogManager.dismiss(this);
    }

    public final void startCountdown(long duration){
        // Only one timer runs at a time, so restarting replaces the old countdown instead of
        // leaving two timers writing the same label.
        if(timer != null){
            timer.cancel();
        }

        // Remaining millis are shown as minutes and seconds, so 125000 shows "02:05" and 3725000
        // shows "62:05".
        SimpleDateFormat formatter = new SimpleDateFormat("ss");
        // UTC keeps the remaining millis, read as a Date, from being shifted by the device's zone
        // before the seconds are taken out.
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

        timer = new CountDownTimer(duration, 1000){
            @Override
            public void onFinish() {
                dismiss();
                if(listener != null){
                    listener.onQueueFinished();
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
                Date date = new Date(millisUntilFinished);
                timeView.setText(String.format(Locale.US, "%02d:%s", millisUntilFinished / 60000, formatter.format(date)));
            }
        }.start();
    }
}
