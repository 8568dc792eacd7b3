/*
 * Logs any uncaught throwable, then on the main thread e-mails the logs with the session's user id
 * and e-mail address before passing the throwable to BBApplication.androidDefaultUEH.
 */
package com.garvira.beanbag.app.Core.Helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.garvira.beanbag.androidsdk.common.BBLogger;
import com.garvira.beanbag.app.User.ViewModel.SessionInfo;

/**
 * {@link ExceptionHandler} logs uncaught exceptions, e-mails the logs and passes the exception on to the default handler.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final String LOG_TAG = "ExceptionHandler";
    private final Context activity;


    public ExceptionHandler(Context context) {
        activity = context;
    }

    @Override
    public void uncaughtException(final Thread thread, final Throwable e) {
        e.printStackTrace();
        BBLogger.error(LOG_TAG, "Unhandled exception", e);
        // A crash on a background thread is posted to the main looper, so the log e-mail always
        // starts from the UI thread.
        if (isUIThread()) {
            invokeSendLogActivity(thread, e);
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    invokeSendLogActivity(thread, e);
                }

            });
        }
    }

    private boolean isUIThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    public void invokeSendLogActivity(Thread thread, final Throwable e) {
        StringUtility.emailLogs(activity, SessionInfo.getUserId(), SessionInfo.getUserEmailId(), null);
        // The stored default handler runs last, after the logs are sent.
        BBApplication.androidDefaultUEH.uncaughtException(thread, e);
    }
}
