/*
 * A dialog that can cancel itself after a delay: timerDelayRemoveDialog posts a runnable that
 * cancels the dialog if it is still showing, and removeExistingNotificationTimeoutThread withdraws
 * that runnable.
 */
package com.garvira.beanbag.app.Core.View;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ProgressDialogWithTimeout extends Dialog {
    private static ProgressDialog dialog;
    private CharSequence mMessage;
    private TextView mMessageView;
    private ProgressBar mProgress;
    private Runnable runnable = null;
	private Handler handler = new Handler();
	private Context context;
	
	public ProgressDialogWithTimeout(Context context) {
        super(context);
        this.context = context;
    }

	
	public void setMessageTextColour(int color) {
		if (mMessageView != null) {
			mMessageView.setTextColor(color);
		}
	}
	
	
	/**
	 * Using cancel() rather than dismiss() lets any cancel listener run. Each call replaces the
	 * stored runnable, so removeExistingNotificationTimeoutThread removes only the most recent
	 * one.
	 */
	public void timerDelayRemoveDialog(long millisecond){
		 runnable = new Runnable() {
			
			@Override
			public void run() {
				try {
			         if(isShowing()){
	                     cancel();
	                 }
				}catch(Exception  e){
				e.printStackTrace();	
				}
			}
		};
		handler.postDelayed(runnable, millisecond);
	}
	public void removeExistingNotificationTimeoutThread() {
		if (handler != null) {
			handler.removeCallbacks(runnable);
		}
	}
}
