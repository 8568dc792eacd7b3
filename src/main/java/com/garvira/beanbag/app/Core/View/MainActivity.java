/*
 * Landing activity with a sign-in button and a sign-up button. Each button opens its screen and
 * finishes this one. When the starting intent carries a message, it is shown once in an info
 * alert.
 */
package com.garvira.beanbag.app.Core.View;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.app.User.View.LoginActivity;
import com.garvira.beanbag.app.User.View.SignupActivity;

/**
 * Landing screen while signed out: sign in or sign up. A "msg" extra (e.g. why the user was
 * signed out) is shown on arrival.
 */
public class MainActivity extends BaseActivity {
    private static final String LOG_TAG = MainActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        hideActionBar();

        TextView tvSignIn = (TextView) findViewById(R.id.tv_sign_in);
        tvSignIn.setTypeface(getBBApplication().getRobotoBold());
        tvSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, LoginActivity.class));
                // Finishing removes the landing screen from the back stack, so Back from the login
                // screen does not come back here.
                finish();
            }
        });

        TextView tvSignUp = (TextView) findViewById(R.id.tv_sign_up);
        tvSignUp.setTypeface(getBBApplication().getRobotoBold());
        tvSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SignupActivity.class));
                finish();
            }
        });

        // A null savedInstanceState limits the alert to the first creation, because the intent and
        // its extras persist when the activity is recreated, e.g. on rotation. Checking the extras
        // for null first also handles intents that carry none.
        if (savedInstanceState == null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("msg")) {
            showInfoAlert(getIntent().getExtras().getString("msg"), null);
        }
    }
}
